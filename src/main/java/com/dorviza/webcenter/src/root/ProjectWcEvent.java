/*
 * Holds the notification settings of one event for a project, and optionally for a folder, linked
 * to a master event by its event ID. The three ID strings start empty. Their setters ignore null
 * and raise the inherited modified flag only when the text really changes, so storing an equal
 * value leaves the object unmodified. Static factories build instances from a master WcEvent, from
 * a parameter container, or as a fixed list of event IDs.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Vector;

public class ProjectWcEvent extends WcEventBase implements Serializable, Cloneable {
	
	private static final long serialVersionUID = 1L;
	protected String _EventID = "";
	protected String _ProjectID = "";
	protected String _FolderID = "";

	
	/**
	 * create from a WcEvent instance of the master object
	 * @param event	WcEvent instance of master object
	 * @param projectID	id of the project
	 * */
	public static ProjectWcEvent from(WcEvent event, String projectID){
		ProjectWcEvent projEvent = new ProjectWcEvent();
		projEvent.setProjectID(projectID);
		// The master event's own object ID becomes this record's event ID.
		projEvent.setEventID(event.getObjectID());
		projEvent.setFireHistoryEvent(event.isFireHistoryEvent());
		projEvent.setFireMailEvent(event.isFireMailEvent());
		projEvent.setNotifyAt(event.getNotifyAt());
		projEvent.setSyncWithWorkflow(event.isSyncWithWorkflow());
		return projEvent;
	}
	
	@Override
	public void clear(){
		// The base fields are cleared first. The IDs return to empty strings rather than null,
		// because the setters call compareTo against them.
		super.clear();
		_ProjectID = "";
		_FolderID="";
		_EventID = "";
	}
	
	@Override
	public ProjectWcEvent clone(){
		// The copy is built through setters, which raise the modified flag for each value that
		// differs from the empty defaults; the flag is reset after all fields are copied.
		ProjectWcEvent clonedProjEvent = new ProjectWcEvent();
		
		clonedProjEvent.setObjectID(this.getObjectID());
		clonedProjEvent.setLoaded(this.isLoaded());
		clonedProjEvent.setDeleted(this.isDeleted());
		clonedProjEvent.setModTimeStamp(this.getModTimeStamp());
		
		clonedProjEvent.setEventID(this.getEventID());
		clonedProjEvent.setProjectID(this.getProjectID());
		clonedProjEvent.setFolderID(this.getFolderID());
		clonedProjEvent.setFireHistoryEvent(this.isFireHistoryEvent());
		clonedProjEvent.setFireMailEvent(this.isFireMailEvent());
		clonedProjEvent.setSyncWithWorkflow(this.isSyncWithWorkflow());
		clonedProjEvent.setNotifyAt(this.getNotifyAt());
		
		//Since this is a clone and has not been modified, set Modifeied = false
		clonedProjEvent.setModified(false);
		
		return clonedProjEvent;
	}

	/**
	 * Assigns the fields directly, without the null check and without setting the modified flag.
	 * The arguments must not be null, because the setters later compare new values against these
	 * fields.
	 */
	public void init(String projectID, String folderID, String eventID){
		_ProjectID = projectID;
		_FolderID = folderID;
		_EventID = eventID;
	}
	
	public String getProjectID(){
		return _ProjectID;
	}	
	
	public String getFolderID(){
		return _FolderID;
	}	
	
	public String getEventID(){
		return _EventID;
	}
	
	public void setProjectID(String projectID){
		if (null == projectID) return;
		// compareTo returns 0 only for equal strings. For example, setting "P1" on a new object
		// marks it modified, and setting "P1" again changes nothing.
		if (0 != projectID.compareTo(_ProjectID))
		{
			_ProjectID = projectID;
			_Modified = true;
		}
	
	}
	
	public void setEventID(String eventID){
		if (null == eventID) return;
		if (0 != eventID.compareTo(_EventID))
		{
			_EventID = eventID;
			_Modified = true;
		}
	}
	
	public void setFolderID(String folderid){
		if (null == folderid) return;
		if (0 != folderid.compareTo(_FolderID))
		{
			_FolderID = folderid;
			_Modified = true;
		}
	}
	
	public static Vector<ProjectWcEvent> initNoApprovalNotificationVector(){
		
		// Each of the six events carries only an event ID; project, folder and all flags keep
		// their defaults.
		Vector<ProjectWcEvent> events = new Vector<ProjectWcEvent>();
		ProjectWcEvent event = new ProjectWcEvent();
		
		event.setEventID("00001_0000000010");
		events.add(event);
		event = new ProjectWcEvent();
		event.setEventID("00001_0000000009");
		events.add(event);
		event = new ProjectWcEvent();
		event.setEventID("00001_0000000035");
		events.add(event);
		event = new ProjectWcEvent();
		event.setEventID("00001_0000000052");
		events.add(event);
		event = new ProjectWcEvent();
		event.setEventID("00001_0000000008");
		events.add(event);
		event = new ProjectWcEvent();
		event.setEventID("00001_0000000013");
		events.add(event);
		
		return events;
	}
	
	/**
	 * Creates a ProjectWcEvent from the values within the EventParameterValContainer. 
	 * @param eventValsContainer the EventParameterValContainer from which to create the ProjectWcEvent
	 * @param projectID the projectID to which this event belongs
	 */
	public static ProjectWcEvent createFromEventValContainer(WcEventBase.WcEventParamValContainer eventValsContainer,
															 String projectID)
	{
		// The container supplies the event ID, history flag, workflow sync and notify-at. The
		// fire-mail flag keeps the new object's default.
		ProjectWcEvent retObj = new ProjectWcEvent();
		retObj.setEventID(eventValsContainer.getEventID());
		retObj.setProjectID(projectID);
		retObj.setFireHistoryEvent(eventValsContainer.isFireHistory());
		retObj.setSyncWithWorkflow(eventValsContainer.isSyncWithWF());
		retObj.setNotifyAt(eventValsContainer.getNotifyAtValue());
		return retObj;
	}	
}
