// Stand-in for the XQuery engine's logical filter: only the members the full-text extension calls.
package com.drabenix.xquery.plan.logical;

import com.drabenix.xquery.plan.physical.Provider;

/**
 * The logical step of a filter: the input it reads and the provider of the
 * items that pass.
 */
public class Filter
{
   private Provider m_input;

   private Provider m_filter;

   /**
    * Bind the filter to its input.
    *
    * @param input the provider of the items to filter
    * @param filter the provider of the items that pass
    */
   public void bind( Provider input, Provider filter)
   {
      m_input = input;
      m_filter = filter;
   }
}
