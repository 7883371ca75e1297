package com.drabenix.spell;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A dictionary read from a word list: a UTF-8 text of words separated by
 * white space, usually one a line.  Each list is read once and shared.
 */
public class DefaultDictionary implements Dictionary
{
   private static final Map<String, DefaultDictionary> INSTANCES = new HashMap<String, DefaultDictionary>();

   private final Set<CharArrayReference> m_words = new HashSet<CharArrayReference>();

   private DefaultDictionary( InputStream in) throws IOException
   {
      BufferedReader reader = new BufferedReader( new InputStreamReader( in, StandardCharsets.UTF_8));
      String line;

      while ((line = reader.readLine()) != null)
      {
         for (String word : line.trim().split( "\\s+"))
         {
            if (!word.isEmpty())
            {
               m_words.add( new CharString( word));
            }
         }
      }
   }

   /**
    * Get the dictionary of a word list.
    *
    * @param dictionaryUri the URI of the list, or a file path
    * @throws IOException when the list cannot be read
    */
   public static synchronized DefaultDictionary getInstance( String dictionaryUri) throws IOException
   {
      DefaultDictionary dictionary = INSTANCES.get( dictionaryUri);

      if (dictionary == null)
      {
         try (InputStream in = open( dictionaryUri))
         {
            dictionary = new DefaultDictionary( in);
         }
         INSTANCES.put( dictionaryUri, dictionary);
      }
      return dictionary;
   }

   public boolean found( CharArrayReference word)
   {
      return m_words.contains( word) || m_words.contains( Strings.toLowerCase( word));
   }

   /**
    * Get the words of the dictionary, in no order.
    */
   public Iterator<CharArrayReference> iterator()
   {
      return Collections.unmodifiableSet( m_words).iterator();
   }

   /**
    * Open a URI with a scheme as a URL, anything else as a file path.
    */
   private static InputStream open( String dictionaryUri) throws IOException
   {
      try
      {
         URI uri = new URI( dictionaryUri);

         if (uri.isAbsolute())
         {
            return uri.toURL().openStream();
         }
      }
      catch (URISyntaxException e)
      {
         // not a URI: a path
      }
      return Files.newInputStream( Paths.get( dictionaryUri));
   }
}
