package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;

/**
 * An xs:string value: any text.
 */
public class XSString
    extends TypedValue
{
   /**
    * Create an empty string value.
    */
   public XSString()
   {
   }

   /**
    * Create a string value on a text, which is not copied.
    */
   public XSString( CharArrayReference lexical)
   {
      super( lexical, false);
   }

   /**
    * Point the value at the text of a string.
    */
   public void attach( String s)
   {
      attach( new CharString( s));
   }

   public int getTypeId()
   {
      return TYPE_STRING;
   }

   /**
    * Any attached text is a string.
    */
   public boolean validate( Object context)
   {
      return !isEmpty();
   }
}
