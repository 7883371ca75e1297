/*
 * Routes an XML document to a full-text model chosen by its root element. A namespaced root is
 * looked up by namespace URI in a table filled from "fulltext.model-xml." properties, and a root
 * without one by local name in a table from "fulltext.model-xml-root-name." properties. Until the
 * root arrives, the XML declaration, doctype, comments and processing instructions are buffered as
 * a chain of nodes headed by m_prolog. When the root matches, the factory's model becomes the
 * target, the buffered nodes are replayed into it, and the root is then passed on. Otherwise the
 * default model built in the constructor is targeted. refresh clears the mapping so the next root
 * chooses again.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.parser.markup.DocTypeMarkup;
import com.drabenix.xquery.ContentType;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.framework.deployment.SingletonDeploymentListener;
import com.drabenix.xquery.fulltext.NullFTConsumer;
import com.drabenix.xquery.io.filter.CachedStorageState;
import com.drabenix.xquery.io.filter.Comment;
import com.drabenix.xquery.io.filter.Document;
import com.drabenix.xquery.io.filter.DocumentType;
import com.drabenix.xquery.io.filter.Node;
import com.drabenix.xquery.io.filter.ProcessingInstruction;
import com.drabenix.xquery.io.filter.XMLDeclaration;

import java.util.HashMap;
import java.util.Map;

public class GenericXMLModel extends CustomFullTextModel
{
  /**
   * Held per instance, so each factory's model is generated once and reused for the later
   * documents this object handles.
   */
  private final ModelCache m_modelCache = new ModelCache();

  /**
   * Set by usingQualityInformation and passed on to each mapped model that reports quality
   * information.
   */
  private boolean m_usingQualityInformation;

  private Node m_prolog;
  /**
   * Each buffered prolog node takes the next value, starting at 1; refresh resets it to 0.
   */
  private int m_prologCount;

  /**
   * True once a root element has been mapped to a specific model; while it is set, prolog events
   * are not buffered.
   */
  private boolean m_mapped;

  private final FullTextModel m_defaultModel;

  private static final Map<CharArrayReference, FullTextModelFactory> ROOT_NAME_TO_CONTENT_TYPE = new HashMap<CharArrayReference, FullTextModelFactory>();
  private static final Map<CharArrayReference, FullTextModelFactory> NAMESPACE_TO_CONTENT_TYPE;

  static
  {
    XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener()
    {
      public String getPrefix()
      {
        return "fulltext.model-xml-root-name.";
      }

      protected void onProperty(String name, Object value)
      {
        ROOT_NAME_TO_CONTENT_TYPE.put(new CharString(name),
            (FullTextModelFactory)value);
      }

      protected void onError(String method, String which, Exception e)
      {
        super.onError(method, which, e);
        assert false : "Failed during model registration: " + e.getMessage();
      }
    });

    NAMESPACE_TO_CONTENT_TYPE = new HashMap<CharArrayReference, FullTextModelFactory>();

    XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener()
    {
      private String m_namespace;

      public String getPrefix()
      {
        return "fulltext.model-xml.";
      }

      @Override
      public void onProperty(String name, String value)
      {
        int close_brace;

        // Values take the form "{namespace}rest". For "{urn:x}Impl" the closing brace is at index
        // 6, so the namespace is "urn:x" and "Impl" goes to the superclass handler. A value with
        // no closing brace is dropped.
        if ((close_brace = value.indexOf('}') + 1) > 0)
        {
          m_namespace = value.substring(1, close_brace - 1);

          super.onProperty(name, value.substring(close_brace));
        }
      }

      protected void onProperty(String id, Object value)
      {
        assert m_namespace != null : "Namespace shouldn't be null because we overrode onProperty(String,String).";

        NAMESPACE_TO_CONTENT_TYPE.put(new CharString(m_namespace),
            (FullTextModelFactory)value);
      }

      protected void onError(String method, String which, Exception e)
      {
        super.onError(method, which, e);
        assert false : "Failed during model registration: " + e.getMessage();
      }
    });
  }

  public GenericXMLModel(QueryRuntime runtime)
      throws TLException
  {
    // The default model is generated with a consumer that discards output and without a cache.
    super(FullTextModelFactory.getDefault(runtime).generate(runtime,
        NullFTConsumer.getInstance(), null));

    m_defaultModel = getFullTextModel();
  }

  @Override
  public boolean hasQualityInformation()
  {
    return true;
  }

  @Override
  public void usingQualityInformation()
  {
    m_usingQualityInformation = true;
  }

  @Override
  public void refresh()
  {
    m_mapped = false;
    m_prolog = null;
    m_prologCount = 0;
  }

  @Override
  public void storeDocument(CharArrayReference document_uri, PropertyAccessor property)
      throws TLException
  {
    // The document event goes straight to the current output. It also starts a new prolog chain,
    // replacing any nodes buffered before it.
    getOutputSequence().storeDocument(document_uri, property);

    if (!m_mapped)
      m_prolog = new Document(null, 0, 0, document_uri != null ? document_uri.copy(true) : null);
  }

  public void storeXMLDeclaration(int id, CharArrayReference version_info,
      CharArrayReference encoding, CharArrayReference standalone, CharArrayReference raw)
      throws TLException
  {
    if (!m_mapped)
    {
      XMLDeclaration declaration = new XMLDeclaration(null, id, ++m_prologCount, version_info != null ? version_info.copy(true) : null,
          encoding != null ? encoding.copy(true) : null, standalone != null ? standalone.copy(true) : null, raw != null ? raw.copy(true) : null);

      if (m_prolog != null)
        m_prolog.append(declaration);
      else
        m_prolog = declaration;
    }
  }

  public void storeDocTypeDeclaration(int id, CharArrayReference name,
      CharArrayReference external_id, CharArrayReference content,
      DocTypeMarkup markup, boolean isFinal) throws TLException
  {
    if (!m_mapped)
    {
      DocumentType declaration = new DocumentType(null, id, ++m_prologCount, name != null ? name.copy(true) : null,
          external_id != null ? external_id.copy(true) : null, content != null ? content.copy(true) : null, null, isFinal);

      if (m_prolog != null)
        m_prolog.append(declaration);
      else
        m_prolog = declaration;
    }
  }

  @Override
  public void storeComment(int id, CharArrayReference content, int depth,
      boolean isFinal) throws TLException
  {
    if (!m_mapped)
    {
      Comment comment = new Comment(m_prolog, null, id, ++m_prologCount, content.copy(true), depth, isFinal);

      if (m_prolog != null)
        m_prolog.append(comment);
      else
        m_prolog = comment;
    }
  }

  @Override
  public void storePI(int id, CharArrayReference target,
      CharArrayReference data, int depth, CharArrayReference raw,
      boolean isFinal) throws TLException
  {
    if (!m_mapped)
    {
      ProcessingInstruction pi = new ProcessingInstruction(m_prolog, null, id, ++m_prologCount, target != null ? target.copy(true) : null,
          data != null ? data.copy(true) : null, depth, isFinal);

      if (m_prolog != null)
        m_prolog.append(pi);
      else
        m_prolog = pi;
    }
  }

  @Override
  public void storeElement(int id, CharArrayReference prefix, QName name,
      int depth, ElementAnnotation annotation, boolean isLeaf) throws TLException
  {
    // Only the root element, at depth 0, triggers model selection.
    if (depth == 0)
    {
      Node prolog = m_prolog;

      // The local copy keeps the buffered prolog, because refresh nulls the field and clears
      // m_mapped so this root is mapped anew.
      refresh();

      CharArrayReference namespace_uri = name.getNamespaceURI();

      FullTextModelFactory factory;

      if (namespace_uri == null) // Not in a namespace. Search by root name.
      {
        CharArrayReference root_name = name.getLocalName();

        factory = ROOT_NAME_TO_CONTENT_TYPE.get(root_name);

        // This check runs after the table lookup, so a root named rss with no namespace takes the
        // factory registered for the RSS content type, with the query override applied.
        if (root_name.equals("rss"))
          factory = FullTextModelFactory.getInstance(getQueryRuntime(), ContentType.APPLICATION_RSS_XML);
      }
      else
      {
        factory = NAMESPACE_TO_CONTENT_TYPE.get(namespace_uri);
      }

      if (factory != null)
      {
        target(factory.generate(getQueryRuntime(), getConsumer(), m_modelCache));

        if (m_usingQualityInformation)
        {
          FullTextModel model = this.getFullTextModel();

          if (model.hasQualityInformation()) model.usingQualityInformation();
        }

        m_mapped = true;

        CachedStorageState state = new CachedStorageState(getQueryRuntime());

        // Replays the buffered prolog into the newly targeted model in the order it arrived.
        while (prolog != null)
        {
          prolog.store(state, this.getOutputSequence());

          prolog = prolog.next();
        }

        m_prolog = null;
      }
      else
      {
        // When no factory matches, the prolog buffered for this document is not replayed into the
        // default model.
        target(m_defaultModel);
      }
    }

    super.storeElement(id, prefix, name, depth, annotation, isLeaf);
  }

  /**
   * Each model is refreshed when it becomes the target, so a model reused from m_modelCache starts
   * without state left from an earlier document.
   */
  protected void onTarget(OutputSequence sequence)
  {
    ((FullTextModel)sequence).refresh();
  }

}
