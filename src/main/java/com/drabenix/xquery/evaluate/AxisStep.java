// Stand-in for the XQuery engine's own expressions: the steps of a path.
package com.drabenix.xquery.evaluate;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.Element;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.compile.types.SimpleNode;
import com.drabenix.xquery.language.XQueryExpression;

import java.util.ArrayList;
import java.util.List;

/**
 * A step from the context item: the context item itself (<code>.</code>),
 * the root of its tree (<code>/</code>), or the nodes of an axis that pass
 * a node test.
 */
public class AxisStep
    extends Evaluable
{
   /** The context item. */
   public static final int SELF = 0;

   /** The root of the context node's tree. */
   public static final int ROOT = 1;

   /** The children of the context node. */
   public static final int CHILD = 2;

   /** The attributes of the context node. */
   public static final int ATTRIBUTE = 3;

   /** The context node and the nodes under it. */
   public static final int DESCENDANT_OR_SELF = 4;

   private final int m_axis;

   private final int m_kind;

   private final QName m_name;

   /**
    * Create a step.
    *
    * @param lexical its lexical form
    * @param axis one of the axis constants
    * @param kind the kind of node that passes the test (see
    *        {@link Node#getKind()}), or 0 for any node
    * @param name the name that passes the test, or null for any name
    */
   public AxisStep( XQueryExpression lexical, int axis, int kind, QName name)
   {
      super( lexical, getType( axis, kind));
      m_axis = axis;
      m_kind = kind;
      m_name = name;
   }

   protected List<Item> compute( DynamicContext context) throws TLException
   {
      Item item = context.getItem();
      List<Item> nodes = new ArrayList<Item>();

      if (m_axis == SELF)
      {
         nodes.add( item);
         return nodes;
      }
      if (item.isAtomic())
      {
         throw new QueryException( "XPTY0020", "The context item of the step " + getLexicalValue() + " is not a node.");
      }
      Node node = (Node) item;

      switch (m_axis)
      {
         case ROOT:
            nodes.add( node.getRoot());
            break;
         case CHILD:
            select( node.getChildren(), nodes);
            break;
         case ATTRIBUTE:
            select( node.getAttributes(), nodes);
            break;
         default:
            descend( node, nodes);
      }
      return nodes;
   }

   /**
    * Add the nodes that pass the test.
    */
   private void select( List<Node> candidates, List<Item> nodes)
   {
      for (Node candidate : candidates)
      {
         if ((m_kind == 0 ? candidate.getKind() != 13 : candidate.getKind() == m_kind)
             && (m_name == null || m_name.equals( candidate.getName().getNamespaceURI(),
                                                  candidate.getName().getLocalName().toString())))
         {
            nodes.add( candidate);
         }
      }
   }

   /**
    * Add a node and the nodes under it that pass the test, in document
    * order.
    */
   private void descend( Node node, List<Item> nodes)
   {
      select( List.of( node), nodes);
      for (Node child : node.getChildren())
      {
         descend( child, nodes);
      }
   }

   /**
    * Get the static type of a step.
    */
   private static SequenceType getType( int axis, int kind)
   {
      switch (axis)
      {
         case SELF:
            return ImmutableSequenceType.ITEM_STAR;
         case ROOT:
            return new SequenceType( Document.DOCUMENT_NODE, 0, 1);
         default:
            return new SequenceType( kind == 1 ? Element.ELEMENT : kind == 3 ? SimpleNode.TEXT
                                     : com.drabenix.xquery.compile.types.Item.NODE, 0, Integer.MAX_VALUE);
      }
   }
}
