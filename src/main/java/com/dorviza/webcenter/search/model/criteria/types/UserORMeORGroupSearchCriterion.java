/*
 * Holds which kind of person the criterion targets (ME, USER or GROUP) and a name, and stores both
 * in ValueData. The kind goes under "mode" as the enum constant's name, and the name goes under
 * "value". The kind decides emptiness, and fromValueData restores the kind before the name.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A criterion on a user or group: the current user (ME), a user or a group given by name.
 */
public class UserORMeORGroupSearchCriterion extends SearchCriterion
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whom the criterion looks for.
	 */
	public enum UserType
	{
		ME,
		USER,
		GROUP;
	}

	/**
	 * USER is both the starting kind and the fallback when stored data gives no usable mode.
	 */
	private UserType usertype = UserType.USER;
	private SmartnameableString value = new SmartnameableString();

	public UserORMeORGroupSearchCriterion(String fieldId)
	{
		super(fieldId);
	}

	public UserType getUserType()
	{
		return usertype;
	}

	public SmartnameableString getValue()
	{
		return value;
	}

	@Override
	public boolean isEmpty()
	{
		// ME needs no name, so it is never empty. Examples: ME with blank text gives false; GROUP
		// with "  " gives true, because isEmptyString trims.
		return (usertype == UserType.USER || usertype == UserType.GROUP) && value.isEmptyString();
	}

	@Override
	public boolean containsSmartName()
	{
		return value.hasSmartname();
	}

	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		// The stored form is the constant's exact name, for example "GROUP", because fromValueData
		// reads it back with valueOf. Renaming a constant would make older stored data fall back
		// to USER.
		data.setValue("mode", usertype.name());
		value.putIntoValueData(data, "value", features, origin);
	}

	/**
	 * An unknown or missing mode gives USER.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin)
	{
		try
		{
			// A missing key yields the default "USER". valueOf matches case-sensitively, so
			// "group" throws and is caught below.
			usertype = UserType.valueOf(data.getValue("mode", "USER"));
		}
		catch (IllegalArgumentException e)
		{
			usertype = UserType.USER;
		}
		// The name is read for every kind, ME included, so a name stored beside ME survives a
		// round trip.
		value.getFromValueData(data, "value", features, origin);
	}

	@Override
	public <R, D> R visit(SearchCriterionVisitor<R, D> visitor, D data)
	{
		return visitor.visitUserORMeORGroupSearchCriterion(this, data);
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
			return new UserORMeORGroupSearchCriterion(fieldid);
		}
	};
}
