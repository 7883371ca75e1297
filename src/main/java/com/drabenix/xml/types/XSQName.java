package com.drabenix.xml.types;

import com.drabenix.util.CharArrayReference;

/**
 * An xs:QName value.
 */
public class XSQName
    extends AbstractQualifiedType
{
   /**
    * Create a name value on a lexical form, which is not copied.
    */
   public XSQName( CharArrayReference lexical)
   {
      super( lexical);
   }

   public int getTypeId()
   {
      return TYPE_QNAME;
   }
}
