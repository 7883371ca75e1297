/*
 * Keeps a static registry of full-text model factories, keyed both by content type and by
 * namespace-style ids, and lets each factory build or reuse a FullTextModel. The static block
 * fills the maps from deployment properties under "fulltext.model." and
 * "fulltext.model-alternate.", then sets the default factory. Callers pick a factory with
 * getInstance, which may swap in an alternate named by the override-fulltext-model query option,
 * or with getDefault. Each factory takes a unique id when constructed, and generate uses that id
 * as its key into a ModelCache.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.MutableInteger;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.XQueryEngine;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.framework.deployment.SingletonDeploymentListener;
import com.drabenix.xquery.fulltext.FTConsumer;

import java.util.HashMap;
import java.util.Map;

public abstract class FullTextModelFactory
{
  /**
   * String query option whose value is looked up in FACTORIES_BY_NAMESPACE to replace the factory
   * chosen by content type or the default.
   */
  public static final QName OVERRIDE_FULLTEXT_MODEL = XQueryOptions .addStringOption("http://www.rainingdata.com/TigerLogic/namespaces/tig", "override-fulltext-model");

  private static final CharArrayReference DEFAULT = new CharString("default");
  private static final CharArrayReference BASE_NAMESPACE = new CharString("xquery:fulltext:model:");
  private static final Map<CharArrayReference, FullTextModelFactory> FACTORIES = new HashMap<CharArrayReference, FullTextModelFactory>();
  /**
   * Filled from each factory's public id and from the "xquery:fulltext:model:" form of its content
   * type or short id.
   */
  private static final Map<CharArrayReference, FullTextModelFactory> FACTORIES_BY_NAMESPACE = new HashMap<CharArrayReference, FullTextModelFactory>();
  /**
   * Guarded by synchronizing on the counter itself; the first factory constructed gets id 1.
   */
  private static final MutableInteger UNIQUE_ID_COUNTER = new MutableInteger(0);

  private static FullTextModelFactory defaultModelFactory;

  static
  {
    XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener()
    {
      public String getPrefix()
      {
        return "fulltext.model.";
      }

      protected void onProperty(String name, Object value)
      {
        // The first dot becomes a slash, so property "text.html" registers content type
        // "text/html" and namespace "xquery:fulltext:model:text:html".
        FullTextModelFactory.register(name.replaceFirst("\\.", "/"),
            (FullTextModelFactory)value);
      }

      protected void onError(String method, String which, Exception e)
      {
        super.onError(method, which, e);
        assert false : "Failed during model registration: " + e.getMessage();
      }
    });

    XQueryEngine.getDeploymentProperties(new SingletonDeploymentListener()
    {
      public String getPrefix()
      {
        return "fulltext.model-alternate.";
      }

      protected void onProperty(String shortID, Object value)
      {
        FullTextModelFactory factory = (FullTextModelFactory)value;
        // Alternates go only into the namespace map, under their public id and under the short id
        // with dots and slashes turned into colons.
        registerByNamespace(factory.getPublicId(), factory);
        registerByNamespace(makeNamespace(shortID), factory);
      }

      protected void onError(String method, String which, Exception e)
      {
        super.onError(method, which, e);
        assert false : "Failed during model alternate registration: "
            + e.getMessage();
      }
    });

    defaultModelFactory = MixedNodeModelFactory
        .getInstance();
  }

  private final int m_uniqueId;

  protected FullTextModelFactory()
  {
    synchronized (UNIQUE_ID_COUNTER)
    {
      UNIQUE_ID_COUNTER.increment();
      m_uniqueId = UNIQUE_ID_COUNTER.getValue();
    }
  }

  public final int getUniqueId()
  {
    return m_uniqueId;
  }

  public String getPublicId()
  {
    return null;
  }

  public boolean isCompatibleWith(CharArrayReference content_type)
  {
    return true;
  }

  /**
   * With no cache a fresh model is generated and initialized on each call. With a cache, a model
   * already stored under this factory's id is returned as is, since initialize runs only when the
   * model is first created; the consumer passed on later calls is not applied to it.
   */
  public final FullTextModel generate(QueryRuntime runtime, FTConsumer consumer, ModelCache cache)
      throws TLException
  {
    FullTextModel model;

    if (cache == null)
    {
      model = this.generate(runtime);
      model.initialize(runtime, consumer);
    }
    else
    {
      model = cache.get(this.getUniqueId());
      if (model == null)
      {
        model = this.generate(runtime);
        cache.put(this.getUniqueId(), model);
        model.initialize(runtime, consumer);
      }
    }

    return model;
  }

  public static synchronized void register(String content_type,
      FullTextModelFactory factory)
  {
    register(new CharString(content_type), factory);
  }

  public static synchronized void register(
      CharArrayReference content_type, FullTextModelFactory factory)
  {
    // A null content type is stored as a null key here but appears as "default" in the namespace
    // map.
    FACTORIES.put(content_type, factory);
    registerByNamespace(factory.getPublicId(), factory);
    registerByNamespace(makeNamespace(content_type != null ? content_type
        : DEFAULT), factory);
  }

  public static synchronized boolean deregister(String content_type)
  {
    // Only the content-type entry is removed; namespace entries added by register remain.
    return FACTORIES.remove(new CharString(content_type)) != null;
  }

  public static synchronized FullTextModelFactory getInstance(
      CharArrayReference content_type)
  {
    return FACTORIES.get(content_type);
  }

  public static synchronized FullTextModelFactory getInstance(
      QueryRuntime engine, CharArrayReference content_type)
  {
    return getInstance(engine, content_type, true);
  }

  /**
   * Starts from the factory for the content type, which may be null. If shouldOverride is set and
   * the option names a registered namespace whose factory accepts this content type, that factory
   * is returned; an unknown or incompatible override keeps the first choice.
   */
  public static synchronized FullTextModelFactory getInstance(
      QueryRuntime engine, CharArrayReference content_type, boolean shouldOverride)
  {
    FullTextModelFactory factory = getInstance(content_type);

    CharArrayReference override = shouldOverride ? engine
        .getOption(OVERRIDE_FULLTEXT_MODEL) : null;

    if (override != null)
    {
      FullTextModelFactory alternate = FACTORIES_BY_NAMESPACE.get(override);

      if (alternate != null && alternate.isCompatibleWith(content_type))
        factory = alternate;
    }

    return factory;
  }

  public static void setDefault(FullTextModelFactory factory)
  {
    defaultModelFactory = factory != null ? factory : MixedNodeModelFactory.getInstance();
  }

  /**
   * Unlike getInstance, the override is not checked with isCompatibleWith; an override naming no
   * registered factory falls back to the current default.
   */
  public static FullTextModelFactory getDefault(QueryRuntime engine)
  {
    FullTextModelFactory result = null;

    CharArrayReference override = engine.getOption(OVERRIDE_FULLTEXT_MODEL);
    if (override != null)
    {
      synchronized (FullTextModelFactory.class)
      {
        result = FACTORIES_BY_NAMESPACE.get(override);
      }
    }

    if (result == null) result = defaultModelFactory;

    return result;
  }

  protected abstract FullTextModel generate(QueryRuntime runtime) throws TLException;

  /**
   * Prefixes BASE_NAMESPACE and turns each slash into a colon, so "application/rss+xml" becomes
   * "xquery:fulltext:model:application:rss+xml".
   */
  private static CharArrayReference makeNamespace(CharArrayReference namespace)
  {
    int size = namespace.length();
    UnsyncStringBuffer buffer = new UnsyncStringBuffer(
        BASE_NAMESPACE.length());

    buffer.append(BASE_NAMESPACE);

    int j = 0;
    for (int i = 0; i < size; ++i)
      if (namespace.charAt(i) == '/')
      {
        buffer.append(namespace, j, i - j);
        buffer.append(':');
        j = i + 1;
      }

    if (j < size) buffer.append(namespace, j, size - j);

    return buffer;
  }

  /**
   * A null public id registers nothing. A CharArrayReference key comes from copy(true), while any
   * other CharSequence is turned into a new CharString.
   */
  private static void registerByNamespace(CharSequence public_id,
      FullTextModelFactory factory)
  {
    if (public_id != null)
    {
      CharArrayReference namespace;
      if (public_id instanceof CharArrayReference)
        namespace = ((CharArrayReference) public_id).copy(true);
      else
        namespace = new CharString(public_id.toString());

      FACTORIES_BY_NAMESPACE.put(namespace, factory);
    }
  }

  /**
   * Dots are treated like slashes here, so short id "rss.v2" becomes
   * "xquery:fulltext:model:rss:v2".
   */
  private static CharArrayReference makeNamespace(String shortID)
  {
    int size = shortID.length();
    UnsyncStringBuffer buffer = new UnsyncStringBuffer(
        BASE_NAMESPACE.length());

    buffer.append(BASE_NAMESPACE);

    int j = 0;
    for (int i = 0; i < size; ++i)
    {
      char c = shortID.charAt(i);

      if (c == '/' || c == '.')
      {
        buffer.append(shortID, j, i - j);
        buffer.append(':');
        j = i + 1;
      }
    }

    if (j < size) buffer.append(shortID, j, size - j);

    return buffer;
  }

}
