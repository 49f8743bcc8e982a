/*
 * Models a document-reference criterion as a mode plus the data that mode needs. The two MATCHES
 * modes use a smart-nameable text, the two SELECT modes use a document id and name, and EMPTY and
 * NOT_EMPTY need no value at all. isEmpty, containsSmartName and toValueData all branch on the
 * mode through Mode.in. fromValueData rebuilds every field from a ValueData, so after a round trip
 * only the data of the current mode survives.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Arrays;

/**
 * A criterion on a document reference attribute: empty or not, a query on the names of the
 * referenced documents, or one or more documents that were selected.
 */
public class DocRefSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * How the reference is matched.
	 */
	public enum Mode
	{
		EMPTY,
		NOT_EMPTY,
		MATCHES,
		MATCHES_MULTI,
		SELECT,
		SELECT_MULTI;

		/**
		 * Builds a list from the arguments and tests membership, so in(MATCHES, MATCHES_MULTI) is
		 * true for either mode; called with no arguments it is always false.
		 */
		public boolean in(Mode... modes)
		{
			return Arrays.asList(modes).contains(this);
		}
	}

	/**
	 * Defaults to MATCHES, the same mode fromValueData falls back to, so a new criterion and one
	 * read from bad data start out alike.
	 */
	private Mode docRefMode = Mode.MATCHES;
	private SmartnameableString matchesValue = new SmartnameableString();
	/**
	 * Used only in the SELECT modes, where an empty id is what marks the criterion as empty.
	 */
	private String docId = "";
	private String docName = "";

	public DocRefSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public Mode getDocRefMode()
	{
		return docRefMode;
	}

	public SmartnameableString getMatchesValue()
	{
		return matchesValue;
	}

	/**
	 * @return the name of the selected document (SELECT modes)
	 */
	public String getDocName()
	{
		return docName;
	}

	/**
	 * EMPTY and NOT_EMPTY have no value that could be missing, so they always count as filled in.
	 * For example, SELECT with an empty docId is empty, while EMPTY is never empty.
	 */
	@Override
	public boolean isEmpty()
	{
		if (docRefMode.in(Mode.MATCHES, Mode.MATCHES_MULTI))
		{
			return matchesValue.isEmptyString();
		}
		if (docRefMode.in(Mode.SELECT, Mode.SELECT_MULTI))
		{
			return docId.isEmpty();
		}
		return false;
	}

	@Override
	public boolean containsSmartName()
	{
		return docRefMode.in(Mode.MATCHES, Mode.MATCHES_MULTI) && matchesValue.hasSmartname();
	}

	/**
	 * Always writes the mode, then only the keys of that mode. In EMPTY and NOT_EMPTY nothing else
	 * is written, and in MATCHES a docId held in the fields is not stored.
	 */
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue("mode", docRefMode.name());
		if (docRefMode.in(Mode.MATCHES, Mode.MATCHES_MULTI))
		{
			matchesValue.putIntoValueData(data, "value", features, origin);
		}
		else if (docRefMode.in(Mode.SELECT, Mode.SELECT_MULTI))
		{
			data.setValue("docid", docId);
			data.setValue("docname", docName);
		}
	}

	/**
	 * An unknown or missing mode gives MATCHES.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// valueOf is case-sensitive and throws IllegalArgumentException for any name outside
			// the enum, such as "matches"; the catch below turns that into MATCHES.
			docRefMode = Mode.valueOf(data.getValue("mode", "MATCHES"));
		}
		catch (IllegalArgumentException e)
		{
			docRefMode = Mode.MATCHES;
		}
		matchesValue.getFromValueData(data, "value", features, origin);
		// docId and docName are read in every mode and fall back to empty when their keys are
		// absent, so values from an earlier state never linger.
		docId = data.getValue("docid", "");
		docName = data.getValue("docname", "");
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitDocRefSearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		@Override
		public SearchCriterion make(String fieldid)
		{
			return new DocRefSearchCriterion(fieldid);
		}
	};
}
