package com.drabenix.xml.types;

/**
 * The identity of a node across documents: the id of its document and its
 * {@link NodeId} within it.
 */
public class UniqueId
{
   private final long m_documentId;

   private final NodeId m_nodeId;

   /**
    * Create the identity of a node of a document.
    */
   public UniqueId( long documentId, NodeId nodeId)
   {
      m_documentId = documentId;
      m_nodeId = nodeId;
   }

   /**
    * Get the id of the node's document.
    */
   public long getDocumentId()
   {
      return m_documentId;
   }

   /**
    * Get the id of the node within its document.
    */
   public NodeId getUniqueId()
   {
      return m_nodeId;
   }

   /**
    * Tell whether another node is in the same document.
    */
   public boolean isDocumentEqual( UniqueId other)
   {
      return m_documentId == other.m_documentId;
   }
}
