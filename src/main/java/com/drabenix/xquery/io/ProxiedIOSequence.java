// Stand-in for the XQuery engine's buffered input/output sequence: only the members the full-text extension calls.
package com.drabenix.xquery.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.log.Priority;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.io.PropertyDefinition;
import com.drabenix.xml.parser.common.Attributes;
import com.drabenix.xml.parser.markup.AttributeMarkup;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.UniqueId;
import com.drabenix.xml.types.XSQName;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.Element;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SimpleNode;
import com.drabenix.xquery.io.filter.NodeQueue;
import com.drabenix.xquery.io.filter.QueueMediator;

/**
 * A sequence that is written as an output and read back as an input.  The
 * events stored into it are kept (their texts copied) and cut into items:
 * a document, a top node with the nodes deeper than it, or a typed value.
 * An item begins with the events that introduce it: storeDocument and
 * the identifyNode of its first node; identify gives it its document.
 * <p>
 * With a mediator, the sequence is written while it is read: when the
 * reader needs an item that is not complete yet (it is complete when the
 * next one has begun or the writer has no more), the sequence asks the
 * mediator to produce more, as a queue whose every begun item counts as a
 * produced context node.
 */
public class ProxiedIOSequence
    implements InputSequence, OutputSequence, NodeQueue
{
   private static final int DOCUMENT = 0;
   private static final int IDENTIFY_NODE = 2;
   private static final int XML_DECLARATION = 3;
   private static final int DOCTYPE_DECLARATION = 4;
   private static final int END_DOCUMENT = 5;
   private static final int TYPED_VALUE = 6;
   private static final int ELEMENT = 7;
   private static final int NAMESPACE = 8;
   private static final int ATTRIBUTE = 9;
   private static final int TEXT = 10;
   private static final int CDATA = 11;
   private static final int WHITE_SPACE = 12;
   private static final int COMMENT = 13;
   private static final int PI = 14;
   private static final int BINARY = 15;

   private final QueryRuntime m_runtime;

   private final QueueMediator m_mediator;

   private final PropertyAccessor m_virtualProperties;

   private final int m_requestSize;

   private final ArrayList<Event> m_events = new ArrayList<Event>();

   private final ArrayList<Range> m_items = new ArrayList<Range>();

   /** The index of the current item: -1 before the first, the number of items after the last. */
   private int m_current = -1;

   /** Whether the node iterators go through every item from the current one. */
   private boolean m_isIteratingAll;

   /** Whether the writer has completed the sequence. */
   private boolean m_isComplete;

   /** Whether white-space-only text is left out. */
   private boolean m_isStripped;

   /** The index of the first event that introduces the next item, or -1. */
   private int m_pendingStart = -1;

   /** Whether a storeDocument or identify is pending, so the next node begins an item. */
   private boolean m_isItemPending;

   /** Whether a storeDocument is pending with no identify after it: the next item is a document. */
   private boolean m_isDocumentPending;

   private CharArrayReference m_pendingURI;

   private PropertyAccessor m_pendingProperties;

   private UniqueId m_pendingId;

   private final XSString m_value = new XSString();

   private final UnsyncStringBuffer m_buffer = new UnsyncStringBuffer();

   /**
    * Create a sequence that is written in full before it is read.
    *
    * @param runtime the query's runtime
    */
   public ProxiedIOSequence( QueryRuntime runtime)
   {
      this( runtime, null, InputUtility.getVirtualDefinition( runtime), 1);
   }

   /**
    * Create a sequence that is written while it is read.
    *
    * @param runtime the query's runtime
    * @param mediator the mediator that produces the items on request, or
    *        null when the sequence is written in full first
    * @param virtualProperties the properties of items that come without a
    *        document
    * @param requestSize the number of items asked of the mediator at a time
    */
   public ProxiedIOSequence( QueryRuntime runtime, QueueMediator mediator, PropertyAccessor virtualProperties,
      int requestSize)
   {
      m_runtime = runtime;
      m_mediator = mediator;
      m_virtualProperties = virtualProperties;
      m_requestSize = requestSize;
   }

   /**
    * Drop every item and be ready to be written anew.
    */
   public void clear()
   {
      m_events.clear();
      m_items.clear();
      m_current = -1;
      m_isComplete = false;
      m_pendingStart = -1;
      m_isItemPending = false;
      m_isDocumentPending = false;
      m_pendingURI = null;
      m_pendingProperties = null;
      m_pendingId = null;
   }

   // ---------------------------------------------------------------------------------------------
   // InputSequence
   // ---------------------------------------------------------------------------------------------

   /**
    * Drop every item and be ready to be written anew; the sequence keeps
    * every item until then, whatever the arguments.
    */
   public void create( String doc, int sectionId, int priority, boolean partitioned)
   {
      clear();
      m_isStripped = false;
   }

   /**
    * Nothing to include: the sequence holds only the events stored into it.
    */
   public void includeMetaNode( int axis, int visibility)
   {
   }

   /**
    * Prepare the sequence as {@link #create(String, int, int, boolean)}
    * does, and get the sequence itself to read from.
    */
   public InputSequence load( String doc, int sectionId, int priority, boolean partitioned, boolean strip)
   {
      create( doc, sectionId, priority, partitioned);
      m_isStripped = strip;
      return this;
   }

   /**
    * Be before the first item.
    */
   public void start()
   {
      m_current = -1;
   }

   public boolean hasNext() throws TLException
   {
      produce( m_current + 1);
      return m_current + 1 < m_items.size();
   }

   public boolean next() throws TLException
   {
      int next = m_current + 1;

      produce( next + 1);
      m_current = Math.min( next, m_items.size());
      return m_current < m_items.size();
   }

   /**
    * Drop every item: the sequence is not read any more.
    */
   public void end()
   {
      clear();
   }

   public void reset()
   {
      m_current = -1;
   }

   public boolean isEmpty()
   {
      return getItem() == null;
   }

   /**
    * Get the depth of the current item: -1 for a document.
    */
   public int getDepth()
   {
      Range item = getItem();

      return item == null ? 0 : item.m_depth;
   }

   public void getDocumentURI( XSString out)
   {
      Range item = getItem();

      if (item != null && item.m_kind == DOCUMENT && item.m_uri != null)
      {
         out.attach( item.m_uri);
      }
      else
      {
         out.makeEmpty();
      }
   }

   public void getNodeKind( XSString out)
   {
      Range item = getItem();
      String kind = item == null ? null : switch (item.m_kind)
      {
         case DOCUMENT -> "document";
         case ELEMENT -> "element";
         case ATTRIBUTE -> "attribute";
         case TEXT, CDATA, WHITE_SPACE -> "text";
         case COMMENT -> "comment";
         case PI -> "processing-instruction";
         case NAMESPACE -> "namespace";
         default -> null;
      };

      if (kind == null)
      {
         out.makeEmpty();
      }
      else
      {
         out.attach( kind);
      }
   }

   public void getNodeName( XSQName out)
   {
      Range item = getItem();
      Event node = item == null || item.m_node < 0 ? null : m_events.get( item.m_node);
      UnsyncStringBuffer name = new UnsyncStringBuffer();

      if (node != null && (node.m_kind == ELEMENT || node.m_kind == ATTRIBUTE))
      {
         if (node.m_text1 != null && node.m_text1.length() > 0)
         {
            name.append( node.m_text1).append( ':');
         }
         out.attach( name.append( node.m_name.getLocalName()));
      }
      else if (node != null && (node.m_kind == PI || node.m_kind == NAMESPACE) && node.m_text1 != null)
      {
         out.attach( node.m_text1);
      }
      else
      {
         out.makeEmpty();
      }
   }

   /**
    * Get the type of the current item; item() for the kinds that the
    * stand-in has no finer type for, null when there is no current item.
    */
   public ItemType getItemType()
   {
      Range item = getItem();

      if (item == null)
      {
         return null;
      }
      switch (item.m_kind)
      {
         case DOCUMENT:
            return Document.DOCUMENT_NODE;
         case ELEMENT:
            return Element.ELEMENT;
         case TEXT:
         case CDATA:
         case WHITE_SPACE:
            return SimpleNode.TEXT;
         case ATTRIBUTE:
            return SimpleNode.ATTRIBUTE;
         case TYPED_VALUE:
            switch (m_events.get( item.m_node).m_value.getTypeId())
            {
               case TypedValue.TYPE_STRING:
                  return BaseAtomicType.XS_STRING;
               case TypedValue.TYPE_INTEGER:
                  return BaseAtomicType.XS_INTEGER;
               default:
                  return com.drabenix.xquery.compile.types.Item.ITEM;
            }
         default:
            return com.drabenix.xquery.compile.types.Item.ITEM;
      }
   }

   /**
    * Get the typed value of the current item: a typed value itself, the
    * string value of a node (the text it contains, or its value), or the
    * empty sequence when there is no current item.
    */
   public TypedValue getTypedValue()
   {
      Range item = getItem();

      if (item == null)
      {
         m_value.makeEmpty();
         return m_value;
      }
      Event node = m_events.get( item.m_node < 0 ? item.m_start : item.m_node);

      switch (item.m_kind)
      {
         case TYPED_VALUE:
            return node.m_value;
         case DOCUMENT:
         case ELEMENT:
            m_buffer.clear();
            for (int i = item.m_start; i < item.m_end; i++)
            {
               Event event = m_events.get( i);

               if (event.m_kind == TEXT || event.m_kind == CDATA || event.m_kind == WHITE_SPACE)
               {
                  m_buffer.append( event.m_text1);
               }
            }
            m_value.attach( m_buffer);
            return m_value;
         case BINARY:
            m_value.makeEmpty();
            return m_value;
         default:
            CharArrayReference text = item.m_kind == PI || item.m_kind == ATTRIBUTE || item.m_kind == NAMESPACE
               ? node.m_text2 : node.m_text1;

            m_value.attach( text == null ? CharArrayReference.NULL_REFERENCE : text);
            return m_value;
      }
   }

   /**
    * Get the identity that an identifyNode gave the current item, or null.
    */
   public UniqueId getUniqueId()
   {
      Range item = getItem();

      return item == null ? null : item.m_id;
   }

   /**
    * The sequence is not itself an atomic value.
    */
   public boolean isAtomic()
   {
      return false;
   }

   /**
    * Store the events of the current item, as they were stored, with their
    * depths moved so that its top is at <code>depth</code>.
    */
   public void storeAll( OutputSequence out, int depth) throws TLException
   {
      Range item = getItem();

      if (item != null)
      {
         store( item, out, depth - item.m_base);
      }
   }

   /**
    * Store the events of the current item as they were stored.
    */
   public void storeAsBinary( RawOutputSequence out) throws TLException
   {
      Range item = getItem();

      if (item != null)
      {
         store( item, out, 0);
      }
   }

   /**
    * Nothing to choose: the kept items can be read either way.
    */
   public void useIteration( boolean enable)
   {
   }

   /**
    * Make the node iterators go on through the items after the current one,
    * as for a sequence that a reader is given whole; otherwise they cover
    * the current item, as for an item bound from a provider.
    */
   public void iterateAll()
   {
      m_isIteratingAll = true;
   }

   /**
    * Get an iterator that stores the events of the current item one at a
    * time; it starts again at the first event of whatever item is current.
    */
   public NodeIterator getIterator()
   {
      return new NodeIterator()
      {
         private Range m_item;

         private int m_index;

         private int m_next;

         private boolean m_isValueEnded;

         public boolean nextNode( OutputSequence sink) throws TLException
         {
            if (m_item == null || !m_isIteratingAll && getItem() != m_item)
            {
               m_item = getItem();
               m_index = m_current;
               m_next = m_item == null ? 0 : m_item.m_start;
            }
            else if (m_isIteratingAll && m_next >= m_item.m_end)
            {
               produce( m_index + 2);
               if (m_index + 1 < m_items.size())
               {
                  if (m_item.m_kind == TYPED_VALUE && !m_isValueEnded)
                  {
                     // The text of one value does not run on into the next one.
                     m_isValueEnded = true;
                     sink.setComplete();
                     return true;
                  }
                  m_isValueEnded = false;
                  m_item = m_items.get( ++m_index);
                  m_next = m_item.m_start;
               }
            }
            if (m_item == null || m_next >= m_item.m_end)
            {
               return false;
            }
            m_events.get( m_next++).store( sink, -m_item.m_base);
            return true;
         }

         public void resetSequence()
         {
            m_item = null;
         }
      };
   }

   /**
    * Get the properties of the current item's document.
    */
   public Iterator<PropertyDefinition> getProperties()
   {
      return getProperties( getItem()).getProperties();
   }

   /**
    * Get a property of the current item's document.
    */
   public void getProperty( TypedValue out, QName name) throws TLException
   {
      getProperties( getItem()).getProperty( out, name);
   }

   /**
    * The sequence has no extensions.
    */
   public Object discover( QName interfaceName, QName className)
   {
      return null;
   }

   // ---------------------------------------------------------------------------------------------
   // OutputSequence
   // ---------------------------------------------------------------------------------------------

   /**
    * Get the runtime's name table.
    */
   public QNameTable getNameTable()
   {
      return m_runtime.getNameTable();
   }

   public void storeDocument( CharArrayReference uri) throws TLException
   {
      storeDocument( uri, null);
   }

   public void storeDocument( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      Event event = introduce( new Event( DOCUMENT, -1, 0, false));

      event.m_text1 = copy( uri);
      event.m_object1 = properties;
      m_isDocumentPending = true;
      m_isItemPending = true;
      m_pendingURI = event.m_text1;
      m_pendingProperties = properties;
   }

   /**
    * Identify the document of the next item: its URI and properties become
    * the item's, which {@link #getProperty} gives.  No event is kept, since
    * a reader that binds the item identifies it itself.
    */
   public void identify( CharArrayReference uri, PropertyAccessor properties) throws TLException
   {
      m_isDocumentPending = false;
      m_isItemPending = true;
      m_pendingURI = copy( uri);
      m_pendingProperties = properties;
   }

   public void identifyNode( UniqueId id) throws TLException
   {
      introduce( new Event( IDENTIFY_NODE, -1, 0, false)).m_object1 = id;
      m_pendingId = id;
   }

   public void storeXMLDeclaration( int id, CharArrayReference version, CharArrayReference encoding,
      CharArrayReference standalone, CharArrayReference raw) throws TLException
   {
      Event event = introduce( new Event( XML_DECLARATION, id, 0, false));

      event.m_text1 = copy( version);
      event.m_text2 = copy( encoding);
      event.m_text3 = copy( standalone);
      event.m_text4 = copy( raw);
   }

   public void storeDocTypeDeclaration( int id, CharArrayReference name, CharArrayReference externalId,
      CharArrayReference content, DocTypeMarkup markup, boolean isFinal) throws TLException
   {
      Event event = introduce( new Event( DOCTYPE_DECLARATION, id, 0, isFinal));

      event.m_text1 = copy( name);
      event.m_text2 = copy( externalId);
      event.m_text3 = copy( content);
      event.m_object1 = markup;
   }

   /**
    * End the current document: the events that follow begin another item.
    */
   public void endDocument() throws TLException
   {
      if (m_isDocumentPending)
      {
         begin( m_events.size(), DOCUMENT, -1);
      }
      m_events.add( new Event( END_DOCUMENT, -1, 0, false));
      extend( true);
   }

   /**
    * Note that the writer has no more; a mediator is told so.
    */
   public void setComplete()
   {
      m_isComplete = true;
      if (m_mediator != null)
      {
         m_mediator.notifyProductionComplete();
      }
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, boolean isLeaf) throws TLException
   {
      storeElement( id, prefix, name, depth, annotation, null, isLeaf);
   }

   public void storeElement( int id, CharArrayReference prefix, QName name, int depth,
      ElementAnnotation annotation, Attributes attributes, boolean isLeaf) throws TLException
   {
      Event event = node( new Event( ELEMENT, id, depth, isLeaf));

      event.m_text1 = copy( prefix);
      event.m_name = name;
      event.m_object1 = annotation;
      event.m_object2 = attributes;
   }

   public void storeNamespace( int id, CharArrayReference prefix, CharArrayReference uri, int depth,
      AttributeMarkup markup, boolean isFinal) throws TLException
   {
      Event event = node( new Event( NAMESPACE, id, depth, isFinal));

      event.m_text1 = copy( prefix);
      event.m_text2 = copy( uri);
      event.m_object1 = markup;
   }

   public void storeAttribute( int id, CharArrayReference prefix, QName name, CharArrayReference value,
      int depth, TypeAnnotation type, AttributeMarkup markup, boolean isFinal) throws TLException
   {
      Event event = node( new Event( ATTRIBUTE, id, depth, isFinal));

      event.m_text1 = copy( prefix);
      event.m_name = name;
      event.m_text2 = copy( value);
      event.m_object1 = type;
      event.m_object2 = markup;
   }

   public void storeText( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      node( new Event( TEXT, id, depth, isFinal)).m_text1 = copy( text);
   }

   public void storeCData( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      node( new Event( CDATA, id, depth, isFinal)).m_text1 = copy( text);
   }

   /**
    * Keep white-space-only text, unless the sequence was loaded to strip it.
    */
   public void storeWhiteSpace( int id, CharArrayReference text, int depth, boolean isFinal)
      throws TLException
   {
      if (!m_isStripped)
      {
         node( new Event( WHITE_SPACE, id, depth, isFinal)).m_text1 = copy( text);
      }
   }

   public void storeComment( int id, CharArrayReference text, int depth, boolean isFinal) throws TLException
   {
      node( new Event( COMMENT, id, depth, isFinal)).m_text1 = copy( text);
   }

   public void storePI( int id, CharArrayReference target, CharArrayReference data, int depth,
      CharArrayReference raw, boolean isFinal) throws TLException
   {
      Event event = node( new Event( PI, id, depth, isFinal));

      event.m_text1 = copy( target);
      event.m_text2 = copy( data);
      event.m_text3 = copy( raw);
   }

   public void storeBinary( int id, CharArrayReference uri, byte[] data, int offset, int length, int depth,
      boolean isFinal) throws TLException
   {
      Event event = node( new Event( BINARY, id, depth, isFinal));

      event.m_text1 = copy( uri);
      event.m_object1 = Arrays.copyOfRange( data, offset, offset + length);
   }

   /**
    * Keep a typed value as an item of its own.
    */
   public void storeTypedValue( TypedValue value) throws TLException
   {
      Event event = new Event( TYPED_VALUE, -1, 0, false);

      event.m_value = value.copyValue( true);
      begin( m_events.size(), TYPED_VALUE, 0);
      m_events.add( event);
      extend( true);
   }

   /**
    * Log a diagnostic about the sequence in the runtime's log.
    */
   public void notify( Priority priority, TLException e)
   {
      m_runtime.getSystemLog().error( e.getMessage(), e);
   }

   // ---------------------------------------------------------------------------------------------
   // Internals
   // ---------------------------------------------------------------------------------------------

   /**
    * Get the current item, or null.
    */
   private Range getItem()
   {
      return m_current >= 0 && m_current < m_items.size() ? m_items.get( m_current) : null;
   }

   /**
    * Store the events of an item, nodes deeper by <code>delta</code>.
    */
   private void store( Range item, OutputSequence out, int delta) throws TLException
   {
      for (int i = item.m_start; i < item.m_end; i++)
      {
         m_events.get( i).store( out, delta);
      }
   }

   /**
    * Get the properties of an item's document: the virtual ones when it
    * has none.
    */
   private PropertyAccessor getProperties( Range item)
   {
      return item == null || item.m_properties == null ? m_virtualProperties : item.m_properties;
   }

   /**
    * Ask the mediator for more items until more than <code>count</code>
    * have begun, the writer is complete or no more come.
    */
   private void produce( int count) throws TLException
   {
      while (m_items.size() <= count && m_mediator != null && !m_isComplete && m_mediator.isActive())
      {
         int size = m_events.size();

         m_mediator.requestMoreNodes( this, m_requestSize, null);
         if (m_events.size() == size)
         {
            return;
         }
      }
   }

   /**
    * Keep an event that introduces the next item.
    */
   private Event introduce( Event event)
   {
      if (m_pendingStart < 0)
      {
         m_pendingStart = m_events.size();
      }
      m_events.add( event);
      return event;
   }

   /**
    * Keep the event of a node: it begins an item when an item is pending,
    * when there is no open item, or when it is not deeper than the top of
    * the current one.
    */
   private Event node( Event event) throws TLException
   {
      Range last = m_items.isEmpty() ? null : m_items.get( m_items.size() - 1);

      if (m_isItemPending || last == null || last.m_isClosed || event.m_depth <= last.m_depth)
      {
         begin( m_events.size(), m_isDocumentPending ? DOCUMENT : event.m_kind,
            m_isDocumentPending ? -1 : event.m_depth);
      }
      m_events.add( event);
      extend( false);
      return event;
   }

   /**
    * Begin an item with the pending events, else at an event index, and
    * count it as produced for the mediator.
    */
   private void begin( int index, int kind, int depth) throws TLException
   {
      Range item = new Range();

      item.m_start = m_pendingStart >= 0 ? m_pendingStart : index;
      item.m_node = kind == DOCUMENT ? -1 : index;
      item.m_kind = kind;
      item.m_depth = depth;
      item.m_base = Math.max( depth, 0);
      item.m_uri = m_pendingURI;
      item.m_properties = m_pendingProperties;
      item.m_id = m_pendingId;
      m_items.add( item);
      m_pendingStart = -1;
      m_isItemPending = false;
      m_isDocumentPending = false;
      m_pendingURI = null;
      m_pendingProperties = null;
      m_pendingId = null;
      if (m_mediator != null)
      {
         m_mediator.moreNodesProduced( this, true);
      }
   }

   /**
    * Make the last item end after the last event, with the events that
    * introduced it when they were not an item's start.
    *
    * @param isClosed whether the item is closed: later nodes begin another
    */
   private void extend( boolean isClosed)
   {
      if (m_items.isEmpty())
      {
         return;
      }
      Range last = m_items.get( m_items.size() - 1);

      last.m_end = m_events.size();
      last.m_isClosed |= isClosed;
      m_pendingStart = -1;
      m_pendingId = null;
   }

   /**
    * Copy a text that may change after the event, or null.
    */
   private static CharArrayReference copy( CharArrayReference text)
   {
      return text == null ? null : text.copy( true);
   }

   /**
    * An item of the sequence: a range of the kept events.
    */
   private static final class Range
   {
      /** The index of the first event. */
      int m_start;

      /** The index after the last event. */
      int m_end;

      /** The index of the event of the top node or typed value; -1 for a document. */
      int m_node;

      /** The kind of the top event: DOCUMENT, TYPED_VALUE or a node kind. */
      int m_kind;

      /** The depth of the top node: -1 for a document, 0 for a typed value. */
      int m_depth;

      /** The depth that the top of the item is stored at by storeAll at depth 0. */
      int m_base;

      /** Whether later nodes begin another item. */
      boolean m_isClosed;

      CharArrayReference m_uri;

      PropertyAccessor m_properties;

      UniqueId m_id;
   }

   /**
    * A kept event: its kind and its arguments.
    */
   private static final class Event
   {
      final int m_kind;

      final int m_id;

      final int m_depth;

      final boolean m_isFinal;

      QName m_name;

      CharArrayReference m_text1;

      CharArrayReference m_text2;

      CharArrayReference m_text3;

      CharArrayReference m_text4;

      Object m_object1;

      Object m_object2;

      TypedValue m_value;

      Event( int kind, int id, int depth, boolean isFinal)
      {
         m_kind = kind;
         m_id = id;
         m_depth = depth;
         m_isFinal = isFinal;
      }

      /**
       * Store the event into an output again, a node deeper by
       * <code>delta</code>.
       */
      void store( OutputSequence out, int delta) throws TLException
      {
         int depth = m_depth + delta;

         switch (m_kind)
         {
            case DOCUMENT:
               if (m_object1 == null)
               {
                  out.storeDocument( m_text1);
               }
               else
               {
                  out.storeDocument( m_text1, (PropertyAccessor)m_object1);
               }
               break;
            case IDENTIFY_NODE:
               out.identifyNode( (UniqueId)m_object1);
               break;
            case XML_DECLARATION:
               out.storeXMLDeclaration( m_id, m_text1, m_text2, m_text3, m_text4);
               break;
            case DOCTYPE_DECLARATION:
               out.storeDocTypeDeclaration( m_id, m_text1, m_text2, m_text3, (DocTypeMarkup)m_object1, m_isFinal);
               break;
            case END_DOCUMENT:
               out.endDocument();
               break;
            case TYPED_VALUE:
               out.storeTypedValue( m_value);
               break;
            case ELEMENT:
               if (m_object2 == null)
               {
                  out.storeElement( m_id, m_text1, m_name, depth, (ElementAnnotation)m_object1, m_isFinal);
               }
               else
               {
                  out.storeElement( m_id, m_text1, m_name, depth, (ElementAnnotation)m_object1,
                     (Attributes)m_object2, m_isFinal);
               }
               break;
            case NAMESPACE:
               out.storeNamespace( m_id, m_text1, m_text2, depth, (AttributeMarkup)m_object1, m_isFinal);
               break;
            case ATTRIBUTE:
               out.storeAttribute( m_id, m_text1, m_name, m_text2, depth, (TypeAnnotation)m_object1,
                  (AttributeMarkup)m_object2, m_isFinal);
               break;
            case TEXT:
               out.storeText( m_id, m_text1, depth, m_isFinal);
               break;
            case CDATA:
               out.storeCData( m_id, m_text1, depth, m_isFinal);
               break;
            case WHITE_SPACE:
               out.storeWhiteSpace( m_id, m_text1, depth, m_isFinal);
               break;
            case COMMENT:
               out.storeComment( m_id, m_text1, depth, m_isFinal);
               break;
            case PI:
               out.storePI( m_id, m_text1, m_text2, depth, m_text3, m_isFinal);
               break;
            default:
               byte[] data = (byte[])m_object1;

               out.storeBinary( m_id, m_text1, data, 0, data.length, depth, m_isFinal);
               break;
         }
      }
   }
}
