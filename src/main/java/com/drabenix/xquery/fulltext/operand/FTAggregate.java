/*
 * Combines an array of child operands into one operand. Most calls are passed on to each child in
 * array order. Counts are summed, boolean queries hold when any child says so, and children's
 * languages must agree. Subclasses supply newInstance for copying expansion; slots are filled
 * through add, also described by ADD, or grown by merge, which prepends.
 */
package com.drabenix.xquery.fulltext.operand;

import com.drabenix.error.TLException;
import com.drabenix.error.XQueryFullTextException;
import com.drabenix.util.ArrayIterator;
import com.drabenix.util.UnsyncStringBuffer;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.codegen.ClassInfo;
import com.drabenix.xquery.codegen.MethodInfo;
import com.drabenix.xquery.compile.fulltext.FTMatchOptions;
import com.drabenix.xquery.fulltext.FTExpansion;
import com.drabenix.xquery.fulltext.FTLanguage;
import com.drabenix.xquery.fulltext.FTMatchSet;
import com.drabenix.xquery.fulltext.highlight.FTHighlighter;

import java.util.Iterator;

abstract class FTAggregate implements FTOperand {
	/**
	 * The size constructor leaves slots null until add fills them; iterating methods call every
	 * slot, so all must be set first.
	 */
	protected FTOperand[] m_operands;
	
	public static final ClassInfo CLASS = new ClassInfo(FTAggregate.class);
	/**
	 * Refers to add(int, FTOperand) returning void, on this class's ClassInfo.
	 */
	public static final MethodInfo ADD = new MethodInfo(CLASS, "add", new Class[]{ int.class, FTOperand.class }, void.class);
	
	protected FTAggregate(int size) {
		m_operands = new FTOperand[size];
	}
	protected FTAggregate(FTOperand[] operands) {
		m_operands = operands;
	}
	
	public void reset(FTMatchSet matchSet, FTHighlighter highlighter) {
		for (FTOperand operand : m_operands) {
			operand.reset(matchSet, highlighter);
		}
	}
	
	/**
	 * Merges progress only from children that report some, returning early once the merged result
	 * is an initial match; null if no child reports progress.
	 */
	public final FTMatchProgress isMatchInProgress() {
		FTMatchProgress progress = null;
		for (FTOperand operand : m_operands) {
			FTMatchProgress nested = operand.isMatchInProgress();
			if (nested != null) {
				progress = FTMatchProgress.merge(progress, nested);
				if (progress.isInitialMatch()) {
					return progress; 
				}
			}
		}
		
		return progress;
	}
	
	/**
	 * Appends each child's encoding in order, adding nothing of its own.
	 */
	public void encode(UnsyncStringBuffer buffer) {
		for (int idx=0; idx < m_operands.length; idx++) {
			m_operands[idx].encode(buffer);
		}
	}
	
	/**
	 * Equal only for the same concrete class with the same child count, comparing children
	 * pairwise and stopping at the first mismatch; two empty aggregates of one class are equal.
	 */
	public boolean equals(FTOperand operand) {
		boolean ret = false;
		if (getClass() == operand.getClass()) {
			FTAggregate aggr = (FTAggregate)operand;
			if (m_operands.length == aggr.m_operands.length) {
				ret = true;
				
				for (int idx=0; ret && idx < m_operands.length; idx++) {
					ret = m_operands[idx].equals(aggr.m_operands[idx]);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Offers the binding to children in order and stops at the first that accepts it, so later
	 * children are not bound.
	 */
	public boolean bind(QueryRuntime runtime, int vid, TypedValue value, String errContext) throws TLException {
		boolean ret = false;
		for (int idx = 0; !ret && idx < m_operands.length; idx++) {
			ret = m_operands[idx].bind(runtime, vid, value, errContext);
		}
		return ret;
	}
	
	public void update() {
		for (FTOperand operand : m_operands) {
			operand.update();
		}
	}
	
	public void eliminate(FTMatchSet matchSet, int refinement) {
		for (FTOperand operand : m_operands) {
			operand.eliminate(matchSet, refinement);
		}
	}
	
	public void enterContext() {
		for (FTOperand operand : m_operands) {
			operand.enterContext();
		}
	}
	
	public void fuzzify(double diffRatio) {
		//do nothing by default
	}
	
	public int getAtomCount() {
		int atomCount = 0;
		for (FTOperand operand : m_operands) {
			atomCount += operand.getAtomCount();
		}
		return atomCount;
	}
	
	public int getMatchingAtomCount(int refinement) {
		int atomCount = 0;
		for (FTOperand operand : m_operands) {
			atomCount += operand.getMatchingAtomCount(refinement);
		}
		
		return atomCount;
	}
	
	public boolean canMatchMultipleAtoms() {
		// More than one child always counts; a single child decides itself. With no children,
		// reading slot 0 throws ArrayIndexOutOfBoundsException.
		return m_operands.length > 1 || m_operands[0].canMatchMultipleAtoms();
	}
	
	/**
	 * Maps a flat atom index across children: with child atom counts 2 and 3, atom 3 goes to the
	 * second child as 1. Gives -1 when atom is past the total.
	 */
	public int getAtomId(int atom) {
		int atomId = -1;
		
		for (FTOperand operand : m_operands) {
			int atoms = operand.getAtomCount();
			if (atom < atoms) {
				atomId = operand.getAtomId(atom);
				break;
			} else {
				atom -= atoms;
			}
		}
		
		return atomId;
	}
	
	/**
	 * With create, builds a new aggregate from each child's expand(..., true) result and leaves
	 * this one unchanged; otherwise it replaces children in place and returns this.
	 */
	public FTOperand expand(QueryRuntime runtime, FTExpansion expansion, boolean create) throws TLException {
		if (create) {
			FTOperand[] operands = new FTOperand[m_operands.length];
			for (int i=0; i<operands.length; i++) {
				operands[i] = m_operands[i].expand(runtime, expansion, true);
			}
			return newInstance(operands);
		} else {
			for (int i=0; i<m_operands.length; i++) {
				m_operands[i] = m_operands[i].expand(runtime, expansion, false);
			}
			return this;
		}
	}
	
	public FTLanguage getLanguage() throws TLException {
		FTLanguage language = null;
		for (FTOperand operand : m_operands) {
			// Throws when two children report languages that differ; children reporting no language
			// are skipped, and the result is the common language, or null if none reports one.
			if (language != null && operand.getLanguage() != null) {
				if (language != operand.getLanguage()) {
					throw XQueryFullTextException.ftAmbiguousLanguageOptions();
				}
			}
			if (operand.getLanguage() != null) {
				language = operand.getLanguage();
			}
		}
		
		return language;
	}
	
	public boolean isDynamic() {
		boolean ret = false;
		for (FTOperand operand : m_operands) {
			if (operand.isDynamic()) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}

	public void enhanceMatchOptions(FTMatchOptions matchOptions) throws TLException {
		for (FTOperand operand : m_operands) {
			operand.enhanceMatchOptions(matchOptions);
		}
	}
	
	/**
	 * Replaces each child in place with its realized form and returns this aggregate itself.
	 */
	public FTOperand realize(QueryRuntime qctx) throws TLException {
		for (int i=0; i<m_operands.length; i++) {
			m_operands[i] = m_operands[i].realize(qctx);
		}
		return this; 
	}
	
	/**
	 * Like realize, swaps in each child's highlighted form.
	 */
	public FTOperand highlight() {
		for (int i=0; i<m_operands.length; i++) {
			m_operands[i] = m_operands[i].highlight();
		}
		return this;
	}
	
	/**
	 * The same atom id goes to every child unchanged, unlike getAtomId, which offsets the index
	 * per child.
	 */
	public void removeAtom(int atomId) {
		for (FTOperand operand : m_operands) {
			operand.removeAtom(atomId);
		}
	}
	
	public boolean isWithStemming() {
		for (FTOperand operand : m_operands) {
			if (operand.isWithStemming()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isWithWildcards() {
		for (FTOperand operand : m_operands) {
			if (operand.isWithWildcards()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * idx must lie within the size given at construction; the array is not grown.
	 */
	public final void add(int idx, FTOperand operand) {
		m_operands[idx] = operand;
	}
	
	public final Iterator<FTOperand> operands() {
		return new ArrayIterator(m_operands);
	}
	
	/**
	 * A same-class operand is flattened, with its children placed first; any other operand becomes
	 * the new first child. Example: (A, B) merged with same-class (C) gives (C, A, B), and merged
	 * with D gives (D, A, B). This aggregate is changed and returned.
	 */
	public final FTOperand merge(FTOperand operand) {
		if (operand.getClass() == getClass()) {
			FTAggregate aggr = (FTAggregate)operand;
			
			FTOperand[] newOperands = new FTOperand[m_operands.length + aggr.m_operands.length];
			System.arraycopy(aggr.m_operands, 0, newOperands, 0, aggr.m_operands.length);
			System.arraycopy(m_operands, 0, newOperands, aggr.m_operands.length, m_operands.length);
			m_operands = newOperands;
			
		} else {
			FTOperand[] newOperands = new FTOperand[m_operands.length + 1];
			System.arraycopy(m_operands, 0, newOperands, 1, m_operands.length);
			newOperands[0] = operand;
			m_operands = newOperands;
		}
		
		return this;
	}
	
	/**
	 * Builds the concrete subclass over the given children; expand calls it when create is true.
	 */
	protected abstract FTAggregate newInstance(FTOperand[] operands);
	
}
