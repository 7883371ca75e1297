// Stand-in for the XQuery engine's execution plan: only the members the full-text extension calls.
package com.drabenix.xquery.plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.drabenix.xquery.plan.logical.Filter;
import com.drabenix.xquery.plan.physical.PhysicalStep;

/**
 * The steps of a compiled expression, in the order their code runs: a
 * provider comes before the step that consumes its items.  The steps of an
 * inner scope, such as those that a filter applies to each item, go in the
 * same order; the code generator renders all of them as one sequence.
 */
public class ExecutionPlan
{
   private final List<PhysicalStep> m_steps = new ArrayList<PhysicalStep>();

   private int m_scope;

   /**
    * Add a step.
    */
   public void add( PhysicalStep step)
   {
      m_steps.add( step);
   }

   /**
    * Add the logical step that binds a filter to its input.  It generates no
    * code: the filter's physical step does.
    */
   public void add( Filter filter)
   {
   }

   /**
    * Start an inner scope.
    */
   public void increaseScope()
   {
      m_scope++;
   }

   /**
    * End an inner scope.
    */
   public void decreaseScope()
   {
      if (m_scope == 0)
      {
         throw new IllegalStateException( "No scope to end");
      }
      m_scope--;
   }

   /**
    * Get the steps, in order.
    */
   public List<PhysicalStep> getSteps()
   {
      return Collections.unmodifiableList( m_steps);
   }
}
