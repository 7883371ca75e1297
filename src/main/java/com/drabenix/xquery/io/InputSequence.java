// Stand-in for the XQuery engine's input sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import com.drabenix.error.TLException;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.Item;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.types.ItemType;

/**
 * A sequence of items read one at a time.  A new sequence is before its
 * first item: {@link #next()} moves to the first item, then to each
 * following one; a sequence given to a function as an argument is already
 * on its first item, if it has one.  The sequence is itself the item it is
 * on: an {@link Item} that is never atomic (an atomic item is a
 * TypedValue), whose properties are those of the current item's document.
 */
public interface InputSequence
    extends Item, PropertyAccessor, Iterable
{
   /** Descriptor of this interface for generated code. */
   public static final ClassInfo CLASS = new ClassInfo( InputSequence.class);

   /** Descriptor of {@link #create(String, int, int, boolean)} for generated code. */
   public static final MethodInfo CREATE = new MethodInfo( CLASS, "create",
      new Class<?>[] { String.class, int.class, int.class, boolean.class }, void.class);

   /** Descriptor of {@link #includeMetaNode(int, int)} for generated code. */
   public static final MethodInfo INCLUDE_META_NODE = new MethodInfo( CLASS, "includeMetaNode",
      new Class<?>[] { int.class, int.class }, void.class);

   /** Descriptor of {@link #start()} for generated code. */
   public static final MethodInfo START = new MethodInfo( CLASS, "start", void.class);

   /** Descriptor of {@link #next()} for generated code. */
   public static final MethodInfo NEXT = new MethodInfo( CLASS, "next", boolean.class);

   /** Descriptor of {@link #isEmpty()} for generated code. */
   public static final MethodInfo IS_EMPTY = new MethodInfo( CLASS, "isEmpty", boolean.class);

   /** Descriptor of {@link #reset()} for generated code. */
   public static final MethodInfo RESET = new MethodInfo( CLASS, "reset", void.class);

   /**
    * Prepare a sequence that others write items into.
    *
    * @param doc the text of the expression or document the items come
    *        from, for messages; may be null
    * @param sectionId the engine's section that keeps the items
    * @param priority the engine's input mode for the items
    * @param partitioned whether the items must stay readable after they
    *        were read, for {@link #reset()}
    */
   public void create( String doc, int sectionId, int priority, boolean partitioned) throws TLException;

   /**
    * Choose which of the engine's meta nodes (nodes that describe a node
    * rather than belong to it) the items include.
    *
    * @param axis the axis of the meta nodes, 0 for none
    * @param visibility the visibility of the meta nodes, 0 for none
    */
   public void includeMetaNode( int axis, int visibility) throws TLException;

   /**
    * Prepare a sequence as {@link #create(String, int, int, boolean)}
    * does, and get the sequence to read its items from.
    *
    * @param strip whether white-space-only text is left out of the items
    */
   public InputSequence load( String doc, int sectionId, int priority, boolean partitioned, boolean strip)
      throws TLException;

   /**
    * Start the sequence before it is first written or read.
    */
   public void start() throws TLException;

   /**
    * Tell whether there is an item after the current one.
    */
   public boolean hasNext() throws TLException;

   /**
    * Move to the next item.
    *
    * @return false when there is none; there is then no current item
    */
   public boolean next() throws TLException;

   /**
    * Tell the sequence that it will not be read any more.
    */
   public void end() throws TLException;

   /**
    * Go back to before the first item.
    */
   public void reset() throws TLException;

   /**
    * Tell whether there is no current item.
    */
   public boolean isEmpty() throws TLException;

   /**
    * Get the depth of the current item in its tree: 0 for a top node or an
    * atomic value.
    */
   public int getDepth();

   /**
    * Put the document URI of the current item into <code>out</code>, or
    * make it empty when the item is not a document with a URI.
    */
   public void getDocumentURI( XSString out) throws TLException;

   /**
    * Put the node kind of the current item ("document", "element",
    * "attribute", "text", "comment", "processing-instruction" or
    * "namespace") into <code>out</code>, or make it empty when the item is
    * not a node.
    */
   public void getNodeKind( XSString out) throws TLException;

   /**
    * Put the name of the current item into <code>out</code>, or make it
    * empty when the item has no name.
    */
   public void getNodeName( XSQName out) throws TLException;

   /**
    * Get the type of the current item.
    */
   public ItemType getItemType() throws TLException;

   /**
    * Store the current item into an output, its top at <code>depth</code>;
    * at depth 0 an atomic value is stored as a typed value.
    */
   public void storeAll( OutputSequence out, int depth) throws TLException;

   /**
    * Store the current item into an output in the form the sequence keeps
    * it in.
    */
   public void storeAsBinary( RawOutputSequence out) throws TLException;

   /**
    * Get an extension of the sequence.
    *
    * @param interfaceName the name of the interface the extension has
    * @param className the name of the class that provides it
    * @return the extension, or null when the sequence has none
    */
   public Object discover( QName interfaceName, QName className);
}
