/*
 * Registers the XHTML highlight scheme under the name xhtml:default and creates instances that
 * color highlights with inline background styles.
 */
package com.drabenix.xquery.fulltext.highlight;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xquery.QueryRuntime;

public class XHTMLHighlightSchemeFactory extends HighlightSchemeFactory
{
	public static final CharArrayReference NAME = new CharString(
		"xhtml:default" );

	public XHTMLHighlightSchemeFactory( )
	{
		super( "xhtml:default" );
	}

	@Override
	protected HighlightScheme newInstance( QueryRuntime runtime )
	{
		return new XHTMLHighlightScheme( runtime, true );
	}
}
