package com.drabenix.xquery.fulltext.io;

import com.drabenix.error.TLException;
import com.drabenix.xml.types.Item;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.ConstructorInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.io.TypedValueNodeIterator;

/**
 * Iterates over the words of the typed value of a bound item.
 */
public class SequencedTextIterator extends TextIterator {

	/** class info used for code generation */
	public static final ClassInfo CLASS = new ClassInfo(
			SequencedTextIterator.class);

	/** constructor info used for code generation */
	public static final ConstructorInfo CONSTRUCTOR = new ConstructorInfo(
			CLASS);

	/** method info used for code generation */
	public static final MethodInfo BIND = new MethodInfo(CLASS, "bind",
			Item.class, void.class);

	private Item m_item;

	private final TypedValueNodeIterator m_typedValueNodeIterator;

	public SequencedTextIterator() {
		super(new TypedValueNodeIterator());
		// The base class keeps the iterator given to super. The cast recovers the typed view so
		// that refresh can rebind it to the item's value.
		m_typedValueNodeIterator = (TypedValueNodeIterator) getNodeIterator();
	}

	/**
	 * @exception TLException
	 * @see com.drabenix.xquery.fulltext.io.TextIterator#refresh()
	 */
	public void refresh() throws TLException {
		super.refresh();
		// bind must have set m_item before this runs, or getTypedValue is called on null.
		m_typedValueNodeIterator.bind(m_item.getTypedValue());
	}

	/**
	 * @param item
	 * @exception TLException
	 */
	public final void bind(Item item) throws TLException {
		// The item is stored before refresh because refresh reads it.
		m_item = item;
		refresh();
	}

}
