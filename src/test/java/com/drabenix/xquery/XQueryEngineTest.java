package com.drabenix.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import org.junit.Test;

import com.drabenix.error.TLException;
import com.drabenix.util.CharString;
import com.drabenix.util.xml.QName;
import com.drabenix.xml.io.XMLSerializer;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.compile.types.ImmutableSequenceType;
import com.drabenix.xquery.framework.DefaultSystemContext;
import com.drabenix.xquery.framework.ExternalVariableFactory;

/**
 * Runs full-text queries through the engine, the way its start command does.
 */
public class XQueryEngineTest
{
   private static String run( String query, String document, ExternalVariable... variables) throws TLException
   {
      DefaultSystemContext system = DefaultSystemContext.getInstance();
      StringBuilder out = new StringBuilder();
      Queriable context = document == null ? null : system.getQueriable( new CharString( document));
      XQueryEngine.getInstance().xquery( new XMLSerializer( out, system.getNameTable()), query, context,
         java.util.Arrays.asList( variables).iterator());
      return out.toString().trim();
   }

   private static String run( String query) throws TLException
   {
      return run( query, null);
   }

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
         return e.getMessage();
      }
   }

   @Test
   public void wordsAndPhrases() throws Exception
   {
      assertEquals( "true", run( "\"The quick brown fox jumps over the lazy dog\" ftcontains \"lazy dog\""));
      assertEquals( "false", run( "\"The quick brown fox jumps over the lazy dog\" ftcontains \"lazy cat\""));
   }

   @Test
   public void operators() throws Exception
   {
      assertEquals( "true", run( "\"The quick brown fox\" ftcontains \"cat\" ftor \"fox\""));
      assertEquals( "false", run( "\"The quick brown fox\" ftcontains \"cat\" ftand \"fox\""));
      assertEquals( "true", run( "\"The quick brown fox\" ftcontains ftnot \"cat\""));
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
      assertEquals( "<title>XQuery Full Text in Practice</title>\n<title>Learning XQuery</title>",
         run( "//book[title ftcontains \"xquery\"]/title", "examples/books.xml"));
   }

   @Test
   public void externalOperand() throws Exception
   {
      ExternalVariable w = ExternalVariableFactory.create( new QName( null, "w"), ImmutableSequenceType.ONE_STRING,
         new XSString( new CharString( "fox")), false);
      assertEquals( "true", run( "declare variable $w external; \"quick brown fox\" ftcontains {$w}", null, w));
   }

   @Test
   public void errors()
   {
      assertEquals( "xq-parse-00001", error( "\"x\" ftcontains").split( ":")[0]);
      assertEquals( "xq-fulltext-00001", error( "\"x\" ftcontains \"x\" language \"xx\"").split( ":")[0]);
   }
}
