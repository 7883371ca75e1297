// Stand-in for the XQuery engine's check of what a queriable supports: only the members the full-text extension calls.
package com.drabenix.xquery;

import com.drabenix.xquery.io.pushdown.FieldSet;

/**
 * Tells whether a queriable supports a feature.
 */
public final class XQueryFeatureSupport
{
   private XQueryFeatureSupport()
   {
   }

   /**
    * Tell whether a queriable supports a feature for all the fields that a
    * step reads.  A queriable iterates nodes when it is an
    * {@link com.drabenix.xquery.io.Iterable}, whatever the fields.
    *
    * @param queriable the queriable, or null
    * @param feature the feature
    * @param runtime the runtime of the query, or null
    * @param fields the fields that the step reads
    */
   public static boolean isFullySupported( Queriable queriable, XQueryFeatures feature, QueryRuntime runtime,
      FieldSet fields)
   {
      return feature == XQueryFeatures.NODE_ITERATION && queriable instanceof com.drabenix.xquery.io.Iterable;
   }
}
