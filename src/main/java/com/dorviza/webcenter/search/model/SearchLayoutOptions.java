/*
 * Stores the per-layout search options keyed by the Setting enum, in three maps chosen by each
 * setting's data type. String and boolean values go into one map as strings, ValueData goes into a
 * second, and string lists into a third. Every getter and setter first checks the setting's
 * DataType and throws IllegalArgumentException if it does not match, so each setting must be used
 * with the accessor for its type. When no value is stored, string and boolean reads return the
 * enum default, complex reads return null, and sequence reads return an empty list.
 */
package com.dorviza.webcenter.search.model;

import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A new instance holds no stored values, so every read returns a default until a setter is called.
 */
public class SearchLayoutOptions implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each constant pairs the id used in the layout XML with a data type and a default string.
	 * Defaults of BOOLEAN settings must be "0" or "1", because getBooleanOption and
	 * setBooleanOption both reject any other text. STRINGARRAY and VALUEDATA constants have a null
	 * default, which is never read because their accessors do not go through getSimpleOption.
	 */
	public static enum Setting {
		// boolean options
		SHOW_CHANGEATTRCATEGORY("chkbox_ChangeAttributeCategory", DataType.BOOLEAN, "0"),
		SHOW_MAILMULTIPLEDOWNLOAD("chkbox_MailMultipleDownloadLink", DataType.BOOLEAN, "0"),
		SHOW_CHANGEPROJECTMEMBERS("chkbox_ChangeProjectMembers", DataType.BOOLEAN, "0"),
		SHOW_DELETECHILDPROJECTS("chkbox_DeleteChildProject", DataType.BOOLEAN, "0"),

		SHOW_PROJECTCREATION("chkbox_CreateProject", DataType.BOOLEAN, "0"),
		/**
		 * Of the three radio-button options, only the no-template choice defaults to "1". This
		 * class does not clear the other two when one of them is set.
		 */
		OPTION_PROJECTCREATION_USE_NOTEMPLATE("radiobtn_NoTemplate", DataType.BOOLEAN, "1"),
		OPTION_PROJECTCREATION_USE_TEMPLATE("radiobtn_SelectTemplate", DataType.BOOLEAN, "0"),
		OPTION_PROJECTCREATION_USE_CHARPATH("radiobtn_CharacteristicsPath", DataType.BOOLEAN, "0"),
		// string options
		OPTION_PROJECTCREATION_TEMPLATEID("selectTemplateId", DataType.STRING, ""),
		OPTION_PROJECTCREATION_CHARPATH("selectCharPath", DataType.STRING, ""),

		SHOW_CUSTOMACTIONS("chkbox_CustomActions", DataType.BOOLEAN, "1"),
		OPTION_CUSTOMACTIONTAGS("selectCustomActionsTags", DataType.STRING, "default"),

		SHOW_TABLEACTION_PROJ_DELETE("chkbox_tableaction_proj_delete", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_DOC_VIEWANNOTATE("chkbox_tableaction_doc_viewannotate", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_DOC_COMPAREDOCUMENTS("chkbox_tableaction_comparedocs", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_DOC_DOWNLOADDOCS("chkbox_tableaction_downloaddocs", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_DOC_ADDTOCART("chkbox_tableaction_addtocart", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_ADMINACTIONS("chkbox_tableadminactions", DataType.BOOLEAN, "1"),
		SHOW_TABLEACTION_EDITITEMS("chkbox_tableedititems", DataType.BOOLEAN, "0"),
		
		SEARCHTITLE_USE("chkbox_SearchTitle", DataType.BOOLEAN, "0"),
		SEARCHTITLE_TITLE("selectSearchTitle", DataType.STRING, ""),

		SHOW_KEYWORDSEARCH("view_KeywordSearch", DataType.BOOLEAN, "0"),
		SHOW_SAVESEARCH("chkbox_SaveSearch", DataType.BOOLEAN, "1"),

		SHOW_SAVEEXCEL("chkbox_SaveExcel", DataType.BOOLEAN, "1"),
		SELECT_SAVEEXCELUNITS("selectSaveExcelUnits", DataType.STRING, "metric"),
		SHOW_CLEARTHISFORM("chkbox_ClearThisForm", DataType.BOOLEAN, "1"),
		SHOW_THUMBNAILTOGGLE("chkbox_HideThumbnail", DataType.BOOLEAN, "1"),
		SHOW_RESULTSSTYLETOGGLE("chkbox_ShowGridList", DataType.BOOLEAN, "1"),
		SHOW_GRID_LABELS("chkbox_ShowLabels", DataType.BOOLEAN, "1"),
		SHOW_GRID_BOLDLABELS("chkbox_BoldLabels", DataType.BOOLEAN, "0"),
		
		SHOW_SEARCHBUTTON("chkbox_ShowSearchButton", DataType.BOOLEAN, "0"),
		SHOW_CART("chkbox_ShowCart", DataType.BOOLEAN, "0"),
		
		/**
		 * The colour is kept as plain text and is not checked for format.
		 */
		BACKGROUND_COLOR("backgroundColor", DataType.STRING, "#f5f5f5"),
		LINK_AVAILABLE("chkbox_LinkAvailableVisibility", DataType.BOOLEAN, "0"),

		OPTION_ALLOWIMAGEAREACHANGE("chkbox_ImageAreaAllowChange", DataType.BOOLEAN, "1"),
		OPTION_IMAGEAREASTYLE("SelectImageAreaStyle", DataType.STRING, "LeftPanelOnly"),
		/**
		 * The width is a numeric string; turning it into a number is up to the caller.
		 */
		OPTION_TREEPANELWIDTH("SelectTreePanelWidth", DataType.STRING, "300"),
		OPTION_INITIALRESULTSSTYLE("SelectInitialResultsStyle", DataType.STRING, ""),
		OPTION_EXCELORDERTYPE("selectExcelOrderType", DataType.STRING, "config"),
		
		// complex option (another map)
		OPTION_CASCADING_ATTRIBUTE_TREES("cascading_attribute_trees", DataType.VALUEDATA, null),
		
		OPTION_LIMIT_CELL_HEIGHT("chkbox_LimitCellHeight", DataType.BOOLEAN, "0"),
		
		OPTION_SHOWTHUMBNAILSBYDEFAULT("selectShowThumbnailsByDefault", DataType.STRING, ""),
		
		SHOW_SEARCH_PANEL_DESIGN("chkbox_ShowSearchPanelDesign", DataType.BOOLEAN, "0"),
		
		OPTION_CATEGORY_ID_ATTRS("category_id", DataType.STRING, ""),
		OPTION_CATEGORY_ID_ATTRS_EXT("extended_category_id", DataType.STRING, ""),
		
		OPTION_FILTERBYTASKTYPE_SPECS("chkbox_FilterSpecsByTaskType", DataType.BOOLEAN, "1"),
		
		// advanced search settings
		// string array-type options
		OPTION_SEQUENCE_ATTRIBUTES("attr_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_EXT_ATTRIBUTES("extended_attr_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_ROLES("roles_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_DURATION_PROJSTATUS("duration_projstatus_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_DURATION_TIMELEFT_PROJSTATUS("timeLeft_projstatus_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_STARTDATE_PROJSTATUS("startDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_COMPLETEDDATE_PROJSTATUS("completedDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null),
		OPTION_SEQUENCE_DUEDATE_PROJSTATUS("dueDate_projstatus_search_screen_sequence", DataType.STRINGARRAY, null),
		
		/**
		 *  drilldown
		 */
		OPTION_SHOW_DRILLDOWN_COLUMN("chkbox_ShowDrillDownColumn", DataType.BOOLEAN, "0"),
		OPTION_MERGE_DRILLDOWN("chkbox_mergeDrilldown", DataType.BOOLEAN, "0"),
		
		OPTION_MERGE_DRILLDOWN_SELECTION("chkbox_shareDrilldownSelection", DataType.BOOLEAN, "0"),
		
		OPTION_DRILLDOWN_SAVEDSEARCH_NAME("selectDrillDownSavedSearchName", DataType.STRING, ""),
		
		OPTION_SMALLBULKEDITINGBUTTONS_ENABLED("chkbox_smallBulkEditButtons", DataType.BOOLEAN, "1"),
		OPTION_DROPZONE_STYLING_SHOW("dropzoneStylingShowOption", DataType.STRING, "standard"),
		OPTION_DROPZONE_STYLING_LAYOUT("dropzoneStylingLayoutOption", DataType.STRING, "standard"),
		OPTION_DROPZONE_STYLING_SPACING("dropzoneStylingSpacingOption", DataType.STRING, "standard"),
		OPTION_DROPZONE_STYLING_ICON_TYPE("dropzoneStylingIconType", DataType.STRING, ""),
		OPTION_DROPZONE_STYLING_ICON_SRC("dropzoneStylingIconSrc", DataType.STRING, ""),
		OPTION_DROPZONE_STYLING_LABEL("dropzoneStylingLabel", DataType.STRING, ""),
		OPTION_DROPZONE_STYLING("dropzoneStyling", DataType.STRING, "dropzoneInTable"),
		OPTION_DROPZONE_COUNTER_COLOR("dropzoneStylingCounterColor", DataType.STRING, "#5cb85c"),
		
		OPTION_EXTENDEDCRITERIAEXPANDED("extendedcriteria_expanded", DataType.BOOLEAN, "0"),
		OPTION_SEQUENCE_TEXT_SEARCH_SETUP("text_search_setup_screen_sequence", DataType.STRINGARRAY, null);
		
		public static enum DataType {
			STRING,
			BOOLEAN,
			STRINGARRAY,
			VALUEDATA
		}
		
		private String xmlId;
		private DataType dataType;
		private String defaultValue;
		
		/**
		 * Filled once when the class loads, after all constants exist. If two constants ever
		 * shared an xmlId, the one declared later would replace the earlier one in this map.
		 */
		private static HashMap<String, Setting> lookupByXmlId = new HashMap<String, SearchLayoutOptions.Setting>();
		static {
			for (Setting setting : Setting.values()) {
				lookupByXmlId.put(setting.getXmlId(), setting);
			}
		}
		
		private Setting(String xmlId, DataType t, String defaultValue) {
			this.xmlId = xmlId;
			this.dataType = t;
			this.defaultValue = defaultValue;
		}		
		
		public String getXmlId() {
			return xmlId;
		}
		
		public String getDefaultValue() {
			return defaultValue;
		}
		
		public DataType getDataType() {
			return dataType;
		}
		
		/**
		 * Returns null for an id that no constant declares, including null, so callers must check
		 * for null before using the result.
		 */
		public static Setting getByXmlId(String xmlid) {
			if (lookupByXmlId.containsKey(xmlid)) {
				return lookupByXmlId.get(xmlid);
			} 
			return null;
		}
	}
	
	//
	// Layout layout options
	//
	// Every layout option (if defined) must be provided as a string
	// without exception. For simple yes/no flags, use "0" or "1".
	private Map<Setting, String> simpleLayoutOptions;
	
	// Complex options like value data
	private Map<Setting, ValueData> complexLayoutOptions;

	// Sequence options such as lists of attribute names for advanced seach.
	private Map<Setting, List<String>> sequenceLayoutOptions;
	
	
	//
	// Constructor
	//
	public SearchLayoutOptions() {
		this.simpleLayoutOptions = new HashMap<Setting, String>();
		this.complexLayoutOptions = new HashMap<Setting, ValueData>();
		this.sequenceLayoutOptions = new HashMap<Setting, List<String>>();
	}
		
	//
	// Access methods
	//
	
	private String getSimpleOption(Setting which) {
		// Uses containsKey rather than checking get for null, so a null stored through
		// setStringOption comes back as null instead of falling back to the default.
		if (this.simpleLayoutOptions.containsKey(which)) {
			return this.simpleLayoutOptions.get(which);
		}
		return which.getDefaultValue();
	}
	
	/**
	 * For example, getStringOption(OPTION_TREEPANELWIDTH) on a fresh instance returns "300", and
	 * asking for a BOOLEAN setting such as SHOW_CART here throws.
	 */
	public String getStringOption(Setting which) {
		if (which.dataType != Setting.DataType.STRING) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a string setting.");
		}
		
		return this.getSimpleOption(which);
	}
	
	/**
	 * The value is not checked, and a stored null hides the default on later reads.
	 */
	public void setStringOption(Setting which, String value) {
		if (which.dataType != Setting.DataType.STRING) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a string setting.");
		}
		
		this.simpleLayoutOptions.put(which, value);
	}
	
	/**
	 * For example, SHOW_CART with nothing stored reads its default "0" and returns false. The
	 * IllegalStateException can only be reached if the stored or default text is not "0" or "1";
	 * the setters below never store such text.
	 */
	public boolean getBooleanOption(Setting which) {
		if (which.dataType != Setting.DataType.BOOLEAN) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a boolean setting.");
		}
		
		String value = this.getSimpleOption(which);
		if ("0".equals(value)) {
			return false;
		} 
		if ("1".equals(value)) {
			return true;
		} 
		throw new IllegalStateException(which.getXmlId() + " is a boolean option without a boolean value.");		
	}

	/**
	 * Text other than "0" or "1", including null, is replaced by the setting's default. For
	 * example, setBooleanOption(SHOW_CART, "yes") ends up storing "0".
	 */
	public void setBooleanOption(Setting which, String value) {
		if (which.dataType != Setting.DataType.BOOLEAN) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a boolean setting.");
		}
		
		if (!"0".equals(value) && !"1".equals(value)) {
			// If the default itself is invalid, calling this method again with it would loop, so
			// the method throws instead. With a valid default, the recursion below stops after one
			// level.
			if (which.getDefaultValue().equals(value)) {
				// won't infinitely recurse if boolean, just to be sure...
				throw new IllegalStateException("Default value of boolean setting is not a boolean.");
			} else {
				setBooleanOption(which, which.getDefaultValue());
			}
		} else {
			this.simpleLayoutOptions.put(which, value);
		}
	}

	/**
	 * Maps true to "1" and false to "0", so the string overload always takes its storing branch.
	 */
	public void setBooleanOption(Setting which, boolean value) {
		setBooleanOption(which, (value ? "1" : "0"));
	}
	
	/**
	 * No default is kept for complex settings, so this returns null until setComplexOption has
	 * been called.
	 */
	public ValueData getComplexOption(Setting which) {
		if (which.dataType != Setting.DataType.VALUEDATA) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a complex-value setting.");
		}
		
		// The stored ValueData object itself is returned, so changes the caller makes to it affect
		// this instance.
		return this.complexLayoutOptions.get(which);
	}
	
	public void setComplexOption(Setting which, ValueData value) {
		if (which.dataType != Setting.DataType.VALUEDATA) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a complex-value setting.");
		}
		
		this.complexLayoutOptions.put(which, value);
	}
	
	/**
	 * Returns a read-only view of the stored copy, so callers cannot change the sequence except
	 * through setSequenceOption.
	 */
	public List<String> getSequenceOption(Setting which) {
		if (which.dataType != Setting.DataType.STRINGARRAY) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a item-sequence setting.");
		}
		
		if (this.sequenceLayoutOptions.containsKey(which)) {
			return Collections.unmodifiableList(this.sequenceLayoutOptions.get(which));
		}
		
		// An unset sequence reads as an empty list, never null.
		return Collections.emptyList();
	}
	
	public void setSequenceOption(Setting which, List<String> value) {
		if (which.dataType != Setting.DataType.STRINGARRAY) {
			throw new IllegalArgumentException(which.getXmlId() + " is not a item-sequence setting.");
		}
		
		// Passing null removes the entry, so later reads return the empty list again.
		if (value == null) {
			this.sequenceLayoutOptions.remove(which);
		} else {
			// The list is copied, so later changes to the caller's list do not reach the stored
			// sequence.
			this.sequenceLayoutOptions.put(which, new ArrayList<String>(value));
		}
	}
	
}
