// Stand-in for the XQuery engine's code generator: turns an execution plan into a loaded class, through ASM.
package com.drabenix.xquery.codegen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.drabenix.error.TLException;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.plan.ExecutionPlan;
import com.drabenix.xquery.plan.physical.PhysicalStep;
import com.drabenix.xquery.plan.physical.Provider;

/**
 * Generates the class of an execution plan, a subclass of
 * {@link XQueryClassInstance}, and loads it.  Its preamble method sets the
 * generated fields up and runs the preamble of every step; its body method
 * runs the code of the steps in plan order and stores each item of the
 * result provider, if the plan has one, into the output; its cleanUp method
 * runs the clean-up code of every step and tears the static fields down.
 */
public final class CodeGenerator
{
   /**
    * The internal name of the base class of the generated classes.
    */
   static final String BASE = Type.getInternalName( XQueryClassInstance.class);

   private static final String EXECUTE_DESCRIPTOR =
      Type.getMethodDescriptor( Type.VOID_TYPE, Type.getType( QueryRuntime.class), Type.getType( OutputSequence.class));

   private static final String CONSTRUCTOR_DESCRIPTOR = Type.getMethodDescriptor( Type.VOID_TYPE, Type.getType( Object[].class));

   /**
    * The method that stores a result item into the output.
    */
   private static final MethodInfo STORE = new MethodInfo( new ClassInfo( XQueryClassInstance.class), "store",
      new Class<?>[] { Object.class, OutputSequence.class }, void.class);

   private static final AtomicInteger s_classCount = new AtomicInteger();

   private CodeGenerator()
   {
   }

   /**
    * Generate the class of a plan and create its instance.
    *
    * @param plan the plan, whose steps are added producers first
    * @param result the step whose items are the result, or null when the
    *        steps write the result into the output themselves
    * @return the instance, to be executed
    */
   public static XQueryClassInstance generate( ExecutionPlan plan, Provider result)
   {
      CompilerCache cache = new CompilerCache( "com/drabenix/xquery/codegen/Query" + s_classCount.incrementAndGet());
      List<PhysicalStep> steps = new ArrayList<PhysicalStep>();

      for (PhysicalStep step : plan.getSteps())
      {
         PhysicalStep optimized = step.optimize();

         if (step == result)
         {
            result = (Provider) optimized;
         }
         steps.add( optimized);
      }
      for (PhysicalStep step : steps)
      {
         step.setup( cache);
      }

      ByteCodeOutputStream body = new ByteCodeOutputStream( cache);

      for (PhysicalStep step : steps)
      {
         cache.addInitializer( step);
         step.render( cache, body);
      }
      if (result != null)
      {
         storeResult( result, body);
      }

      ByteCodeOutputStream preamble = new ByteCodeOutputStream( cache);

      for (PhysicalStep step : new ArrayList<PhysicalStep>( cache.getInitializers()))
      {
         step.preamble( cache, preamble);
      }

      ByteCodeOutputStream cleanUp = new ByteCodeOutputStream( cache);

      for (PhysicalStep step : steps)
      {
         step.cleanUp( cache, cleanUp);
      }

      ByteCodeOutputStream fieldsUp = new ByteCodeOutputStream( cache);
      ByteCodeOutputStream fieldsDown = new ByteCodeOutputStream( cache);

      for (FieldReference field : new ArrayList<FieldReference>( cache.getFields()))
      {
         if (field.getInitializer() != null)
         {
            field.getInitializer().initialize( field, cache, fieldsUp);
            field.getInitializer().destroy( field, cache, fieldsDown);
         }
      }

      ByteCodeOutputStream variables = new ByteCodeOutputStream( cache);

      for (VarReference variable : cache.getVariables())
      {
         variables.add( mv -> mv.visitInsn( getZero( variable.getType())));
         variables.store( variable);
      }
      findFieldTypes( cache, variables, fieldsUp, preamble, body, cleanUp, fieldsDown);

      ClassWriter writer = newClass( cache);

      for (FieldReference field : cache.getFields())
      {
         writer.visitField( field.getModifiers(), field.getName(), field.getDescriptor(), null, null).visitEnd();
      }
      for (VarReference variable : cache.getVariables())
      {
         writer.visitField( Opcodes.ACC_PRIVATE, variable.getName(), variable.getFieldType().getDescriptor(), null, null)
            .visitEnd();
      }

      MethodVisitor method = writer.visitMethod( Opcodes.ACC_PUBLIC, "<init>", CONSTRUCTOR_DESCRIPTOR, null, null);

      method.visitCode();
      method.visitVarInsn( Opcodes.ALOAD, 0);
      method.visitVarInsn( Opcodes.ALOAD, 1);
      method.visitMethodInsn( Opcodes.INVOKESPECIAL, BASE, "<init>", CONSTRUCTOR_DESCRIPTOR, false);
      endMethod( method);
      writeMethod( writer, "preamble", variables, fieldsUp, preamble);
      writeMethod( writer, "body", body);
      writeMethod( writer, "cleanUp", cleanUp, fieldsDown);
      writer.visitEnd();
      return load( cache, writer.toByteArray());
   }

   /**
    * Emit the code that stores the items of the result provider into the
    * output: its value, or each item of its cursor.
    */
   private static void storeResult( Provider result, ByteCodeOutputStream stream)
   {
      if (result.isSingleton())
      {
         stream.load( XQueryClassInstance.OUTPUT_INDEX);
         stream.invoke( STORE);
      }
      else
      {
         int end = stream.ifEqualToZero();

         stream.load( XQueryClassInstance.OUTPUT_INDEX);
         stream.invoke( STORE);
         stream.takeControl( result);
         stream.land( end);
         stream.pop();
      }
   }

   /**
    * Get the instruction that pushes the default value of a type.
    */
   private static int getZero( Type type)
   {
      switch (type.getSort())
      {
         case Type.OBJECT:
         case Type.ARRAY:
            return Opcodes.ACONST_NULL;
         case Type.LONG:
            return Opcodes.LCONST_0;
         case Type.FLOAT:
            return Opcodes.FCONST_0;
         case Type.DOUBLE:
            return Opcodes.DCONST_0;
         default:
            return Opcodes.ICONST_0;
      }
   }

   /**
    * Start a generated class, whose frames are computed with the classes that
    * the extension sees.
    */
   private static ClassWriter newClass( CompilerCache cache)
   {
      ClassWriter writer = new ClassWriter( ClassWriter.COMPUTE_FRAMES)
      {
         @Override
         protected ClassLoader getClassLoader()
         {
            return XQueryClassInstance.class.getClassLoader();
         }
      };

      writer.visit( Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER, cache.getClassName(), null,
         BASE, null);
      return writer;
   }

   /**
    * Find the type of the values each variable holds, which the steps leave
    * to the verifier as it finds the types of local variables: the parts are
    * written as one method with local variables, and its frame at the end
    * gives the types.
    */
   private static void findFieldTypes( CompilerCache cache, ByteCodeOutputStream... parts)
   {
      ClassWriter writer = newClass( cache);
      MethodVisitor method = writer.visitMethod( Opcodes.ACC_PUBLIC, "execute", EXECUTE_DESCRIPTOR, null, null);
      Label end = new Label();

      method.visitCode();
      for (ByteCodeOutputStream part : parts)
      {
         part.writeTo( method, true);
      }
      method.visitJumpInsn( Opcodes.GOTO, end);
      method.visitLabel( end);
      endMethod( method);
      writer.visitEnd();
      cache.renewLabels();
      new ClassReader( writer.toByteArray()).accept( new ClassVisitor( Opcodes.ASM9)
      {
         @Override
         public MethodVisitor visitMethod( int access, String name, String descriptor, String signature,
            String[] exceptions)
         {
            return new MethodVisitor( Opcodes.ASM9)
            {
               @Override
               public void visitFrame( int type, int count, Object[] locals, int stackCount, Object[] stack)
               {
                  for (int i = 0, slot = 0; i < count; ++i)
                  {
                     for (VarReference variable : cache.getVariables())
                     {
                        if (variable.getIndex() == slot && locals[i] instanceof String)
                        {
                           variable.setFieldType( Type.getObjectType( (String) locals[i]));
                        }
                     }
                     slot += locals[i] == Opcodes.LONG || locals[i] == Opcodes.DOUBLE ? 2 : 1;
                  }
               }
            };
         }
      }, ClassReader.EXPAND_FRAMES);
   }

   /**
    * Write one of the methods that run a part of the code: its parts in
    * order.
    */
   private static void writeMethod( ClassWriter writer, String name, ByteCodeOutputStream... parts)
   {
      MethodVisitor method = writer.visitMethod( Opcodes.ACC_PUBLIC, name, EXECUTE_DESCRIPTOR, null,
         new String[] { Type.getInternalName( TLException.class) });

      method.visitCode();
      for (ByteCodeOutputStream part : parts)
      {
         part.writeTo( method, false);
      }
      endMethod( method);
   }

   /**
    * End a method with return.
    */
   private static void endMethod( MethodVisitor method)
   {
      method.visitInsn( Opcodes.RETURN);
      method.visitMaxs( 0, 0);
      method.visitEnd();
   }

   /**
    * Load a generated class in a class loader of its own and create its
    * instance.
    */
   private static XQueryClassInstance load( CompilerCache cache, byte[] code)
   {
      Class<?> type = new GeneratedClassLoader().define( cache.getClassName().replace( '/', '.'), code);

      try
      {
         return (XQueryClassInstance) type.getConstructor( Object[].class).newInstance( (Object) cache.getConstants());
      }
      catch (ReflectiveOperationException e)
      {
         throw new IllegalStateException( "Cannot create the generated class " + type.getName(), e);
      }
   }

   /**
    * The class loader of one generated class.
    */
   private static final class GeneratedClassLoader
       extends ClassLoader
   {
      GeneratedClassLoader()
      {
         super( XQueryClassInstance.class.getClassLoader());
      }

      Class<?> define( String name, byte[] code)
      {
         return defineClass( name, code, 0, code.length);
      }
   }
}
