/*
 * Holds one stored dashboard: its owner ids, name, context and a JSON configuration string. Each
 * setter marks the object modified only when the value really changes, which the audited base
 * class tracks. getType works out the scope from which fields are filled, and toXML writes that
 * scope into the export. auditTrailEquals decides whether two versions differ by name, context or
 * configuration. copy takes all five fields from another Dashboard through the same setters, so
 * only real changes mark this one modified.
 */
package com.dorviza.webcenter.dashboard;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.util.Xml;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

public class Dashboard extends AuditableBaseObject<Dashboard> implements Serializable {

	private static final long serialVersionUID = 1759267636963315341L;

	private String userID;

	private String companyID;
	
	private String name;
	
	private String configuration;
	
	private String context;
	
	/**
	 * Held apart from the persistent fields: its setter never marks the object modified, and the
	 * getter returns an empty Optional while it is null.
	 */
	private String oldDashboardName;

	public static final String XMLTAG = "dashboard";

	public static final String XMLTYPETAG = "type";

	public static final String XMLCONFIGTAG = "configuration";

	public static final String NAMETAG = "name";
	
	public static final String XMLSIMPLEGUI = "use_simplified_gui";	
	
	public static final String CONTEXTTAG = "context";

	public enum Type { DEFAULT, COMPANY, USER, GLOBAL }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// A null name is ignored, so this setter cannot clear a name, and an equal name leaves the
		// modified flag alone; the user, company and configuration setters follow the same rule.
		if ((name != null) && (!name.equals(this.name))) {
			this.name = name;
			setModified(true);
		}
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		if ((userID != null) && (!userID.equals(this.userID))) {
			this.userID = userID;
			setModified(true);
		}
	}

	public String getCompanyID() {
		return companyID;
	}

	public void setCompanyID(String companyID) {
		if ((companyID != null) && (!companyID.equals(this.companyID))) {
			this.companyID = companyID;
			setModified(true);
		}
	}
	
	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		if ((configuration != null) && (!configuration.equals(this.configuration))) {
			this.configuration = configuration;
			setModified(true);
		}
	}
	
	/**
	 * User wins over company: a dashboard with userID "u1" and companyID "c1" is USER. With
	 * neither id set, an empty name gives DEFAULT and a filled name gives GLOBAL.
	 */
	public Type getType() {
		if (StringUtils.checkForValue(userID)) {
			return Type.USER;
		} else if (StringUtils.checkForValue(companyID)) {
			return Type.COMPANY;
		} else {
			if (!StringUtils.checkForValue(name)) {
				return Type.DEFAULT;
			} else {
				return Type.GLOBAL;
			}
		}
	}
	
	/**
	 * Unlike the other setters, this compares with Objects.equals and accepts null, so a context
	 * can be cleared and that change marks the object modified.
	 */
	public void setContext(String context) {
		if (!Objects.equals(context, this.context)) {
			this.context = context;
			setModified(true);
		}
	}
	
	public String getContext() {
		return context;
	}

	public String toXML() {
		StringBuilder xmlBuffer = new StringBuilder();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute("dashboard", getObjectID()));
		xmlBuffer.append(Xml.getFieldXml("type", this.getType().toString()));
		// The name element is written only for GLOBAL dashboards.
		if (this.getType() == Type.GLOBAL) {
			xmlBuffer.append(Xml.getFieldXml("name", this.getName()));
		}
		if (StringUtils.checkForValue(this.getContext())) {
			xmlBuffer.append(Xml.getFieldXml("context", this.getContext()));
		}
		xmlBuffer.append(Xml.getFieldXml("configuration", this.getConfiguration()));
		xmlBuffer.append(Xml.getEndTag("dashboard"));
		// The CRLF after the closing tag puts each dashboard on its own line when several exports
		// are joined.
		xmlBuffer.append("\r\n");
	    return xmlBuffer.toString();
	}
	
	/**
	 * Builds a new minimal configuration on each call. It has a single ListLayout block keyed
	 * "listlayout1" with no children, rootBlockId pointing at that block, and settings with
	 * contextType "none".
	 */
	public static JSONObject getEmptyDashboardConfiguration(){
		JSONObject resultJSONOBJ = new JSONObject();

		JSONObject blocks = new JSONObject();
		
		JSONObject listLayout = new JSONObject();
		listLayout.put("type", "dashboard/layout/ListLayout");
		listLayout.put("blockTitle", "i18n!{T:SharedLabels:DSH_LIST_LAYOUT:List Layout}");
		listLayout.put("showFrame", false);
		listLayout.put("margin", "20px");
		listLayout.put("padding", "20px");
		listLayout.put("childBlockIds", new String[0]);
		
		blocks.put("listlayout1", listLayout);
		
		
		resultJSONOBJ.put("rootBlockId", "listlayout1");
		resultJSONOBJ.put("blocks", blocks);
		
		JSONObject settings = new JSONObject();
		settings.put("contextType", "none");
		
		resultJSONOBJ.put("settings", settings);

		return resultJSONOBJ;
	}

	public void setOldDashboardName(String oldDashboardName) {
		this.oldDashboardName = oldDashboardName;
	}

	public Optional<String> getOldDashboardName() {
		return Optional.ofNullable(oldDashboardName);
	}

	/**
	 * Both configurations must parse and contain a settings object, or JSONException is thrown.
	 * The two are compared as serialized text after dashboardName, dashboardId and
	 * settings.contextType are removed, so copies that differ only in those keys count as equal.
	 */
	public boolean configurationEquals(Dashboard other) {
		JSONObject thisConf = new JSONObject(configuration);
		thisConf.remove("dashboardName");
		thisConf.remove("dashboardId");
		thisConf.getJSONObject("settings").remove("contextType");
		JSONObject otherConf = new JSONObject(other.configuration);
		otherConf.remove("dashboardName");
		otherConf.remove("dashboardId");
		otherConf.getJSONObject("settings").remove("contextType");
		return Objects.equals(thisConf.toString(), otherConf.toString());
	}

	/**
	 * User and company ids are not compared, so a change of owner alone does not count as an audit
	 * difference.
	 */
	@Override
	public boolean auditTrailEquals(Dashboard other) {
		if (!Objects.equals(name, other.name)) {
			return false;
		}
		if (!Objects.equals(context, other.context)) {
			return false;
		}
		if (!configurationEquals(other)) {
			return false;
		}
		return true;
	}
	
	@Override
	public void copy(BaseObject other) {
	    // The base fields are copied first. Because the setters skip null, a null field in the
	    // source leaves this object's value in place, except context, which is cleared.
	    super.copy(other);
	    this.setUserID(((Dashboard)other).getUserID());
	    this.setCompanyID(((Dashboard)other).getCompanyID());
	    this.setName(((Dashboard)other).getName());
	    this.setContext(((Dashboard)other).getContext());
	    this.setConfiguration(((Dashboard)other).getConfiguration());
	}

}
