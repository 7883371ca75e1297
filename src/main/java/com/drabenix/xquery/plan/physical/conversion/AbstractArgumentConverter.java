// Stand-in for the XQuery engine's base of argument conversions: only the members the full-text extension calls.
package com.drabenix.xquery.plan.physical.conversion;

import com.drabenix.xquery.codegen.ByteCodeOutputStream;
import com.drabenix.xquery.codegen.CompilerCache;
import com.drabenix.xquery.codegen.XMLTypes;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.plan.physical.AbstractProvider;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * The base of conversions of the value of a singleton provider, such as an
 * Argument, into a Java value: the code takes the provider's value, atomized
 * when asked, and {@link #inputRender} converts it.
 */
public abstract class AbstractArgumentConverter
    extends AbstractProvider
    implements ArgumentConverter
{
   private final Provider m_input;

   private final boolean m_atomize;

   /**
    * Create a conversion.
    *
    * @param type the type of the argument
    * @param input the singleton provider of the argument
    * @param atomize whether the value is atomized before it is converted
    */
   protected AbstractArgumentConverter( SequenceType type, Provider input, boolean atomize)
   {
      super( input.getLexicalForm());
      m_input = input;
      m_atomize = atomize;
   }

   public boolean isSingleton()
   {
      return true;
   }

   public Provider mutates()
   {
      return m_input;
   }

   /**
    * [v] to [converted value].
    */
   public ByteCodeOutputStream render( CompilerCache cache, ByteCodeOutputStream stream)
   {
      if (!m_input.isSingleton())
      {
         throw new IllegalStateException( "An argument to convert must be a singleton: " + getLexicalForm());
      }
      if (m_atomize)
      {
         stream.invoke( XMLTypes.GET_TYPED_VALUE);
      }
      inputRender( cache, stream);
      return stream;
   }

   /**
    * Reset the input.
    */
   public void resetProvider( CompilerCache cache, ByteCodeOutputStream stream)
   {
      m_input.reset( cache, stream);
   }

   public short getStackNetUsage()
   {
      return 0;
   }

   /**
    * Emit the code that converts the value: [value] to [converted value].
    */
   protected abstract void inputRender( CompilerCache cache, ByteCodeOutputStream stream);
}
