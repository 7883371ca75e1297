// Stand-in for the XQuery engine's base of value sequences: only the members the full-text extension calls.
package com.drabenix.xquery.dynamic;

import java.util.Iterator;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyDefinition;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.io.InputSequence;
import com.drabenix.xquery.io.NodeIterator;
import com.drabenix.xquery.io.RawOutputSequence;

/**
 * The base of a sequence of atomic values that makes its own items: a
 * subclass gives the items through {@link #next()},
 * {@link #getTypedValue()} and {@link #isEmpty()}.  Values are not nodes:
 * they have no document, kind, name, identity or properties.
 */
public abstract class AbstractValueSequence
    implements InputSequence
{
   /**
    * Go back to before the first item, for {@link #reset()}.
    */
   protected abstract void resetImpl() throws TLException;

   public void reset() throws TLException
   {
      resetImpl();
   }

   /**
    * Nothing to prepare: the sequence makes its own items.
    */
   public void create( String doc, int sectionId, int priority, boolean partitioned)
   {
   }

   /**
    * Nothing to include: values have no meta nodes.
    */
   public void includeMetaNode( int axis, int visibility)
   {
   }

   /**
    * Nothing to prepare: the sequence makes its own items and is read
    * itself.
    */
   public InputSequence load( String doc, int sectionId, int priority, boolean partitioned, boolean strip)
   {
      return this;
   }

   /**
    * Nothing to start: the sequence makes its items when it is read.
    */
   public void start()
   {
   }

   /**
    * The sequence is not itself an atomic value, though its items are.
    */
   public boolean isAtomic()
   {
      return false;
   }

   /**
    * Values have no node identity.
    */
   public UniqueId getUniqueId()
   {
      return null;
   }

   /**
    * A value stands at the top: depth 0.
    */
   public int getDepth()
   {
      return 0;
   }

   public void getDocumentURI( XSString out)
   {
      out.makeEmpty();
   }

   public void getNodeKind( XSString out)
   {
      out.makeEmpty();
   }

   public void getNodeName( XSQName out)
   {
      out.makeEmpty();
   }

   /**
    * Store the current value: as a typed value at depth 0, else as a text
    * node at the depth.  Nothing is stored when there is no current value.
    */
   public void storeAll( OutputSequence out, int depth) throws TLException
   {
      TypedValue value = getTypedValue();

      if (!value.isEmpty())
      {
         if (depth > 0)
         {
            out.storeText( -1, value, depth, true);
         }
         else
         {
            out.storeTypedValue( value);
         }
      }
   }

   /**
    * A value is kept as itself: it is stored as a typed value.
    */
   public void storeAsBinary( RawOutputSequence out) throws TLException
   {
      storeAll( out, 0);
   }

   /**
    * Nothing to choose: the current value is read the same way either way.
    */
   public void useIteration( boolean enable)
   {
   }

   /**
    * Get an iterator whose one node is the current value.  After it has
    * reported the end of a value it is ready for the value the sequence
    * moves to next.
    */
   public NodeIterator getIterator()
   {
      return new NodeIterator()
      {
         private boolean m_isStored;

         public boolean nextNode( OutputSequence sink) throws TLException
         {
            if (m_isStored || isEmpty())
            {
               m_isStored = false;
               return false;
            }
            m_isStored = true;
            storeAll( sink, 0);
            return true;
         }

         public void resetSequence()
         {
            m_isStored = false;
         }
      };
   }

   /**
    * Values have no properties.
    */
   public Iterator<PropertyDefinition> getProperties()
   {
      return NO_PROPERTIES;
   }

   /**
    * Values have no properties: <code>out</code> is made empty.
    */
   public void getProperty( TypedValue out, QName name)
   {
      out.makeEmpty();
   }

   /**
    * Value sequences have no extensions.
    */
   public Object discover( QName interfaceName, QName className)
   {
      return null;
   }
}
