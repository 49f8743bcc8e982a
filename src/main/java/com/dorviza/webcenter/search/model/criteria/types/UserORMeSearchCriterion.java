/*
 * Holds whether the criterion targets the current user (ME) or a named USER, plus the user name,
 * and stores them in ValueData under "mode" and "value". The mode is the enum constant's name.
 * Emptiness depends on the mode, since only USER needs a name. The key layout matches the
 * user-or-group criterion, but this enum has no GROUP.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on a user: the current user (ME) or a user given by name.
 */
public class UserORMeSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whom the criterion looks for.
	 */
	public enum UserType
	{
		ME,
		USER;
	}

	/**
	 * USER is the starting kind and the fallback for unreadable modes.
	 */
	private UserType usertype = UserType.USER;
	private SmartnameableString userName = new SmartnameableString();

	public UserORMeSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public UserType getUserType()
	{
		return usertype;
	}

	public SmartnameableString getUserName()
	{
		return userName;
	}

	@Override
	public boolean isEmpty()
	{
		// Example: ME with a blank name gives false, so the criterion is kept; USER with "" gives
		// true.
		return (usertype == UserType.USER) && userName.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		return userName.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// Written as the constant's exact name so that valueOf can read it back.
		data.setValue("mode", usertype.name());
		userName.putIntoValueData(data, "value", features, origin);
	}

	/**
	 * An unknown or missing mode gives USER.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// A missing key gives "USER". A stored "GROUP" has no constant here, so valueOf throws
			// and the kind becomes USER.
			usertype = UserType.valueOf(data.getValue("mode", "USER"));
		}
		catch (IllegalArgumentException e)
		{
			usertype = UserType.USER;
		}
		// The name is read regardless of the kind, so a name stored beside ME is kept.
		userName.getFromValueData(data, "value", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitUserORMeSearchCriterion(this, data);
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
			return new UserORMeSearchCriterion(fieldid);
		}
	};
}
