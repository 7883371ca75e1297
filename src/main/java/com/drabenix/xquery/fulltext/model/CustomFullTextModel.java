package com.drabenix.xquery.fulltext.model;

import com.drabenix.error.TLException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ElementAnnotation;
import com.drabenix.xml.io.NullPropertyAccessor;
import com.drabenix.xml.io.OutputSequence;
import com.drabenix.xml.io.PropertyAccessor;
import com.drabenix.xml.types.XSString;
import com.drabenix.xquery.QueryRuntime;
import com.drabenix.xquery.fulltext.FTConsumer;
import com.drabenix.xquery.io.InputSequenceProperties;

/**
 * This model is typically used in conjunction with one of the other full text
 * models. This model allows the model to be customized at run time. Once this
 * model is plugged-in, it switches to the model indicated by the document's
 * properties. The properties of the document being tokenized are remembered and
 * passed down to the switched model. This model takes an instance of a default
 * full text model which is used until another model is chosen.
 */
public class CustomFullTextModel extends DelegatingFullTextModel {

	private QueryRuntime m_queryRuntime;

	private FTConsumer m_ftConsumer;

	private final XSString m_xsString;

	private final ModelCache m_modelCache;

	private FullTextModel m_defaultFullTextModel;

	private CharArrayReference m_documentURI;

	private PropertyAccessor m_properties;

	private boolean m_hasRecommendation;

	private int m_depth;

	public CustomFullTextModel(FullTextModel fullTextModel) {
		super(fullTextModel);
		m_defaultFullTextModel = fullTextModel;
		m_xsString = new XSString();
		m_modelCache = new ModelCache();
	}

	public void initialize(QueryRuntime queryRuntime, FTConsumer consumer) {
		super.initialize(queryRuntime, consumer);
		m_queryRuntime = queryRuntime;
		m_ftConsumer = consumer;
	}

	public void refresh() {
		// target() also records the model as the default. So refresh returns to the most recently
		// targeted model, not necessarily the one given to the constructor.
		target(m_defaultFullTextModel);
		m_documentURI = null;
		m_properties = NullPropertyAccessor.getInstance();
		m_hasRecommendation = false;
		m_xsString.makeEmpty();

		super.refresh();
	}

	public void storeDocument(CharArrayReference uri,
			PropertyAccessor propertyAccessor) throws TLException {
		// The model is chosen first, so the newly targeted model is the one that receives
		// storeDocument.
		model(propertyAccessor, true);
		super.storeDocument(uri, propertyAccessor);
		m_documentURI = uri != null ? uri.copy(true) : null;
		m_properties = propertyAccessor;
	}

	public void identify(CharArrayReference uri,
			PropertyAccessor propertyAccessor) throws TLException {
		// Unlike storeDocument, a model chosen here is nested at the current depth instead of
		// replacing the target.
		model(propertyAccessor, false);
		super.identify(uri, propertyAccessor);
		m_documentURI = uri != null ? uri.copy(true) : null;
		m_properties = propertyAccessor;
	}

	public void storeElement(int id, CharArrayReference prefix,
			QName qName, int depthLevel, ElementAnnotation annotation,
			boolean isLeaf) throws TLException {
		super.storeElement(id, prefix, qName, depthLevel, annotation,
				isLeaf);

		// The last element depth is kept as the nesting depth for a model chosen later by
		// identify.
		m_depth = depthLevel;
	}

	/**
	 * Always returns true. The flag set at the end makes the next model() call keep this choice
	 * instead of reading the document properties again.
	 */
	public boolean recommend(FullTextModelFactory factory, int tokenSize)
			throws TLException {
		FullTextModel currentModel = (FullTextModel) getOutputSequence();
		FullTextModel newModel = factory.generate(m_queryRuntime, m_ftConsumer,
				m_modelCache);

		// When compatible, the current target stays and the generated model is only refreshed.
		if (!currentModel.isCompatibleWith(newModel.getClass())) {
			// TODO: What if other model don't start at depth 1? Restructure
			// the code to track through the depth - Implies NestedModel must
			// not delegate to MixedNodeModel, in which case a new model needs
			// to be created
			target(new NestedFullTextModel(currentModel, newModel, tokenSize));
			if (newModel.hasQualityInformation()) {
				newModel.usingQualityInformation();
			}
			// The remembered uri and properties rebuild the new model's document level state, as
			// if it had seen the document from the start.
			newModel.identify(m_documentURI, m_properties); // Recreate the
															// document level
															// state.
		}

		newModel.refresh();
		m_hasRecommendation = true;

		return true;
	}

	/**
	 * Every target change through this overload also becomes the default that refresh returns to.
	 */
	public void target(FullTextModel newOutputSequence) {
		target((OutputSequence) newOutputSequence);
		m_defaultFullTextModel = newOutputSequence;
	}

	/**
	 * The CUSTOM property is read first, then the original content type. A type with no factory
	 * leaves the current model in place.
	 */
	protected void model(PropertyAccessor propertyAccessor, boolean newDocument)
			throws TLException {
		if (!m_hasRecommendation) {
			FullTextModel currentModel = (FullTextModel) getOutputSequence();
			FullTextModel newModel = currentModel;

			// Note that we are not using the CAS of the PropertyAccessor but
			// are working on a local cached XSString
			propertyAccessor.getProperty(m_xsString, FullTextModel.CUSTOM);
			if (m_xsString.isEmpty()) {
				propertyAccessor.getProperty(m_xsString,
						InputSequenceProperties.ORIGINAL_CONTENT_TYPE);
			}

			if (!m_xsString.isEmpty()) {
				FullTextModelFactory factory = FullTextModelFactory.getInstance(
						m_queryRuntime, m_xsString);

				if (factory != null) {
					newModel = factory.generate(m_queryRuntime, m_ftConsumer,
							m_modelCache);

					// For identify, the new model is refreshed first and then nested under the
					// current target at m_depth.
					if (!newDocument) {
						newModel.refresh();
						newModel = new NestedFullTextModel(
								(FullTextModel) getOutputSequence(), newModel,
								m_depth);
					}

					target(newModel);
				}
			}

			if (newDocument) {
				newModel.refresh();
			}
		}

		// Reset in every case, so a recommendation suppresses exactly one property-driven choice.
		m_hasRecommendation = false;
	}

	protected final QueryRuntime getQueryRuntime() {
		return m_queryRuntime;
	}

	protected final FTConsumer getConsumer() {
		return m_ftConsumer;
	}
}
