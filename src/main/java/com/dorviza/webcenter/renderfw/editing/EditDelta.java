/*
 * Serializable record of one edit: a uid, an edit field id, a string map of data and a numeric
 * delta id. fromJSON reads the first three from JSON and takes deltaId from the caller. A missing
 * key makes the org.json getters throw JSONException.
 */
package com.dorviza.webcenter.renderfw.editing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class EditDelta implements Serializable{
	private static final long serialVersionUID = 9178174903139570577L;
	public final String uid;
    public final String editfieldid;
    public final Map<String, String> data;
    public final long deltaId;
    
    public EditDelta(String uid, String editfieldid, Map<String, String> data, long deltaId) {
        this.uid = uid;
        this.editfieldid = editfieldid;
        this.data = data;
        this.deltaId = deltaId;
    }

    public static EditDelta fromJSON (JSONObject obj, long deltaId) {
        String uid = obj.getString("uid");
        String editfieldid = obj.getString("editfieldid");
        JSONObject deltaDataObj = obj.getJSONObject("data");
        Iterator<String> keys = deltaDataObj.keys();
        
        Map<String, String> deltaData = new HashMap<>();
        while( keys.hasNext() ) {
            String key = keys.next();
            // JSON null values become empty strings, so the map holds no nulls; for example
            // {a:null, b:"x"} gives a="" and b="x".
            deltaData.put(key, deltaDataObj.isNull(key) ? "" : deltaDataObj.getString(key));
        }

        return new EditDelta(uid, editfieldid, deltaData, deltaId);
    }
}
