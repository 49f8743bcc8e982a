/*
 * Models a folder criterion as a folder type plus a smart-nameable folder name, stored under
 * "mode" and "value". ROOT needs no name, FOLDER needs one, and isEmpty and the reading fallback
 * both follow this split.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on the folder of a document: the root of the project or a folder given by name.
 */
public class FolderORRootSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Where the criterion looks.
	 */
	public enum FolderType
	{
		ROOT,
		FOLDER;
	}

	/**
	 * Defaults to FOLDER, the same value fromValueData falls back to.
	 */
	private FolderType foldertype = FolderType.FOLDER;
	private SmartnameableString folderName = new SmartnameableString();

	public FolderORRootSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public FolderType getFolderType()
	{
		return foldertype;
	}

	public SmartnameableString getFolderName()
	{
		return folderName;
	}

	@Override
	public boolean isEmpty()
	{
		// ROOT needs no name, so it is never empty; only FOLDER with an empty name is.
		return (foldertype == FolderType.FOLDER) && folderName.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		// Checks the name whatever the type, so a smart name left in it reports true even under
		// ROOT.
		return folderName.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		data.setValue("mode", foldertype.name());
		// The name is written in every mode, so it survives a round trip through ROOT.
		folderName.putIntoValueData(data, "value", features, origin);
	}

	/**
	 * An unknown or missing mode gives FOLDER.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// valueOf is case-sensitive and throws IllegalArgumentException for names outside the
			// enum; the catch maps those to FOLDER.
			foldertype = FolderType.valueOf(data.getValue("mode", "FOLDER"));
		}
		catch (IllegalArgumentException e)
		{
			foldertype = FolderType.FOLDER;
		}
		folderName.getFromValueData(data, "value", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitFolderORRootSearchCriterion(this, data);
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
			return new FolderORRootSearchCriterion(fieldid);
		}
	};
}
