/*
 * Serializes a cell into a JSON object holding the flattened metadata under meta and an array of
 * flattened values under values. Each put is wrapped separately, so a JSONException is logged at
 * SEVERE and the remaining parts are still added.
 */
package com.dorviza.webcenter.search.model.dataobjects;

import com.dorviza.webcenter.log.LogMgr;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RFDataCellUtils {

	private static Logger log = LogMgr.getLogger(RFDataCellUtils.class);
	
	public static JSONObject toJSON (RFDataCell cell) {
		JSONObject obj = new JSONObject();
		JSONObject metaDataInJSON = ValueDataUtils.flatten(cell.getMetaData());	
		try {
			obj.put("meta", metaDataInJSON);
		} catch (JSONException e) {
			log.log(Level.SEVERE, "Trouble converting RFDataCell to JSON : meta",e);
		}

		List<ValueData> sl = cell.getValues();
		JSONArray valueDataList = new JSONArray();
		// A failure while adding one value only drops that entry; the others keep their order in
		// the array.
		for (ValueData valueData: sl) {
			try {
				valueDataList.put(ValueDataUtils.flatten(valueData));
			} catch (JSONException e) {
				log.log(Level.SEVERE, "Trouble converting RFDataCell to JSON : values",e);
			}
		}
		try {
			obj.put("values", valueDataList);
		} catch (JSONException e) {
			log.log(Level.SEVERE, "Trouble converting RFDataCell to JSON : values",e);
		}
		return obj;
	}
}
