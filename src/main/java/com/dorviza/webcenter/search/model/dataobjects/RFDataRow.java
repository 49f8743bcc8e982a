/*
 * Holds one result row as a map from field id to cell, in insertion order. addCell creates cells,
 * getDataCell reads one cell with a shared fallback, and getDataCells returns the map itself, so
 * changes made through it change the row.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One result row: a cell per field id, in the order they were added.
 */
public class RFDataRow implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * LinkedHashMap keeps a field id's first position even when addCell later replaces that
	 * field's cell.
	 */
	private Map<String, RFDataCell> cells = new LinkedHashMap<>();

	/**
	 * Adds a new empty cell for the field id, replacing any cell it had.
	 */
	public RFDataCell addCell(String fieldId)
	{
		RFDataCell cell = new RFDataCell();
		cells.put(fieldId, cell);
		return cell;
	}

	/**
	 * @return the cell of the field id, or RFDataCell.INVALIDCELL when the row has none
	 */
	public RFDataCell getDataCell(String fieldId)
	{
		RFDataCell cell = cells.get(fieldId);
		// Returning a shared marker instead of null lets callers use the result without checking
		// for null.
		return cell == null ? RFDataCell.INVALIDCELL : cell;
	}

	public Map<String, RFDataCell> getDataCells()
	{
		return cells;
	}
}
