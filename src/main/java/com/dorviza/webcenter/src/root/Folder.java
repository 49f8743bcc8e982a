/*
 * Folder holds a serializable record with a name, description, project ID, two thumbnail URLs, LAN
 * settings and a document count. The setters for name, description, project ID, encoded thumbnail
 * URL, LAN flag and LAN config raise the inherited _Modified flag only when the value really
 * changes, so the flag tracks unsaved edits. setThumbnailUrl and setTotalDocs never touch that
 * flag. copy and clone take state from another folder, and compareTo checks field equality rather
 * than ordering. getFolderIDsFromVector pulls the object IDs out of a folder list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

public class Folder extends BaseObject implements Serializable 
{
	private static final long serialVersionUID = -3075459988107538406L;
	protected  String _Name = "";
    protected  String _Description = "";
    protected  String _ProjID = "";
    protected  String _Thumbnail_Url = "";
    protected  String _encoded_Thumbnail_Url = "";
    protected   boolean _LANFolder  = false ; 
    protected	String _LANConfig = "";
    
    protected int     _TotalDocs = 0;

    public static final String ROOT_ID = "0";
    public static final String ROOT_CODE = "ROOT";
    
    /**
     * Resets every folder field to its default after the base fields are cleared; _Modified is not
     * raised here.
     */
    public void clear()
    {
        super.clear();
        this._Name = "";
        this._Description = "";
        this._ProjID = "";
        this._Thumbnail_Url = "";
        this._encoded_Thumbnail_Url = "";
        this._TotalDocs = 0;
        _LANFolder  = false ;
        _LANConfig  = "";
        
        
    }

    public String getName()
    {
        return this._Name;
    }

    public void setName(String newName)
    {
        if (null == newName) return;
        // The check is case-sensitive, so changing "abc" to "ABC" counts as a change and marks the
        // folder modified.
        if (0 != newName.compareTo(_Name))
        {
            _Name = newName;
            _Modified = true;
        }
    }

    public String getDescription()
    {
        return _Description;
    }

    public void setDescription(String newDescription)
    {
        if (null == newDescription) return;

        if (0 != newDescription.compareTo(_Description))
        {
            _Description = newDescription;
            _Modified = true;
        }
    }

    public String getProjectID()
    {
        return _ProjID;
    }

    public void setProjectID(String projectID)
    {
        if (null == projectID) return;

        // Unlike setName, the check ignores case: setting "P1" over "p1" counts as no change, and
        // the stored value stays "p1".
        if (0 != projectID.compareToIgnoreCase(_ProjID))
        {
            _ProjID = projectID;
            _Modified = true;
        }
    }

    /**
     * The result comes from _LANConfig, not from the _LANFolder field: it is true only when the
     * config is non-null and non-empty.
     */
    public boolean getLanFolder()
    {
    	if(_LANConfig != null && _LANConfig.length() > 0)
    		return true;
    	return false;

    }

    public void setLanFolder(boolean value)
    {
        if (_LANFolder != value)
        {
        	_LANFolder = value;
            _Modified = true;
        }
    }
    
    public String getLanConfig() {
		return _LANConfig;
	}

	/**
	 * There is no null guard here, unlike the other string setters; the change test is left to
	 * StringUtils.compare.
	 */
	public void setLanConfig(String config) 
	{
        if (! StringUtils.compare(_LANConfig, config) )
        {
        	_LANConfig = config;
            _Modified = true;
        }
	}
    
    


    

    /**
     * Returns true only when the base fields match and name, description, project ID, LAN config
     * and encoded thumbnail URL are equal ignoring case. LAN config may be null on both sides.
     * _Thumbnail_Url and _TotalDocs are not compared.
     */
    public boolean compareTo(Folder projFolder)
    {
        boolean retval = false;
        retval = super.compareTo(projFolder);
        if (retval)
        {
            retval = (
                      (0 == _Name.compareToIgnoreCase(projFolder.getName())) &&
                      (0 == _Description.compareToIgnoreCase(projFolder.getDescription())) &&
                      (0 == _ProjID.compareToIgnoreCase(projFolder.getProjectID())) &&
                      (_LANConfig == null ? projFolder.getLanConfig() == null : (projFolder.getLanConfig() != null && 0 == _LANConfig.compareToIgnoreCase(projFolder.getLanConfig()))) &&
                      (projFolder.getLanFolder() == _LANFolder) &&
                      (0 == _encoded_Thumbnail_Url.compareToIgnoreCase(projFolder.getEncodedThumbnailUrl()))
                      );
        }
        return retval;
    }

    /**
     * The LAN flag is copied from getLanFolder(), so it is taken from the source's LAN config
     * rather than from its _LANFolder field.
     */
    public void copy(Folder folder)
    {
        super.copy( folder );
        _Name = folder.getName();
        _Description = folder.getDescription();
        _ProjID = folder.getProjectID();
        _encoded_Thumbnail_Url = folder.getEncodedThumbnailUrl();
        _Thumbnail_Url = folder.getThumbnailUrl();
        _TotalDocs = folder.getTotalDocs();
        _LANFolder = folder.getLanFolder();
        _LANConfig = folder.getLanConfig();
    }
    
    /**
     * Builds a new Folder from the argument; this instance is not read. The timestamp is cloned so
     * the two folders do not share one mutable Timestamp.
     */
    public Folder clone(Folder folder)
    {
    	Folder cloneFolder = new Folder();
    	cloneFolder.setObjectID( new String (folder._ObjectId));
    	cloneFolder.setModified( folder._Modified );
    	cloneFolder.setDeleted( folder._Deleted );
    	cloneFolder.setLoaded( folder._Loaded);
    	if (null != folder._modTimeStamp)
        {
    		cloneFolder.setModTimeStamp((Timestamp)folder._modTimeStamp.clone());
        }
		cloneFolder._Name = folder.getName();
		cloneFolder._Description= folder.getDescription();
		cloneFolder._ProjID = folder.getProjectID();
		cloneFolder._encoded_Thumbnail_Url = folder.getEncodedThumbnailUrl();
		cloneFolder._Thumbnail_Url = folder.getThumbnailUrl();
		cloneFolder._TotalDocs = folder.getTotalDocs();
		
		cloneFolder._LANFolder = folder.getLanFolder();
		cloneFolder._LANConfig = folder.getLanConfig();
		return cloneFolder;
    }
    
    public String getEncodedThumbnailUrl()
    {
        return _encoded_Thumbnail_Url;
    }
    
    /**
     * Changes are detected ignoring case, so switching only the letter case of the URL is not
     * stored.
     */
    public void setEncodedThumbnailUrl(String thumbnail_Url)
    {
        if (null == thumbnail_Url) return;
        if (0 != thumbnail_Url.compareToIgnoreCase(_encoded_Thumbnail_Url))
        {
        	_encoded_Thumbnail_Url = thumbnail_Url;
            _Modified = true;
        }
    }
    
    public String getThumbnailUrl()
    {
        return _Thumbnail_Url;
    }
    
    /**
     * Always stores any non-null value and never marks the folder modified.
     */
    public void setThumbnailUrl(String thumbnail_Url)
    {
        if (null == thumbnail_Url) return;
        _Thumbnail_Url = thumbnail_Url;
    }
    
    public int getTotalDocs()
    {
        return _TotalDocs;
    }

    public void setTotalDocs(int totalDocs)
    {
        _TotalDocs = totalDocs;
    }

    /**
     * Keeps list order and skips null folders and folders without an ID; a null list gives an
     * empty vector.
     */
    public static Vector<String> getFolderIDsFromVector( Vector<Folder> folderList)
    {
    	Vector<String> ret = new Vector<String>();
    	if (folderList != null)
    	{
    		for (int i = 0; i < folderList.size(); i++)
            {
    			Folder folder = folderList.elementAt(i);
    			if (folder != null && folder.getObjectID() != null) 
    			{
    				ret.add( folder.getObjectID() );
    			}
            }	
    	}
    	return ret;
    }
}
