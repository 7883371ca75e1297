/*
 * Singleton factory whose generate builds a new GenericXMLModel on each call. This lets the
 * root-element dispatcher be registered like any other factory.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.xquery.QueryRuntime;

public class GenericXMLModelFactory extends FullTextModelFactory
{
  private static final GenericXMLModelFactory INSTANCE = new GenericXMLModelFactory();

  private GenericXMLModelFactory()
  {
  }

  protected FullTextModel generate(QueryRuntime runtime) throws TLException
  {
    return new GenericXMLModel(runtime);
  }

  public static GenericXMLModelFactory getInstance()
  {
    return INSTANCE;
  }

}
