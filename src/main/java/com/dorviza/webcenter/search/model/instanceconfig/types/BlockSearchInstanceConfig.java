/*
 * Extends the basic configuration with the block's field id, stored under "field". When a
 * remapping is given, reading translates that id. The five-argument fromValueData loads everything
 * through the three-argument form and then rewrites the one key in place.
 */
package com.dorviza.webcenter.search.model.instanceconfig.types;

import com.dorviza.webcenter.search.fields.SearchFields;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * The layout of a block of a result: its settings, and the field instance shown in the block ("field").
 */
public class BlockSearchInstanceConfig extends BasicSearchInstanceConfig
{
	private static final long serialVersionUID = 1L;

	private static final String BLOCKFIELDID = "field";

	public BlockSearchInstanceConfig(String instanceFieldId)
	{
		super(instanceFieldId);
	}

	/**
	 * @return the field shown in the block, or null
	 */
	public String getBlockFieldId()
	{
		return getValue().getValue(BLOCKFIELDID);
	}

	/**
	 * The block's field id goes through the remapping.
	 */
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin, RemapFieldIds remapping, SearchFields availableFields)
	{
		fromValueData(data, features, origin);
		String blockFieldId = getBlockFieldId();
		// When no field id is stored, or no remapping is given, the id is left exactly as it was
		// read.
		if (blockFieldId != null && remapping != null)
		{
			// The new id is written back into the stored settings, so a later toValueData emits
			// the remapped id.
			getValue().setValue(BLOCKFIELDID, remapping.remap(null, blockFieldId));
		}
	}
}
