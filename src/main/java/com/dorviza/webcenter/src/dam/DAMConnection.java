package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Contains the connection information needed to connect and work with
 * a Digital Asset Manager
 */
public class DAMConnection extends AuditableBaseObject<DAMConnection> implements Serializable
{
	/**
	 * A fixed serialVersionUID keeps serialized connections readable by later builds as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = -1848058509989633949L;

	/**
	 * The name of the connection.
	 */
	protected String _Name = "";

	/**
	 * The url needed to validate and access the DAM API
	 */
	protected String _Url = "";

	/**
	 * Provider name.
	 */
	protected String _provider = "";
	
	/**
	 * The blob with the provider specific data.
	 */
	protected byte[] _data = null;

	
	/**
	 * Returns the name of the Connection.
	 *
	 * @return name
	 */
	public String getName()
	{
		return _Name;
	}

	/**
	 * Resets all attributes to their defaults.
	 */
	@Override
	public void clear()
	{
		// Base attributes are reset first. The fields then return to the defaults the setters
		// treat as unset: empty strings and null data.
		super.clear();

		_Name = "";
		_Url = "";
		_provider = "";
		_data = null;
	}

	/**
	 * Compares the base attributes and the connection attributes with the given object.
	 */
	public boolean compareTo(DAMConnection object)
	{
		boolean retval = false;

		// first compare base object attributes.
		retval = super.compareTo(object);

		//if the base version of object is equal, then compare all attributes
		if(retval)
		{
			// This runs only when the base attributes match. The setters reject null, so the three
			// strings stay non-null and equals is called on them directly. The data is compared by
			// content, so two separate arrays with the same bytes count as equal.
			retval = _Name.equals(object.getName()) &&
						_Url.equals(object.getUrl()) &&
						_provider.equals(object.getProvider()) &&
						Arrays.equals(_data, object.getData());
		}

		return retval;
	}

	/**
	 * Copies all attributes of the given object into this one.
	 */
	public void copy(DAMConnection object)
	{
		super.copy(object);

		// Fields are assigned directly rather than through the setters, so _Modified is not
		// touched. The data array is shared with the source object, not duplicated.
		_Name = object.getName();
		_Url = object.getUrl();
		_provider = object.getProvider();
		_data = object.getData();
	}

	/**
	 * Creates a new DAMConnection holding a copy of the given object's attributes.
	 */
	public DAMConnection clone(DAMConnection object)
	{
		//Instantiate the new DAMConnection
		DAMConnection cloneObject = new DAMConnection();

		//Copy the old objects attributes into the new object
		cloneObject.copy(object);

		//return the new object
		return cloneObject;
	}

	/**
	 * Set the name of the Connection.
	 *
	 * @param newName
	 */
	public void setName(String newName)
	{
		// A null name is ignored instead of clearing the name, which keeps _Name non-null.
		if(null == newName)
		{
			return;
		}

		// Only a real change sets _Modified.
		if (!newName.equals(_Name))
		{
			_Name = newName;
			_Modified = true;
		}
	}

	/**
	 * Returns the url
	 *
	 * @return url
	 */
	public String getUrl()
	{
		return _Url;
	}

	/**
	 * Sets the URL
	 *
	 * @param value url
	 */
	public void setUrl(String value)
	{

		if(value == null)
		{
			return;
		}

		// An empty URL is ignored, so the setter can never clear it; only clear() brings _Url back
		// to "".
		if (value.equals(_Url) || value.equals(""))
		{
			return;
		}
		else
		{
			int index = value.lastIndexOf('/');
			if (index == value.length()-1) //check that we have not put an extra / in the url
			{
				value = value.substring(0, index);
			}
		}

		_Url = value;
		_Modified = true;
	}


	/**
	 * Returns the provider
	 *
	 * @return provider
	 */
	public String getProvider()
	{
		return _provider;
	}

	/**
	 * Sets the provider
	 *
	 * @param value name of the provider
	 */
	public void setProvider(String value)
	{
		if(null == value)
		{
			return;
		}

		if (value.equals(_provider))
		{
			return;
		}

		_provider = value;
		_Modified = true;
	}

	/**
	 * Returns the data
	 *
	 * @return _data
	 */
	public byte[] getData()
	{
		return _data;
	}

	/**
	 * Sets the data
	 *
	 * @param value the byte array
	 */
	public void setData(byte[] value)
	{
		// This is a no-op only for null-to-null or the same array instance. Any other array, even
		// one with equal bytes, replaces the data and sets _Modified.
		if ((_data == null && value == null) || (_data != null && _data.equals(value)))
		{
			return;
		}

		_data = value;
		_Modified = true;
	}

	@Override
	public boolean auditTrailEquals(DAMConnection other)
	{
		// Objects.equals tolerates null on either side. Only the name, the URL and the data bytes
		// decide equality here.
		if (!Objects.equals(_Name, other._Name))		return false;
		if (!Objects.equals(_Url, other._Url))		return false;
		if (!Arrays.equals(_data, other._data))	return false;

		return true;
	}
	
	
}
