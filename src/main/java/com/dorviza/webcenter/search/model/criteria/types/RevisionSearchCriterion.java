/*
 * Models a revision criterion as a RevisionOption plus a smart-nameable revision letter, stored
 * under "mode" and "value". Only SPECIFIC_REVISION uses the letter, which drives isEmpty. Reading
 * falls back to LATEST_REVISION, the same as a new instance, so bad or missing data yields a
 * latest-revision search.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on the revision of a document: all revisions, the latest one, or a specific revision letter.
 */
public class RevisionSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Which revisions are found.
	 */
	public enum RevisionOption
	{
		ALL_REVISIONS,
		LATEST_REVISION,
		SPECIFIC_REVISION;
	}

	/**
	 * Defaults to LATEST_REVISION, matching the fallback in fromValueData.
	 */
	private RevisionOption revisionoption = RevisionOption.LATEST_REVISION;
	private SmartnameableString revisionLetter = new SmartnameableString();

	public RevisionSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public RevisionOption getRevisionOption()
	{
		return revisionoption;
	}

	public SmartnameableString getRevisionLetter()
	{
		return revisionLetter;
	}

	@Override
	public boolean isEmpty()
	{
		// ALL_REVISIONS and LATEST_REVISION are complete on their own; only SPECIFIC_REVISION
		// needs a letter. For example, SPECIFIC_REVISION with an empty letter gives true, and
		// LATEST_REVISION gives false.
		return (revisionoption == RevisionOption.SPECIFIC_REVISION) && revisionLetter.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		// Checks the letter whatever the option, so a smart name left in it reports true even
		// under ALL_REVISIONS.
		return revisionLetter.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue("mode", revisionoption.name());
		// The letter is written under every option, so it survives a round trip through an option
		// that ignores it.
		revisionLetter.putIntoValueData(data, "value", features, origin);
	}

	/**
	 * An unknown or missing mode gives LATEST_REVISION.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// valueOf is case-sensitive and throws IllegalArgumentException for names outside the
			// enum; the catch maps those to LATEST_REVISION.
			revisionoption = RevisionOption.valueOf(data.getValue("mode", "LATEST_REVISION"));
		}
		catch (IllegalArgumentException e)
		{
			revisionoption = RevisionOption.LATEST_REVISION;
		}
		revisionLetter.getFromValueData(data, "value", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitRevisionSearchCriterion(this, data);
	}

	/**
	 * Factory that creates an empty criterion for a given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>()
	{
		private static final long serialVersionUID = 1L;

		// Returns a new criterion on every call, starting at LATEST_REVISION with no letter.
		@Override
		public SearchCriterion make(String fieldid)
		{
			return new RevisionSearchCriterion(fieldid);
		}
	};
}
