package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.util.Arrays;
import java.util.List;

/**
 * Data formatting that is applied on individual cells. A configurable
 * list of fields is given that will have their cells formatted if a
 * <code>Rule</code> applies to them.
 */
public class CellFormatting extends Formatting
{
	private static final long serialVersionUID = 1L;

	private List<String> cellFieldIds;
	
	/**
	 * Get all field ids for which the cells on which <em>this</em>
	 * <code>CellFormatting</code> applies.
	 * 
	 * @return all field ids for which the cells on which <em>this</em>
	 *         <code>CellFormatting</code> applies.
	 */
	public List<String> getFieldIds()
	{
		return cellFieldIds;
	}

	/**
	 * Set the field ids for which the cells on which <em>this</em>
	 * <code>CellFormatting</code> applies.
	 * 
	 * @param newFieldIds field ids
	 */
	public void setFieldIds(List<String> newFieldIds)
	{
		cellFieldIds = newFieldIds;
	}

	/**
	 * Writes the field ids comma-joined under "cells", e.g. ["a","b"] becomes "a,b". When the list
	 * is null the key is not written at all.
	 */
	@Override
	public ValueData toValueData()
	{
		ValueData valueData = super.toValueData();
		
		StringBuilder cells = new StringBuilder();
		if (cellFieldIds != null) {
			for (int i = 0; i < cellFieldIds.size(); i++) {
				if (i > 0) cells.append(",");
				cells.append(cellFieldIds.get(i));
			}			
			valueData.setValue("cells", cells.toString());
		}
		
		return valueData;
	}
	
	@Override
	public void fromValueData(ValueData valueData)
	{	
		super.fromValueData(valueData);
		
		String cells = valueData.getValue("cells");
		if (cells != null) {
			// An empty "cells" string yields one empty id. An id that contains a comma comes back
			// as two ids.
			String[] splitCells = cells.split(",");
			// Arrays.asList gives a fixed-size list, so later add or remove calls on it throw
			// UnsupportedOperationException. When "cells" is absent, the previous list is kept.
			cellFieldIds = Arrays.asList(splitCells);			
		}
	}
}
