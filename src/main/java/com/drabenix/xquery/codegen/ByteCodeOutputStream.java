// Stand-in for the XQuery engine's bytecode writer: only the members the full-text extension calls, written with ASM.
package com.drabenix.xquery.codegen;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * One section of the JVM code of a generated query method.  The
 * instructions are kept in order and written into the method by
 * {@link CodeGenerator}, so that a preamble written after a render still
 * runs before it.  Branch targets are labels numbered by the
 * {@link CompilerCache}: {@link #leap()} and {@link #land(int)} make a
 * forward jump, {@link #mark()} and {@link #leapTo(int)} a backward one.
 */
public class ByteCodeOutputStream
{
   private final CompilerCache m_cache;

   private final List<Consumer<MethodVisitor>> m_code = new ArrayList<Consumer<MethodVisitor>>();

   /**
    * The branch opcode written by {@link #write(int)} whose target is not
    * given yet, or -1.
    */
   private int m_pendingJump = -1;

   private boolean m_asLocals;

   /**
    * Start a section of code.
    *
    * @param cache the state of the generation, which numbers the labels
    */
   ByteCodeOutputStream( CompilerCache cache)
   {
      m_cache = cache;
   }

   /**
    * Write an instruction by its opcode byte (a signed byte may be given): an
    * instruction without operands, or a branch whose target
    * {@link #leap()} or {@link #leapTo(int)} gives next.
    *
    * @param opcode the opcode
    */
   public void write( int opcode)
   {
      int op = opcode & 0xFF;

      if (op >= Opcodes.IFEQ && op <= Opcodes.GOTO || op == Opcodes.IFNULL || op == Opcodes.IFNONNULL)
      {
         checkTargets();
         m_pendingJump = op;
      }
      else
      {
         add( mv -> mv.visitInsn( op));
      }
   }

   /**
    * Give the branch just written a forward target, placed later with
    * {@link #land(int)}.
    *
    * @return the index of the target
    */
   public int leap()
   {
      int label = m_cache.newLabel();

      leapTo( label);
      return label;
   }

   /**
    * Give the branch just written the target of a label, for example an
    * entry point made by {@link #mark()}.
    *
    * @param label the index of the target
    */
   public void leapTo( int label)
   {
      if (m_pendingJump < 0)
      {
         throw new IllegalStateException( "No branch waits for its target");
      }
      int op = m_pendingJump;

      m_pendingJump = -1;
      m_code.add( mv -> mv.visitJumpInsn( op, m_cache.getLabel( label)));
   }

   /**
    * Place the target of a forward branch here.
    *
    * @param label the index that {@link #leap()} returned
    */
   public void land( int label)
   {
      add( mv -> mv.visitLabel( m_cache.getLabel( label)));
   }

   /**
    * Place a new label here, such as the entry point of a provider that
    * consumers jump back to.
    *
    * @return the index of the label
    */
   public int mark()
   {
      int label = m_cache.newLabel();

      land( label);
      return label;
   }

   /**
    * Write ifeq with a forward target.
    *
    * @return the index of the target, for {@link #land(int)}
    */
   public int ifEqualToZero()
   {
      write( Opcodes.IFEQ);
      return leap();
   }

   /**
    * Write ifne with a forward target.
    *
    * @return the index of the target, for {@link #land(int)}
    */
   public int ifNotEqualToZero()
   {
      write( Opcodes.IFNE);
      return leap();
   }

   /**
    * Write ifnull with a forward target.
    *
    * @return the index of the target, for {@link #land(int)}
    */
   public int ifNull()
   {
      write( Opcodes.IFNULL);
      return leap();
   }

   /**
    * Write goto with a forward target.
    *
    * @return the index of the target, for {@link #land(int)}
    */
   public int jumpTo()
   {
      write( Opcodes.GOTO);
      return leap();
   }

   /**
    * Jump back to the entry point of a provider, which then produces its next
    * item.  A singleton has no next item, so code that would ask it for one
    * never runs: it ends in a throw, which keeps the method verifiable.
    *
    * @param provider the provider
    */
   public void takeControl( Provider provider)
   {
      if (provider.isSingleton())
      {
         add( mv -> { mv.visitInsn( Opcodes.ACONST_NULL); mv.visitInsn( Opcodes.ATHROW); });
         return;
      }
      write( Opcodes.GOTO);
      provider.takeControl( this);
   }

   /**
    * Push a variable.
    */
   public void load( VarReference variable)
   {
      add( mv ->
      {
         if (variable.getOwner() == null || m_asLocals)
         {
            mv.visitVarInsn( variable.getType().getOpcode( Opcodes.ILOAD), variable.getIndex());
            return;
         }
         mv.visitVarInsn( Opcodes.ALOAD, 0);
         mv.visitFieldInsn( Opcodes.GETFIELD, variable.getOwner(), variable.getName(),
            variable.getFieldType().getDescriptor());
      });
   }

   /**
    * Pop into a variable.
    */
   public void store( VarReference variable)
   {
      add( mv ->
      {
         if (variable.getOwner() == null || m_asLocals)
         {
            mv.visitVarInsn( variable.getType().getOpcode( Opcodes.ISTORE), variable.getIndex());
            return;
         }
         mv.visitVarInsn( Opcodes.ALOAD, 0);
         if (variable.getType().getSize() == 2)
         {
            mv.visitInsn( Opcodes.DUP_X2);
            mv.visitInsn( Opcodes.POP);
         }
         else
         {
            mv.visitInsn( Opcodes.SWAP);
         }
         mv.visitFieldInsn( Opcodes.PUTFIELD, variable.getOwner(), variable.getName(),
            variable.getFieldType().getDescriptor());
      });
   }

   /**
    * Add a constant to an int or boolean variable.
    */
   public void increment( VarReference variable, int amount)
   {
      load( variable);
      push( amount);
      add( mv -> mv.visitInsn( Opcodes.IADD));
      store( variable);
   }

   /**
    * Push a static field.
    */
   public void load( FieldReference field)
   {
      getStatic( field);
   }

   /**
    * Pop into a static field.
    */
   public void store( FieldReference field)
   {
      add( mv -> mv.visitFieldInsn( Opcodes.PUTSTATIC, field.getOwner(), field.getName(), field.getDescriptor()));
   }

   /**
    * Push a static field of a run-time class.
    */
   public void getStatic( FieldReference field)
   {
      add( mv -> mv.visitFieldInsn( Opcodes.GETSTATIC, field.getOwner(), field.getName(), field.getDescriptor()));
   }

   /**
    * Push an int.
    */
   public void push( int value)
   {
      if (value >= -1 && value <= 5)
      {
         add( mv -> mv.visitInsn( Opcodes.ICONST_0 + value));
      }
      else if (value == (byte) value)
      {
         add( mv -> mv.visitIntInsn( Opcodes.BIPUSH, value));
      }
      else if (value == (short) value)
      {
         add( mv -> mv.visitIntInsn( Opcodes.SIPUSH, value));
      }
      else
      {
         add( mv -> mv.visitLdcInsn( value));
      }
   }

   /**
    * Push a boolean, as the int 0 or 1.
    */
   public void push( boolean value)
   {
      push( value ? 1 : 0);
   }

   /**
    * Push a constant: null; the text of a String, of a character sequence
    * that is not a typed value (such as a buffer) or of a lexical form, as a
    * String; else the object itself, typed as its nearest public class.
    *
    * @param value the constant
    */
   public void push( Object value)
   {
      if (value == null)
      {
         add( mv -> mv.visitInsn( Opcodes.ACONST_NULL));
      }
      else if (value instanceof CharSequence && !(value instanceof TypedValue) || value instanceof XQueryExpression)
      {
         String text = value.toString();

         add( mv -> mv.visitLdcInsn( text));
      }
      else
      {
         int index = m_cache.addConstant( value);
         Class<?> type = value.getClass();

         while (!Modifier.isPublic( type.getModifiers()))
         {
            type = type.getSuperclass();
         }
         String internalName = Type.getInternalName( type);

         add( mv -> mv.visitVarInsn( Opcodes.ALOAD, 0));
         add( mv -> mv.visitFieldInsn( Opcodes.GETFIELD, CodeGenerator.BASE, "m_constants", "[Ljava/lang/Object;"));
         push( index);
         add( mv -> mv.visitInsn( Opcodes.AALOAD));
         add( mv -> mv.visitTypeInsn( Opcodes.CHECKCAST, internalName));
      }
   }

   /**
    * Create an object of a class, not yet initialized (no dup follows).
    */
   public void newObject( ClassInfo type)
   {
      add( mv -> mv.visitTypeInsn( Opcodes.NEW, type.getInternalName()));
   }

   /**
    * Call a method: invokestatic, invokeinterface or invokevirtual, as the
    * method is.
    */
   public void invoke( MethodInfo method)
   {
      int op = method.isStatic() ? Opcodes.INVOKESTATIC
         : method.isInterface() ? Opcodes.INVOKEINTERFACE : Opcodes.INVOKEVIRTUAL;
      String owner = method.getOwner().getInternalName();
      boolean isInterface = method.getOwner().isInterface();

      add( mv -> mv.visitMethodInsn( op, owner, method.getName(), method.getDescriptor(), isInterface));
   }

   /**
    * Call a constructor with invokespecial.
    */
   public void invoke( ConstructorInfo constructor)
   {
      String owner = constructor.getOwner().getInternalName();

      add( mv -> mv.visitMethodInsn( Opcodes.INVOKESPECIAL, owner, "<init>", constructor.getDescriptor(), false));
   }

   /**
    * Check that the value on top of the stack is of a type.
    */
   public void checkCast( ClassInfo type)
   {
      add( mv -> mv.visitTypeInsn( Opcodes.CHECKCAST, type.getInternalName()));
   }

   /**
    * Check that the value on top of the stack, computed for an expression,
    * is of a type.  The JVM's ClassCastException reports a mismatch, at the
    * line of the expression in the query.
    *
    * @param expression the expression whose value is checked, or null
    * @param type the type
    */
   public void checkCast( XQueryExpression expression, ClassInfo type)
   {
      if (expression != null)
      {
         int line = expression.getLine();
         Label here = new Label();

         add( mv ->
         {
            mv.visitLabel( here);
            mv.visitLineNumber( line, here);
         });
      }
      checkCast( type);
   }

   /**
    * Write dup.
    */
   public void dup()
   {
      write( Opcodes.DUP);
   }

   /**
    * Write dup_x1.
    */
   public void dupX1()
   {
      write( Opcodes.DUP_X1);
   }

   /**
    * Write dup_x2.
    */
   public void dupX2()
   {
      write( Opcodes.DUP_X2);
   }

   /**
    * Write swap.
    */
   public void swap()
   {
      write( Opcodes.SWAP);
   }

   /**
    * Write pop.
    */
   public void pop()
   {
      write( Opcodes.POP);
   }

   /**
    * Write pop2.
    */
   public void pop2()
   {
      write( Opcodes.POP2);
   }

   /**
    * Write the code of this section into a method.
    *
    * @param asLocals whether the variables are written as local variables
    *        of the method instead of fields
    */
   void writeTo( MethodVisitor method, boolean asLocals)
   {
      m_asLocals = asLocals;
      writeTo( method);
   }

   /**
    * Write the code of this section into a method.
    */
   void writeTo( MethodVisitor method)
   {
      checkTargets();
      for (Consumer<MethodVisitor> instruction : m_code)
      {
         instruction.accept( method);
      }
   }

   /**
    * Add an instruction.
    */
   void add( Consumer<MethodVisitor> instruction)
   {
      checkTargets();
      m_code.add( instruction);
   }

   /**
    * Check that every branch written has its target.
    */
   private void checkTargets()
   {
      if (m_pendingJump >= 0)
      {
         throw new IllegalStateException( "A branch has no target");
      }
   }
}
