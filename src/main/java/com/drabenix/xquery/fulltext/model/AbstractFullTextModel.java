/*
 * Base for full text models that keeps the consumer in an FTConsumer field for subclasses and by
 * default reports no quality or location information.
 */
package com.drabenix.xquery.fulltext.model;

import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.fulltext.NullFTConsumer;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.AbstractSemanticModel;
import com.drabenix.xquery.semantic.SemanticConsumer;

public abstract class AbstractFullTextModel extends AbstractSemanticModel
		implements FullTextModel {

	protected FTConsumer m_ftConsumer;

	protected AbstractFullTextModel() {
	}

	public void initialize(QueryRuntime queryRuntime, SemanticConsumer consumer) {
		super.initialize(queryRuntime, consumer);
		// A plain SemanticConsumer gets the shared NullFTConsumer, so after this overload
		// subclasses can call m_ftConsumer without a type check.
		m_ftConsumer = (consumer instanceof FTConsumer) ? (FTConsumer) consumer
				: NullFTConsumer.getInstance();
	}

	public void initialize(QueryRuntime queryRuntime, FTConsumer consumer) {
		super.initialize(queryRuntime, consumer);
		m_ftConsumer = consumer;
	}

	public boolean hasQualityInformation() {
		return false;
	}

	public void usingQualityInformation() {
		// Not supported by default
	}

	public boolean hasLocationInfo() {
		return false;
	}

	public NodeLocation getLocationInfo() {
		return null;
	}
}
