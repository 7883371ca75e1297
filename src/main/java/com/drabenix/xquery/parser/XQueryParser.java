// Stand-in for the XQuery engine's parser: reads the stand-in query language, and the full-text grammar through the language pack.
package com.drabenix.xquery.parser;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.types.XSDouble;
import com.drabenix.xml.types.XSInteger;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.XQueryOptions;
import com.drabenix.xquery.compile.Expression;
import com.drabenix.xquery.compile.LiteralExpression;
import com.drabenix.xquery.compile.Sequence;
import com.drabenix.xquery.compile.StaticContext;
import com.drabenix.xquery.compile.StaticException;
import com.drabenix.xquery.compile.fulltext.FTFilterExpression;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.compile.fulltext.FTRange;
import com.drabenix.xquery.compile.fulltext.FTSelectionExpression;
import com.drabenix.xquery.compile.types.BaseAtomicType;
import com.drabenix.xquery.compile.types.Document;
import com.drabenix.xquery.compile.types.Element;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.compile.types.Item;
import com.drabenix.xquery.compile.types.ItemType;
import com.drabenix.xquery.compile.types.SequenceType;
import com.drabenix.xquery.compile.types.SimpleNode;
import com.drabenix.xquery.evaluate.AxisStep;
import com.drabenix.xquery.evaluate.FullTextExpression;
import com.drabenix.xquery.evaluate.FunctionCall;
import com.drabenix.xquery.evaluate.JavaCall;
import com.drabenix.xquery.evaluate.LogicalExpression;
import com.drabenix.xquery.evaluate.ModuleCall;
import com.drabenix.xquery.evaluate.OutputFilterExpression;
import com.drabenix.xquery.evaluate.PathExpression;
import com.drabenix.xquery.evaluate.QueryException;
import com.drabenix.xquery.evaluate.SequenceExpression;
import com.drabenix.xquery.evaluate.VariableReference;
import com.drabenix.xquery.language.ParseException;
import com.drabenix.xquery.language.XQueryExpression;
import com.drabenix.xquery.language.XQueryLanguageExtensions.Features;
import com.drabenix.xquery.language.extension.XQueryFullText10Pack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recursive-descent parser of the stand-in query language: a prolog of
 * declarations, then paths, function calls, "and", "or", "ftcontains" and
 * "ftfilter".  It builds the full-text part of a query only through the
 * language pack, one call per production.
 */
public class XQueryParser
{
   /**
    * Namespace that an unprefixed function name gets in functionCall; a call whose name resolves
    * to it is built by FunctionCall.create with only its local name.
    */
   private static final String FN_URI = "http://www.w3.org/2005/xpath-functions";

   /**
    * Every full-text production is built through this pack by a Features key, the context and the
    * parts parsed so far. The parser casts a result only where it needs its type:
    * FTSelectionExpression, FTRange and Expression.
    */
   private static final XQueryFullText10Pack PACK = XQueryFullText10Pack.getInstance();

   /**
    * The prolog writes namespaces, options and full-text option declarations into this context,
    * and resolve reads its prefix mapping and name table. A declaration therefore takes effect
    * only for names parsed after it.
    */
   private final StaticContext m_context;

   private final String m_text;

   /**
    * External variables from the prolog, kept in declaration order. A name declared twice keeps
    * its first place but takes the later type. primary looks references up here, so the prolog has
    * to be read before the body.
    */
   private final Map<QName, SequenceType> m_variables = new LinkedHashMap<QName, SequenceType>();

   /** The place in the text: after the last token read. */
   private int m_position;

   /**
    * Create a parser of a query.
    *
    * @param context the static context of the query, which the declarations
    *        of the prolog change
    * @param text the query
    */
   public XQueryParser( StaticContext context, String text)
   {
      m_context = context;
      m_text = text;
   }

   /**
    * Parse the query.
    *
    * @return the expression of the query
    * @throws TLException when the query is not in the language
    */
   public Sequence parse() throws TLException
   {
      // The prolog comes first so that its namespaces and variables are known while the body is
      // parsed.
      prolog();

      Sequence body = expr();

      // Trailing white space and comments are allowed. Any other text left over, such as the "b"
      // in "a b", is reported with "end of the query" as what was expected.
      skip();
      if (m_position < m_text.length())
      {
         throw error( "end of the query");
      }
      return body;
   }

   /**
    * Parse a sequence type, such as "xs:string*" or "element()".
    *
    * @throws TLException when the text is not a sequence type
    */
   public static SequenceType parseSequenceType( StaticContext context, String text) throws TLException
   {
      // A fresh parser starts at position 0 and reads no prolog. sequenceType matches names as
      // written, so the prefix must be literally "xs", whatever the context maps.
      XQueryParser parser = new XQueryParser( context, text);
      SequenceType type = parser.sequenceType();

      // skip returns the position after trailing white space. For "xs:string* x" it stops at "x",
      // which is less than the length, so the text is rejected.
      if (parser.skip() < text.length())
      {
         throw parser.error( "end of the sequence type");
      }
      return type;
   }

   /**
    * Get the external variables the prolog declares, with their types.
    */
   public Map<QName, SequenceType> getVariables()
   {
      // Returns the parser's own map, not a copy. Only prolog fills it, so it stays empty until
      // parse has run.
      return m_variables;
   }

   // ---------------------------------------------------------------------------------------------
   // Prolog and expressions
   // ---------------------------------------------------------------------------------------------

   private void prolog() throws TLException
   {
      // One declaration per pass, each closed by the ";" at the loop's end. The first text that
      // starts no declaration ends the prolog. Because acceptWords puts the position back on a
      // partial match, the body then starts where that text begins.
      while (true)
      {
         // Imports and namespace declarations share the "prefix = uri" syntax. isImport records
         // which keyword matched, so that only an import checks the URI.
         boolean isImport = acceptWords( "import", "module", "namespace");

         if (isImport || acceptWords( "declare", "namespace"))
         {
            String prefix = name();

            expect( "=");

            String uri = stringLiteral();

            // Only an import demands that the URI belongs to a module; "declare namespace" binds
            // any URI.
            if (isImport && !ModuleCall.isModule( uri))
            {
               throw new QueryException( "XQST0059", "No module has the namespace " + uri + ".");
            }
            m_context.declareNamespace( prefix, uri);
         }
         else if (acceptWords( "declare", "option"))
         {
            String name = qname();
            // Options resolve with no default namespace, so an unprefixed option name gets a null
            // URI.
            QName option = resolve( name, null);
            String value = stringLiteral();

            // The value is checked before it is stored, so the context never holds an invalid
            // option value.
            if (!XQueryOptions.validate( option, value))
            {
               throw StaticException.invalidOptionValue( value, name, "a value of the option's type");
            }
            m_context.setOption( option, new CharString( value));
         }
         else if (acceptWords( "declare", "ft-option"))
         {
            FTMatchOptions options = new FTMatchOptions();
            // The first option is read apart from the loop so that "declare ft-option;" with no
            // option at all fails here rather than declaring nothing.
            Object option = matchOption();

            if (option == null)
            {
               throw error( "a match option");
            }
            // Each option is passed to update in the order written, into one FTMatchOptions. The
            // pack's result from the FTOptionDecl call is not kept.
            for (; option != null; option = matchOption())
            {
               options.update( (FTMatchOptions.FTMatchOption) option);
            }
            PACK.get( Features.FTOptionDecl, m_context, options);
         }
         else if (acceptWords( "declare", "variable"))
         {
            expect( "$");
            // Variable names also resolve with no default namespace.
            QName name = resolve( qname(), null);

            // Without an "as" clause the type is item()*, that is ImmutableSequenceType.ITEM_STAR.
            m_variables.put( name, acceptWord( "as") ? sequenceType() : ImmutableSequenceType.ITEM_STAR);
            expectWord( "external");
         }
         else
         {
            return;
         }
         expect( ";");
      }
   }

   private SequenceType sequenceType() throws TLException
   {
      String name = qname();
      ItemType type;

      // empty-sequence() has a null item type with both bounds 0 and takes no occurrence
      // indicator.
      if (name.equals( "empty-sequence"))
      {
         expect( "(");
         expect( ")");
         return new SequenceType( null, 0, 0);
      }
      switch (name)
      {
         case "xs:string": type = BaseAtomicType.XS_STRING; break;
         case "xs:integer": type = BaseAtomicType.XS_INTEGER; break;
         case "xs:boolean": type = BaseAtomicType.XS_BOOLEAN; break;
         case "xs:double": type = BaseAtomicType.XS_DOUBLE; break;
         case "xs:untypedAtomic": type = BaseAtomicType.XS_UNTYPED_ATOMIC; break;
         case "item": type = Item.ITEM; break;
         case "node": type = Item.NODE; break;
         case "element": type = Element.ELEMENT; break;
         case "document-node": type = Document.DOCUMENT_NODE; break;
         case "text": type = SimpleNode.TEXT; break;
         default: throw error( "a sequence type");
      }
      // Types whose getNodeType is non-zero, and item, must be followed by "()"; atomic types such
      // as xs:string take none.
      if (type.getNodeType() != 0 || type == Item.ITEM)
      {
         expect( "(");
         expect( ")");
      }
      // The occurrence indicator sets the bounds: "?" gives 0..1, "*" gives 0..MAX_VALUE, "+"
      // gives 1..MAX_VALUE, and none gives 1..1. For example "xs:integer+" yields
      // SequenceType(XS_INTEGER, 1, MAX_VALUE).
      return accept( "?") ? new SequenceType( type, 0, 1)
             : accept( "*") ? new SequenceType( type, 0, Integer.MAX_VALUE)
             : accept( "+") ? new SequenceType( type, 1, Integer.MAX_VALUE)
             : new SequenceType( type, 1, 1);
   }

   private Sequence expr() throws TLException
   {
      // start is taken after white space so that the lexical form of the whole list begins at its
      // first token.
      int start = skip();
      List<Sequence> members = new ArrayList<Sequence>();

      do
      {
         members.add( exprSingle());
      }
      while (accept( ","));
      // A single member is returned as it is, so a plain expression is not wrapped in a one-member
      // SequenceExpression.
      return members.size() == 1 ? members.get( 0)
             : new SequenceExpression( lexical( start), members.toArray( new Sequence[0]));
   }

   private Sequence exprSingle() throws TLException
   {
      int start = skip();
      Sequence left = andExpr();

      // "or" is left-associative. "a or b or c" becomes LogicalExpression(false,
      // LogicalExpression(false, a, b), c), where false marks "or" and true marks "and". Every
      // node's lexical form runs from the leftmost operand to the current position.
      while (acceptWord( "or"))
      {
         Sequence right = andExpr();
         left = new LogicalExpression( lexical( start), false, left, right);
      }
      return left;
   }

   private Sequence andExpr() throws TLException
   {
      int start = skip();
      Sequence left = ftExpr();

      // "and" binds tighter than "or" because exprSingle builds its operands from andExpr.
      while (acceptWord( "and"))
      {
         Sequence right = ftExpr();
         left = new LogicalExpression( lexical( start), true, left, right);
      }
      return left;
   }

   private Sequence ftExpr() throws TLException
   {
      int start = skip();
      Sequence left = pathExpr();

      // At most one ftcontains or ftfilter follows a path. After it returns, a second "ftcontains"
      // is neither "and" nor "or" and is left for parse to reject.
      if (acceptWord( "ftcontains"))
      {
         FTSelectionExpression selection = ftSelection();
         Object contains;

         // For "without content", the ignored path is first given to the pack as FTIgnoreOption,
         // whose result is not kept. It is then passed as the extra last argument of
         // FTContainsExpr.
         if (acceptWords( "without", "content"))
         {
            Sequence ignored = pathExpr();

            PACK.get( Features.FTIgnoreOption, m_context, ignored);
            contains = PACK.get( Features.FTContainsExpr, m_context, lexical( start), left, selection, ignored);
         }
         else
         {
            contains = PACK.get( Features.FTContainsExpr, m_context, lexical( start), left, selection);
         }
         return new FullTextExpression( (Expression) contains);
      }
      if (acceptWord( "ftfilter"))
      {
         FTSelectionExpression selection = ftSelection();

         // When the filtered operand is a writing module call, the selection filters that call's
         // output through OutputFilterExpression. Any other operand is filtered as a sequence by
         // FTFilterExpression.
         if (left instanceof ModuleCall && ((ModuleCall) left).isWriting())
         {
            return new FullTextExpression( new OutputFilterExpression( lexical( start), (ModuleCall) left, selection));
         }
         return new FullTextExpression( new FTFilterExpression( lexical( start), left, selection));
      }
      return left;
   }

   private Sequence pathExpr() throws TLException
   {
      int start = skip();
      Sequence path;

      // "//" is tested before "/" because "/" is a prefix of it. A leading "//x" becomes root,
      // then descendant-or-self, then x.
      if (accept( "//"))
      {
         path = step( start, root( start), descendants( start));
      }
      else if (accept( "/"))
      {
         path = root( start);
         // A lone "/" is just the root. A step is parsed only when a token that can start one
         // follows.
         if (isStepStart())
         {
            path = step( start, path, null);
         }
      }
      else
      {
         path = step();
      }
      // Later separators join left-deep. "a//b" gives PathExpression(PathExpression(a,
      // descendant-or-self), b), and the loop ends at the first token that is neither "/" nor
      // "//".
      while (true)
      {
         if (accept( "//"))
         {
            path = step( start, path, descendants( start));
         }
         else if (accept( "/"))
         {
            path = step( start, path, null);
         }
         else
         {
            return path;
         }
      }
   }

   /**
    * Parse a step and join it to a path, through an intermediate step.
    */
   private Sequence step( int start, Sequence path, Sequence through) throws TLException
   {
      // The intermediate step, such as descendant-or-self for "//", is joined to the path before
      // the new step. The result reads path, through, step.
      if (through != null)
      {
         path = new PathExpression( lexical( start), false, path, through);
      }
      Sequence step = step();

      // false marks a path join; the predicate joins at the step's "[" loop pass true.
      return new PathExpression( lexical( start), false, path, step);
   }

   private Sequence root( int start)
   {
      return new AxisStep( lexical( start), AxisStep.ROOT, 0, null);
   }

   private Sequence descendants( int start)
   {
      return new AxisStep( lexical( start), AxisStep.DESCENDANT_OR_SELF, 0, null);
   }

   private boolean isStepStart()
   {
      skip();
      // A step can start with one of the characters @ * $ ( . and the quotes, with a name, or with
      // a digit.
      return m_position < m_text.length() && "@*$(.\"'".indexOf( m_text.charAt( m_position)) >= 0
             || peekName() != null || isDigit( 0);
   }

   private Sequence step() throws TLException
   {
      int start = skip();
      Sequence step;

      if (accept( "@"))
      {
         // "@*" gives a null name, matching any attribute. A named attribute resolves with the
         // empty string as its default URI, not null, so an unprefixed attribute name gets no
         // namespace.
         step = new AxisStep( lexical( start), AxisStep.ATTRIBUTE, 2, accept( "*") ? null : resolve( qname(), ""));
      }
      else if (accept( "*"))
      {
         step = new AxisStep( lexical( start), AxisStep.CHILD, 1, null);
      }
      else if (acceptWords( "text", "(") || acceptWords( "node", "("))
      {
         // acceptWords has already consumed "text(" or "node(". Checking the text at start tells
         // which of the two matched.
         boolean isText = m_text.startsWith( "text", start);

         expect( ")");
         step = new AxisStep( lexical( start), AxisStep.CHILD, isText ? 3 : 0, null);
      }
      else if (peekName() != null && !isCall())
      {
         step = new AxisStep( lexical( start), AxisStep.CHILD, 1, resolve( qname(), ""));
      }
      else
      {
         step = primary();
      }
      // Each predicate wraps the step so far. "a[1][2]" gives PathExpression(true,
      // PathExpression(true, a, 1), 2).
      while (accept( "["))
      {
         Sequence predicate = expr();

         expect( "]");
         step = new PathExpression( lexical( start), true, step, predicate);
      }
      return step;
   }

   private Sequence primary() throws TLException
   {
      int start = skip();

      if (isStringStart())
      {
         String value = stringLiteral();

         return new LiteralExpression( lexical( start), new XSString( new CharString( value)));
      }
      // A number starts with a digit, or with "." directly followed by a digit; a lone "." is the
      // context item handled below.
      if (isDigit( 0) || m_text.startsWith( ".", m_position) && isDigit( 1))
      {
         // Digits and dots are consumed together. Any dot makes the literal an XSDouble and none
         // an XSInteger: "3.5" gives a double and "42" an integer.
         while (isDigit( 0) || m_text.startsWith( ".", m_position))
         {
            m_position++;
         }
         CharString number = new CharString( m_text.substring( start, m_position));

         return new LiteralExpression( lexical( start),
            number.indexOf( '.') >= 0 ? new XSDouble( number) : new XSInteger( number));
      }
      if (accept( "$"))
      {
         QName name = resolve( qname(), null);
         SequenceType type = m_variables.get( name);

         // Only variables declared in the prolog may be referenced; the reference carries the
         // declared type.
         if (type == null)
         {
            throw new QueryException( "XPST0008", "The variable $" + name.getLocalName() + " is not declared.");
         }
         return new VariableReference( lexical( start), name, type);
      }
      if (accept( "."))
      {
         return new AxisStep( lexical( start), AxisStep.SELF, 0, null);
      }
      if (accept( "("))
      {
         // "()" is the empty sequence. A parenthesised expression is returned itself, with no
         // wrapper node.
         if (accept( ")"))
         {
            return new SequenceExpression( lexical( start));
         }
         Sequence expression = expr();

         expect( ")");
         return expression;
      }
      if (isCall())
      {
         return functionCall( start);
      }
      throw error( "an expression");
   }

   private Sequence functionCall( int start) throws TLException
   {
      String name = qname();
      // Unprefixed function names resolve into FN_URI, not into a namespace of the context.
      QName function = resolve( name, FN_URI);
      List<Sequence> arguments = new ArrayList<Sequence>();

      expect( "(");
      if (!accept( ")"))
      {
         do
         {
            arguments.add( exprSingle());
         }
         while (accept( ","));
         expect( ")");
      }
      Sequence[] operands = arguments.toArray( new Sequence[0]);
      // The cases are tried in order: the function namespace, then a module namespace, then a
      // "java:" URI whose text after the five characters of "java:" becomes the class name.
      // String.valueOf turns a null URI into "null", so the comparisons do not throw.
      Sequence call = FN_URI.equals( String.valueOf( function.getNamespaceURI()))
         ? FunctionCall.create( lexical( start), function.getLocalName().toString(), operands)
         : ModuleCall.isModule( function.getNamespaceURI())
         ? ModuleCall.create( m_context, lexical( start), function, operands)
         : String.valueOf( function.getNamespaceURI()).startsWith( "java:")
         ? JavaCall.create( lexical( start), function.getNamespaceURI().toString().substring( 5),
                            function.getLocalName().toString(), operands)
         : null;

      // A namespace that matches none of the three cases, or a factory that returns null, ends
      // here with XPST0017, the name as written and the argument count.
      if (call == null)
      {
         throw new QueryException( "XPST0017", "No function " + name + " with " + arguments.size() + " arguments.");
      }
      return call;
   }

   // ---------------------------------------------------------------------------------------------
   // Full-text grammar
   // ---------------------------------------------------------------------------------------------

   private FTSelectionExpression ftSelection() throws TLException
   {
      // A selection is an ftor chain followed by any number of positional filters.
      // positionalFilter returns null when none follows, which ends the loop.
      Object selection = ftOr();
      List<Object> modifiers = new ArrayList<Object>();

      for (Object modifier = positionalFilter(); modifier != null; modifier = positionalFilter())
      {
         modifiers.add( modifier);
      }
      // The filters go in as the modifier list of FTSelection, with a null third argument. The
      // cast relies on the pack returning an FTSelectionExpression for this key.
      return (FTSelectionExpression) PACK.get( Features.FTSelection, m_context, selection, modifiers, null);
   }

   private Object ftOr() throws TLException
   {
      int start = skip();
      Object left = ftAnd();

      // "||" and "ftor" both give FTOr and fold left. This is the loosest full-text operator,
      // since its operands come from ftAnd.
      while (accept( "||") || acceptWord( "ftor"))
      {
         Object right = ftAnd();
         left = PACK.get( Features.FTOr, m_context, lexical( start), left, right);
      }
      return left;
   }

   private Object ftAnd() throws TLException
   {
      int start = skip();
      Object left = ftMildNot();

      // "&&" and "ftand" fold left the same way, binding tighter than ftor.
      while (accept( "&&") || acceptWord( "ftand"))
      {
         Object right = ftMildNot();
         left = PACK.get( Features.FTAnd, m_context, lexical( start), left, right);
      }
      return left;
   }

   private Object ftMildNot() throws TLException
   {
      int start = skip();
      Object left = ftUnaryNot();

      // "not in" must appear as two words. acceptWords puts the position back when "not" is not
      // followed by "in", so a lone "not" is not consumed here.
      while (acceptWords( "not", "in"))
      {
         Object right = ftUnaryNot();
         left = PACK.get( Features.FTMildNot, m_context, lexical( start), left, right);
      }
      return left;
   }

   private Object ftUnaryNot() throws TLException
   {
      int start = skip();

      // "!" or "ftnot" applies to one primary and its match options, not to a whole conjunction.
      if (accept( "!") || acceptWord( "ftnot"))
      {
         Object operand = ftPrimaryWithOptions();

         return PACK.get( Features.FTUnaryNot, m_context, lexical( start), operand);
      }
      return ftPrimaryWithOptions();
   }

   private Object ftPrimaryWithOptions() throws TLException
   {
      Object primary = ftPrimary();
      List<Object> options = new ArrayList<Object>();

      for (Object option = matchOption(); option != null; option = matchOption())
      {
         options.add( option);
      }
      // When no match option follows, the primary is returned unwrapped. Otherwise it becomes an
      // FTSelection whose modifiers are the options, with a null third argument.
      return options.isEmpty() ? primary : PACK.get( Features.FTSelection, m_context, primary, options, null);
   }

   private Object ftPrimary() throws TLException
   {
      int start = skip();

      if (accept( "("))
      {
         // A parenthesised primary is a full selection, so positional filters can appear inside
         // the parentheses.
         Object selection = ftSelection();

         expect( ")");
         return selection;
      }
      Sequence value;

      // Words come either from "{ expr }", any expression, or from a string literal turned into an
      // xs:string literal.
      if (accept( "{"))
      {
         value = expr();
         expect( "}");
      }
      else if (isStringStart())
      {
         String text = stringLiteral();

         value = new LiteralExpression( lexical( start), new XSString( new CharString( text)));
      }
      else
      {
         throw error( "a full-text primary");
      }
      // "any word" and "all words" select ANY_WORD and ALL_WORDS, while a plain "any" or "all"
      // selects ANY or ALL. "any" takes the singular "word" and "all" the plural "words". With no
      // mode, FTWords is built without that argument.
      Object anyAll = acceptWord( "any") ? PACK.get( acceptWord( "word") ? Features.ANY_WORD : Features.ANY, m_context)
                      : acceptWord( "all") ? PACK.get( acceptWord( "words") ? Features.ALL_WORDS : Features.ALL, m_context)
                      : acceptWord( "phrase") ? PACK.get( Features.PHRASE, m_context)
                      : null;
      Object words = anyAll == null ? PACK.get( Features.FTWords, m_context, lexical( start), value)
                     : PACK.get( Features.FTWords, m_context, lexical( start), anyAll, value);

      // "occurs range times" wraps the words in an FTSelection whose only modifier is FTTimes over
      // that range.
      if (acceptWord( "occurs"))
      {
         Object range = ftRange();

         expectWord( "times");
         words = PACK.get( Features.FTSelection, m_context, words,
            List.of( PACK.get( Features.FTTimes, m_context, lexical( start), range)), null);
      }
      return words;
   }

   private Object ftRange() throws TLException
   {
      int start = skip();
      Sequence lower = null;
      Sequence upper = null;

      // "exactly n" makes the same parsed expression both the lower and the upper bound. "at
      // least" leaves the upper bound null, and "at most" the lower one.
      if (acceptWord( "exactly"))
      {
         lower = upper = pathExpr();
      }
      else if (acceptWords( "at", "least"))
      {
         lower = pathExpr();
      }
      else if (acceptWords( "at", "most"))
      {
         upper = pathExpr();
      }
      else if (acceptWord( "from"))
      {
         lower = pathExpr();
         expectWord( "to");
         upper = pathExpr();
      }
      else
      {
         throw error( "a range");
      }
      // The range's text runs from its keyword to the end of its last bound and is passed as a
      // CharArrayReference.
      return PACK.get( Features.FTRange, m_context, text( start), lower, upper);
   }

   private Object positionalFilter() throws TLException
   {
      int start = skip();

      if (acceptWord( "ordered"))
      {
         return PACK.get( Features.FTOrdered, m_context, lexical( start));
      }
      // "window n unit" builds a range with no lower bound and n as its upper bound. Its text
      // starts at n, not at "window", and the cast relies on the pack returning an FTRange for
      // this key.
      if (acceptWord( "window"))
      {
         int bound = skip();
         Sequence size = pathExpr();
         FTRange range = (FTRange) PACK.get( Features.FTRange, m_context, text( bound), null, size);
         Object unit = unit();

         return PACK.get( Features.FTWindow, m_context, lexical( start), range, unit);
      }
      if (acceptWord( "distance"))
      {
         Object range = ftRange();
         Object unit = unit();

         return PACK.get( Features.FTDistance, m_context, lexical( start), range, unit);
      }
      // The name is peeked first so that only "same" or "different" commit to a scope. isSame is
      // true when "same" is read; otherwise "different" is consumed and the negation gives false.
      if (peekName() != null && (peekName().equals( "same") || peekName().equals( "different")))
      {
         boolean isSame = acceptWord( "same") || !acceptWord( "different");
         boolean isSentence = acceptWord( "sentence");

         // Without "sentence" the unit must be "paragraph", or the scope fails.
         if (!isSentence)
         {
            expectWord( "paragraph");
         }
         return PACK.get( Features.FTScope, m_context, lexical( start), isSentence, isSame);
      }
      // "at start", "at end" and "entire content" take no argument. When none matches, acceptWords
      // has put the position back and null ends the filter loop.
      Features content = acceptWords( "at", "start") ? Features.AT_START
                         : acceptWords( "at", "end") ? Features.AT_END
                         : acceptWords( "entire", "content") ? Features.ENTIRE_CONTENT
                         : null;

      return content == null ? null : PACK.get( content, m_context, lexical( start));
   }

   private Object unit() throws TLException
   {
      for (Features unit : new Features[] { Features.WORDS, Features.SENTENCES, Features.PARAGRAPHS })
      {
         // The keyword is the enum name in lower case: WORDS is read as "words".
         if (acceptWord( unit.name().toLowerCase()))
         {
            return PACK.get( unit, m_context);
         }
      }
      throw error( "words, sentences or paragraphs");
   }

   /**
    * Parse a match option.
    *
    * @return the option, or null when none comes next
    */
   private Object matchOption() throws TLException
   {
      // The two-word options are tried one by one. Since acceptWords undoes a partial match, "with
      // stemming" is not eaten by an earlier "with" test, and "with stop words" is left for the
      // code below.
      Features keyword = acceptWord( "lowercase") ? Features.LOWERCASE
                         : acceptWord( "uppercase") ? Features.UPPERCASE
                         : acceptWords( "case", "sensitive") ? Features.CASE_SENSITIVE
                         : acceptWords( "case", "insensitive") ? Features.CASE_INSENSITIVE
                         : acceptWords( "diacritics", "sensitive") ? Features.DIACRITICS_SENSITIVE
                         : acceptWords( "diacritics", "insensitive") ? Features.DIACRITICS_INSENSITIVE
                         : acceptWords( "with", "diacritics") ? Features.WITH_DIACRITICS
                         : acceptWords( "without", "diacritics") ? Features.WITHOUT_DIACRITICS
                         : acceptWords( "with", "stemming") ? Features.WITH_STEMMING
                         : acceptWords( "without", "stemming") ? Features.WITHOUT_STEMMING
                         : acceptWords( "with", "wildcards") ? Features.WITH_WILDCARDS
                         : acceptWords( "without", "wildcards") ? Features.WITHOUT_WILDCARDS
                         : acceptWords( "without", "stop", "words") ? Features.WITHOUT_STOP_WORDS
                         : null;

      if (keyword != null)
      {
         return PACK.get( keyword, m_context);
      }
      if (acceptWords( "with", "default", "stop", "words"))
      {
         List<Object> sources = inclusionsAndExclusions();

         // With no union or except clauses the pack is called without a source list, not with an
         // empty one.
         return sources.isEmpty() ? PACK.get( Features.WITH_DEFAULT_STOP_WORDS, m_context)
                : PACK.get( Features.WITH_DEFAULT_STOP_WORDS, m_context, sources);
      }
      if (acceptWords( "with", "stop", "words"))
      {
         Object source = stopWords();
         List<Object> sources = inclusionsAndExclusions();

         return sources.isEmpty() ? PACK.get( Features.WITH_STOP_WORDS, m_context, source)
                : PACK.get( Features.WITH_STOP_WORDS, m_context, source, sources);
      }
      if (acceptWord( "language"))
      {
         // The language is any path expression, not only a string literal.
         return PACK.get( Features.FTLanguageOption, m_context, pathExpr());
      }
      if (acceptWords( "with", "thesaurus"))
      {
         Object thesaurus;

         // A parenthesised list folds left into nested pairs: "(a, b, c)" gives
         // FTThesaurusList(FTThesaurusList(a, b), c).
         if (accept( "("))
         {
            thesaurus = thesaurusID();
            while (accept( ","))
            {
               thesaurus = PACK.get( Features.FTThesaurusList, m_context, thesaurus, thesaurusID());
            }
            expect( ")");
         }
         else
         {
            thesaurus = thesaurusID();
         }
         return PACK.get( Features.FTThesaurusOption, m_context, thesaurus);
      }
      // An extension option is a qualified name kept as written, without resolution, followed by a
      // string value.
      if (acceptWord( "option"))
      {
         CharString name = new CharString( qname());

         return PACK.get( Features.FTExtensionOption, m_context, name, new CharString( stringLiteral()));
      }
      return null;
   }

   private Object thesaurusID() throws TLException
   {
      if (acceptWord( "default"))
      {
         // The default thesaurus passes null for the URI, the relationship and the levels.
         return PACK.get( Features.FTThesaurusID, m_context, null, null, null);
      }
      expectWord( "at");

      CharString uri = new CharString( stringLiteral());
      CharString relationship = acceptWord( "relationship") ? new CharString( stringLiteral()) : null;
      Object levels = null;

      // The range keywords are only peeked, so that levels are parsed just when a range starts.
      // Otherwise ftRange would fail on the next token.
      if (peekWords( "exactly") || peekWords( "from") || peekWords( "at", "least") || peekWords( "at", "most"))
      {
         levels = ftRange();
         expectWord( "levels");
      }
      return PACK.get( Features.FTThesaurusID, m_context, uri, relationship, levels);
   }

   /**
    * Parse the stop words of an "at" URI or a list of strings.
    */
   private Object stopWords() throws TLException
   {
      // Stop words come from an "at" URI, or from a parenthesised list of at least one string
      // literal.
      if (acceptWord( "at"))
      {
         return PACK.get( Features.FTRefOrList_AT_STRING_LITERAL, m_context, new CharString( stringLiteral()));
      }
      List<CharArrayReference> words = new ArrayList<CharArrayReference>();

      expect( "(");
      do
      {
         words.add( new CharString( stringLiteral()));
      }
      while (accept( ","));
      expect( ")");
      return PACK.get( Features.FTRefOrList_StringLiteralList, m_context, words);
   }

   private List<Object> inclusionsAndExclusions() throws TLException
   {
      List<Object> sources = new ArrayList<Object>();

      // union and except clauses may repeat in any order; each wraps its own stop-word source, and
      // the list keeps them in the order written.
      while (true)
      {
         if (acceptWord( "union"))
         {
            sources.add( PACK.get( Features.FTInclExclStringLiteral_UNION, m_context, stopWords()));
         }
         else if (acceptWord( "except"))
         {
            sources.add( PACK.get( Features.FTInclExclStringLiteral_EXCEPT, m_context, stopWords()));
         }
         else
         {
            return sources;
         }
      }
   }

   // ---------------------------------------------------------------------------------------------
   // Tokens
   // ---------------------------------------------------------------------------------------------

   /**
    * Skip white space and comments.
    *
    * @return the place of the next token
    */
   private int skip()
   {
      // Skips white space and comments in any mix until another character or the end of the text.
      while (m_position < m_text.length())
      {
         if (Character.isWhitespace( m_text.charAt( m_position)))
         {
            m_position++;
         }
         else if (m_text.startsWith( "(:", m_position))
         {
            // Comments nest: depth counts "(:" up and ":)" down. "(: a (: b :) c :)" goes 1, 2, 1,
            // 0 and ends after the outer ":)". An unclosed comment runs to the end of the text
            // without an error.
            int depth = 0;

            do
            {
               depth += m_text.startsWith( "(:", m_position) ? 1 : m_text.startsWith( ":)", m_position) ? -1 : 0;
               // Moving two characters over a delimiter keeps its second character from being read
               // again as part of another delimiter.
               m_position += m_text.startsWith( "(:", m_position) || m_text.startsWith( ":)", m_position) ? 2 : 1;
            }
            while (depth > 0 && m_position < m_text.length());
         }
         else
         {
            break;
         }
      }
      return m_position;
   }

   private boolean accept( String symbol)
   {
      skip();
      // The symbol is matched as raw text with no word boundary. Keywords therefore go through
      // acceptWord, so that "or" does not match the start of "order".
      if (m_text.startsWith( symbol, m_position))
      {
         m_position += symbol.length();
         return true;
      }
      return false;
   }

   private void expect( String symbol) throws TLException
   {
      if (!accept( symbol))
      {
         throw error( symbol);
      }
   }

   /**
    * Get the name that comes next, without reading it, or null.
    */
   private String peekName()
   {
      skip();

      int end = m_position;

      // A name starts with a letter or "_" and goes on with those, digits, "-" or ".". ":" is not
      // part of it, so qname reads a prefix and a local part separately.
      while (end < m_text.length() && isNameChar( m_text.charAt( end), end == m_position))
      {
         end++;
      }
      return end > m_position ? m_text.substring( m_position, end) : null;
   }

   private boolean acceptWord( String word)
   {
      // The whole next name must equal the word: "order" is one name and never matches "or".
      if (word.equals( peekName()))
      {
         m_position += word.length();
         return true;
      }
      return false;
   }

   private void expectWord( String word) throws TLException
   {
      if (!acceptWord( word))
      {
         throw error( word);
      }
   }

   /**
    * Read some words and symbols, or none of them when they do not all
    * come next.
    */
   private boolean acceptWords( String... words)
   {
      int start = m_position;

      for (String word : words)
      {
         // Words that start with a letter are read as whole names and anything else as a symbol.
         // On any miss the position goes back to where it was, so nothing is consumed.
         if (!(Character.isLetter( word.charAt( 0)) ? acceptWord( word) : accept( word)))
         {
            m_position = start;
            return false;
         }
      }
      return true;
   }

   private boolean peekWords( String... words)
   {
      int start = m_position;
      boolean found = acceptWords( words);

      m_position = start;
      return found;
   }

   /**
    * Read a name without a prefix.
    */
   private String name() throws TLException
   {
      String name = peekName();

      if (name == null)
      {
         throw error( "a name");
      }
      // peekName has already skipped white space, so adding the name's length lands right after
      // it.
      m_position += name.length();
      return name;
   }

   /**
    * Read a name with or without a prefix, or a name with its namespace:
    * <code>Q{uri}local</code>.
    */
   private String qname() throws TLException
   {
      skip();
      // "Q{uri}local" is kept as one string and split by resolve. The local part after "}" is
      // still read as a plain name.
      if (m_text.startsWith( "Q{", m_position) && m_text.indexOf( '}', m_position) > 0)
      {
         int start = m_position;

         m_position = m_text.indexOf( '}', m_position) + 1;
         return m_text.substring( start, m_position) + name();
      }
      String name = name();

      // A ":" is taken as a prefix separator only when a name starts directly after it.
      // "xs:string" gives "xs:string", while "a: b" stops after "a".
      if (m_position + 1 < m_text.length() && m_text.charAt( m_position) == ':'
          && isNameChar( m_text.charAt( m_position + 1), true))
      {
         m_position++;
         name += ":" + name();
      }
      return name;
   }

   /**
    * Tell whether a function call comes next: a name, not that of a kind
    * test, and an opening parenthesis.
    */
   private boolean isCall()
   {
      int start = m_position;

      // A pure lookahead: the finally block puts the position back whether it finds a call, finds
      // none, or qname throws.
      try
      {
         String name = qname();

         // "text" and "node" followed by "(" are kind tests, not calls.
         return !name.equals( "text") && !name.equals( "node") && accept( "(");
      }
      catch (TLException e)
      {
         return false;
      }
      finally
      {
         m_position = start;
      }
   }

   private boolean isStringStart()
   {
      skip();
      return m_text.startsWith( "\"", m_position) || m_text.startsWith( "'", m_position);
   }

   /**
    * Read a string literal: a doubled quote stands for one, and the
    * predefined entity references for their characters.
    */
   private String stringLiteral() throws TLException
   {
      if (!isStringStart())
      {
         throw error( "a string");
      }
      // The opening quote character decides which quote closes the literal, so the other kind may
      // appear inside it unescaped.
      char quote = m_text.charAt( m_position++);
      StringBuilder value = new StringBuilder();

      while (true)
      {
         if (m_position >= m_text.length())
         {
            throw error( String.valueOf( quote));
         }
         char c = m_text.charAt( m_position++);

         // A doubled quote skips its second character here and appends the first below. 'it''s'
         // gives it's.
         if (c == quote && m_position < m_text.length() && m_text.charAt( m_position) == quote)
         {
            m_position++;
         }
         else if (c == quote)
         {
            return value.toString();
         }
         else if (c == '&')
         {
            // The entity name runs to the next ";" and its index in the list picks the character
            // at the same index: "&amp;" is index 2, which gives "&". Any other name, including a
            // numeric reference, or a missing ";" fails.
            int end = m_text.indexOf( ';', m_position);
            String entity = end < 0 ? "" : m_text.substring( m_position, end);
            int index = List.of( "lt", "gt", "amp", "quot", "apos").indexOf( entity);

            if (index < 0)
            {
               throw error( "an entity reference");
            }
            c = "<>&\"'".charAt( index);
            m_position = end + 1;
         }
         value.append( c);
      }
   }

   private boolean isDigit( int offset)
   {
      return m_position + offset < m_text.length() && Character.isDigit( m_text.charAt( m_position + offset));
   }

   private static boolean isNameChar( char c, boolean isFirst)
   {
      // Digits, "-" and "." are allowed only after the first character of a name.
      return Character.isLetter( c) || c == '_' || !isFirst && (Character.isDigit( c) || c == '-' || c == '.');
   }

   /**
    * Resolve a name with or without a prefix.
    *
    * @param defaultURI the namespace of a name without a prefix, null for
    *        none
    */
   private QName resolve( String name, String defaultURI) throws TLException
   {
      // For "Q{u}x" the position of "}" plays the role of the colon, giving the URI "u" and the
      // local name "x". A name with no colon keeps colon at -1, so substring(0) keeps the whole
      // name with the default URI.
      int colon = name.indexOf( ':');
      CharSequence uri = defaultURI;

      if (name.startsWith( "Q{"))
      {
         colon = name.indexOf( '}');
         uri = name.substring( 2, colon);
      }
      else if (colon > 0)
      {
         // A prefix must be declared in the context, either by the prolog or beforehand; otherwise
         // the error is XPST0081.
         uri = m_context.getPrefixMapping().get( new CharString( name.substring( 0, colon)));
         if (uri == null)
         {
            throw new QueryException( "XPST0081", "The prefix of " + name + " is not declared.");
         }
      }
      return m_context.getNameTable().get( uri, name.substring( colon + 1));
   }

   /**
    * Get the lexical form of the text from a place to the current one.
    */
   private XQueryExpression lexical( int start)
   {
      int line = 1;
      int column = 0;

      for (int i = 0; i < start; i++)
      {
         column = m_text.charAt( i) == '\n' ? 0 : column + 1;
         line += m_text.charAt( i) == '\n' ? 1 : 0;
      }
      // Lookaheads may already have skipped white space past the last token, so trim drops it from
      // the text. Math.max keeps the end from falling before start.
      return new XQueryExpression( m_text.substring( start, Math.max( start, m_position)).trim(), line, column);
   }

   private CharArrayReference text( int start)
   {
      return new CharString( lexical( start).toString());
   }

   /**
    * Make the error of a token that is not what the grammar allows.
    *
    * @param expected what the grammar allows
    */
   private ParseException error( String expected)
   {
      int start = skip();
      int end = start;

      // The offending token is shown as at most 20 characters up to white space. At the end of the
      // text the message names "end of the query" instead.
      while (end < m_text.length() && !Character.isWhitespace( m_text.charAt( end)) && end - start < 20)
      {
         end++;
      }
      XQueryExpression place = lexical( start);

      return ParseException.invalidToken( end > start ? m_text.substring( start, end) : "end of the query", expected,
         m_text, "query", place.getLine(), place.getColumn());
   }
}
