package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A custom project status with its display settings. Most setters raise _Modified only when the
 * new value differs from the current one.
 */
public class CustomProjectStatus extends AuditableBaseObject<CustomProjectStatus> implements Serializable {
	private static final long serialVersionUID = 1L; // Id of class for serialization purpose.

	protected String _StatusName = "";		// status name
	protected String _IconURL = "";		// URL of the icon
	protected short _DisplayOrder = 0;	// order of display
	protected short _IsActive = 0;		// project status type (see ProjectStatusTypes)
	protected String _TranslationTag = "";		// translation key will be used to find the label to be shown for a status
	protected String _TranslatedName = ""; // this is the display name for the status that's taken from the translations.
	protected String _ColorRGB = "";	// color of status in RGB

	public void clear() {
    	super.clear();
		_StatusName = "";
		_IconURL	= "";
		_DisplayOrder = 0;
		_IsActive = 0;
		_TranslationTag = "";
		_TranslatedName = "";
		_ColorRGB = "";
    }
    
    /**
     * Lists different possible type of project statuses
     */
	public static class ProjectStatusTypes implements Serializable {
		private static final long serialVersionUID = 1L; // Id of class for serialization purpose.

		public static final short NonActive = 0;
		public static final short Active = 1;
		public static final short Completed = 2;
		public static final short Archived = 3;
	}

	public static class ProjectStatusTypeTags implements Serializable {
		private static final long serialVersionUID = 1L; // Id of class for serialization purpose.

		public static final String NonActive = "PS_NONACTIVE";
		public static final String Active = "PS_ACTIVE";
		public static final String Completed = "PS_COMPLETED";
		public static final String Archived = "PS_ARCHIVED";
	}




	/**
	 * This maps the project status types to localizable tags - which will also be used as the keys for translation
	 */
	public static final Map<Short, String> statusTypesM = new LinkedHashMap<Short, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(ProjectStatusTypes.NonActive, ProjectStatusTypeTags.NonActive);
			put(ProjectStatusTypes.Active, ProjectStatusTypeTags.Active);
			put(ProjectStatusTypes.Completed, ProjectStatusTypeTags.Completed);
			put(ProjectStatusTypes.Archived, ProjectStatusTypeTags.Archived);
		}
	};



	/**
	 * This maps the project status types to internal keys. They can be used for logic or processing
	 *
	 */
	public static final Map<Short, String> statusTypesK = new LinkedHashMap<Short, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(ProjectStatusTypes.NonActive, "nonactive");
			put(ProjectStatusTypes.Active, "active");
			put(ProjectStatusTypes.Completed, "completed");
			put(ProjectStatusTypes.Archived, "archived");
		}
	};

	/**
	 * True only for type 1 (Active). Completed and Archived statuses both count as not active.
	 */
	public static boolean isActive(short statusType) {
		return statusType == ProjectStatusTypes.Active;
	}


	/**
	 * Copies through the setters, so values those setters reject (null, or a name
	 * StringUtils.checkForValue refuses) leave this object's field unchanged. setProjectStatusType
	 * always marks the object modified, so isModified() is true after every clone.
	 */
	public void clone(CustomProjectStatus cloneFrom) {
		setObjectID(cloneFrom.getObjectID());
		setLoaded(cloneFrom.isLoaded());
		setDeleted(cloneFrom.isDeleted());
		setModTimeStamp(cloneFrom.getModTimeStamp());
		setStatusName(cloneFrom.getStatusName());
		setIconURL(cloneFrom.getIconURL());
		setDisplayOrder(cloneFrom.getDisplayOrder());
		setProjectStatusType(cloneFrom.getProjectStatusType());
		setTranslationTag(cloneFrom.getTranslationTag());
		setTranslatedName(cloneFrom.getTranslatedName());
		setColorRGB(cloneFrom.getColorRGB());
	}
	
	public boolean isModified() {
    	return _Modified;
    }
	
	/**
	 * Records that the stored state matches this object: loaded and no pending changes.
	 */
	public void successfulUpdate() {
		_Loaded = true;
		_Modified = false;
	}
	
	public void setStatusName(String statusName) {
    	// Rejected names are ignored rather than cleared, so the current name is kept.
    	if (!StringUtils.checkForValue(statusName)) return;
    	// Reassigning an equal value leaves _Modified as it was.
    	if (statusName.compareTo(_StatusName) != 0) {
    		_StatusName = statusName;
			_Modified = true;
    	}
    }
    
    public void setIconURL(String iconURL) {
    	// Only null is ignored. An empty string is accepted and can clear the URL, unlike the
    	// status name.
    	if (iconURL == null) return;
    	if (iconURL.compareTo(_IconURL) != 0) {
    		_IconURL = iconURL;
			_Modified = true;
    	}
    }
   
    public void setDisplayOrder(short displOrder) {
    	if(displOrder != _DisplayOrder) {
    		_DisplayOrder = (short)displOrder;
			_Modified = true;
    	}
    }
   

	public String getStatusName() {
		return _StatusName;
	}

	public String getIconURL() {
		return _IconURL;
	}
	
	public short getDisplayOrder() {
		return _DisplayOrder;
	}

	public boolean isIsActive() {
		return isActive(_IsActive);
	}
	
	
	/**
	 * Checks if the custom status is completed
	 */
	public boolean isCompleted() {
		return _IsActive == ProjectStatusTypes.Completed;
	}


	/**
	 * Checks if the custom status is archived
	 */
	public boolean isArchived() {
		return _IsActive == ProjectStatusTypes.Archived;
	}

	public short getProjectStatusType() {
		return _IsActive;
	}
	
	
	/**
	 * Outputs string tag which actually represents this status type.
	 * This can be used in UIs or even for processing / comparison purposes
	 */
	public String getProjectStatusTypeTag() {
		// Returns null for any type value outside ProjectStatusTypes (0 to 3), so callers must
		// handle null.
		if (statusTypesM.containsKey(_IsActive)) {
			return statusTypesM.get(_IsActive);
		} else {
			return null;
		}
	}

	/**
	 * Unlike the other setters, this marks the object modified even when the value is unchanged.
	 * It does not check the value against ProjectStatusTypes.
	 */
	public void setProjectStatusType(short isActive) {
		_IsActive = isActive;
		_Modified = true;
	}

	public String getTranslationTag() {
		return _TranslationTag;
	}

	public void setTranslationTag(String translationTag) {
		if (translationTag == null) return;
		if (translationTag.compareTo(_TranslationTag) != 0) {
			_TranslationTag = translationTag;
			_Modified = true;
		}
	}

	public String getTranslatedName() {
		return _TranslatedName;
	}



	/**
	 * Null is accepted and _Modified is not raised. This field is display-only and is not compared
	 * in auditTrailEquals.
	 */
	public void setTranslatedName(String translatedName) {
		_TranslatedName = translatedName;
	}

	
	public String getColorRGB() {
		return _ColorRGB;
	}
	
	public void setColorRGB(String colorRGB) {
		if (colorRGB == null) return;
		if (colorRGB.compareTo(_ColorRGB) != 0) {
			_ColorRGB = colorRGB;
			_Modified = true;
		}
	}
	
	private static Comparator<CustomProjectStatus> statusComparator = new Comparator<CustomProjectStatus>() {
		public int compare(CustomProjectStatus s1, CustomProjectStatus s2) {
			// Both shorts are promoted to int, so the difference cannot overflow. For example,
			// orders 3 and 10 give -7, so order 3 sorts first.
			return s1.getDisplayOrder() - s2.getDisplayOrder();
		}
	}; 

	public static void sortStatusesByDisplayOrderNumber(List<CustomProjectStatus> statusesList) {
		 // Sorts the list in place. Collections.sort is stable, so statuses with equal display
		 // order keep their relative order.
		 Collections.sort(statusesList, statusComparator);
	}
	
	/**
	 *   This is a convinience method to quickly pull all the project status as a Map - using their status name.
	 *   Do not use this map to keep these status objects in your code and continue editing. Its more for retrieving the info.
	 */
	public static Map<String, CustomProjectStatus> getStatusMap(List<CustomProjectStatus> statusList) {
		Map<String, CustomProjectStatus> statusMap = new HashMap<String, CustomProjectStatus>();
		for (CustomProjectStatus cps : statusList) {
			// Keys are upper-cased, so lookups must use upper-case names. Names that differ only
			// in case collide, and the later list entry wins. Values are the same instances as in
			// the list.
			statusMap.put(cps.getStatusName().toUpperCase(), cps);
		}
		
		return statusMap;
	}
	
	@Override
	public boolean auditTrailEquals(CustomProjectStatus other) {
		// Check all audit trail relevant fields for equality.
		if (!Objects.equals(_StatusName, other._StatusName)) {
			return false;
		}
		if (!Objects.equals(_TranslationTag, other._TranslationTag)) {
			return false;
		}
		if (!Objects.equals(_IconURL, other._IconURL)) {
			return false;
		}
		if (!Objects.equals(_ColorRGB, other._ColorRGB)) {
			return false;
		}

		return true;
	}
	
}
