package com.drabenix.xml.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * An xs:boolean value, whose lexical forms are <code>true</code>,
 * <code>false</code>, <code>1</code> and <code>0</code>.
 */
public class XSBoolean
    extends TypedValue
{
   private static final Pattern LEXICAL = collapsed( "(true|1)|false|0");

   /** The shared true value. */
   public static final XSBoolean TRUE = new XSBoolean( new CharString( "true"), true);

   /** The shared false value. */
   public static final XSBoolean FALSE = new XSBoolean( new CharString( "false"), true);

   /** The shared empty boolean. */
   public static final XSBoolean EMPTY = new XSBoolean( null, true);

   /**
    * Create an empty boolean value.
    */
   public XSBoolean()
   {
   }

   /**
    * Create a boolean value on a lexical form, which is not copied.
    */
   public XSBoolean( CharArrayReference lexical)
   {
      super( lexical, false);
   }

   private XSBoolean( CharArrayReference lexical, boolean isShared)
   {
      super( lexical, isShared);
   }

   /**
    * Get the shared value of a boolean.
    */
   public static XSBoolean getBoolean( boolean value)
   {
      return value ? TRUE : FALSE;
   }

   /**
    * Get the value: true for the forms <code>true</code> and <code>1</code>,
    * false otherwise, and so for an empty value.
    */
   public boolean getBooleanValue()
   {
      Matcher matcher = match( LEXICAL);

      return matcher != null && matcher.group( 1) != null;
   }

   public int getTypeId()
   {
      return TYPE_BOOLEAN;
   }

   public boolean validate( Object context)
   {
      return match( LEXICAL) != null;
   }
}
