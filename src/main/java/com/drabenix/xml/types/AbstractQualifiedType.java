package com.drabenix.xml.types;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;

/**
 * A value whose lexical form is a qualified name, <code>prefix:local</code>
 * or <code>local</code>.  A name without a prefix is in no namespace; a
 * prefix can be resolved only through the namespaces of a query runtime,
 * which this value does not yet consult, so a prefixed name does not
 * validate.
 */
public abstract class AbstractQualifiedType
    extends TypedValue
{
   private static final String NAME_START =
      "A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D\\u037F-\\u1FFF"
      + "\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF"
      + "\\uFDF0-\\uFFFD\\x{10000}-\\x{EFFFF}";

   private static final String NC_NAME =
      "[" + NAME_START + "][" + NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040]*";

   private static final Pattern LEXICAL = collapsed( "(?:(" + NC_NAME + "):)?(" + NC_NAME + ")");

   /**
    * Create a value on a lexical form, which is not copied.
    */
   protected AbstractQualifiedType( CharArrayReference lexical)
   {
      super( lexical, false);
   }

   /**
    * Tell whether the text is a qualified name whose namespace is known: for
    * now, a name without a prefix.
    *
    * @param context the query runtime, or null
    */
   public boolean validate( Object context)
   {
      Matcher matcher = match( LEXICAL);

      return matcher != null && matcher.group( 1) == null;
   }

   /**
    * Get the name from a name table.
    *
    * @throws IllegalStateException when the value does not validate
    */
   public QName getName( QNameTable table)
   {
      Matcher matcher = match( LEXICAL);

      if (matcher == null || matcher.group( 1) != null)
      {
         throw new IllegalStateException( "not a name in a known namespace: \"" + this + '"');
      }
      return table.get( null, matcher.group( 2));
   }
}
