/*
 * Runs full-text queries end to end through the engine and compares the serialized results with
 * expected text. Each test builds a query string, picks a document (examples/books.xml, a
 * temporary file made by file, or none) and may bind external variables, then calls run. run
 * fetches the singleton system context and engine on every call and returns the trimmed serializer
 * output. error runs a query that must fail and hands back the exception's message, whose code
 * before the first colon many checks compare.
 */
package com.drabenix.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import org.junit.Test;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.XMLSerializer;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.framework.ExternalVariableFactory;
import com.drabenix.xquery.fulltext.operand.FTOperand;

/**
 * Runs full-text queries through the engine, the way its start command does.
 */
public class XQueryEngineTest
{
   /**
    * The document path is resolved only when it is not null, so a query without a document has no
    * context item. The variables become an iterator that the engine reads bindings from. Output
    * goes into a StringBuilder and is trimmed, so outer newlines vanish but items stay separated
    * by newlines, which is why many checks replace or split on '\n'.
    */
   private static String run( String query, String document, ExternalVariable... variables) throws TLException
   {
      DefaultSystemContext system = DefaultSystemContext.getInstance();
      StringBuilder out = new StringBuilder();
      // A null context is only fit for queries that never use "." or a leading path such as
      // //book; every test that uses one passes a document.
      Queriable context = document == null ? null : system.getQueriable( new CharString( document));
      XQueryEngine.getInstance().xquery( new XMLSerializer( out, system.getNameTable()), query, context,
         java.util.Arrays.asList( variables).iterator());
      return out.toString().trim();
   }

   /**
    * Shorthand with no document and an empty variable list.
    */
   private static String run( String query) throws TLException
   {
      return run( query, null);
   }

   /**
    * fail throws an AssertionError, which this catch for TLException does not take, so a query
    * that succeeds fails the test. The return null is never reached at run time.
    */
   private static String error( String query)
   {
      try
      {
         run( query);
         fail( query);
         return null;
      }
      catch (TLException e)
      {
         // Callers compare the text before the first colon, the error code, or look for a name
         // inside it such as "[length]".
         return e.getMessage();
      }
   }

   @Test
   public void wordsAndPhrases() throws Exception
   {
      assertEquals( "true", run( "\"The quick brown fox jumps over the lazy dog\" ftcontains \"lazy dog\""));
      assertEquals( "false", run( "\"The quick brown fox jumps over the lazy dog\" ftcontains \"lazy cat\""));
      String eight = "one two three four five six seven eight";
      // The text is the eight-word phrase, "and", then the phrase again, so "occurs at least 2
      // times" holds only if both copies are counted as whole-phrase matches.
      assertEquals( "true", run( "\"" + eight + " and " + eight + "\" ftcontains \"" + eight + "\" occurs at least 2 times"));
   }

   @Test
   public void numbersAndAbbreviations() throws Exception
   {
      assertEquals( "true", run( "\"U.S.A. is big\" ftcontains \"usa\""));
      assertEquals( "true", run( "\"It costs 3.14.\" ftcontains \"3.14\""));
      // 1.5e10 must stay one token; if it were split at the dot, "5e10" would be a word of its own
      // and the result would be true.
      assertEquals( "false", run( "\"It is 1.5e10 big\" ftcontains \"5e10\""));
      // list-words returns one word per line; joining the lines with spaces gives "0% off".
      assertEquals( "0% off", run( "import module namespace ft = \"xquery:modules:fulltext\"; ft:list-words(\"0% off\")")
         .replace( '\n', ' '));
   }

   @Test
   public void operators() throws Exception
   {
      assertEquals( "true", run( "\"The quick brown fox\" ftcontains \"cat\" ftor \"fox\""));
      assertEquals( "false", run( "\"The quick brown fox\" ftcontains \"cat\" ftand \"fox\""));
      assertEquals( "true", run( "\"The quick brown fox\" ftcontains ftnot \"cat\""));
      // "a a b" does not occur in "a a c", so no match of "a" is removed, and with "c" present the
      // result is true.
      assertEquals( "true", run( "\"a a c\" ftcontains (\"a\" not in \"a a b\") ftand \"c\""));
      // In "a a c d", "a c" covers words 2 and 3, so only the "a" at word 1 survives "not in".
      // Together with "d" at word 4, the match spans 4 words, which is more than the window of 2,
      // so the result is false.
      assertEquals( "false", run( "\"a a c d\" ftcontains ((\"a\" not in \"a c\") ftand \"d\") window 2 words"));
   }

   @Test
   public void operandsReusedAcrossNodes() throws Exception
   {
      // The same compiled selection is evaluated once for each title node; three titles lack the
      // phrase "practice makes".
      assertEquals( "3", run( "count(//title[. ftcontains ftnot \"practice makes\"])", "examples/books.xml"));
      // Every element is tested, so ancestors whose string value holds the words count too; the
      // result is 2.
      assertEquals( "2", run( "count(//*[. ftcontains (\"xquery\" occurs exactly 1 times) ftand \"practice\"])",
         "examples/books.xml"));
   }

   @Test
   public void stemming() throws Exception
   {
      assertEquals( "true", run( "\"Dogs were running home\" ftcontains \"run\" with stemming"));
      assertEquals( "false", run( "\"Dogs were running home\" ftcontains \"run\" without stemming"));
   }

   @Test
   public void contextDocument() throws Exception
   {
      // Both matching titles are serialized, one per line.
      assertEquals( "<title>XQuery Full Text in Practice</title>\n<title>Learning XQuery</title>",
         run( "//book[title ftcontains \"xquery\"]/title", "examples/books.xml"));
   }

   @Test
   public void filter() throws Exception
   {
      assertEquals( "xquery is fun", run( "\"xquery is fun\" ftfilter \"xquery\""));
      // A string item with no match yields the empty sequence, which serializes to nothing.
      assertEquals( "", run( "\"xquery is fun\" ftfilter \"cat\""));
      // The option makes summary elements the chunks, and only the chunks that contain the query
      // come back, each carrying a tig:position attribute.
      String summaries = "declare option tig:ftparagraph \"summary\"; //summary ftfilter \"queries\"";
      String chunk = "<summary xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"1\">Tables, keys and %s;"
         + " a short look at XQuery too.</summary>";
      assertEquals( String.format( chunk, "queries"), run( summaries, "examples/books.xml"));
      String span = "<span xmlns=\"http://www.w3.org/1999/xhtml\" %s>queries</span>";
      // With highlighting on, each matched word is wrapped in an XHTML span; the default scheme
      // uses an inline background style.
      assertEquals( String.format( chunk, String.format( span, "style=\"background:#ffff66\"")),
         run( summaries + " option tig:highlight \"true\"", "examples/books.xml"));
      // The xhtml:css scheme marks the same span with class names instead of a style.
      assertEquals( String.format( chunk, String.format( span, "class=\"yo_hl0 yo_ohl0\"")),
         run( "declare option tig:fthighlight-scheme \"xhtml:css\"; " + summaries + " option tig:highlight \"true\"",
            "examples/books.xml"));
      assertTrue( run( "import module namespace ft = \"xquery:modules:fulltext\"; declare option tig:ftparagraph"
         + " \"summary\"; ft:data-with-highlights(//summary ftfilter \"queries\" option tig:highlight \"true\")",
         "examples/books.xml").contains( String.format( span, "style=\"background:#ffff66\"")));
      // The suffix .xml makes the document source treat the temporary file as text/xml, since it
      // picks the content type from the end of the path.
      java.io.File namespaced = java.io.File.createTempFile( "namespaced", ".xml");
      namespaced.deleteOnExit();
      java.nio.file.Files.writeString( namespaced.toPath(),
         "<d:doc xmlns:d=\"urn:x\"><d:p>The quick fox.</d:p><d:p>The lazy dog.</d:p></d:doc>");
      // A chunk name in {uri}local form selects namespaced elements; the chunk keeps its d prefix
      // declaration when serialized alone.
      assertEquals( "<d:p xmlns:d=\"urn:x\" xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"2\">The lazy dog.</d:p>",
         run( "declare option tig:ftparagraph \"{urn:x}p\"; /* ftfilter \"dog\"", namespaced.getPath()));
      java.io.File page = java.io.File.createTempFile( "page", ".html");
      page.deleteOnExit();
      java.nio.file.Files.writeString( page.toPath(), "<html><body><p>Dogs and cats.</p><p>Birds fly.</p></body></html>");
      // No chunk option is declared here, yet the p elements of the HTML page come back as chunks,
      // and only the one containing "birds".
      assertEquals( "<p xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"1\">Birds fly.</p>",
         run( "//p ftfilter \"birds\"", page.getPath()));
      String algorithm = "declare namespace v = \"http://www.vendor.example/namespaces/tig\"; declare option v:ftalgorithm";
      // The best-match algorithm with two chunk names returns three lines for the books document.
      assertEquals( 3, run( algorithm + " \"xquery:fulltext:filter:best\"; declare option tig:ftparagraph \"title summary\"; "
         + "//book ftfilter \"xquery\"", "examples/books.xml").split( "\n").length);
      // The default:all variant returns the whole selected book element, not just its summary
      // chunk.
      assertTrue( run( algorithm + " \"xquery:fulltext:filter:default:all?quality=default\"; " + summaries.replace( "//summary",
         "//book[2]"), "examples/books.xml").startsWith( "<book id=\"2\">"));
   }

   /**
    * The first %s is the algorithm suffix with any query parameters, the second the chunk element
    * names.
    */
   private static final String ALGORITHM = "declare namespace v = \"http://www.vendor.example/namespaces/tig\"; "
      + "declare option v:ftalgorithm \"xquery:fulltext:filter:%s\"; declare option tig:ftparagraph \"%s\"; ";

   @Test
   public void filterLengthOption() throws Exception
   {
      // A single non-numeric length is rejected like a malformed "min-max" one.
      assertTrue( error( String.format( ALGORITHM, "default?length=abc", "p") + "\"x\" ftfilter \"x\"").contains( "[length]"));
      // The best-match algorithm rejects the same malformed length as the default one.
      assertTrue( error( String.format( ALGORITHM, "best?length=abc", "p") + "\"x\" ftfilter \"x\"").contains( "[length]"));
      // Whitespace that ends one text node and is followed by text is not counted: the length is 14.
      assertEquals( "<p xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"1\">xquery <b>fun </b>stuff</p>",
         run( String.format( ALGORITHM, "default?length=-15", "p") + "//p ftfilter \"xquery\"",
            file( ".xml", "<doc><p>xquery <b>fun </b>stuff</p></doc>")));
   }

   @Test
   public void bestMatchFiltersEachItemAlike() throws Exception
   {
      // Two identical books, so any difference between their outputs would come from state carried
      // from one item to the next.
      String books = file( ".xml", "<books><book><title>alpha</title><summary>alpha beta</summary></book>"
         + "<book><title>alpha</title><summary>alpha beta</summary></book></books>");
      // threshold=2 asks for chunks with at least two of the three words; "gamma" is in neither
      // book.
      String chunks = run( String.format( ALGORITHM, "best?threshold=2", "title summary")
         + "//book ftfilter (\"alpha\" ftand \"beta\" ftand \"gamma\")", books);
      // Splitting on "<title " gives one more piece than there are matches, so subtracting one
      // counts the title chunks: one for each book.
      assertEquals( 2, chunks.split( "<title ").length - 1);
   }

   @Test
   public void allVariantKeepsNonChunkNodes() throws Exception
   {
      String query = String.format( ALGORITHM, "best:all", "p") + "%s ftfilter (\"xquery\" ftand \"gamma\")";
      // Kept chunks are wrapped in an XHTML span numbered chunk-1, chunk-2 and so on; the p inside
      // resets the default namespace to none because the span declares the XHTML namespace.
      String span = "<span xmlns=\"http://www.w3.org/1999/xhtml\" id=\"chunk-%d\"><p xmlns=\"\">xquery %s</p></span>";
      // Nodes that are not chunks, such as h, x and y, are copied through in place around the
      // wrapped chunks.
      assertEquals( "<doc><h>head</h>" + String.format( span, 1, "one") + "<x>between</x>" + String.format( span, 2, "two")
         + "<y>after</y></doc>", run( String.format( query, "/doc"),
            file( ".xml", "<doc><h>head</h><p>xquery one</p><x>between</x><p>xquery two</p><y>after</y></doc>")));
      // A chunk still waiting when an item ends does not hold back the next item.
      assertTrue( run( String.format( query, "//book"), file( ".xml", "<books><book><p>xquery one</p><p>none</p>"
         + "<p>xquery two</p></book><book><q>plain</q></book></books>")).endsWith( "<book><q>plain</q></book>"));
   }

   @Test
   public void filterWrittenContent() throws Exception
   {
      String module =
         "declare option tig:ftparagraph \"alias\"; import module namespace ft = \"xquery:modules:fulltext\"; ";
      // The result of a module function is filtered like a document: the alias elements it returns
      // are the chunks.
      assertEquals( "<alias xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"6\">fr</alias>",
         run( module + "ft:list-languages() ftfilter \"fr\""));
      // The stemmed words of the output are filtered as a plain string item.
      assertEquals( "dog", run( module + "ft:stem(\"running dogs\") ftfilter \"dog\""));
   }

   @Test
   public void searchSchemeAndTracking() throws Exception
   {
      // The operand text is read by the search-scheme syntax, so a space means both words, a
      // leading minus excludes a word and OR joins alternatives.
      String google = "\"the quick brown fox\" ftcontains \"%s\" option tig:search-scheme \"google\"";
      assertEquals( "true", run( String.format( google, "quick fox")));
      assertEquals( "false", run( String.format( google, "quick -fox")));
      assertEquals( "true", run( String.format( google, "cat OR fox")));
      assertEquals( "false", run( String.format( google, "cat OR dog")));
      assertEquals( "true", run( String.format( google, "cat or the or fox or dog")));
      assertEquals( "true", run( String.format( google, "qui*, fox")));
      // A quoted string asks for the exact phrase, here in Japanese script.
      assertEquals( "true", run( "\"\u65e5\u672c\u8a9e\" ftcontains '\"\u65e5\u672c\u8a9e\"' option tig:search-scheme \"google\""));
      // Each i element supplies its own query from its q attribute; the second has none, so only
      // n="1" matches.
      assertEquals( "1", run( "//i[. ftcontains {@q/string()} option tig:search-scheme \"google\"]/@n/string()",
         file( ".xml", "<r><i n=\"1\" q=\"fox\">the quick fox</i><i n=\"2\">the quick fox</i></r>")));
      assertEquals( "true", run( String.format( google, "qui*")));
      String bound = "declare variable $q external; \"the quick brown fox\" ftcontains {$q} option tig:search-scheme \"google\"";
      // The same search-scheme text also works when it comes from an external variable.
      assertEquals( "true", run( bound, null, variable( "q", "qui*")));
      assertEquals( "false", run( bound, null, variable( "q", "quick -fox")));
      java.io.File report = java.io.File.createTempFile( "track", ".xml");
      report.deleteOnExit();
      // The tracking option writes a report to the given file URI as a side effect of the query.
      assertEquals( "true", run( "declare option tig:fttrack \"" + report.toURI() + "\"; \"the fox\" ftcontains \"fox\""));
      // The report lists each word with its count and number of contexts, in alphabetical order
      // here.
      assertEquals( "<report total=\"2\"><word count=\"1\" number-of-contexts=\"1\">fox</word>"
         + "<word count=\"1\" number-of-contexts=\"1\">the</word></report>",
         java.nio.file.Files.readString( report.toPath()).trim());
      // The second run writes to the same file, and the later read shows only its own report, with
      // one result element for each matching book.
      assertEquals( "1 3", run( "declare option tig:fttrack-result \"" + report.toURI() + "\"; "
         + "//book[title ftcontains \"xquery\"]/@id/string()", "examples/books.xml").replace( '\n', ' '));
      assertEquals( "<report><result><word>xquery</word></result><result><word>learning</word><word>xquery</word></result>"
         + "</report>", java.nio.file.Files.readString( report.toPath()).trim());
   }

   @Test
   public void externalOperand() throws Exception
   {
      // A string bound to an external variable serves as the full-text operand.
      assertEquals( "true",
         run( "declare variable $w external; \"quick brown fox\" ftcontains {$w}", null, variable( "w", "fox")));
      String restricted = "declare variable $q external; //book[title ftcontains {$q}]/@id/string()";
      assertEquals( "1 3", run( restricted, "examples/books.xml", variable( "q", "xquery")).replace( '\n', ' '));
      assertEquals( "", run( restricted, "examples/books.xml", variable( "q", "nothing")));
      String summary = "declare variable $q external; //book[summary ftcontains {$q} %s]/@id/string()";
      // "any word" splits the bound string into words and matches a summary that contains either
      // of them.
      assertEquals( "2 3", run( String.format( summary, "any word"), "examples/books.xml",
         variable( "q", "tables paths")).replace( '\n', ' '));
      assertEquals( "1", run( String.format( summary, "with stemming"), "examples/books.xml", variable( "q", "searches")));
      // With "at" as a stop word, the "at" in the bound phrase matches any word in its place.
      assertEquals( "1", run( String.format( summary, "with stop words (\"at\")"), "examples/books.xml",
         variable( "q", "documents at words")));
      String fuzzy = "declare variable $q external; //book[summary ftcontains ((\"words\" ftand \"phrases\")"
         + " option tig:fuzzy \"0.5\") ftand {$q}]/@id/string()";
      // The fuzzy option belongs only to its bracketed selection; the bound operand is joined to
      // it with ftand.
      assertEquals( "1", run( fuzzy, "examples/books.xml", variable( "q", "documents")));
      String times = "declare variable $q external; //book[summary ftcontains (\"words\" occurs exactly 1 times)"
         + " ftand {$q}]/@id/string()";
      assertEquals( "1", run( times, "examples/books.xml", variable( "q", "documents")));
   }

   /**
    * The suffix matters because the document source chooses the content type from the end of the
    * path. deleteOnExit removes the file when the JVM ends.
    */
   private static String file( String suffix, String content) throws java.io.IOException
   {
      java.io.File file = java.io.File.createTempFile( "document", suffix);
      file.deleteOnExit();
      java.nio.file.Files.writeString( file.toPath(), content);
      return file.getPath();
   }

   @Test
   public void textModels() throws Exception
   {
      // The override replaces the model the engine would pick for the document; the second %s is
      // the full-text selection.
      String model = "declare option tig:override-fulltext-model \"xquery:fulltext:model:%s\"; . ftcontains %s";
      String mixed = file( ".xml", "<a><p>The quick <b>fox</b></p><p>jumps high</p></a>");
      // The mixed-element model joins text across the b and p boundaries, so the phrase "fox
      // jumps" is found.
      assertEquals( "true", run( String.format( model, "mixed-element", "\"fox jumps\""), mixed));
      // Yet "fox" and "jumps" still fall in different sentences under that model.
      assertEquals( "false", run( String.format( model, "mixed-element", "\"fox\" ftand \"jumps\" same sentence"), mixed));
      String entries = file( ".xml",
         "<entries><document-entry>alpha beta</document-entry><document-entry>gamma delta</document-entry></entries>");
      // The compound model treats each document-entry as a unit, so the phrase inside the second
      // one matches.
      assertEquals( "true", run( String.format( model, "compound", "\"gamma delta\""), entries));
      // The words of two separate entries are not in the same paragraph.
      assertEquals( "false", run( String.format( model, "compound", "\"beta\" ftand \"gamma\" same paragraph"), entries));
      assertEquals( "true", run( String.format( model, "compound", "\"beta\" ftand \"gamma\" different sentence"),
         file( ".xml", "<entries><document-entry><p>alpha beta</p><p>gamma</p></document-entry></entries>")));
      assertEquals( "<p xmlns:tig=\"" + Namespaces.TIG_URI + "\" tig:position=\"2\">The fox ran.</p>",
         run( ". ftfilter \"fox\"", file( ".xml", "<html><body><p>A dog.</p><p>The fox ran.</p></body></html>")));
      String xhtml = "http://www.w3.org/1999/xhtml";
      String chunks = run( "declare option tig:ftparagraph \"{" + xhtml + "}p\"; . ftfilter \"fox\"", file( ".xml", "<html xmlns=\""
         + xhtml + "\"><body><p>The quick brown fox.</p><p>Nothing.</p><p>A second fox.</p></body></html>"));
      // Both XHTML paragraphs that mention a fox come back, counted by splitting on "<p ".
      assertEquals( 2, chunks.split( "<p ").length - 1);
      String page = file( ".xml", "<html><body><p>The fox ran.</p></body></html>");
      String plain = file( ".xml", "<doc><p>The dog</p><p>the cow</p></doc>");
      // Two documents read from different files form one sequence that is searched as a single
      // operand.
      assertEquals( "true", run( String.format( "(doc(\"%s\"), doc(\"%s\")) ftcontains \"dog\" ftand \"cow\" same paragraph",
         page, plain)));
   }

   /**
    * Every variable is bound as one xs:string; a declared type of the variable makes the engine
    * convert it, as the dynamic operand test shows.
    */
   private static ExternalVariable variable( String name, String value)
   {
      return ExternalVariableFactory.create( new QName( null, name), ImmutableSequenceType.ONE_STRING,
         new XSString( new CharString( value)), false);
   }

   /**
    * Each selection is named in its own assertion message so a failure shows which one broke. The
    * text is spliced into a string literal, so it must not contain a double quote.
    */
   private static void assertAll( String expected, String text, String... selections) throws TLException
   {
      for (String selection : selections)
      {
         assertEquals( selection, expected, run( "\"" + text + "\" ftcontains " + selection));
      }
   }

   @Test
   public void positionalFilters() throws Exception
   {
      assertAll( "true", "the quick brown fox. It jumps.", "\"quick\" ftand \"fox\" distance at most 1 words",
         "\"quick\" ftand \"fox\" ordered", "\"quick\" ftand \"fox\" same sentence",
         "\"fox\" ftand \"jumps\" different sentence", "\"the\" at start", "\"jumps\" at end",
         "\"the quick brown fox it jumps\" entire content", "\"brown\" occurs exactly 1 times",
         "\"quick\" ftand \"fox\" distance at most 0 sentences");
      assertAll( "false", "the quick brown fox. It jumps.", "\"quick\" ftand \"jumps\" distance at most 1 words",
         "\"fox\" ftand \"quick\" ordered", "\"quick\" ftand \"jumps\" same sentence",
         "\"quick\" at start", "\"quick fox\" entire content", "\"brown\" occurs at least 2 times",
         "\"quick\" ftand \"fox\" distance at least 1 sentences");
      // A window of one sentence fits quick and fox, which are both in the first sentence.
      assertAll( "true", "The quick fox. It runs. It jumps.", "\"quick\" ftand \"fox\" window 1 sentences");
      // quick is in sentence 1 and jumps in sentence 3, so no window of one sentence covers both.
      assertAll( "false", "The quick fox. It runs. It jumps.", "\"quick\" ftand \"jumps\" window 1 sentences");
   }

   @Test
   public void matchOptions() throws Exception
   {
      assertAll( "true", "Les chevaux couraient vite", "\"courir\" with stemming language \"fr\"",
         "\"les chats couraient\" with stop words (\"chats\")", "\"cour.*\" with wildcards",
         "\"chevaux vite\" any word", "(\"vite\" ftand \"lent\") option tig:fuzzy \"0.5\"");
      assertAll( "false", "Les chevaux couraient vite", "\"courir\" without stemming",
         "\"les chats couraient\" without stop words", "\"cour.*\" without wildcards", "\"chevaux lent\" all words",
         "(\"vite\" ftand \"lent\") option tig:fuzzy \"1\"");
      assertAll( "true", "The Quick fox", "\"quick\" diacritics sensitive", "\"quick\" without diacritics");
      assertAll( "false", "The Quick fox", "\"quick\" case sensitive diacritics sensitive");
      assertAll( "true", "the quick brown fox", "\"qu.{1,2}ck brown\" with wildcards");
      assertAll( "true", "a book fox dog", "\"boo. fox\" with wildcards");
      // With diacritics sensitive declared for the whole query, stemming does not make é equal e.
      assertEquals( "false", run( "declare ft-option diacritics sensitive; \"caf\u00e9\" ftcontains \"cafe\" with stemming"));
      // The fuzzy option here applies to the whole ftor, and the result is false.
      assertEquals( "false", run( "\"Les chevaux couraient vite\" ftcontains (\"zzz\" ftor (\"vite\" ftand \"lent\"))"
         + " option tig:fuzzy \"0.5\""));
      assertEquals( "true", run( "declare ft-option with stemming; \"running\" ftcontains \"run\""));
      assertEquals( "false", run( "declare ft-option with stemming; \"running\" ftcontains \"run\" without stemming"));
      // The declared stop word "the" in the query matches "in" in the text.
      assertEquals( "true", run( "declare ft-option with stop words (\"the\"); \"fox in dog\" ftcontains \"fox the dog\""));
      assertEquals( "true", run( "\"the quick fox\" ftcontains \"a quick\" with default stop words"));
      assertEquals( "true", run( "\"the 2008 report\" ftcontains \"the 1999 report\" with stop words at"
         + " \"xquery:fulltext:stopwords:archetypes\""));
   }

   @Test(timeout = 20000)
   public void declaredStopWordsUnderDeepSelection() throws Exception
   {
      String selection = "\"a\"";

      // Wraps "a" 24 times, alternating ftand and ftor: after the first pass it is ("a" ftand
      // "a"), after the second ("a" ftor ("a" ftand "a")). The 20 second timeout fails the test if
      // evaluating this depth takes longer.
      for (int i = 0; i < 24; i++)
      {
         selection = "(\"a\" " + (i % 2 == 0 ? "ftand " : "ftor ") + selection + ")";
      }
      assertEquals( "true", run( "declare ft-option with stop words (\"the\"); \"a b\" ftcontains " + selection));
   }

   @Test
   public void dynamicOperands() throws Exception
   {
      String occurs = "declare variable $n external; \"a fox, a fox\" ftcontains \"fox\" occurs at least $n times";
      // "fox" occurs twice in the text, so a bound count of 2 holds and 3 does not.
      assertEquals( "true", run( occurs, null, variable( "n", "2")));
      assertEquals( "false", run( occurs, null, variable( "n", "3")));
      // The sequence of the bound word and "fox" must match with "all"; "cat" is missing from the
      // text.
      String all = "declare variable $x external; \"quick brown fox\" ftcontains {($x, \"fox\")} all";
      assertEquals( "true", run( all, null, variable( "x", "quick")));
      assertEquals( "false", run( all, null, variable( "x", "cat")));
      // The stemmer is chosen by the bound language: Spanish reduces both words to a common stem,
      // English does not.
      String language = "declare variable $l external; \"Las gatas\" ftcontains \"gato\" with stemming language $l";
      assertEquals( "true", run( language, null, variable( "l", "es")));
      assertEquals( "false", run( language, null, variable( "l", "en")));
      // The string "false" is converted to the declared xs:boolean, so not($d) is true.
      assertEquals( "true", run( "declare variable $d as xs:boolean external; not($d)", null, variable( "d", "false")));
      try
      {
         run( "declare variable $n as xs:integer external; $n", null, variable( "n", "abc"));
         fail();
      }
      catch (TLException e)
      {
         // The message starts with the standard XPath type error code when "abc" cannot be
         // converted to xs:integer.
         assertEquals( "XPTY0004", e.getMessage().split( ":")[0]);
      }
   }

   @Test
   public void moduleFunctions() throws Exception
   {
      String module = "import module namespace ft = \"xquery:modules:fulltext\"; ";
      assertEquals( "XQuery Full Text in Practice", run( module + "ft:data(//book[1]/title)", "examples/books.xml"));
      // "xx" is not a known language, which raises the module's first error code.
      assertTrue( error( module + "ft:data(\"fox\", \"xx\")").startsWith( "xq-fulltext-00001"));
      assertEquals( "Hello world. Bye", run( module + "ft:data(\"Hello world. Bye\", \"en\", \"w\", \"s\", \"p\")"));
      assertEquals( "run", run( module + "ft:stem(\"running\")"));
      assertEquals( "cant", run( module + "ft:stem(\"cantando\", \"es\")"));
      assertEquals( "true", run( module + "ft:same-language(\"en\", \"English\")"));
      assertEquals( "Le chat", run( module + "ft:list-words(\"Le chat\", \"fr\")").replace( '\n', ' '));
      // The attribute's string value "2" is listed as a single word.
      assertEquals( "2", run( module + "ft:list-words(//book[2]/@id)", "examples/books.xml"));
      assertEquals( "running dogs jumped", run( module + "ft:list-words((\"running dogs\", \"jumped\"))").replace( '\n', ' '));
      assertEquals( "false", run( module + "ft:same-language(\"xx\", \"yy\")"));
      assertTrue( error( module + "ft:default-stop-words(\"xx\")").startsWith( "xq-fulltext-00001"));
      assertEquals( "2", run( module + "ft:data(//book[2]/@id)", "examples/books.xml"));
      assertEquals( "english", run( module + "ft:data(ft:default-language()/@name)"));
   }

   /**
    * A Java function whose parameter the engine binds through FTOperandBinding.
    */
   public static String lucene( FTOperand operand)
   {
      // The engine turns the string argument into an FTOperand through its binding before this
      // method runs; toLuceneQuery appends the query text to the buffer, which is trimmed.
      UnsyncStringBuffer query = new UnsyncStringBuffer();
      operand.toLuceneQuery( query);
      return query.toString().trim();
   }

   @Test(timeout = 20000)
   public void operandFromString() throws Exception
   {
      // Q{java:class name}lucene names this class's static method as an XQuery function, so the
      // bound string reaches it as an operand.
      String call = "declare variable $q as xs:string external; Q{java:" + XQueryEngineTest.class.getName() + "}lucene($q)";
      assertEquals( "NOT cat", run( call, null, variable( "q", "ftnot \"cat\"")));
      assertEquals( "\"quick fox \"", run( call, null, variable( "q", "\"quick fox\"")));
      assertEquals( "quick OR cat", run( call, null, variable( "q", "\"quick\" ftor \"cat\"")));
      // An ordered selection yields no text; the result trims to the empty string.
      assertEquals( "", run( call, null, variable( "q", "\"quick\" ftand \"fox\" ordered")));
      assertEquals( "quick OR cat OR fox", run( call, null, variable( "q", "\"quick\" ftor \"cat\" ftor \"fox\"")));
      // Three ftand words give a phrase with a distance of 10 followed by the single terms.
      assertEquals( "\"a  b  c \"~10 a  b  c", run( call, null, variable( "q", "\"a\" ftand \"b\" ftand \"c\"")));
      assertEquals( "", run( call, null, variable( "q", "\"quick\" ftand \"fox\" window at most 3 words ordered")));
      // An unquoted word after a phrase, and an unclosed parenthesis, both fail when the string is
      // parsed.
      assertThrows( TLException.class, () -> run( call, null, variable( "q", "\"quick\" fox")));
      assertThrows( TLException.class, () -> run( call, null, variable( "q", "(")));
   }

   @Test
   public void errors()
   {
      // An ftcontains with no selection fails in the parser.
      assertEquals( "xq-parse-00001", error( "\"x\" ftcontains").split( ":")[0]);
      assertEquals( "xq-fulltext-00001", error( "\"x\" ftcontains \"x\" language \"xx\"").split( ":")[0]);
      // An unclosed repeat in a wildcard pattern raises the module's wildcard error.
      assertEquals( "xq-fulltext-00501", error( "\"x\" ftcontains \"a.{2\" with wildcards").split( ":")[0]);
      assertEquals( "xq-fulltext-00003", error( "\"x\" ftcontains \"x\" without content \"y\"").split( ":")[0]);
      // An unknown tig option raises its own error code.
      assertEquals( "xq-fulltext-01000", error( "\"x\" ftcontains \"x\" option tig:none \"1\"").split( ":")[0]);
   }
}
