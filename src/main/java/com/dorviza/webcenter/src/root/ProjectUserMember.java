/*
 * Holds one project membership record: a project ID, a user ID and a role ID on top of the
 * BaseObject fields. The fields start empty, and the setters never store null. The setters also
 * raise the shared _Modified flag only when a value actually changes. compareTo, equals and
 * hashCode all compare by these IDs, and getUserIDs extracts the usable user IDs from a list of
 * members.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;

import java.io.Serializable;
import java.util.Vector;

public class ProjectUserMember extends BaseObject implements Serializable, ProjectMember
{
  protected String _ProjID = "";
  protected String _UserMemberID = "";
  protected String _RoleID = "";
   

  public void clear()
  {
    super.clear();
    _ProjID = "";
    _UserMemberID = "";
    _RoleID = "";
  }
  
  public String getUserMemberID() { return(_UserMemberID); }
  @Override
  public String getProjectID() { return(_ProjID); }
  @Override
  public String getRoleID() { return(_RoleID); }
  
  /**
   * Comparison is by content, so setting the same ID again leaves _Modified untouched; for
   * example, setting "42" twice marks the object modified at most once.
   */
  public void setUserMemberID(String memberID)
  {
      if(null == memberID)
      {
          return;
      }
      
    if(0 != memberID.compareTo(_UserMemberID))
    {
      _UserMemberID = memberID;
      _Modified = true;
    }
  }
  
  @Override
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
  
  @Override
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
  
   /**
    * Returns true only if the base comparison and all three IDs match, checking in order and
    * stopping at the first difference.
    */
   public boolean compareTo(ProjectUserMember member)
  {
    boolean retval = false;
    retval = super.compareTo(member);
    if(retval)
    {
      retval = (0 == _ProjID.compareTo(member.getProjectID()));
      if(retval)
        retval = (0 == _UserMemberID.compareTo(member.getUserMemberID()));
      if(retval)
        retval = (0 == _RoleID.compareTo(member.getRoleID()));
    }
    return(retval);
  }
   
   /**
    * Copies the three IDs before handing the base fields to super.copy; the source getters must
    * not return null, since new String(null) throws.
    */
   public void copy(ProjectUserMember base)
  {
    _ProjID = new String(base.getProjectID());
    _UserMemberID = new String(base.getUserMemberID());
    _RoleID = new String(base.getRoleID());
    super.copy(base);
  }

   
   /**
    * Returns a new list, empty for a null or empty source, holding the user IDs that pass
    * StringUtils.checkForValue, in source order and with duplicates kept.
    */
   public static Vector<String> getUserIDs(Vector<ProjectUserMember> sourceList)
    {
        Vector<String> finalList = new Vector<String>();
        if(!VectorUtils.isEmptyOrNull(sourceList))
        {
            for(ProjectUserMember curPUM : sourceList)
            {
                String curUserID = curPUM.getUserMemberID();
                if(StringUtils.checkForValue(curUserID))
                {
                    finalList.add(curUserID);
                }
            }
        }
        
        return finalList;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requiring the exact same class means a subclass instance never equals a plain
        // ProjectUserMember, which keeps equals symmetric.
        if (o.getClass() != this.getClass()) {
            return false;
        }
        ProjectUserMember pum = (ProjectUserMember) o;

        if (this.getObjectID().equals(pum.getObjectID())
                && this.getProjectID().equals(pum.getProjectID())
                && this.getUserMemberID().equals(pum.getUserMemberID())
                && this.getRoleID().equals(pum.getRoleID())) {
            return true;
        }
        return false;
    }
    
    /**
     * Uses the same four values as equals, so equal members hash alike; the result is 77 plus the
     * sum of the four string hashes, with int overflow wrapping around.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 11 * hash + this.getObjectID().hashCode()
                + this.getProjectID().hashCode()
                + this.getRoleID().hashCode()
                + this.getUserMemberID().hashCode();
        return hash;
    }
}
