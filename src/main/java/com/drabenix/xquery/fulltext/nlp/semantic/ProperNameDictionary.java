/*
 * Holds a set of people's names read from a classpath resource, and find answers exact membership
 * of a word in that set.
 */
package com.drabenix.xquery.fulltext.nlp.semantic;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

class ProperNameDictionary {

    private final Set<CharArrayReference> m_names = new HashSet<CharArrayReference>();

    public boolean find(final CharArrayReference name) {
		return m_names.contains(name);
    }

    void load() throws IOException {

        // Scanner splits on whitespace, so a name containing a space is stored as separate
        // entries.
        final InputStream in = getClass().getResourceAsStream("/com/drabenix/xquery/fulltext/nlp/semantic/pnames.en");
        final Scanner scanner = new Scanner(in, "UTF-8");
    	try {
	        while (scanner.hasNext()) {
	            m_names.add(new CharString(scanner.next()));
	        }
    	} finally {
    		// The stream is closed even when reading throws.
    		IO.close(in);
    	}
    }
}
