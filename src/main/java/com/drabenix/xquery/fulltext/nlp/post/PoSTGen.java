/*
 * Trains a part-of-speech model from a directory of tagged TEI XML files and writes it out. Each
 * .xml file in the input directory is parsed, and a training listener feeds the lexicon's trie,
 * dictionary and PoST model. Probabilities are then computed, the lexicon is built and everything
 * is written to the output path.
 */
package com.drabenix.xquery.fulltext.nlp.post;

import com.drabenix.error.TLException;
import com.drabenix.xquery.fulltext.lexicon.TeiParser;
import com.drabenix.xquery.fulltext.nlp.Lexicon;
import com.drabenix.xquery.fulltext.nlp.TaggedFullTextListener;
import com.drabenix.xquery.fulltext.nlp.tagsets.BrownTagSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * This class builds the PoST model. It iterates through the input training 
 * files and writes the PoSTModel and the PoSTDictionary.
 *
 */
public class PoSTGen {

  //Usage: PoSTGen.java [Input directory] [Output directory] 
  @SuppressWarnings( { "unused", "unchecked" })
  public static void main(String[] programArgs) {

    if (programArgs.length < 2) {
      System.out.println("Usage: Must provide 2 arguments.");
      System.out.println("\t[Input tei XML file path]");
      System.out.println("\t[Output path]");
      return;
    }

    String inputPath = programArgs[0];
    String outputPath = programArgs[1];

    File dir = new File(inputPath);
    
    // The Brown tag set fixes the tag enumeration that the trained model and dictionary use.
    Lexicon builder = new Lexicon<>(BrownTagSet.getInstance());
    
    TaggedFullTextListener parserForTraining = new TaggedFullTextListener<>(builder.getTrie(), 
        builder.getDictionary(), builder.getPoSTModel());
    
    // File.list returns null when the path is not a directory or cannot be read.
    String[] dirList = dir.list();
    
    try
    {
      int fileCount = 0;
      
      if (dirList == null) {
        System.out.println("No input file found. Exit!");
        return;
      }
  
      for (int i = 0; i < dirList.length; i++) {
        String fileName = dirList[i];
        
        // Other files are skipped, and subdirectories are not descended into.
        if (fileName.endsWith(".xml")) { 
          FileInputStream fileStream = new FileInputStream(inputPath + File.separator + fileName);
          TeiParser parser = new TeiParser(fileStream);
          parser.setListener(parserForTraining);
          parser.parse();
          fileCount++;
        }
      }
      
      System.out.println("Parsing " + fileCount + " files from " + inputPath);
      
      // Runs once, after every file has been parsed, so it sees all of the training input.
      builder.computeProbabilities();
      builder.build(false, false);
      
      System.out.println("Finished building trie from dictionary.");
      
      builder.write(outputPath);
    }
    catch (TLException e)
    {
      // Failures are printed and main returns normally, so the exit status does not reflect
      // errors.
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
