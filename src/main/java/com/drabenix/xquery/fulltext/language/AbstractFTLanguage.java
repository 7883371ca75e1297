/*
 * Gives full-text languages a default of no alternate identifiers, leaving the rest of FTLanguage
 * to subclasses.
 */
package com.drabenix.xquery.fulltext.language;

import com.drabenix.util.NullIterator;
import com.drabenix.xquery.fulltext.FTLanguage;

import java.util.Iterator;

/**
 *  Abstract Full text language.
 */
public abstract class AbstractFTLanguage
       implements FTLanguage {

   public Iterator<String> getAlternateIdentifiers() {
      return NullIterator.getInstance();
   }

}
