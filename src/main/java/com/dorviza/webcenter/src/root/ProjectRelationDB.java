/*
 * Stores parent–child links between projects in Project_Relations, with a soft-delete flag on each
 * row. find, findProjectParentsIds and findProjectChildrenIds share one pattern: they build a
 * select with the context's SqlSelectFormatter after clearing it, run it on the context
 * connection, map rows through loadData, and close the result set and statement in finally. Before
 * choosing between an insert with a newly generated id and an update, save looks for an existing
 * row with the same parent and child, deleted rows included. That way, re-adding a removed link
 * reuses its row. Writes go through the base insert and update with TABLENAME and the column list
 * from setupData.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ProjectRelationDB extends BaseObjectDB<BaseObject> implements IDestroy {

	public static final String TABLENAME = "Project_Relations";

	private static final Logger _logger = LogMgr
			.getLogger(ProjectRelationDB.class);
    
	/**
	 * Column names of the two project ids; loadData reads them, setupData writes them, and the
	 * find methods filter on them.
	 */
	public class Columns {
		public static final String PARENT_PROJECT_ID = "Parent_Project_Id";
		public static final String CHILD_PROJECT_ID = "Child_Project_Id";
	}

	/**
	 * The base class loads the common fields first; both ids are read only when it returns true,
	 * and otherwise false is returned.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object)
			throws SQLException {
		boolean retval = false;

		retval = super.loadData(rs, object);
		if (retval) {
				try {
					((ProjectRelation) object).setParentProjectId(JdbcUtility.getID(rs, Columns.PARENT_PROJECT_ID));
					((ProjectRelation) object).setChildProjectId(JdbcUtility.getID(rs, Columns.CHILD_PROJECT_ID));
					
					retval = true;
				} catch (SQLException ex) {
					_logger.log(java.util.logging.Level.SEVERE, "loadData", ex);
					throw ex;
				} catch (RuntimeException ex) {
					_logger.log(java.util.logging.Level.SEVERE, "loadData", ex);
					throw ex;
				}
		}
		return retval;
	}

	public boolean load(AppContext ctx, String id, BaseObject base)
			throws SQLException {
		return super.load(ctx, TABLENAME, id, base);
	}

	/**
	 * Matches on both the parent id and the child id. When findDeleted is false, rows flagged
	 * Deleted are excluded. Only the first returned row is used, and null is returned when there
	 * is none.
	 */
	public ProjectRelation find(AppContext ctx, String parentProjectID,
			String childProjectID, boolean findDeleted) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		ProjectRelation object = null;

		try {
			// formulate and execute the query
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context and may still hold an earlier query's view and
			// conditions; clearing it first keeps those out of this statement.
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(parentProjectID, Columns.PARENT_PROJECT_ID, (short) 1);
			formatter.addIdWhereField(childProjectID, Columns.CHILD_PROJECT_ID, (short) 1);
			// if not searching for deleted then exclude them
			if (!findDeleted) {
				formatter.addBooleanWhereField(false, "Deleted");
			}

			// get the resulting statement and execute it
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// - if one is returned then update its values and set it, else
			// return null
			if (rs.next()) {

				// An object is created only when a row exists. If loadData then returns false,
				// that unloaded object is still returned rather than null.
				object = new ProjectRelation();
				// load the data
				if (loadData(rs, object)) {
					object.successfulUpdate();
				}
			}

		} catch (SQLException ex) {
			_logger.log(java.util.logging.Level.SEVERE, "find", ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(java.util.logging.Level.SEVERE, "find", ex);
			throw ex;
		} finally {
			// Errors from closing are ignored, so they cannot replace the query's result or the
			// exception already being thrown.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ex2) {
			}
		}

		return object;
	}

	/**
	 * Returns the parent id of every relation whose child matches childProjectID, in the order the
	 * database returns the rows, or an empty list when none match.
	 */
	public List<String> findProjectParentsIds(AppContext ctx,
			String childProjectID, boolean findDeleted) throws SQLException {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		ProjectRelation object = null;
		List<String> projects = new ArrayList<String>();

		try {
			// formulate and execute the query
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView(TABLENAME);
			formatter.addIdWhereField(childProjectID, Columns.CHILD_PROJECT_ID, (short) 1);
			// if not searching for deleted then exclude them
			if (!findDeleted) {
				formatter.addBooleanWhereField(false, "Deleted");
			}

			// get the resulting statement and execute it
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);

			// collect the parent project id of every returned relation
			while (rs.next()) {
				object = new ProjectRelation();
				// load the data
				if (loadData(rs, object)) {
					projects.add(object.getParentProjectId());
				}
			}

		} catch (SQLException ex) {
			_logger.log(java.util.logging.Level.SEVERE, "findProjectParentsIds",
					ex);
			throw ex;
		} catch (RuntimeException ex) {
			_logger.log(java.util.logging.Level.SEVERE, "findProjectParentsIds",
					ex);
			throw ex;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
			} catch (SQLException ex2) {
			}
		}

		return projects;
	}
	
	/**
	 * Mirror of findProjectParentsIds: filters on the parent id and collects the child id of each
	 * matching relation, or returns an empty list.
	 */
	public List<String> findProjectChildrenIds(AppContext ctx,
	        String parentProjectID, boolean findDeleted) throws SQLException {
	    String statementString = "";
	    Statement s = null;
	    ResultSet rs = null;
	    ProjectRelation object = null;
	    List<String> projects = new ArrayList<String>();
	
	    try {
	        // formulate and execute the query
	        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
	        formatter.clear();
	        formatter.setView(TABLENAME);
	        formatter.addIdWhereField(parentProjectID, Columns.PARENT_PROJECT_ID, (short) 1);
	        // if not searching for deleted then exclude them
	        if (!findDeleted) {
	            formatter.addBooleanWhereField(false, "Deleted");
	        }
	
	        // get the resulting statement and execute it
	        statementString = formatter.getStatement();
	        s = ctx.getConnection().createStatement();
	        rs = s.executeQuery(statementString);
	
	        // collect the child project id of every returned relation
	        while (rs.next()) {
	            object = new ProjectRelation();
	            // load the data
	            if (loadData(rs, object)) {
	                projects.add(object.getChildProjectId());
	            }
	        }
	
	    } catch (SQLException ex) {
	        _logger.log(java.util.logging.Level.SEVERE, "findProjectChildrenIds",
	                ex);
	        throw ex;
	    } catch (RuntimeException ex) {
	        _logger.log(java.util.logging.Level.SEVERE, "findProjectChildrenIds",
	                ex);
	        throw ex;
	    } finally {
	        try {
	            if (rs != null) {
	                rs.close();
	            }
	            if (s != null) {
	                s.close();
	            }
	        } catch (SQLException ex2) {
	        }
	    }
	
	    return projects;
	}


    /**
     * A null argument returns null without touching the database. Otherwise the object returned is
     * the one actually saved, which can be a different instance from the one passed in.
     */
    public ProjectRelation save(AppContext ctx, ProjectRelation projectRelation) throws SQLException, NameConflictException, Exception {
        if (projectRelation == null) {
            return null;
        }

        ProjectRelation newProjectRelation = projectRelation;

        // first check to see if a record for the same parent and child project exists, possibly marked for deletion
        if (!projectRelation.isLoaded()) {
            ProjectRelation loadedRelation = this.find(ctx, projectRelation.getParentProjectId(), projectRelation.getChildProjectId(), true);
            if ((loadedRelation != null) && loadedRelation.isLoaded()) {
                newProjectRelation = loadedRelation;
                newProjectRelation.setDeleted(projectRelation.isDeleted());
            }
        }

        // An insert happens only when neither the passed object nor a found row is loaded; the new
        // id comes from the context's id generator for the current site.
        if (!newProjectRelation.isLoaded()) {
            String id = ctx.getIdGenerator().getNextProjectRelationIndex(ctx.getSiteID());
            insert(ctx, id, newProjectRelation);
        } else {
            update(ctx, newProjectRelation);
        }

        newProjectRelation.successfulUpdate();

        return newProjectRelation;
    }


	// these methods will do the same thing, just use parent method
	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException,
			Exception {
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String id, BaseObject base)
			throws SQLException, java.lang.Exception, NameConflictException {
		super.insert(ctx, TABLENAME, id, base);
	}

	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {
	}

	/**
	 * Writes the deleted flag and both project ids. A failure, including an object that is not a
	 * ProjectRelation, is wrapped in a RuntimeException.
	 */
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object) {
		try {
			ProjectRelation relationObj = (ProjectRelation) object;

	        // Any exception is logged and rethrown.
	        formatter.addBooleanField("Deleted", object.isDeleted());
			formatter.addIdField(Columns.PARENT_PROJECT_ID, relationObj.getParentProjectId());
			formatter.addIdField(Columns.CHILD_PROJECT_ID, relationObj.getChildProjectId());

		} catch (Exception ex) {
			_logger.log(java.util.logging.Level.SEVERE, "setupData", ex);
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void saveSubitems(AppContext ctx, BaseObject base)
			throws SQLException, java.lang.Exception {
		// There are no subitems to this object
	}

	/**
	 * Soft-deletes the row through the base class. Afterwards, finds with findDeleted false skip
	 * it, and save can bring it back for the same pair.
	 */
	public void markAsDeleted(AppContext ctx, String id)
			throws SQLException, Exception, SQLForeignKeyException {
		markAsDeleted(ctx, id, TABLENAME, null, false);
	}

	/**
	 * An SQLException is logged and rethrown, so callers see that the row was not removed.
	 */
	@Override
	public void destroy(AppContext ctx, String id) throws SQLException {
		try {
			destroy(ctx, id, TABLENAME);
		} catch (SQLException ex) {
			_logger.log(java.util.logging.Level.SEVERE, "destroy", ex);
			throw ex;
		}
	}

}
