package com.drabenix.xquery.fulltext.filter.algorithm;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.BasicTypes;
import com.drabenix.xquery.fulltext.filter.FTFilter;
import com.drabenix.xquery.fulltext.filter.HitStack;
import com.drabenix.xquery.fulltext.quality.FTQualityModel;
import com.drabenix.xquery.io.filter.Attribute;
import com.drabenix.xquery.io.filter.Element;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.NodeFactory;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An abstract superclass for <tt>ftcontains</tt> algorithm variants which
 * output all matches.
 */
abstract class AllOutputModel extends FTFilter.OutputModel
{
  public AllOutputModel
    (FTFilter filter, FTQualityModel qualityModel)
  {
    this (filter, qualityModel, false, null);
  }

  public AllOutputModel
    (FTFilter filter, FTQualityModel qualityModel, boolean isAll, 
     CharArrayReference scheme)
  {
    super (filter, qualityModel);

    m_isAllVariant = isAll;

    // This algorithm variant supports only the XHTML scheme.
    m_scheme = getScheme (scheme);

    // Create buffers for annotations.
    m_buffer = new UnsyncStringBuffer (CHUNK_PREFIX);
    m_hitQueue = new LinkedList<HitStack.Hit> ();
  }

  /**
   * Resets the variant for the execution of a new algorithm instance.
   */
  public final void reset ()
  {
    if (m_isAllVariant)
    {
      // Release all in-flight transactions.
      Iterator<HitStack.Hit> it = m_hitQueue.iterator ();
      while (it.hasNext ())
      {
        it.next ().release ();
        it.remove ();
      }

      // Chunk ids restart, so the next run's first chunk is again "chunk-1".
      m_chunkId = 0;

      m_head = null;
      m_tail = null;
      m_areChunksOutstanding = false;
    }

    resetImpl ();
  }

  /**
   * Signals the start of an <tt>AndHits</tt> operator.
   *
   * @param parent A transaction object describing the operator's parent.
   *
   * @throws TLException If an error occurs.
   */
  public final void beginCandidateMatch (HitStack.Hit parent)
    throws TLException
  {
    if (m_isAllVariant)
    {
      // The reference keeps the transaction alive while it sits in the queue. It is released when
      // check moves past it or when reset runs.
      parent.reference ();
      m_hitQueue.addLast (parent);
      // From here on node() buffers nodes instead of passing them through, until check drains the
      // queue.
      m_areChunksOutstanding = true;
    }

    beginCandidateMatchImpl (parent);
  }

  /**
   * Signals the end of an <tt>AndHits</tt> operator.
   *
   * @param parent A transaction object describing the operator's parent.
   *
   * @throws TLException If an error occurs.
   */
  public final void endCandidateMatch (HitStack.Hit parent)
    throws TLException
  {
    // The subclass hook runs first, so any validity or chunk id change it makes is visible when
    // check runs.
    endCandidateMatchImpl (parent);

    if (m_isAllVariant)
    {
      check (parent);
    }
  }

  /**
   * Consumes the supplied node or window of subtree nodes if such a node or
   * window corresponds to the current node.
   *
   * @param factory A data structure that generates the node.
   *
   * @exception TLException If an error occurs.
   */
  public void node (NodeFactory factory) throws TLException
  {
    assert m_isAllVariant;

      // While any queued chunk is unresolved, nodes are linked onto the m_head..m_tail chain
      // through setNext instead of being emitted.
      if (m_areChunksOutstanding)
      {
        if (m_head == null)
        {
          m_head = factory.generate ();
          m_tail = m_head;
        }
        else
        {
          m_tail.setNext (factory.generate ());
          m_tail = m_tail.next ();
        }
      }
      else
      {
        assert m_hitQueue.isEmpty ();
        assert m_head == null && m_tail == null;

        // Pass the node through.
        output (factory, 0, false);
      }
  }

  /**
   * Checks whether the current variant includes all the nodes or only those
   * at chunk-level.
   *
   * @return { true} for <em>all</em> variants, { false} otherwise.
   */
  public boolean includeNonChunkNodes ()
  {
    return m_isAllVariant;
  }

/**************************************************************************\
** The following methods are specifically overloaded for AllOutputModel
** instances.
\**************************************************************************/

  /**
   * Outputs the annotated subtree starting at the specified context.  In
   * <em>all</em> variants the transaction is assigned a chunk id and its
   * buffered content is flushed once ready; otherwise the parent class
   * handles the output.
   *
   * @param context The transaction context.
   * @param chunksAreContexts { true} if chunks are to be considered as
   * contexts (as is the case for <tt>best by</tt> instances), { false}
   * otherwise.
   *
   * @throws TLException If an error occurs.
   */
  protected void outputAll (HitStack.Hit context, boolean chunksAreContexts)
    throws TLException
  {
    context.markAsComplete ();

    if (m_isAllVariant)
    {
      if (context.isValid ())
      {
        // Pre-increment means chunk ids start at 1, so 0 can mean "no id yet" in check. Only valid
        // contexts are numbered; the first after reset gets "chunk-1".
        context.setChunkId (++m_chunkId);
      }

      // Called even for an invalid context, so it can still leave the head of the queue and
      // unblock those behind it.
      check (context);
    }
    else
    {
      super.outputAll (context, chunksAreContexts);
    }
  }

  /**
   * Signals that there are no more events in the event stream.
   *
   * @throws TLException If an error occurs.
   */
  public final void end () throws TLException
  {
    endImpl ();

    if (m_isAllVariant)
    {
    }
  }

  /**
   * Signals the invalidation of a transaction.
   *
   * @param parent A transaction object describing the operator's parent.
   *
   * @throws TLException If an error occurs.
   */
  protected void invalidate (HitStack.Hit parent) throws TLException
  {
    // An invalidated transaction counts as ready, so checking it here can release the chunks
    // queued behind it.
    if (m_isAllVariant)
    {
      // Propagate Event as a result of invalidations.
      check (parent);
    }
  }

  /**
   * Method which handles the start of a candidate match.
   *
   * @param parent A transaction object describing the operator's parent.
   *
   * @throws TLException If an error occurs.
   */
  protected abstract void beginCandidateMatchImpl (HitStack.Hit parent)
    throws TLException;

  /**
   * Method which handles the end of a candidate match.
   *
   * @param parent A transaction object describing the operator's parent.
   *
   * @throws TLException If an error occurs.
   */
  protected abstract void endCandidateMatchImpl (HitStack.Hit parent)
    throws TLException;

  /**
   * Method which handles the end of the event stream.
   *
   * @throws TLException If an error occurs.
   */
  protected abstract void endImpl () throws TLException;

  /**
   * Signals whether any nodes are waiting to be returned.
   *
   * @return { true} if there are nodes waiting to be returned as a result of
   * requests for the next node in the sequence, { false} otherwise.
   */
  protected abstract boolean areNodesInWait ();

/**************************************************************************\
** The following methods are internal to AllOutputModel instances.
\**************************************************************************/

  /**
   * Checks whether a progeny set associated with the specified transaction
   * is complete and returns any nodes for streaming.
   *
   * @param context The transaction context.
   *
   * @throws TLException If an error occurs.
   */
  private void check (HitStack.Hit context) throws TLException
  {
    // If the head of the transaction queue is a valid transaction or is ready
    // to be output, then return the nodes from the associated context node to
    // the next transaction or the end of the buffer.
    if (context == m_hitQueue.peek () &&
        (!context.isHit () || context.getChunkId () > 0))
    {
      m_hitQueue.removeFirst ();

      // Each pass emits the current context's buffered nodes up to the next queued context, then
      // moves on only if that next context is also ready. Otherwise the queue waits for a later
      // outputAll or invalidate to call check again.
      while (flushChunkContent (context, m_hitQueue.peek ()))
      {
        context.release ();
        context = m_hitQueue.removeFirst ();
      }
      context.release ();

      // Once the queue drains, the remaining buffered nodes are emitted and node() goes back to
      // passing nodes straight through.
      if (m_hitQueue.isEmpty ())
      {
        // Output any trailing nodes.
        flushPendingNonChunkContent ();

        m_areChunksOutstanding = false;
      }
    }
  }

  /**
   * Flushes all the nodes associated with the specified transaction lying
   * before the next transaction at the head of the output queue.
   *
   * @param context The transaction.
   * @param next The next transaction at the head of the queue.
   *
   * @return { true} if the next context in the queue is complete and either
   * not a hit or already assigned a chunk id, { false} otherwise.
   *
   * @throws TLException If an error occurs.
   */
  private boolean flushChunkContent
    (HitStack.Hit context, HitStack.Hit next) throws TLException
  {
    boolean flush = false;
    Node node = context.getContext ();
    int curCounter = node.getCounter ();
    int nextCounter;
    Node nextContext = null;

    //
    // Flush the pending content lying before this context.
    //
    while (m_head != null && m_head.getCounter () < curCounter)
    {
      output (m_head, 0, false);
      m_head.release ();
      m_head = m_head.next ();
    }

    if (m_head == null)
    {
      // Tail was invalidated if head is invalidated.
      m_tail = null;
    }

    if (context.isHit ())
    {
      m_depthOfSkew = node.getDepth ();
      // A hit's context node is preceded by the span and its id. The returned skew of 1 shifts the
      // context node and its descendants one level down, under the span.
      m_skew = interjectAnnotatedContent (context);
    }
    else if (m_skew > 0 && node.getDepth () <= m_depthOfSkew)
    {
      m_depthOfSkew = -1;
      m_skew = 0;
    }

    if (next != null)
    {
      nextContext = next.getContext ();
      nextCounter = nextContext.getCounter ();

      flush = next.isComplete () &&
        (!next.isHit () || next.getChunkId () > 0);
    }
    else
    {
      // With no following context, everything chained after this context node is flushed.
      nextCounter = Integer.MAX_VALUE;
    }

    // Output context and project descendants until the node's counter is
    // not less than the next hit's context counter.
    Node descendant = null;

    output (node, m_skew, false);
    node.release ();
    descendant = node.next ();

    while (descendant != null)
    {
      // Nodes at or past the next context's counter belong to the following chunk and stay
      // buffered for the next pass.
      if (descendant.getCounter () >= nextCounter)
      {
        // Stop at slots associated with following chunks.
        break;
      }

      // Reaching a node no deeper than the annotated context node closes the span. For example,
      // with the context at depth 3, nodes at depth 4 and 5 keep skew 1, and the next node at
      // depth 3 gets skew 0.
      if (descendant.getDepth () <= m_depthOfSkew)
      {
        m_depthOfSkew = -1;
        m_skew = 0;
      }

      output (descendant, m_skew, false);
      descendant.release ();
      descendant = descendant.next ();
    }

    return flush;
  }

  /**
   * Flushes all the nodes remaining in the wait buffer.
   *
   * @throws TLException If an error occurs.
   */
  private void flushPendingNonChunkContent () throws TLException
  {
    // Return all remaining nodes and invalidate tail.
    for (Node node = m_head; node != null; node = node.next ())
    {
      output (node, 0, false);
      node.release ();
    }

    m_head = null;
    m_tail = null;
  }

  /**
   * Outputs the annotated chunk associated with the specified transaction
   * prefixing the annotation to the context node.
   *
   * @param context The current transaction context.
   *
   * @return An offset value reflecting the depth of the annotation.
   *
   * @throws TLException If an error occurs.
   */
  private int interjectAnnotatedContent (HitStack.Hit context)
    throws TLException
  {
    // Only XHTML is supported.
    assert m_scheme == XHTML : "Only XHTML is currently supported.";

    // The span and id names are resolved from the runtime name table on first use and then reused.
    if (m_span == null)
    {
      QNameTable nameTable = getQueryRuntime ().getNameTable ();
      m_span = nameTable.get (XHTML_NAMESPACE, XHTML_SPAN);
      m_id = nameTable.get (null, ATTR_NAME_ID);
    }

    Node node = context.getContext ();
    Node root = node.getRoot ();

    int depth = node.getDepth ();

    // Output the annotation container.
    output (new Element
      (root, null, -1, -1, null, m_span, depth, null, false), 0, false);

    // Output the annotation id.
    output (new Attribute
      (root, null,  -1,  -1, null, m_id, getNextChunk (context), depth + 1,
       BasicTypes.XS_STRING, true), 0, false);

    return 1;
  }

/**************************************************************************\
** The following methods should be overloaded by instances of
** <tt>AllOutputModel</tt>.
\**************************************************************************/

  /**
   * Resets the variant for the execution of a new algorithm instance.
   */
  protected void resetImpl ()
  {
    // Do nothing by default.
  }

/**************************************************************************\
** The following are utility methods internal to the current class.
\**************************************************************************/

  /**
   * Maps the specified scheme name to a scheme identifier.
   *
   * @param schemeName A scheme name.
   *
   * @return The scheme identifier.
   */
  private static int getScheme (CharArrayReference schemeName)
  {
    // A null scheme name selects XHTML. Any other name than "xhtml" maps to -1, which the
    // assertion in interjectAnnotatedContent rejects when assertions are enabled.
    if (schemeName == null || schemeName.equals (XHTML_SCHEME))
    {
      return XHTML;
    }

    return -1;
  }

  /**
   * Generates a unique identifier for the scheme of the chunk
   * corresponding to the next hit.
   *
   * @param parent The parent transaction.
   *
   * @return The next unique annotation id for the supported scheme.
   */
  private CharArrayReference getNextChunk (HitStack.Hit parent)
  {
    // Truncates the buffer back to the bare prefix before appending the id. For example, chunk id
    // 12 yields "chunk-12", and the buffer is rewritten on every call.
    m_buffer.deleteLast (m_buffer.length () - CHUNK_PREFIX.length ());
    return m_buffer.append (parent.getChunkId ());
  }

/**************************************************************************\
** The following constants define the graphical parts of annotations.
\**************************************************************************/

  /** The ID of the XHTML scheme. */
  private static final int XHTML = 0;

  /** The name of the XHTML scheme. */
  private static final String XHTML_SCHEME = "xhtml";

  // XHTML scheme QNames.
  private static final String XHTML_NAMESPACE =
    "http://www.w3.org/1999/xhtml";
  private static final String XHTML_SPAN = "span";
  private static final String ATTR_NAME_ID = "id";

/**************************************************************************\
** The following fields define the internal state of the current instance.
\**************************************************************************/

  /** The scheme used for annotations. */
  private final int m_scheme;

  /** An <tt>xhtml:span</tt> element. */
  private QName m_span;

  /** An <tt>id</tt> attribute reference. */
  private QName m_id;

  /**
   * Flag signaling whether the variant includes all matches or not.
   */
  private final boolean m_isAllVariant;

  /** Transaction queue for <em>all</em> variants. */
  private final LinkedList<HitStack.Hit> m_hitQueue;

  /** Flag signaling wait for traversal through current chunk. */
  private boolean m_areChunksOutstanding;

  /** Head of the buffer of waiting nodes. */
  private Node m_head;

  /** Tail of the buffer of waiting nodes. */
  private Node m_tail;

  /** Buffer for annotation ids. */
  private final UnsyncStringBuffer m_buffer;

  /** Counter for chunk ids. */
  private int m_chunkId;

  // Marker containing levels of annotated content starting from the
  // annotation.
  private int m_skew;
  /**
   * Depth of the annotated context node. It is -1 once the skew has ended and is always reset
   * together with m_skew.
   */
  private int m_depthOfSkew;

/**************************************************************************\
** The following are constants for the default values of attributes.
\**************************************************************************/

  /** The prefix for annotation ids. */
  private static final String CHUNK_PREFIX = "chunk-";
}
