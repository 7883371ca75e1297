package com.drabenix.xquery.fulltext;

/**
 * A chunk represents a set of words.
 */
public interface Chunk
{

	/**
	 * If this is a hit chunk
	 */
	public boolean isHit();

	/**
	 * If the chunk is valid to be displayed or not
	 */
	public boolean isValid();

	/**
	 * Number of words in chunk
	 */
	public int getNumberOfWords();

	/**
	 * Number of invalidated words in chunk
	 */
	public int getInvalidatedWordCount();

	/**
	 * If this chunk is preserved
	 */
	public boolean isPreserved();

	/**
	 * Preserve this chunk
	 */
	public void preserve();

	/**
	 * Invalidate this chunk
	 */
	public void invalidate(boolean hit, boolean extraPreserved, boolean highlighted, boolean invalidated);
}
