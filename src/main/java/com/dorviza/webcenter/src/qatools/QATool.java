/*
 * Holds one QA tool definition (name, URL, provider, a JSON data string and where its reports go)
 * on top of the audited base object. The setters set _Modified only when the incoming value
 * differs from the stored one, so setting an unchanged value leaves the flag alone. Equality comes
 * in two forms: compareTo first defers to the base comparison and then checks these fields, while
 * auditTrailEquals checks only the fields declared here. Both compare the data by JSON content
 * through getDataAsJson.
 */
package com.dorviza.webcenter.src.qatools;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class QATool extends AuditableBaseObject<QATool> implements Serializable
{
	private static final long	serialVersionUID	= -1848058509989633949L;

	/**
	 * Suffix given to new and cleared objects until setReportSuffix replaces it.
	 */
	protected static String	DEFAULT_SUFFIX	= "_report";
		
	/**
	 * Allowed values for _reportFolderType; setReportFolderType drops anything outside 0 to 2.
	 */
	public static final int REPORT_ROOTFOLDER =0;
	public static final int REPORT_CURRENTFOLDER =1;
	public static final int REPORT_CUSTOMFOLDER =2;
	
	protected String	_Name;
	protected String	_Url;
	protected String _provider;
	protected String _data;
	/**
	 * Starts at -1, outside the REPORT_ constants; once it is set, only clear() or copy() can
	 * bring it back to -1.
	 */
	protected int _reportFolderType;
	protected String _reportFolder;
	protected String _reportSuffix;
	
	public QATool()
	{
		super();
		
		_Name			= "";
		_Url		= "";
		_provider	= "";
		// A null _data is read by getDataAsJson as an empty JSON object.
		_data = null;
		
		_reportFolderType = -1;
		_reportFolder = null;
		_reportSuffix = DEFAULT_SUFFIX;
	
	}
	
	public String getName()
	{
		return _Name;
	}
	
	/**
	 * Clears all data from this object and sets them to empty or initial value
	 */
	@Override
	public void clear()
	{
		super.clear();
		
		_Name			= "";
		_Url		= "";
		_provider	= "";
		
		_data = null;
		
		_reportFolderType = -1;
		_reportFolder = null;
		_reportSuffix = DEFAULT_SUFFIX;
	}
	
	/**
	 * Compares the data with the specified object
	 * @param object Object to compare the current object
	 * @return true when both objects contain the same data, false otherwise
	 */
	public boolean compareTo(QATool object)
	{
		boolean retval 		= false;
		
		retval = super.compareTo(object);
		// The data strings are compared by JSON content with similar(), so {"a":1,"b":2} and
		// {"b":2,"a":1} count as equal; data that is not valid JSON makes getDataAsJson throw.
		if(true == retval)
		{
			// return true only when both objects are equal
			retval =
					_Name.equals(object.getName()) &&
					_Url.equals(object.getUrl()) &&
					_provider.equals(object.getProvider()) &&
					_reportSuffix.equals(object.getReportSuffix()) && 
					_reportFolderType == object.getReportFolderType() &&
					Objects.equals(_reportFolder,object.getReportFolder()) &&
					getDataAsJson().similar(object.getDataAsJson());
		}
			
		return retval;
	}
	
	/**
	 * Copies the data from the specified object
	 * @param object
	 */
	public void copy(QATool object)
	{
		super.copy(object);
		
		_Name			= object.getName();
		_Url		= object.getUrl();
		_provider 	= object.getProvider();
		_data =  object.getData();
		
		_reportFolderType = object.getReportFolderType();
		_reportFolder = object.getReportFolder();
		_reportSuffix = object.getReportSuffix();
	}
	
	/**
	 * Builds a new QATool from the argument, not from this instance, so the receiver's own state
	 * plays no part.
	 */
	public QATool clone(QATool object)
	{
		QATool cloneObject = new QATool();
		cloneObject.copy(object);
		
		return cloneObject;
	}
	
	public void setName(String newName)
	{
		if(null == newName)
		{
			return;
		}
		
		if(false == newName.equals(_Name))
		{
			_Name	= newName;			// Overwrite the existing value
			_Modified			= true;	// mark the data as modified
		}
	}

	public String getUrl()
	{
		return _Url;
	}

	public void setUrl(String value)
	{
		if(value == null)
			return;

		// Strip off trailing slash
		if(!value.equals(_Url) && !value.equals(""))
		{
			int index = value.lastIndexOf('/');
			if(index == value.length() - 1)
				value = value.substring(0, index);

			_Url = value;
			_Modified = true;
		}
	}

	public String getProvider()
	{
		return _provider;
	}
	
	public void setProvider(String value)
	{
		if(null == value)
		{
			return;
		}
		
		if(false == value.equals(_provider))
		{
			_provider	= value;	// Overwrite the existing value
			_Modified			= true;	// mark the data as modified
		}
	}
	
	
	public String getReportFolder()
	{
		return _reportFolder;
	}
	
	/**
	 * Unlike the other string setters, null is accepted here and clears the folder, which counts
	 * as a change when a folder was set.
	 */
	public void setReportFolder(String value)
	{
		if( (value == null && _reportFolder!=null)
		||  (value!=null && !value.equals(_reportFolder))
		 	)
		{
			_reportFolder= value;
			_Modified = true;
		}
	}
	
	public int getReportFolderType()
	{
		return _reportFolderType;
	}
	
	public void setReportFolderType(int value)
	{
		// Values outside REPORT_ROOTFOLDER to REPORT_CUSTOMFOLDER are dropped silently; 3 or -1
		// leave the type unchanged.
		if(value<REPORT_ROOTFOLDER || value>REPORT_CUSTOMFOLDER)
			return;
		
		if(value != _reportFolderType)
		{
			_reportFolderType = value;
			_Modified = true;
		}
	}

	public String getReportSuffix()
	{
		return _reportSuffix;
	}
	
	public void setReportSuffix(String value)
	{
		if(null == value)
		{
			return;
		}
		
		if(false == value.equals(_reportSuffix))
		{
			_reportSuffix	= value;	// Overwrite the existing value
			_Modified			= true;	// mark the data as modified
		}
	}

	public String getData()
	{
		return _data;
	}
	
	/**
	 * Null is accepted: with "{}" stored, setData(null) sets _data to null and marks it modified,
	 * because "{}".equals(null) is false; null over null changes nothing.
	 */
	public void setData(String value)
	{
		if(_data == null && value != null)
		{
			_data	= value;
			_Modified			= true;

		}
		
		else if(_data != null && !_data.equals(value))
		{
			_data	= value;
			_Modified 		= true;
		}
	}

	
	
	@Override
	public boolean auditTrailEquals(QATool other)
	{
		// Compares only the fields declared here, without the base-class comparison that compareTo
		// performs first.
		if (!Objects.equals(_Name, other._Name))
			return false;
		
		if (!Objects.equals(_provider, other._provider))
			return false;
		
		if (!Objects.equals(_Url, other._Url))
			return false;
		
		if (!getDataAsJson().similar(other.getDataAsJson()))
			return false;
		
		
		if (!Objects.equals(_reportFolder, other._reportFolder))
			return false;
		
		if (!Objects.equals(_reportFolderType, other._reportFolderType))
			return false;
		
		if (!Objects.equals(_reportSuffix, other._reportSuffix))
			return false;
		
		return true;
	}

	public JSONObject getDataAsJson()
	{
		// Parses a fresh JSONObject on each call, so changing the result does not alter _data; a
		// null _data yields an empty object.
		return new JSONObject(_data!=null ? _data : "{}");
	}

}
