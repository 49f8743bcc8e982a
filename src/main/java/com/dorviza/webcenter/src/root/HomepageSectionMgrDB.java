/*
 * Reads homepage section rows from the Homepage_sections view and keeps per-user section setups in
 * line with section changes. Each loader builds its query through the context's shared
 * SqlSelectFormatter, runs it on a plain statement, hands each row to a new HomepageSectionDB for
 * mapping, and closes the result set and statement in a finally block. The per-user loader also
 * drops sections based on the user's admin and project-manager flags and on role-group membership.
 * The two consistency handlers load a section's user setup records and soft-delete those the user
 * may no longer see.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cache.TaskManagementLicense;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

public class HomepageSectionMgrDB extends BaseMgr {

    /**
     * Fills listOfHPSections with the non-deleted sections the user may see, ordered by
     * Default_order then Name. Admins get no Scope filter, and project managers and other users
     * each get a different Scope condition. Without a task-management license, a License_type
     * condition is added for everyone. The returned flag is the outcome of the last row's data or
     * role load, so a failed row is skipped rather than ending the loop; with no rows it stays
     * true. An SQLException is logged and rethrown.
     */
    public boolean loadAllHPSectionsForUser(AppContext ctx, String userID, boolean loadRoles,
    		Vector<HomepageSection> listOfHPSections)
                    throws SQLException, Exception {
        HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
        GroupDB groupDB = new GroupDB();
        UserDB userDB = new UserDB();
        // The admin and PM lookups run before the try, so their exceptions propagate without the
        // warning log below.
        boolean isAdmin = userDB.isAdmin(ctx, userID);
        boolean isPM = userDB.isProjectManager(ctx, userID, null);

        if (listOfHPSections == null) {
        	listOfHPSections = new Vector<HomepageSection>();
        }
        // Cleared so the list holds only this query's results even when a caller reuses it.
        listOfHPSections.clear();

        String statementString = "";
        Statement stmt = null;
        ResultSet rs = null;
        boolean retval = true;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            // The formatter belongs to the context and may still hold clauses from an earlier
            // query, so it must be cleared before any clause is added.
            formatter.clear();
            formatter.setView("Homepage_sections");
            if (!isAdmin && isPM) {
            	formatter.addIntWhereField(1, "Scope", (short) 6, (short) -1);
            } 
            else if (!isAdmin && !isPM) {
            	formatter.addIntWhereField(0, "Scope", (short) 1, (short) -1);
            }
            boolean hasTMLicense = TaskManagementLicense.hasTaskManagementLicense();
			if(!hasTMLicense){
				formatter.addIntWhereField(0, "License_type", (short) 1, (short) -1);
			}
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("Default_order");
            formatter.addOrderByField("Name");

            statementString = formatter.getStatement();
            LogMgr.getLogger().logp(Level.INFO, "HomepageSectionMgrDB", "loadAllHPSectionsForUser",
                    statementString);

            stmt = ctx.getConnection().createStatement();
            rs = stmt.executeQuery(statementString);

            HomepageSection curObject = null;
            Vector<HomepageSectionRole> roles = null;
            boolean doAddObject = true;
            while (rs.next()) {
            	HomepageSectionDB hpSectionDB = new HomepageSectionDB();
                curObject = new HomepageSection();
                if (retval = hpSectionDB.loadData(rs, curObject)) {
                	// check rights
                	doAddObject = true;
                	if (loadRoles) {
                		String curHPSectionID = curObject.getObjectID();
                    	roles = new Vector<HomepageSectionRole>();
                    	// A section with no role groups, or whose role load fails, is still added;
                    	// only a non-empty list restricts it. Example: with groups G1 and G2 and a
                    	// user in G2 only, the loop reaches G2, sets doAddObject back to true and
                    	// stops.
                    	if ((retval = hpSectionRoleMgrDB.loadRoleGroupsByHPSectionID(ctx, curHPSectionID, roles))
                    			&& !VectorUtils.isEmptyOrNull(roles)) {
                    		curObject.setRoleGroups(roles);
                    		if (!isAdmin) {
                    			// sections with role groups are only added if the user
                    			// is a member of one of those groups
                    			doAddObject = false;
                    			for (HomepageSectionRole curHPSectionRole : roles) {
                    				String curRoleGroupID = curHPSectionRole.getRoleGroupID();
                    				if (groupDB.isUserGroupMember(ctx, curRoleGroupID, userID)) {
                    					doAddObject = true;
                    					break;
                    				}
                    			}
                    		}
                    	}
                	}
                	if (doAddObject) {
                		listOfHPSections.addElement(curObject);
                	}
                }
            }

        } catch (SQLException e) {
            retval = false;
            LogMgr.getLogger().logp(Level.WARNING, "HomepageSectionMgrDB", "loadAllHPSectionsForUser",
                    statementString, e);
            throw e;
        } finally {
            // The result set is closed before its statement; this runs both on success and when an
            // exception leaves the try.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return retval;
    }

    /**
     * Loads every non-deleted section with no scope or role-group filtering, keeping only the
     * License_type condition when no task-management license is present. Rows that loadData
     * rejects are skipped and do not change the returned value, which is true unless an
     * SQLException is thrown.
     */
    public boolean loadAllHPSections(AppContext ctx, Vector<HomepageSection> listOfHPSections) 
    	throws SQLException, Exception {
    	if (listOfHPSections == null) {
    		listOfHPSections = new Vector<HomepageSection>();
    	}
    	listOfHPSections.clear();

        String statementString = "";
        Statement stmt = null;
        ResultSet rs = null;
        boolean retval = true;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Homepage_sections");
            formatter.addBooleanWhereField(false, "Deleted");
            formatter.addOrderByField("Default_order");
            formatter.addOrderByField("Name");
            
            boolean hasTMLicense = TaskManagementLicense.hasTaskManagementLicense();
			if(!hasTMLicense){
				formatter.addIntWhereField(0, "License_type", (short) 1, (short) -1);
			}

            statementString = formatter.getStatement();
            LogMgr.getLogger().logp(Level.INFO, "HomepageSectionMgrDB", "loadAllHPSections",
                    statementString);

            stmt = ctx.getConnection().createStatement();
            rs = stmt.executeQuery(statementString);

            HomepageSection curObject = null;
            while (rs.next()) {
            	HomepageSectionDB hpSectionDB = new HomepageSectionDB();
                curObject = new HomepageSection();
                if (hpSectionDB.loadData(rs, curObject)) {
                	listOfHPSections.addElement(curObject);
                }
            }

        } catch (SQLException e) {
            retval = false;
            LogMgr.getLogger().logp(Level.WARNING, "HomepageSectionMgrDB", "loadAllHPSections",
                    statementString, e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return retval;
    }

    /**
     * Loads one non-deleted section by ID into targetHPSection and, when asked, its role groups.
     * Every matching row is loaded into the same object, so the last row wins and sets retval; if
     * no row matches, retval stays true. Role groups load only after a successful row load, and
     * successfulUpdate is called only when every step succeeded. Any Exception is logged with the
     * statement text and rethrown.
     */
    public boolean loadSectionByID(AppContext ctx, String sectionID,
            HomepageSection targetHPSection, boolean loadRoleGroups) throws Exception {
    	HomepageSectionDB hpSectionDB = new HomepageSectionDB();
        String statementString = "";
        Statement stmt = null;
        ResultSet rs = null;
        boolean retval = true;
        try {
            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();
            formatter.setView("Homepage_sections");
            formatter.addIdWhereField(sectionID, "ID", (short) 1);
            formatter.addBooleanWhereField(false, "Deleted");

            statementString = formatter.getStatement();
            LogMgr.getLogger().logp(Level.INFO, "HomepageSectionMgrDB", "loadSectionByID",
                    statementString);

            stmt = ctx.getConnection().createStatement();
            rs = stmt.executeQuery(statementString);

            if (targetHPSection == null) {
            	targetHPSection = new HomepageSection();
            }
            while (rs.next()) {
                retval = hpSectionDB.loadData(rs, targetHPSection);
            }
            // Closed before the role-group query runs; the finally block closes it again, which
            // JDBC defines as having no effect on a closed result set.
            rs.close();
            if (loadRoleGroups && retval) {
                HomepageSectionRoleMgrDB hpSectionRoleGroupMgrDB = new HomepageSectionRoleMgrDB();
                Vector<HomepageSectionRole> hpSectionRoleGroups = new Vector<HomepageSectionRole>();
                // Uses the ID read from the row, not the sectionID argument.
                if (retval = hpSectionRoleGroupMgrDB.loadRoleGroupsByHPSectionID(ctx,
                		targetHPSection.getObjectID(),
                        hpSectionRoleGroups)) {
                	targetHPSection.setRoleGroups(hpSectionRoleGroups);
                }
            }
            
            if (retval) {
            	targetHPSection.successfulUpdate();
            }

        } catch (Exception e) {
            retval = false;
            LogMgr.getLogger().logp(Level.WARNING, "HomepageSectionMgrDB", "loadSectionByID",
                    statementString, e);
            throw e;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
        return retval;
    }

    /**
     * Same lookup, with role groups always loaded.
     */
    public boolean loadSectionByID(AppContext ctx, String sectionID,
    		HomepageSection targetHPSection) throws Exception {
        return loadSectionByID(ctx, sectionID, targetHPSection, true);
    }
    
    /**
     * 
     * Handle Homepage section consistency between previous object
     * and actual object
     * 
     * @param prevObject
     * @throws Exception
     */
	public boolean handleHPSectionUpdateConsistence(AppContext ctx, 
			HomepageSection object, HomepageSection prevObject)
			throws SQLException, Exception {
		// Always returns true; failures surface only as exceptions from the lookups and
		// markAsDeleted calls.
		boolean result = true;
		
		// A change to scope 0 is not treated as a scope change, so it never triggers removals.
		boolean scopeModified = prevObject.getScope() != object.getScope() &&
			object.getScope() != 0;
		// Only a move of License_type from 0 to 1 counts, and only while no task-management
		// license is installed.
		boolean licenseModified = (prevObject.getLicenseType()==0 &&
				object.getLicenseType() == 1 &&
				!TaskManagementLicense.hasTaskManagementLicense());
		HomepageSectionSetupMgrDB HPSSMgrDB = new HomepageSectionSetupMgrDB();
		UserHomepageSectionSetupDB UHPSSDB = new UserHomepageSectionSetupDB();
		UserDB userDB = new UserDB();
		
		Vector<UserHomepageSectionSetup> list = new Vector<UserHomepageSectionSetup>();
		if (scopeModified || licenseModified) {
			// update user section setup links here ...
			String curHPSectionID = object.getObjectID();
			// Only setup records linked to this section are checked; a failed or empty load leaves
			// everything unchanged.
			if (HPSSMgrDB.loadUserHPSectionListSetupBySectionID(ctx, curHPSectionID, list)
					&& list.size()>0) {
				for (UserHomepageSectionSetup curUHPSSObject : list) {
					String curUHPSSID = curUHPSSObject.getObjectID();
					// if license has changed, mark all associated
					// user HP sections setup as deleted
					if (licenseModified) {
						// A license change deletes every linked setup without checking the user.
						UHPSSDB.markAsDeleted(ctx, curUHPSSID);
						continue;
					}
					if (scopeModified) {
						// Example for the two branches below: a project manager who is not an
						// admin keeps the setup when the new scope is 2 and loses it when it is 1.
						// A user who is neither loses it for scope 1 or 2. An admin keeps it in
						// every case.
						String curUserID = curUHPSSObject.getUserID();
						boolean isAdmin = userDB.isAdmin(ctx, curUserID);
						boolean isPM = userDB.isProjectManager(ctx, curUserID, null);
						// mark HP section user setup as deleted if
						// scope is PMs or Admins while user is not either
						// Project manager or admin
						if (!isAdmin && !isPM
								&& (object.getScope() == 2
										|| object.getScope() == 1)) {
							UHPSSDB.markAsDeleted(ctx, curUHPSSID);
							continue;
						} else if (!isAdmin && object.getScope() == 1) {
							// mark HP section user as deleted if scope is admins
							// while user is not admin
							UHPSSDB.markAsDeleted(ctx, curUHPSSID);
							continue;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Handle group role removal consistency so that deleting
	 * a role group to the Homepage section also unassociates
	 * any user/Homepage section association
	 * 
	 * @param hpSectionRoleID
	 */
	public boolean handleGroupRoleRemovalConsistency(AppContext ctx, String hpSectionRoleID)
			throws SQLException, Exception {
		// Always returns true. hpSectionRoleID is passed as the section ID to both the setup
		// loader and the role-group loader.
		boolean result = true;
		
		HomepageSectionSetupMgrDB hpSSMgrDB = new HomepageSectionSetupMgrDB();
		UserHomepageSectionSetupDB userHPSSMgrDB = new UserHomepageSectionSetupDB();
		Vector<UserHomepageSectionSetup> userHPSSItemsList = new Vector<UserHomepageSectionSetup>();
		if (hpSSMgrDB.loadUserHPSectionListSetupBySectionID(ctx, hpSectionRoleID, userHPSSItemsList)
				&& !VectorUtils.isEmptyOrNull(userHPSSItemsList)) {
			HomepageSectionRoleMgrDB hpSectionRoleMgrDB = new HomepageSectionRoleMgrDB();
			Vector<HomepageSectionRole> curHPSectionRolesList = new Vector<HomepageSectionRole>();
			// If the section has no role groups left, or the role load fails, no setup record is
			// removed.
			if (hpSectionRoleMgrDB.loadRoleGroupsByHPSectionID(ctx, hpSectionRoleID, curHPSectionRolesList)
					&& !VectorUtils.isEmptyOrNull(curHPSectionRolesList)) {
				GroupDB groupDB = new GroupDB();
				// now that we have user/Homepage section setup records for this section
				// and Homepage section role record, check that these roles match the users
				// group rights anymore, and remove user/HP section setup records where
				// appropriate ...
				for (UserHomepageSectionSetup curUHPSSObject : userHPSSItemsList) {
					String curUserID = curUHPSSObject.getUserID();
					// Starts as removable and is cleared as soon as the user belongs to any
					// remaining role group. Example: with groups G1 and G2 and a user in neither,
					// both checks fail and the setup is soft-deleted.
					boolean removeUHPSSObject = true;
					for (HomepageSectionRole curRoleGroup : curHPSectionRolesList) {
						String curRoleGroupID = curRoleGroup.getRoleGroupID();
						if (groupDB.isUserGroupMember(ctx, curRoleGroupID, curUserID)) {
							removeUHPSSObject = false;
							break;
						}
					}
					// if this userhomepage section setup does not
					// match any of the section role groups anymore,
					// remove it
					if (removeUHPSSObject) {
						userHPSSMgrDB.markAsDeleted(ctx, curUHPSSObject.getObjectID());
					}
				}
			}
		}
		
		return result;
	}
}
