/*
 * Carries a facet id split into its field id, subfacet suffix and variation. The suffix and the
 * variation are fixed at construction, while the field id alone can be replaced through its
 * setter.
 */
package com.dorviza.webcenter.search.fields;

/**
 * The parts of a facet id: the field id, the optional subfacet suffix and the optional variation
 * (after ':').
 */
public class FacetIdData
{
	private String actualFieldId;
	private final String optSubFacetSuffix;
	private final String optVariation;

	public FacetIdData(String actualFieldId, String optSubFacetSuffix, String optVariation)
	{
		this.actualFieldId = actualFieldId;
		this.optSubFacetSuffix = optSubFacetSuffix;
		this.optVariation = optVariation;
	}

	public String getActualFieldId()
	{
		return actualFieldId;
	}

	public void setActualFieldId(String actualFieldId)
	{
		this.actualFieldId = actualFieldId;
	}

	public String getOptSubFacetSuffix()
	{
		return optSubFacetSuffix;
	}

	public String getOptVariation()
	{
		return optVariation;
	}
}
