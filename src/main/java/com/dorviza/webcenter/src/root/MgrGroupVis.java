/*
 * Holds one manager's visibility of a group by wrapping a User and a Group, with getters
 * delegating to them. Setters change a wrapped object only when the new value passes a validity
 * check and differs from the current one, and only then flag the record as modified. compareTo
 * checks equality field by field, the accessors hand out copies of the wrapped objects, and a
 * static helper collects group ids from a list.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class MgrGroupVis extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Created in the constructor and replaced only by non-null arguments in fillFromUserAndGroup,
	 * so the delegating methods can dereference them.
	 */
	private Group group;
	private User user;

	public MgrGroupVis()
	{
		super();
		
		group = new Group();
		user = new User();

	}
	
	public void clear()
	{
		// Resets the wrapped objects in place instead of replacing them.
		super.clear();
		
		group.clear();
		user.clear();
	}

	
    public boolean isRole()
    {
        return group.isRole();
    }

    public void setIsRole(boolean isRole)
    {
        if (isRole() != isRole)
        {
            group.setIsRole(isRole);
    		setModified(true);
        }
    }


	public String getUserID()
    {
        return user.getObjectID();
    }

    public void setUserID(String newID)
    {
        // Ids failing IdGenerator.isIDFormat are ignored silently, leaving the old id and the
        // modified flag as they were.
        if (IdGenerator.isIDFormat(newID) && !Objects.equals(getUserID(), newID))
        {
            user.setObjectID(newID);
    		setModified(true);
        }
    }

    public String getGroupID()
    {
        return group.getObjectID();
    }

    public void setGroupID(String newID)
    {
        if (IdGenerator.isIDFormat(newID) && !Objects.equals(getGroupID(), newID))
        {
            group.setObjectID(newID);
    		setModified(true);
        }
    }

	/**
	 * Returns equality, not an ordering: base fields first, then group id, user id, role flag and
	 * visibility type.
	 */
	public boolean compareTo(MgrGroupVis record)
	{
		boolean retval = false;
		
		retval = super.compareTo(record);
		
		if (retval)
		{	
       	 	retval =  (
       	 			Objects.equals(getGroupID(), record.getGroupID()) &&
       	 			Objects.equals(getUserID(), record.getUserID()) &&
       	 			isRole() == record.isRole() &&
                    group.getVisType() == record.getVisType()
                );
		}
		
		return retval;
	}

	
	public String getGroupName()
	{
		return group.getName();
	}

	public String getUserName()
    {
        return user.getName();
    }

	public void setGroupName(String newGroupName)
    {
    	// Values failing checkForValue are ignored, so a name cannot be cleared through this
    	// setter.
    	if (StringUtils.checkForValue(newGroupName) && !Objects.equals(getGroupName(),newGroupName) )
        {
    		group.setName(newGroupName);
	    	setModified(true);
        }
    }
	
	public void setUserName(String newUserName)
    {
    	if (StringUtils.checkForValue(newUserName) && !Objects.equals(getUserName(), newUserName))
        {
    		user.setName(newUserName);
	    	setModified(true);
        }
    }
	
	public String getUserLastName()
    {
    	return user.getLastName();
    }
    
    public void setUserLastName(String newUserName)
    {
    	if (StringUtils.checkForValue(newUserName) && !Objects.equals(getUserLastName(), newUserName))
    	{
    		user.setLastName( newUserName);
    		setModified(true);
    	}
    }
    
    public String getUserFirstName()
    {
    	return user.getFirstName();
    }
    
    public void setUserFirstName(String newUserName)
    {
    	if (StringUtils.checkForValue(newUserName) && !Objects.equals(getUserFirstName(), newUserName))
    	{
    		user.setFirstName(newUserName);
    		setModified(true);
    	}
    }

    /**
     * Check visibility of group.
     * @return  type of visibility of the group
     */
    public int getVisType()
    {
    	return group.getVisType();
    }

    /**
     * Set type of group's visibility
     * @param newVisType new type of visibility
     */
    public void setVisType(int newVisType)
    {
    	if (getVisType() != newVisType)
    	{
    		group.setVisType( newVisType);
    		setModified(true);
    	}
    }
    
    /**
     * Stores the given objects by reference, so later changes to them show up here; a null
     * argument keeps the current object, and each non-null one flags the record modified even if
     * nothing differs.
     */
    public void fillFromUserAndGroup(User user, Group group)
    {
    	if (user != null)
    	{
    		this.user = user;
    		setModified(true);
    	}
    	
    	if (group != null)
    	{
    		this.group = group;
    		setModified(true);
    	}
    }

	/**
	 * get cloned data as a structure
	 * @return clone of class
	 */
    public Group getGroup(boolean isModified)
    {
    	// The returned object comes from group.clone(), with its modified flag set to the
    	// argument, so reassigning it does not change this record's group.
    	Group clone = group.clone();
    	clone.setModified(isModified);
    	
		return clone;
    }
    
	/**
	 * get cloned data as a structure
	 * @return clone of class
	 */
    public User getBasicUser()
    {
    	User clone = user.clone();
    	
		return clone;
    }
    
    /**
     * Returns list of strings from list of MgrGroupVis
     *
     * @param visGroupList list of MgrGroupVis
     * @return list of string
     */
    public static Vector<String> getGroupIDsFromVector(Vector<MgrGroupVis> visGroupList)
    {
        // A null list gives an empty result; null entries and groups whose id fails checkForValue
        // are skipped, and duplicates are kept in list order.
        Vector<String> ret = new Vector<String>();

        if (visGroupList != null)
            for (int i=0; i<visGroupList.size(); i++)
            {
            	MgrGroupVis visGroup =  visGroupList.elementAt(i);

                if (visGroup != null && StringUtils.checkForValue(visGroup.getGroupID()))
                    ret.add(visGroup.getGroupID());
            }

        return ret;
    }

}
