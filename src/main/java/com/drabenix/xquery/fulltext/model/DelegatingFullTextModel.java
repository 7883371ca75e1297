/*
 * Full text model that forwards each FullTextModel call to its current output sequence through
 * getFullTextModel, so retargeting the base class changes which model answers. Subclasses such as
 * CustomFullTextModel and CompoundModel override selected calls and retarget at run time.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.xml.io.DelegatingOutputSequence;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticConsumer;
import com.drabenix.xquery.semantic.SemanticModel;

public abstract class DelegatingFullTextModel extends DelegatingOutputSequence
		implements FullTextModel {

	protected DelegatingFullTextModel() {
		// Starts with no target, so one must be set before any forwarded call, because
		// getFullTextModel would return null.
		super(null);
	}

	protected DelegatingFullTextModel(FullTextModel fullTextModel) {
		super(fullTextModel);
	}

	public void initialize(QueryRuntime queryRuntime, SemanticConsumer consumer) {
		getFullTextModel().initialize(queryRuntime, consumer);
	}

	public boolean isCompatibleWith(Class<? extends SemanticModel> modelClass) {
		return getFullTextModel().isCompatibleWith(modelClass);
	}

	public void refresh() {
		getFullTextModel().refresh();
	}

	public void initialize(QueryRuntime queryRuntime, FTConsumer consumer) {
		getFullTextModel().initialize(queryRuntime, consumer);
	}

	public boolean isMoreDataRequired() {
		return getFullTextModel().isMoreDataRequired();
	}

	public boolean hasQualityInformation() {
		return getFullTextModel().hasQualityInformation();
	}

	public void usingQualityInformation() {
		getFullTextModel().usingQualityInformation();
	}

	public boolean hasLocationInfo() {
		return getFullTextModel().hasLocationInfo();
	}

	public NodeLocation getLocationInfo() {
		return getFullTextModel().getLocationInfo();
	}

	public final FullTextModel getFullTextModel() {
		// Throws ClassCastException if the target is any other kind of OutputSequence.
		return (FullTextModel) getOutputSequence();
	}
}
