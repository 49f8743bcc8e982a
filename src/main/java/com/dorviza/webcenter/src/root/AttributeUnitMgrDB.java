/*
 * Builds a list of non-deleted attribute units with their conversions attached. All conversions
 * are first loaded once into a map keyed by object ID. Then every unit row with the deleted flag
 * at 0 is read and given the conversions that its imperial and metric IDs point to.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lists the attribute units.
 */
public class AttributeUnitMgrDB extends AttributeUnitDB
{
	private static final Logger _logger = LogMgr.getLogger(AttributeUnitMgrDB.class);

	/**
	 * Fills the list with the units that are not deleted, each with its imperial and metric
	 * conversions in its conversion list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean loadListWithConversions(AppContext ctx, Vector list, Vector filterList) throws Exception
	{
		Map<String, Conversion> conversions = new HashMap<String, Conversion>();
		for (Conversion conversion : new ConversionManagerDB().loadConversions(ctx))
		{
			conversions.put(conversion.getObjectID(), conversion);
		}
		String sql = "SELECT * FROM " + TABLENAME + " WHERE " + columnDeleted + " = 0";
		try (Statement s = ctx.getConnection().createStatement(); ResultSet rs = s.executeQuery(sql))
		{
			// The list is emptied only after the query has run, so a query that fails leaves the
			// caller's previous contents in place.
			list.removeAllElements();
			while (rs.next())
			{
				AttributeUnit unit = new AttributeUnit();
				if (loadData(rs, unit))
				{
					// IDs with no matching conversion are skipped, and if both IDs name the same
					// conversion it is added twice.
					for (String conversionID : new String[] { unit.getImperialConversionId(), unit.getMetricConversionId() })
					{
						Conversion conversion = conversions.get(conversionID);
						if (conversion != null)
						{
							unit.getConversionList().add(conversion);
						}
					}
					unit.successfulUpdate();
					list.add(unit);
				}
			}
		}
		catch (Exception ex)
		{
			_logger.logp(Level.SEVERE, "AttributeUnitMgrDB", "loadListWithConversions", sql, ex);
			throw ex;
		}
		return list.size() > 0;
	}
}
