/*
 * Holds the link between a project and one document version in a folder, plus a push-through
 * status, on top of BaseObject's shared state. Setters change a field and set _Modified only when
 * the new value differs, so assigning an unchanged value leaves the object unmodified; compareTo
 * and getDocIDsFromList read the fields back.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Vector;

public class ProjectDoc extends BaseObject implements Serializable
{
    protected String _projectID = "";
    protected String _folderID = "";
    protected String _documentID = "";
    protected String _versionID = "";
    /**
     * Starts at 0 and returns to 0 in clear.
     */
    protected short _pushThroughStatus = 0;

    public ProjectDoc()
    {
        super();
    }

    public void clear()
    {
        super.clear();

        _projectID = "";
        _folderID = "";
        _documentID = "";
        _versionID = "";
        _pushThroughStatus = 0;
    }

    /**
     * Copies only the five project document fields; BaseObject state such as the object ID is not
     * copied, and a null source changes nothing.
     */
    public void clone(ProjectDoc sourceObj)
    {
        if(sourceObj != null)
        {
            _projectID = sourceObj.getProjectID();
            _folderID = sourceObj.getFolderID();
            _documentID = sourceObj.getDocumentID();
            _versionID = sourceObj.getVersionID();
            _pushThroughStatus = sourceObj.getPushThroughStatus();
        }
    }

    public String getDocumentID()
    {
        return _documentID;
    }

    public String getFolderID()
    {
        return _folderID;
    }

    public String getProjectID()
    {
        return _projectID;
    }

    public String getVersionID()
    {
        return _versionID;
    }

    public short getPushThroughStatus()
    {
        return _pushThroughStatus;
    }

    public void setDocumentID(String documentID)
    {
        // Null is ignored here, as in setProjectID and setVersionID, so these IDs keep non-null
        // values and compareTo can call compareTo on them directly.
        if(null != documentID)
        {
            if(0 != documentID.compareTo(_documentID))
            {
                _documentID = documentID;
                _Modified = true;
            }
        }
    }

    public void setFolderID(String folderID)
    {
        // Unlike the other ID setters, the folder ID may be set to null, and a change to or from
        // null still marks the object modified.
        if(null != folderID)
        {
            if(null == _folderID || 0 != folderID.compareTo(_folderID))
            {
                _folderID = folderID;
                _Modified = true;
            }
        }
        else
        {
            if(null != _folderID)
            {
                _folderID = null;
                _Modified = true;
            }
        }
    }

    public void setProjectID(String projectID)
    {
        if(null != projectID)
        {
            if(0 != projectID.compareTo(_projectID))
            {
                _projectID = projectID;
                _Modified = true;
            }
        }
    }

    public void setVersionID(String versionID)
    {
        if(null != versionID)
        {
            if(0 != versionID.compareTo(_versionID))
            {
                _versionID = versionID;
                _Modified = true;
            }
        }
    }

    public void setPushThroughStatus(short value)
    {
        if(value != _pushThroughStatus)
        {
            _pushThroughStatus = value;
            _Modified = true;
        }
    }

    public boolean compareTo(ProjectDoc doc)
    {
        boolean retval = false;

        // Returns true only when BaseObject's comparison and every project document field match;
        // each later check runs only while the earlier ones have passed.
        retval = super.compareTo(doc);
        if(retval)
        {
            // Folder IDs are compared null-safely because setFolderID can store null; the other
            // string fields cannot become null through their setters.
            retval = (null == _folderID) ? (null == doc.getFolderID()) : _folderID.equals(doc.getFolderID());
        }

        if(retval)
        {
            retval = (0 == _documentID.compareTo(doc.getDocumentID()));
        }

        if(retval)
        {
            retval = (0 == _versionID.compareTo(doc.getVersionID()));
        }

        if(retval)
        {
            retval = (0 == _projectID.compareTo(doc.getProjectID()));
        }

        if(retval)
        {
            retval = (_pushThroughStatus == doc.getPushThroughStatus());
        }

        return retval;

    }
    
    /**
     * This static method will take a list of ProjectDocs
     * and return a Vector class of the DocumentID values from each ProjectDoc object.
     * @param sourceList
     * @return A Vector with all the documentID values from the list, or null if the list is null
     */
    public static Vector<String> getDocIDsFromList(Vector<ProjectDoc> sourceList)
    {
    	// Returns null, not an empty vector, for a null list; the IDs keep the list's order, and
    	// the capacity is set to its size up front.
    	Vector<String> result = null;
    	
    	if(sourceList != null)
    	{
    		result = new Vector<String>(sourceList.size());
    		for(ProjectDoc curPDoc : sourceList)
    		{
    			result.add(curPDoc.getDocumentID());
    		}
    	}
    	
    	return result;
    }
}
