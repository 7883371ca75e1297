package com.drabenix.xquery.fulltext.model;

import com.drabenix.util.xml.QName;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.io.InputSequenceProperties;
import com.drabenix.xquery.metadata.NodeLocation;
import com.drabenix.xquery.semantic.SemanticModel;

/**
 * A semantic model that turns the events of an input sequence into full text
 * events for an FTConsumer.
 */
public interface FullTextModel extends SemanticModel {

	// Property naming the full text model to switch to for a document
	QName CUSTOM = InputSequenceProperties.register(
			"http://www.rainingdata.com/TigerLogic/namespaces/tig",
			"custom-full-text-model");

	void initialize(QueryRuntime queryRuntime, FTConsumer consumer);

	boolean isMoreDataRequired();

	/**
	 * In CustomFullTextModel.recommend, usingQualityInformation is called only after this returns
	 * true.
	 */
	boolean hasQualityInformation();

	void usingQualityInformation();

	/**
	 * A true result does not ensure getLocationInfo is non-null; EnhancedTextModel returns null
	 * without location interest.
	 */
	boolean hasLocationInfo();

	/**
	 * Returns the information about the location of the node that is
	 * currently being processed.
	 * 
	 * @return the node location, or null if the model does not provide it.
	 */
	NodeLocation getLocationInfo();
}
