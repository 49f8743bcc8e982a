/*
 * Holds a named workspace whose configuration is kept as JSON text. Each setter raises the
 * inherited modified flag only when it receives a value different from the current one. The
 * workspace can be rendered as a JSON object holding its id, its name and the parsed
 * configuration.
 */
package com.dorviza.webcenter.viewer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class Workspace extends BaseObject implements Serializable 
{
	private static final long serialVersionUID = 9143685934745114107L;

	private String name;
	private String configuration;
	
	public Workspace()
	{
		super();
		// Starts as an empty JSON object so that toJSON can parse the configuration before any
		// value is set.
		this.configuration = "{}";
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// A null name is ignored, so the modified flag stays as it was.
		if (name!=null)
		{
			if (name.equals(this.name)==false)
			{
				this.name = name;
				this._Modified = true;
			}
		}
	}
	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) 
	{
		if (StringUtils.checkForValue(configuration))
		{
			if (configuration.equals(this.configuration)==false)
			{
				this.configuration = configuration;
				this._Modified = true;
			}
		}
	}
	
	public JSONObject toJSON() 
	{
		JSONObject retval = new JSONObject();
		retval.put("id", this._ObjectId);
		retval.put("name", this.name);
		// The configuration is parsed rather than embedded as a string, so text that is not valid
		// JSON makes this call throw a JSONException.
		retval.put("configuration", new JSONObject(this.configuration));
		
		return retval;
	}
	
	
}
