/*
 * Holds a company's name, legal name, menu ID, optional Menu object and its list of locations.
 * Each setter raises the inherited _Modified flag only when a value actually changes, and
 * isModified and successfulUpdate extend that dirty tracking to every location in the list. copy
 * and clone move only the scalar fields; compareTo also checks the locations, matched by object
 * ID, while auditTrailEquals looks at the three strings alone.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

public class Company extends AuditableBaseObject<Company> implements Serializable
{

     private static final long serialVersionUID = 1L;
     protected String           _Name = "";
     protected String           _LegalName = "";
     protected String           _MenuId = "";
     protected Menu             _Menu = null;
     /**
      * Starts with room for two locations and grows two at a time.
      */
     protected Vector<Location> _LocationList = new Vector<Location>(2, 2);

     /**
      * Empties the existing vector instead of replacing it, so a caller still holding the vector
      * from getLocationList sees it cleared.
      */
     @Override
     public void clear()
     {
          super.clear();
          _Name = "";
          _LegalName = "";  
          _MenuId = "";
          _LocationList.removeAllElements();
          _Menu = null;
     }

     /**
      * Builds the copy from the argument, not from this instance, and leaves out the location list
      * and the Menu object.
      */
     public Company clone(Company company)
     {
          Company cpy = new Company();

          cpy.setObjectID(company.getObjectID());
          cpy.setLoaded(company.isLoaded());
          cpy.setDeleted(company.isDeleted());
          cpy.setModTimeStamp(company.getModTimeStamp());
          cpy._Name = company.getName();
          cpy._LegalName = company.getLegalName();
          cpy._MenuId = company.getMenuId();
          
          return cpy;
     }

     @Override
    public void copy(BaseObject base)
     {
          // Rejects null and other types before delegating to the typed overload.
          if(null == base || false == base instanceof Company)
               throw new IllegalArgumentException("Argument cannot be null and must be an instance of Company.");
          copy((Company)base);
     }
     
     public void copy(Company company)
     {
          if(null == company)
               throw new IllegalArgumentException("Argument cannot be null");
          // Only the inherited state and the three strings are copied; locations and the Menu
          // object keep their current values.
          super.copy(company);
          _Name = company.getName();
          _LegalName = company.getLegalName();
          _MenuId = company.getMenuId();
     }

     public String getName()
     {
          return _Name;
     }

     public void setName(String newName)
     {
          // Null is ignored, so a name cannot be cleared to null through this setter.
          if (null == newName)
               return;
          // The check is case-sensitive, so changing only the case still marks the company
          // modified.
          if (0 != newName.compareTo(_Name))
          {
               _Name = newName;
               _Modified = true;
          }
     }

     public String getLegalName()
     {
          return _LegalName;
     }

     public void setLegalName(String newName)
     {
          if (null == newName)
               return;
          if (0 != newName.compareTo(_LegalName))
          {
               _LegalName = newName;
               _Modified = true;
          }
     }

     public boolean compareTo(Company company)
     {
          boolean retval = false;

          // Each later step runs only while the result is still true, so the first difference
          // stops the checks.
          retval = super.compareTo(company);

          if (retval)
               retval = 0 == _Name.compareToIgnoreCase(company.getName());
          if (retval)
               retval = 0 == _LegalName.compareToIgnoreCase(company.getLegalName());
          if (retval
                    && _LocationList.size() != company.getLocationList().size())
               retval = false;
          if (retval)
          {
               // Each local location is searched for in the other list by object ID, so order does
               // not matter: IDs {A, B} here match {B, A} there. Only this list is walked, so
               // duplicate IDs here can both match the same entry there.
               for (int i = 0; i < _LocationList.size() && retval; i++)
               {
                    Location loc = (Location) _LocationList.elementAt(i);
                    Location correspondingLoc = null;
                    boolean  found = false;
                    for (int j = 0; j < company.getLocationList().size() && false == found; j++)
                    {
                         correspondingLoc = (Location) company.getLocationList().elementAt(j);
                         if (Objects.equals(loc.getObjectID(), correspondingLoc.getObjectID()))
                         {
                              found = true;
                         }
                    }
                    if (found)
                         retval = loc.compareTo(correspondingLoc);
                    else
                         retval = false;
               }
          }

          return retval;
     }

     public Vector<Location> getLocationList()
     {
          return _LocationList;
     }

     /*****************************************************************
      * Stores a shallow copy of the given list.
      ******************************************************************/
     public void setLocationList(Vector<Location> newLocationList)
     {
          // Later changes to the caller's vector do not affect this company, though the Location
          // objects themselves are shared. A null argument throws NullPointerException.
          _LocationList = (Vector<Location>) newLocationList.clone();
     }

     public String getMenuId()
     {
          return _MenuId;
     }

     public void setMenuId(String menuId)
     {
          if (null == menuId)
               return;
          if (0 != menuId.compareTo(_MenuId))
          {
               _MenuId = menuId;
               _Modified = true;
          }
     }

     public Menu getMenu()
     {
          return _Menu;
     }

     public void setMenu(Menu menu)
     {
          // Compares references, so passing an equal but distinct Menu still counts as a change.
          if (_Menu != menu)
          {
               _Menu = menu;
               _Modified = true;
               // The menu ID is taken only when the menu's ID passes IdGenerator.isIDFormat;
               // otherwise, and for a null menu, it becomes "".
               if (_Menu != null && IdGenerator.isIDFormat(_Menu.getObjectID()))
                    _MenuId = _Menu.getObjectID();
               else
                    _MenuId = "";
          }
     }
     
     @Override
     public void successfulUpdate()
     {
          // The base state is reset first, then each location is told it was saved.
          super.successfulUpdate();
          
          for (int i = 0; i < getLocationList().size(); i++)
          {
               ((Location) getLocationList().elementAt(i)).successfulUpdate();
          }
     }
     
     @Override
    public boolean isModified()
     {
         // The company counts as modified if its own flag is set or any location reports a change;
         // the loop stops at the first one found.
         boolean retval = _Modified;

         
         for (int i = 0; i < _LocationList.size() && false==retval; i++)
         {
             retval = ((Location)getLocationList().elementAt(i)).isModified();
         }
         
         return retval;
     }
     
     /************* Audit Trail Support. ****************/
     @Override
     public boolean auditTrailEquals (Company otherCompany) {
         
         // Only name, legal name and menu ID are compared, exactly and with null safety; locations
         // and the Menu object do not affect the audit comparison.
         if (!Objects.equals(this._Name, otherCompany._Name))
             return false;
         if (!Objects.equals(this._LegalName, otherCompany._LegalName))
             return false;
         if (!Objects.equals(this._MenuId, otherCompany._MenuId))
             return false;
         return true;
     }
     
}
