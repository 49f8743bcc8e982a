/*
 * Holds the settings of one push-through connection: name, destination and document-archive paths,
 * rename expression, type, an active flag, a status, a workflow flag and a bit set of
 * synchronisation kinds. Each setter changes a field only when the new value differs, and then
 * sets _Modified. compareTo, copy and auditTrailEquals each work over their own set of fields, and
 * isTunnel tests the destination against the tunnel name pattern.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.wcr.tunnel.tcp.api.TunnelManger;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;

public class PushThroughconfig extends AuditableBaseObject<PushThroughconfig> implements Serializable {
	private static final long serialVersionUID = 1L;
	protected String  _Name = "";
	protected String _DestinationUNC = "";
	protected String _RenameName = "";
	protected short _Type = 0;
	/**
	 * Stored as a short; isActive treats only the value 1 as active.
	 */
	protected short _Active = 1;
	protected short _Status = 0;
	
	// This option allows to publish a project through a Workflow connection
	protected boolean _isWorkflowConnection = false;
	
	/**
	 * Default is the project bit alone, so a new or cleared config syncs projects but not
	 * documents.
	 */
	protected short _SyncType = SynchronisationTypes.PROJECT_SYNC_BIT;
	
	
	
	protected String _DocArchiveUNC = "";
	
	/*
	 * The last action was successful.
	 */
	public static final int LAST_ACTION_SUCCESS = 0;
	/*
	 * The last action failed.
	 */
	public static final int LAST_ACTION_FAILED = 1;
	

	/**
	 * Bit masks combined in _SyncType: 0b1 for project and 0b10 for document, so a value of 3
	 * enables both.
	 */
	private class SynchronisationTypes{
		// Synchronisation bitwise values
		static final short PROJECT_SYNC_BIT = 0b1;
		static final short DOCUMENT_SYNC_BIT = 0b10;
	}


	/**
	 * Lists the supported push through connection types
	 */
	public class Types {

		/** No specific settings */
		public static final short NONE = 0;
		/** Workflow control and synchronization */
		public static final short WORKFLOW = 4;
		/** Esko Backstage */
		public static final short BACKSTAGE = 1;
		/** Artwork Nexus */
		public static final short NEXUS = 2;
		/** Odystar */
		public static final short ODYSTAR = 3;
	}
	
	/**
	 * Constructor
	 */
	public PushThroughconfig() {
		super();
	}

	/**
	 * @return Returns the Name.
	 */
	public String getName() {
		return _Name;
	}

	/**
	 * Clear values
	 */
	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_DestinationUNC = "";
		_RenameName = "";
		_Type = 0;
		_Active = 1;
		_Status = 0;
		_SyncType = SynchronisationTypes.PROJECT_SYNC_BIT;
		_DocArchiveUNC = "";
	}

	// see BaseObject#compareTo()
	public boolean compareTo(PushThroughconfig object) {
		boolean retval = false;

		retval = super.compareTo(object);
		if (retval) {
			retval = (_Name.equalsIgnoreCase(object.getName())
					&& _DestinationUNC.equalsIgnoreCase(object.getDestinationUNC())
					&& _RenameName.equalsIgnoreCase(object.getRenameTo())
					&& (_Type == object.getType()) && isActive() == object.isActive()
					&& _Status == object.getStatus()
					&& _SyncType == object.getSyncType()
					&& _DocArchiveUNC.equalsIgnoreCase(object.getDocArchiveUNC())
					);
		}
		
		return retval;
	}

	// see BaseObject#copy()
	public void copy(PushThroughconfig object) {
		// Active goes through setActive(boolean), which normalises the value: a source holding 2
		// yields 0 here, and only this field can set _Modified during a copy.
		super.copy(object);
		_Name = object.getName();
		_DestinationUNC = object.getDestinationUNC();
		_RenameName = object.getRenameTo();
		_Type = object.getType();
		setActive(object.isActive());
		_Status = object.getStatus();
		_SyncType = object.getSyncType();
		this._DocArchiveUNC = object.getDocArchiveUNC();
	}

	// see BaseObject#clone()
	public PushThroughconfig clone(PushThroughconfig object) {
		// The new object is filled from the argument, not from this instance.
		PushThroughconfig cloneObject = new PushThroughconfig();
		cloneObject.copy(object);
		return cloneObject;
	}

	/**
	 * 
	 * @param newName
	 *            The Name to set.
	 */
	public void setName(String newName) {
		// A null is ignored and the name stays unchanged; a change only in case, such as "Main" to
		// "MAIN", is ignored too.
		if (null == newName) {
			return;
		}

		if (0 != newName.compareToIgnoreCase(_Name)) {
			_Name = newName;
			_Modified = true;
		}
	}

	/**
	 * 
	 * @return Rename to expression
	 */
	public String getRenameTo() {
		return _RenameName;
	}

	/**
	 * 
	 * @param value
	 *            Rename to expression
	 */
	public void setRenameTo(String value) {
		if (null == value) {
			return;
		}

		if (0 != value.compareToIgnoreCase(_RenameName)) {
			_RenameName = value;
			_Modified = true;
		}
	}

	/**
	 * 
	 * @return _DestinationUNC
	 */
	public String getDestinationUNC() {
		return _DestinationUNC;
	}

	public void setDestinationUNC(String value) {
		// Unlike setName and setRenameTo, a null here becomes "", so passing null clears the path.
		if (value == null) {
			value = "";
		}
		if (!value.equalsIgnoreCase(_DestinationUNC)) {
			this._DestinationUNC = value;
			_Modified = true;
		}

	}

	/**
	 * @return _Type
	 */
	public short getType() {
		return _Type;
	}

	public void setType(short value) {
		if (_Type != value) {
			_Type = value;
			_Modified = true;
		}
	}

	/**
	 * 
	 * @return Returns the Active.
	 */
	public boolean isActive() {
		return _Active == 1 ? true : false;
	}

	public short getActive() {
		return _Active;
	}

	/**
	 * 
	 * @param value
	 *            Sets if pushthroughconfig should be used.
	 */
	public void setActive(short value) {
		if (_Active != value) {
			_Active = value;
			_Modified = true;
		}
	}

	/**
	 * 
	 * @param value
	 *            Sets if pushthroughconfig should be used.
	 */
	public void setActive(boolean value) {
		short shortVal = (short) (value ? 1 : 0);
		if (_Active != shortVal) {
			_Active = shortVal;
			_Modified = true;
		}
	}

	/**
	 * @return Returns the Status.
	 */
	public short getStatus() {
		return _Status;
	}

	/**
	 * 
	 * @param value
	 *            The Status to set.
	 */
	public void setStatus(short value) {
		if (_Status != value) {
			_Status = value;
			_Modified = true;
		}
	}
	
	/**
	 * @return Returns the _isWorkflowConnection.
	 */
	public boolean isWorkflowConnection() {
		return _isWorkflowConnection;
	}

	/**
	 * 
	 * @param value
	 *            The isWorkflowConnection to set.
	 */
	public void setWorkflowConnection(boolean value) {
		if (_isWorkflowConnection != value) {
			_isWorkflowConnection = value;
			_Modified = true;
		}
	}

	public short getSyncType(){
		return _SyncType;
	}
		
	public boolean isDocumentConnectionType() {
		// Needs both the workflow flag and the document bit; for example _SyncType 2 with the
		// workflow flag off gives false.
		return this._isWorkflowConnection && ((this._SyncType & SynchronisationTypes.DOCUMENT_SYNC_BIT)!=0x0);
	}
	
	
	public boolean isProjectConnectionType() {
		return this._isWorkflowConnection && ((this._SyncType & SynchronisationTypes.PROJECT_SYNC_BIT)!=0x0);
	}
	
	public String getDocArchiveUNC() {
		return this._DocArchiveUNC;
	}

	
	public void setSyncType(short value) {
		if (_SyncType != value) {
			_SyncType = value;
			_Modified = true;
		}
	}

	public void setDocumentConnectionType(boolean enable) {
		// The check uses isDocumentConnectionType, which includes the workflow flag: with the flag
		// off and _SyncType 3, passing false finds no difference, so the bit stays set.
		if (isDocumentConnectionType() != enable){
			if (enable)
				_SyncType |= SynchronisationTypes.DOCUMENT_SYNC_BIT;
			else
				_SyncType &= ~SynchronisationTypes.DOCUMENT_SYNC_BIT;
			_Modified = true;
		}
	}
	
	public void setProjectConnectionType(boolean enable) {
		
		// Same rule as setDocumentConnectionType, applied to the project bit.
		if (isProjectConnectionType() != enable) {
			if (enable)
				_SyncType |=SynchronisationTypes.PROJECT_SYNC_BIT;
			else
				_SyncType &= ~SynchronisationTypes.PROJECT_SYNC_BIT;
			_Modified = true;
		}
	}

	public void setDocArchiveUNC(String value) {
		if (value == null) {
			value = "";
		}
		if (!value.equalsIgnoreCase(this._DocArchiveUNC)) {
			this._DocArchiveUNC = value;
			_Modified = true;
		}
	
	}
	/**
	 * @return whether this PushThroughConfig is denoting a tunnel or not.
	 */
	public boolean isTunnel() {
		// find() succeeds on a match anywhere in the destination, not only when the whole string
		// matches.
		return TunnelManger.TUNNEL_SMARTNAME_PATTERN.matcher(this._DestinationUNC).find();
	}

	@Override
	public boolean auditTrailEquals(PushThroughconfig other) {
		// Objects.equals is case-sensitive, so "A" and "a" differ here even though compareTo
		// treats them as equal; status, sync type and the workflow flag are not part of this
		// check.
		if (!Objects.equals(this._Name, other._Name))
			return false;

		if (!Objects.equals(this._DestinationUNC, other._DestinationUNC))
			return false;

		if (!Objects.equals(this._DocArchiveUNC, other._DocArchiveUNC))
			return false;

		if (this._Active != other._Active)
			return false;

	
		if (!Objects.equals(this._RenameName, other._RenameName))
			return false;

		if (this._Type != other._Type)
			return false;

		return true;
	}
	
	
}
