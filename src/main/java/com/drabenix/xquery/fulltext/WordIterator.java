/*
 * Declares an iterator that yields words as CharArrayReference values and fills a caller-supplied
 * TextBreak with details of each break, along with initialize, refresh, reset and release
 * operations. The static ClassInfo and MethodInfo constants describe these methods by name,
 * parameter types and return type for the codegen package.
 */
package com.drabenix.xquery.fulltext;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.fulltext.language.TokenizerOptions;

public interface WordIterator extends FullTextIterator<TextBreak>
{
	public final static ClassInfo CLASS = new ClassInfo(WordIterator.class);

	/**
	 * The parameter classes follow the order of the initialize declaration below, so a change to
	 * either signature must be made in both.
	 */
	public final static MethodInfo INITIALIZE = new MethodInfo(CLASS, "initialize",
			new Class<?>[] { QueryRuntime.class, TokenizerOptions.class, FTLanguage.class }, void.class);
	public final static MethodInfo REFRESH = new MethodInfo(CLASS, "refresh", void.class);
	public final static MethodInfo HAS_NEXT = new MethodInfo(CLASS, "hasNext", TextBreak.class, boolean.class);
	public final static MethodInfo NEXT = new MethodInfo(CLASS, "next", TextBreak.class, CharArrayReference.class);
	public final static MethodInfo RESET = new MethodInfo(CLASS, "reset", void.class);
	public final static MethodInfo RELEASE = new MethodInfo(CLASS, "release", void.class);

	public void initialize(QueryRuntime runtime, TokenizerOptions tokenOpts, FTLanguage language);

	public void refresh() throws TLException;

	public boolean hasNext(TextBreak breakDetails) throws TLException;
	public CharArrayReference next(TextBreak breakDetails) throws TLException;
	public void reset() throws TLException;
	public void release();
}
