/*
 * Renders one highlighted text value as a stream of output events. Stretches that are not
 * highlighted are written as plain text, and each highlighted stretch is wrapped in an XHTML span.
 * The span carries either an inline background style or a pair of class names, a choice fixed once
 * by the constructor. output reuses one style buffer and one character window for every segment,
 * repointing the window over the value's own array instead of copying text. Segments are written
 * strictly left to right, tracked by the end offset of what has already been written.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharArraySequence;
import com.drabenix.util.CharString;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xquery.QueryRuntime;

public class XHTMLHighlightScheme extends HighlightScheme
{
	private QName					m_span;

	private QName					m_attr;

	/**
	 * Holds the STYLE prefix followed by the most recent color. It is null when class names are
	 * used, and output only reaches it when m_usesExplicitStyle is true.
	 */
	private final UnsyncStringBuffer	m_styleBuffer;

	/**
	 * Movable window over the text being rendered; it is retargeted to each value's array and
	 * repositioned for each segment.
	 */
	private final CharArraySequence	m_sequence;

	private final boolean				m_usesExplicitStyle;

	public static final String[]		COLORS0	= new String[]
													{ "#ffff99", "#ffccff",
														"#99ccff", "#ff99cc",
														"#99ff33", "#cccccc",
														"#d2b544", "#ffffcc",
														"#ccffff", "#ccccff",
														"#ffff99", "#ffccff",
														"#99ccff", "#ff99cc",
														"#99ff33", "#cccccc" };

	/**
	 * Has sixteen entries, so a color index masked with 0xf always lands inside the array; the
	 * last six repeat the first six.
	 */
	public static final String[]		COLORS	= new String[]
													{ "#ffff66", "#ffccff",
														"#99ccff", "#99ff33",
														"#cccccc", "#cc9933",
														"#66cc33", "#ccffff",
														"#ccccff", "#ff6666",
														"#ffff66", "#ffccff",
														"#99ccff", "#99ff33",
														"#cccccc", "#cc9933" };

	public static final String[]		COLORS1	= new String[]
													{ "#f8e00c", "#e1c0cb",
														"#a6f80c", "#f8c90c",
														"#eee9e9", "#bbf2e7",
														"#cdcd00", "#ab82ff",
														"#50ee0c", "#aeeeee",
														"#f8E00c", "#e1c0cb",
														"#a6f80c", "#f8c90c",
														"#eee9e9", "#bbf2e7" };

	/**
	 * Class-name counterpart of COLORS, also sixteen entries, with the last six repeating the
	 * first six.
	 */
	private static final CharArrayReference[]	CLASSES	= new CharArrayReference[]
															{ new CharString( "yo_hl0 yo_ohl0" ),
																new CharString( "yo_hl1 yo_ohl1" ),
																new CharString( "yo_hl2 yo_ohl2" ),
																new CharString( "yo_hl3 yo_ohl3" ),
																new CharString( "yo_hl4 yo_ohl4" ),
																new CharString( "yo_hl5 yo_ohl5" ),
																new CharString( "yo_hl6 yo_ohl6" ),
																new CharString( "yo_hl7 yo_ohl7" ),
																new CharString( "yo_hl8 yo_ohl8" ),
																new CharString( "yo_hl9 yo_ohl9" ),
																new CharString( "yo_hl0 yo_ohl0" ),
																new CharString( "yo_hl1 yo_ohl1" ),
																new CharString( "yo_hl2 yo_ohl2" ),
																new CharString( "yo_hl3 yo_ohl3" ),
																new CharString( "yo_hl4 yo_ohl4" ),
																new CharString( "yo_hl5 yo_ohl5" ) };

	private static final String			STYLE	= "background:";

	XHTMLHighlightScheme( QueryRuntime runtime, boolean usesExplicitStyle )
	{
		m_usesExplicitStyle = usesExplicitStyle;
		m_styleBuffer = usesExplicitStyle
			? new UnsyncStringBuffer().append( STYLE )
			: null;
		m_sequence = new CharArraySequence(
			CharArrayReference.NULL_REFERENCE.getArray() );

		QNameTable nameTable = runtime.getNameTable();
		m_span = nameTable.get( "http://www.w3.org/1999/xhtml", "span" );
		// The attribute name has no namespace: it is style when colors are inlined and class
		// otherwise.
		m_attr = nameTable.get( null, m_usesExplicitStyle ? "style" : "class" );
	}

	public void output( HighlightedText hlt, OutputSequence os, int level )
	throws TLException
	{
		CharArrayReference s 	= hlt.getValue();
		boolean complete		= hlt.isComplete();
		// Highlights come in groups of four ints: the color index first, then the start and end
		// offsets within the value in the third and fourth slots.
		int[] info				= hlt.getHighlights();
		int textlevel			= level + hlt.getDepth();
		int attrlevel			= textlevel + 1;
		int node				= hlt.getSimpleNodeId();
		int soff				= s.getOffset();

		assert	info.length > 0;

		int i,j,start,end,col;
		
		m_sequence.retarget(s.getArray());
		
		// j is the offset up to which text has already been written. start and end are clamped to
		// it, so overlapping ranges never write text twice; with j at 10 and a range 6..14, start
		// becomes 10 and only 10..14 is highlighted.
		for (i=0, j=0; i<info.length; i++)
		{
			col		= info[i++];
			start	= Math.max(j,info[++i]);
			end		= Math.max(j,info[++i]);
			
			// A negative color index, or a range emptied by clamping, produces no span, though the
			// gap before it is still written.
			boolean h = start < end && col >=0;

			//we do not need to highlights empty elements
			if (j==0 && start == 0)
				os.storeText(-1, CharArrayReference.NULL_REFERENCE, textlevel, true);
			else if (j < start)
			{
				// Plain text up to a highlight is marked complete only when a span follows it.
				m_sequence.reposition(soff+j,start-j);
				os.storeText(node, m_sequence, textlevel, h);
				j = start;
			}
			
			if (h)  //highlight the segment delimited by tags
			{
				// The span sits at the text level, and its attribute and content sit one level
				// deeper.
				os.storeElement(-1,null,m_span,textlevel,HIGHLIGHT_ANNOTATION,false);
				if (m_usesExplicitStyle)
				{
					// Trims the buffer back to the STYLE prefix before appending, so earlier
					// colors never accumulate; for col 19 the index is 19&0xf = 3, giving
					// background:#99ff33.
					m_styleBuffer.deleteLast(m_styleBuffer.length()-STYLE.length());
					m_styleBuffer.append(COLORS[col&0xf]);
					os.storeAttribute(-1,null,m_attr,m_styleBuffer,attrlevel,null,null,true);
				}
				else
					os.storeAttribute(-1,null,m_attr,CLASSES[col&0xf],attrlevel,null,null,true);

				m_sequence.reposition(soff+start,end-start);
				os.storeText(node, m_sequence, attrlevel, true);
				j = end;
			} 	
		}
		int n;
		// Any text after the last highlight is written with the value's own complete flag.
		if (j < (n=s.length()))
		{
			m_sequence.reposition(soff+j,n-j);
			os.storeText(node, m_sequence, textlevel, complete);
		}
	}

}
