/*
 * Represents a group assigned to a project in a role, optionally narrowed to one user of that
 * group, on top of BaseObject's shared state. Setters record a change in _Modified and keep every
 * ID field non-null, which lets compareTo, equals and hashCode dereference the fields without
 * checks. getGroupExtendedIDs turns a collection of members into one key string per member.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class ProjectGroupMember extends BaseObject implements Serializable, ProjectMember
{
    private static final long serialVersionUID = 357026332597936505L;
    protected String _ProjID = "";              //Project
    protected String _GroupMemberID = "";
    protected String _RoleID = "";

    /**
     * Optional ID of a specific user of the group; empty when not set.
     */
    protected String _AssigneeID = "";

    public ProjectGroupMember()
    {
        super();
    }

    public void clear()
    {
        super.clear();

        _ProjID = "";
        _GroupMemberID = "";
        _RoleID = "";
        _AssigneeID = "";
    }

    /**
     * Copies the four member fields into new String objects and then lets BaseObject copy its own
     * state.
     */
    public void copy(ProjectGroupMember base)
    {
        _ProjID = new String(base.getProjectID());
        _GroupMemberID = new String(base.getGroupMemberID());
        _RoleID = new String(base.getRoleID());
        _AssigneeID = new String(base.getAssigneeID());

        super.copy(base);
    }

    public String getGroupMemberID()
    {
        return _GroupMemberID;
    }

    public String getProjectID()
    {
        return _ProjID;
    }

    public String getRoleID()
    {
        return _RoleID;
    }
    
    public String getAssigneeID()
    {
    	return _AssigneeID;
    }

    /**
     * Null is ignored here, as in setProjectID and setRoleID, so these fields stay non-null.
     */
    public void setGroupMemberID(String memberID)
    {
        if(null == memberID)
        {
            return;
        }

        if(0 != memberID.compareTo(_GroupMemberID))
        {
            _GroupMemberID = memberID;
            _Modified = true;
        }
    }

    public void setProjectID(String projID)
    {
        if(null == projID)
        {
            return;
        }

        if(0 != projID.compareTo(_ProjID))
        {
            _ProjID = projID;
            _Modified = true;
        }
    }

    public void setRoleID(String roleGroupID)
    {
        if(null == roleGroupID)
        {
            return;
        }

        if(0 != roleGroupID.compareTo(_RoleID))
        {
            _RoleID = roleGroupID;
            _Modified = true;
        }
    }
    
    public void setAssigneeID(String assigneeUserID)
    {
    	// Null is stored as the empty string, the value meaning no assignee, and marks the object
    	// modified even when it was already empty.
    	if(null == assigneeUserID)
        {
    		this._AssigneeID = "";
            _Modified = true;
        }
    	else if(0 != assigneeUserID.compareTo(_AssigneeID))
        {
            _AssigneeID = assigneeUserID;
            _Modified = true;
        }
    }

    public boolean compareTo(ProjectGroupMember member)
    {
        boolean retval = false;

        // Unlike equals, this also requires BaseObject's own comparison to match before the member
        // fields are checked.
        retval = super.compareTo(member);
        if(retval)
        {
            retval = (0 == _ProjID.compareTo(member.getProjectID()));

            if(retval)
            {
                retval = (0 == _GroupMemberID.compareTo(member.getGroupMemberID()));
            }

            if(retval)
            {
                retval = (0 == _RoleID.compareTo(member.getRoleID()));
            }
            
            if(retval)
            {
            	retval = (0 == _AssigneeID.compareTo(member.getAssigneeID()));
            }
        }

        return retval;
    }
    
    /**
     * Two members are equal when their object, project, group member, role
     * and assignee IDs all match.
     */
    @Override
    public boolean equals(Object o) 
	{
		if (o == this) 
		{
			return true;
		}
		if(o == null)
		{
			return false;
		}
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// ProjectGroupMember.
		if (o.getClass() != this.getClass()) 
		{
			return false;
		}

		ProjectGroupMember pgm = (ProjectGroupMember) o;

		if (this.getObjectID().equals(pgm.getObjectID()) && 
				this.getProjectID().equals(pgm.getProjectID()) &&
				this.getGroupMemberID().equals(pgm.getGroupMemberID())	&&
				this.getRoleID().equals(pgm.getRoleID()) &&
				this.getAssigneeID().equals(pgm.getAssigneeID())
			)
		{
			return true;
		}
		
		return false;
	}
    
    @Override
    public int hashCode() 
    {
        int hash = 7;
        // Adds the five field hashes to 77 (7 times 11), using the same fields as equals so equal
        // members hash alike; with all five IDs empty the result is 77, since the empty string
        // hashes to 0.
        hash = 11 * hash + this.getObjectID().hashCode()
         				 + this.getProjectID().hashCode()
         				 + this.getRoleID().hashCode()
         				 + this.getGroupMemberID().hashCode()
         				 + this.getAssigneeID().hashCode();
        return hash;
    }

    /**
     * Get Group Extended IDs returns the ID of the group
     * If the assigneeUserID is set, the group ID + _UA then the AssigneeID
     * is returned. Otherwise, the group ID is returned.
     */
    public static Vector<String> getGroupExtendedIDs(Collection<ProjectGroupMember> pgmList)
    {
    	Vector<String> resultList = new Vector<String>();
    	
    	// A null collection gives an empty vector rather than null.
    	if(pgmList == null) //return the empty list
    		return resultList;
    	
    	for(Iterator<ProjectGroupMember> i=pgmList.iterator(); i.hasNext();)
    	{
    		ProjectGroupMember curPGM = i.next();
    		
    		String curPGM_GroupID = curPGM.getGroupMemberID();
    		String curPGM_AssigneeUserID = curPGM.getAssigneeID();
    		
    		// For example, group G1 with assignee U5 gives G1_UAU5, while a member whose assignee
    		// checkForValue rejects gives just G1.
    		String val = StringUtils.checkForValue(curPGM_AssigneeUserID) ? 
    									curPGM_GroupID + "_UA" + curPGM_AssigneeUserID
    										: curPGM_GroupID;
    		
    		// One entry per member in the collection's iteration order; duplicate keys are kept.
    		resultList.add(val);
    		
    	}
    	
    	return resultList;
    }
    
    
}
