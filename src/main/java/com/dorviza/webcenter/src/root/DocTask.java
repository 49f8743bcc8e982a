/*
 * Holds one processing task for a document version: its status ID, view type, start and finish
 * timestamps, message, log file and an annotation number, plus the ID, loaded, deleted and
 * timestamp state inherited from BaseObject. The String setters ignore null and raise the
 * inherited _Modified flag only when the value changes. The int setters and the Timestamp setters
 * raise it on every call. clone and compareTo copy or compare the task field by field, and the
 * status helpers test _StatusID against fixed ID strings.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.util.TimestampUtility;

import java.io.Serializable;
import java.sql.Timestamp;

public class DocTask extends BaseObject implements Serializable {
    
	/**
	 * View type codes kept in _ViewType and written to the View_type column by DocTaskDB; new and
	 * cleared tasks start at VIEW_TYPE_PYRAMID.
	 */
	public static final int VIEW_TYPE_PYRAMID = 0;
	public static final int VIEW_TYPE_ESVG = 1;
	public static final int VIEW_TYPE_CHILI = 2;

    /**
     * Strings start empty rather than null, so compareTo can call compareTo on them directly; the
     * setters reject null, and only _Message and _LogFile can become null, through
     * resetFieldsToOngoingTask.
     */
    protected String _DocVersionID = "";
    protected String _StatusID = "";
    protected int _ViewType = VIEW_TYPE_PYRAMID;


    protected Timestamp _StartedDate = null;
    protected Timestamp _FinishedDate = null;
    protected String _Message = "";
    protected String _LogFile = "";
    protected int _annotation = 0;


    public DocTask() {
        super();
    };


    @Override
    public void clear() {
        // Restores the same defaults as the field initialisers; _Modified is not touched here.
        _DocVersionID = "";
        _StatusID = "";
        _ViewType = VIEW_TYPE_PYRAMID;
        _StartedDate = null;
        _FinishedDate = null;
        _Message = "";
        _LogFile = "";
        _annotation = 0;
    }


    /**
     * Builds the copy from the argument, not from this instance. Task fields are assigned directly
     * rather than through the setters. Timestamp references are shared with the source task, not
     * copied.
     */
    public DocTask clone(DocTask task) {
        DocTask clonedTask = new DocTask();
        clonedTask.setObjectID(task.getObjectID());
        clonedTask.setLoaded(task.isLoaded());
        clonedTask.setDeleted(task.isDeleted());
        clonedTask.setModTimeStamp(task.getModTimeStamp());

        clonedTask._StartedDate = task.getStartedDate();
        clonedTask._FinishedDate = task.getFinishedDate();
        clonedTask._DocVersionID = task.getDocVersionID();
        clonedTask._StatusID = task.getStatusID();
        clonedTask._ViewType = task.getViewType();
        clonedTask._Message = task.getMessage();
        clonedTask._LogFile = task.getLogFile();
        clonedTask._annotation = task.getAnnotation();

        return clonedTask;
    }


    /**
     * Each step runs only while retval is still true, so the first mismatch decides the result.
     * _LogFile and _annotation take no part, so two tasks that differ only there compare as equal.
     */
    public boolean compareTo(DocTask task) {
        boolean retval = false;
        retval = super.compareTo(task);
        if (retval) retval = (0 == _DocVersionID.compareTo(task.getDocVersionID()));
        if (retval) retval = (0 == _StatusID.compareTo(task.getStatusID()));
        // _Message is the one string checked for null, because resetFieldsToOngoingTask can set it
        // to null; null on one side and text on the other gives false.
        if (retval) retval = (null == _Message) ? (null == task.getMessage()) : _Message.equals(task.getMessage());
        if (retval) retval = (_ViewType == task.getViewType());

                
        // Null-aware check: both null counts as equal, exactly one null as unequal, and two values
        // are decided by TimestampUtility.compareTo. Example: this start date null and the other
        // set gives false without calling the utility.
        boolean equalTimestamp = false;
        if (retval) {
            if (((null == _StartedDate) && (null != task.getStartedDate())) || 
                            ((null != _StartedDate) && (null == task.getStartedDate()))) {
                equalTimestamp = false;            
            } else if ((null != _StartedDate) && (null != task.getStartedDate())) {
                equalTimestamp = TimestampUtility.compareTo(_StartedDate, task.getStartedDate());
            } else {
                equalTimestamp = true;
            }
        }

        // Finished dates are checked only if the start dates matched, using the same three cases.
        if (retval && equalTimestamp) {
            if (((null == _FinishedDate) && (null != task.getFinishedDate())) || 
                            ((null != _FinishedDate) && (null == task.getFinishedDate()))) {
                equalTimestamp = false;            
            } else if ((null != _FinishedDate) && (null != task.getFinishedDate())) {
                equalTimestamp = TimestampUtility.compareTo(_FinishedDate, task.getFinishedDate());
            } else {
                equalTimestamp = true;
            }
        }

        return retval && equalTimestamp;
    }

	// Puts the task back into the waiting state
	public void resetFieldsToOngoingTask() {
		// The start date and view type keep their values, and none of these assignments raises
		// _Modified.
		_FinishedDate = null;
		// This is the same status ID that taskWaiting tests for, so taskWaiting returns true right
		// after this call.
		_StatusID = "00001_0000000002";
		_Message = null;
		_LogFile = null;  
	}

	// eventual maybe do this without statusid but with direct flags in the task....	

	public boolean taskSuccessOrWarning() {
		// Exact string match against two status IDs; any other value, including the empty default,
		// gives false.
		return _StatusID.equals("00001_0000000003") || _StatusID.equals("00001_0000000004");
	}

	public boolean taskWaiting() {
		return _StatusID.equals("00001_0000000002");
	}
	

    // Getter & setter -----------------------------------------------------        

    public String getDocVersionID() {
        return _DocVersionID;
    }
    /**
     * Example: setting "A" twice raises _Modified once, and a later null leaves "A" in place.
     */
    public void setDocVersionID(String docVersionID) {
        if (null == docVersionID) return;

        if (0 != docVersionID.compareTo(_DocVersionID)) {
            _DocVersionID = docVersionID;
            _Modified = true;
        }
    }


    public Timestamp getFinishedDate() {
        return _FinishedDate;
    }
    /**
     * Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
     * IllegalArgumentException otherwise. A time equal by TimestampUtility leaves the field and
     * the flag unchanged, while a first value is always stored and flagged.
     */
    public void setFinishedDate(String finishedDate) {
        if (null == finishedDate) return;
        Timestamp ts = Timestamp.valueOf(finishedDate);
        if (null != _FinishedDate) {
            boolean equalTimestamp = TimestampUtility.compareTo(_FinishedDate, ts);
            if (!equalTimestamp) {
                _FinishedDate = ts;
                _Modified = true;
            }
        } else {
            _FinishedDate = ts;
            _Modified = true;
        }
    }
    /**
     * Unlike the String overload, this stores null as given and raises _Modified even when the
     * value is unchanged.
     */
    public void setFinishedDate(Timestamp finishedDate) {
        _FinishedDate = finishedDate;
        _Modified = true;
    }


    public String getMessage() {
        return _Message;
    }
    public void setMessage(String message) {
        if (null == message) return;

        // _Message may be null after resetFieldsToOngoingTask()
        if (!message.equals(_Message)) {
            _Message = message;
            _Modified = true;
        }
    }


    public Timestamp getStartedDate() {
        return _StartedDate;
    }
    /**
     * Same rules as setFinishedDate(String): parse, keep the old value if the times are equal,
     * otherwise store and flag.
     */
    public void setStartedDate(String startedDate) {
        if (null == startedDate) return;
        Timestamp ts = Timestamp.valueOf(startedDate);
        if (null != _StartedDate) {
            boolean equalTimestamp = TimestampUtility.compareTo(_StartedDate, ts);
            if (!equalTimestamp) {
                _StartedDate = ts;
                _Modified = true;
            }
        } else {
            _StartedDate = ts;
            _Modified = true;
        }
    }
    /**
     * Accepts null and flags on every call, like the Timestamp overload of setFinishedDate.
     */
    public void setStartedDate(Timestamp startedDate) {
        _StartedDate = startedDate;
        _Modified = true;
    }


    public String getStatusID() {
        return _StatusID;
    }
    /**
     * Null is ignored, so a status cannot be cleared through this setter.
     */
    public void setStatusID(String statusID) {
        if (null == statusID) return;
    
        if (0 != statusID.compareTo(_StatusID)) {
            _StatusID = statusID;
            _Modified = true;
        }
    }

    public int getViewType() {
        return _ViewType;
    }
    /**
     * No range check: any int is kept, not only the three VIEW_TYPE constants.
     */
    public void setViewType(int viewType) {
        _ViewType = viewType;
        _Modified = true;
    }

    public int getAnnotation() {
        return _annotation;
    }
    public void setAnnotation(int value) {
        _annotation = value;
        _Modified = true;
    }

	public String getLogFile() {
        return _LogFile;
    }
    public void setLogFile(String logFile) {
        if (null == logFile) return;

        // _LogFile may be null after resetFieldsToOngoingTask()
        if (!logFile.equals(_LogFile)) {
            _LogFile = logFile;
            _Modified = true;
        }
    }

}
