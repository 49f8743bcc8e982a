package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Class for handling statuses
 */
public class WcStatus extends AuditableBaseObject<WcStatus>  implements Serializable
{
	/**
	 * Status class definition for known and handled statuses in WebCenter.
	 */
	public static class Status
	{
		public static final short AllStatuses = 0x0000;
		/**
		 * These are the IDs of the built-in statuses. getSequenceNumberFromID compares against
		 * them ignoring case.
		 */
		public static final String CreatedID = "00001_0000000001";
		public static final String InProgressID = "00001_0000000002";
		public static final String CompletedID = "00001_0000000003";
		public static final String WorkflowErrorID = "00001_0000000004";
		public static final String WorkflowCanceledID = "00001_0000000005";
		public static final String CreatedName = "Created";
		public static final String InProgressName = "In Progress";
		public static final String CompletedName = "Completed";
		public static final String WorkflowErrorName = "Workflow Error";
		public static final String WorkflowCanceledName = "Workflow Canceled";		
	}

	/**
	 * Status type codes
	 */
	public static class StatusTypes
	{
		public static final short NotStarted = 1;
		public static final short Active = 2;
		public static final short Completed = 3;
		public static final short Failed = 4;		
		public static final short Rejected = 5;		
		public static final short Cancelled = 6;		
	}
	
	protected String _StatusName = "";
	protected String _LanguageTag = "";
	protected short _StatusType = StatusTypes.NotStarted;
	protected String _IconName = "";
	protected int _DisplayOrder = 0;
	protected boolean _ModifiedIcon = false;

	/**
	 * Return a clone of the object
	 * 
	 * @param cloneFrom
	 * @return
	 */
	public static WcStatus clone(WcStatus cloneFrom)
	{
		// The setters raise _Modified and _ModifiedIcon as they run. That is why setModified and
		// setModifiedIcon come last, overwriting those flags with the source's values. setIconName
		// ignores null, so a source icon reset to null leaves the clone with an empty name.
		WcStatus object = new WcStatus();

		object.setDeleted(cloneFrom.isDeleted());
		object.setLoaded(cloneFrom.isLoaded());
		object.setIconName(cloneFrom.getIconName());
		object.setObjectID(cloneFrom.getObjectID());
		object.setStatusName(cloneFrom.getStatusName());
		object.setLanguageTag(cloneFrom.getLanguageTag());
		object.setDisplayOrder(cloneFrom.getDisplayOrder());
		object.setStatusType(cloneFrom.getStatusType());
		if (null != cloneFrom.getModTimeStamp())
			object.setModTimeStamp((Timestamp) cloneFrom.getModTimeStamp()
					.clone());
		// The timestamp is cloned above so the two objects never share one Timestamp.
		object.setModified(cloneFrom.isModified());
		object.setModifiedIcon(cloneFrom.isModifiedIcon());
		return object;
	}

	/**
	 * Copy WcStatus object to this object
	 * 
	 * @param base
	 */
	public void copy(WcStatus base)
	{
		// The fields are copied through the setters, so this object is marked modified only where
		// a value differs from the source.
		super.copy(base);
		setDisplayOrder(base.getDisplayOrder());
		setStatusName(new String(base.getStatusName()));
		setLanguageTag(new String((base.getLanguageTag())));
		setIconName(base.getIconName());
		setModifiedIcon(base.isModifiedIcon());
		setStatusType(base.getStatusType());
	}
	
	/**
	 * Clears this object of values
	 */
	@Override
	public void clear()
	{
		super.clear();
		_StatusName = "";
		_LanguageTag = "";
		_IconName = "";
		_DisplayOrder = 0;
		// 1 is StatusTypes.NotStarted, the same as the field's initial value.
		_StatusType = 1;
		_ModifiedIcon = false;
	}
	
	public int getDisplayOrder() {
		return _DisplayOrder;
	}
	
	public void setDisplayOrder(int display_Order)
	{
		if (display_Order != _DisplayOrder)
		{
			_DisplayOrder = display_Order;
			_Modified = true;
		}
	}

	/**
	 * getStatusType() returns the _StatusType field.
	 */
	public short getStatusType()
	{
		return _StatusType;
	}

	/**
	 * setStatusType(statusType) sets the _StatusType field.
	 */
	public void setStatusType(short statusType)
	{
		if (statusType != _StatusType)
		{
			_StatusType = statusType;
			_Modified = true;
		}
	}
	public String getStatusName() 
	{
		return _StatusName;
	}
	/**
	 * Set the status name for this object
	 * 
	 * @param statusName
	 */
	public void setStatusName(String statusName)
	{
		if (null == statusName)
			return;
		
		if( 0 != statusName.compareTo( _StatusName))
		{
			_StatusName = statusName;
			_Modified = true;
		}
	}
	public String getLanguageTag() 
	{
		return _LanguageTag;
	}
	/**
	 * Set the language tag for this object
	 * 
	 * @param langTag the new language tag
	 */
	public void setLanguageTag(String langTag)
	{
		if( null == langTag)
			return;
		
		if( 0 != langTag.compareTo( _LanguageTag))
		{
			_LanguageTag = langTag;
			_Modified = true;
		}
	}
	/**
	 * @return the url for the icon of this status if any
	 */
	public String getIconName() 
	{ 
		return _IconName; 
	}
	/**
	 * Set the url for the icon
	 * 
	 * @param url the uniform resource locator of the icon
	 */
	public void setIconName(String url)
	{
		if( null == url)
			return;
		
		// the current icon may have been reset to null
		if( !url.equals( _IconName))
		{
			_IconName = url;
			_Modified = true;
			_ModifiedIcon = true;
		}
	}
	
	/**
	 * removes an icon from a status
	 */
	public void resetIcon()
	{
			// Both flags are raised so that the next save removes the stored icon.
			_IconName = null;
			_Modified = true;
			_ModifiedIcon = true;
	}
	
	/**
	 * Has the icon modified
	 * 
	 * @return true if the icon has modified
	 */
	public boolean isModifiedIcon()
	{
		return _ModifiedIcon;
	}
	
	public void setModifiedIcon( boolean modifiedIcon)
	{
		_ModifiedIcon = modifiedIcon;
	}
	
    /**
     * successfulUpdate() is called after a successful update operation (insert or update).
     */
    @Override
    public void successfulUpdate()
    {
      // The base class handles the loaded and modified flags. The icon flag is cleared here.
      super.successfulUpdate();
      _ModifiedIcon = false;
    }
    
    /** getSequenceNumberFromID - returns a sequence number for a known Status ID. Sequence order is the default one for all statuses used for sorting. The given statusID isn´t validated.
	     Created gets 1, In Progress 1000, Completed 2147483646 and any other status 1001.
	     @param statusID the ID of the status; null yields 2147483647 (Integer.MAX_VALUE).
       @return the sequence number
    */
    public static int getSequenceNumberFromID(String statusID) 
    {
    	// The resulting order is Created (1), In Progress (1000), any other ID (1001), Completed
    	// (2147483646), then null (2147483647).
    	if (statusID == null)
    				return Integer.MAX_VALUE;
			int inProgressConst = 1000;
			if (statusID.equalsIgnoreCase(Status.CreatedID))
				return 1;
			if (statusID.equalsIgnoreCase(Status.InProgressID))
				return inProgressConst;
			if (statusID.equalsIgnoreCase(Status.CompletedID))
				return Integer.MAX_VALUE-1;
			return inProgressConst+1;
    }

    //***********************************************************************************************
    // Status sort comparator
    //***********************************************************************************************
    /**
     * Don't create WcStatus.statusComparator objects itself, use the global comparator from this class.
     */
    private static Comparator<WcStatus> statusComparator = new Comparator<WcStatus>()
    {
      @Override
      public int compare(WcStatus w1, WcStatus w2)
      {
        // This sorts in ascending display order.
        return w1.getDisplayOrder()-w2.getDisplayOrder();
      }
    };

    /**
     * sortStatusesByDisplayOrderNumber sorts a list of WcStatus objects by its status order number. This is a utility method. 
     * 
     * @param statusesList the referenced list with status objects where to sort them for.
     */
    public static void sortStatusesByDisplayOrderNumber(List<WcStatus> statusesList)
    {
      // The list is sorted in place, so it must be modifiable. The sort is stable, so statuses
      // with equal display order keep their relative order.
      Collections.sort(statusesList, statusComparator);
    }
    
	@Override
	public boolean auditTrailEquals(WcStatus other) {
		// Only the name and icon count as an audit-relevant change. Type, language tag and display
		// order are ignored.
		if (!Objects.equals(_StatusName, other._StatusName)) {
			return false;
		}
		if (!Objects.equals(_IconName, other._IconName)) {
			return false;
		}
		return true;
	}
}
