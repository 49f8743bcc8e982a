package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.DocVersionPairView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for project membership removal, document links, category changes and related lookups.
 * Removals mark rows as deleted; nothing here deletes rows outright.
 */
public class ProjectMgrDB extends BaseMgr
{
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

	/**
	 * Returns true only if at least one of the user's memberships in the project was marked
	 * deleted. A null DB object is replaced with a new one, so callers may pass null.
	 */
	private boolean uninviteUserFromProjectImpl(AppContext ctx, ProjectUserMemberDB projUserMemberDB, String projectId, String userId) throws SQLException, Exception
	{
		boolean result = false;

		if(projUserMemberDB == null)
		{
			projUserMemberDB = new ProjectUserMemberDB();
		}

		Vector<ProjectUserMember> memberList = projUserMemberDB.findProjectUserMembersOfUser(ctx, userId, projectId, true);
		for(ProjectUserMember member : memberList)
		{
			projUserMemberDB.markAsDeleted(ctx, member.getObjectID());
			result = true;
		}

		return result;
	}

	/**
	 * Each ID is marked deleted without checking that it exists. Every input ID is returned in
	 * input order, so an empty input gives an empty list.
	 */
	public Vector<String> uninviteProjUserMemberListFromProject(AppContext ctx, Vector<String> projUserMemberIDs) throws SQLException, Exception
	{
		ProjectUserMemberDB projUserMemberDB =  new ProjectUserMemberDB();
		Vector<String> resultList = new Vector<>();
		for(String memberID : projUserMemberIDs)
		{
			projUserMemberDB.markAsDeleted(ctx, memberID);
			resultList.add(memberID);
		}

		return resultList;
	}

	/**
	 * One DB object is shared across all groups. Only groups that had at least one membership
	 * removed appear in the result, in input order.
	 */
	public Vector<String> uninviteGroupsFromProject(AppContext ctx, String projectId, Vector<String> groupIdList) throws SQLException, Exception
	{
		ProjectGroupMemberDB projGroupMemberDB = new ProjectGroupMemberDB();
		Vector<String> resultList = new Vector<>();

		for(int i = 0; i < groupIdList.size(); i++)
		{
			String groupId = groupIdList.get(i);

			if(uninviteGroupFromProjectImpl(ctx, projGroupMemberDB, projectId, groupId))
			{
				resultList.add(groupId);
			}
		}

		return resultList;
	}

	public boolean uninviteGroupFromProject(AppContext ctx, String projectId, String groupId) throws SQLException, Exception
	{
		// Passing null makes the implementation create its own DB object.
		return uninviteGroupFromProjectImpl(ctx, null, projectId, groupId);

	}

	/**
	 * Returns true only if at least one membership of the group in the project was marked deleted.
	 * Returns false when the group had none.
	 */
	private boolean uninviteGroupFromProjectImpl(AppContext ctx, ProjectGroupMemberDB projGroupMemberDB, String projectId, String groupId) throws SQLException, Exception
	{
		boolean result = false;

		if(projGroupMemberDB == null)
		{
			projGroupMemberDB = new ProjectGroupMemberDB();
		}

		Vector<ProjectGroupMember> memberList = projGroupMemberDB.findProjectGroupMembersOfGroup(ctx, groupId, projectId, true);

		for(ProjectGroupMember member : memberList)
		{
			projGroupMemberDB.markAsDeleted(ctx, member.getObjectID());
			result = true;
		}

		return result;
	}
	/**
	 * Like the user variant, every input ID is marked deleted and returned, whether or not it
	 * matched a row.
	 */
	public Vector<String> uninviteProjGroupMemberListFromProject(AppContext ctx, Vector<String> projGroupMemberIDs) throws SQLException, Exception
	{
		ProjectGroupMemberDB projGroupMemberDB =  new ProjectGroupMemberDB();
		Vector<String> resultList = new Vector<>();
		for(String memberID : projGroupMemberIDs)
		{
			projGroupMemberDB.markAsDeleted(ctx, memberID);
			resultList.add(memberID);
		}

		return resultList;
	}

	/**
	 * This method loads all projects, which have a specific document in them.
	 * The method get the information from the ProjectDocProjectQ view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of projects this document is in after the method executes
	 * @param includeTemplates	if true then IsTemplate will not be searched as a criteria factor, else a criteria of false will be added to remove templates.
	 * @throws SQLException
	 * @throws IllegalArgumentException	the context parameter must not be null.<br>The document id parameter must not be null and must be 16 characters long.<br>The project list parameter must not be null.
	 */
	public void loadProjectsUsingDocument( AppContext ctx, String docId, List<Project> resultsProjectList, boolean includeTemplates ) throws SQLException, IllegalArgumentException
	{
		//make sure parameters are correct
		if( null == ctx )
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if( null == docId )
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");

		// The ID is trimmed before the length check, so padded input passes if it is 16 characters
		// once trimmed. The trimmed value is what goes into the query.
		docId = docId.trim();
		if( 16 != docId.length() )
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if( null == resultsProjectList )
			throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");

		//execute the load

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			// The formatter comes from the context and may be shared, so it is cleared first.
			// Otherwise fields from an earlier statement would leak into this query.
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField( docId, "pd_Doc_Id", (short) 1 );

			//maybe show only actual projects
			if( !includeTemplates )
				formatter.addBooleanWhereField( false, "P_IsTemplate" );

			//only find projects that dont have their project_docs marked as deleted
			formatter.addBooleanWhereField( false, "pd_Deleted" );
			//only find project that are not deleted themselves
			formatter.addBooleanWhereField( false, "P_Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			// The caller's list is cleared only after the query has run. If the query throws, the
			// list keeps its old contents. If a row fails to load, the list holds the rows read so
			// far.
			resultsProjectList.clear();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();

				resultsProjectList.add( project );
			}
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocument", ex.getMessage() );
			throw ex;
		}
		finally
		{
			// Close errors are ignored so they cannot replace an exception thrown from the try
			// block. If closing the result set throws, the statement is not closed.
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}
	}

	/**
	 * This method loads all projects, which have a specific document in them.
	 * The method get the information from the ProjectDocProjectQ view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of projects this document is in after the method executes
	 * @throws SQLException
	 * @throws IllegalArgumentException	the context parameter must not be null.<br>The document id parameter must not be null and must be 16 characters long.<br>The project list parameter must not be null.
	 */
	public void loadProjectsUsingDocument( AppContext ctx, String docId, Vector<Project> resultsProjectList ) throws SQLException, IllegalArgumentException, Exception
	{
		// Templates are always excluded here.
		this.loadProjectsUsingDocument( ctx, docId, resultsProjectList, false );
	}

	/**
	 * Load the templates that contain docId.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param resultsProjectList	the list of templates this document is in after the method executes
	 * @param filterList	not used
	 * @return true if the load succeeded
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 * @throws Exception
	 */
	public boolean loadTemplatesUsingDocument( AppContext ctx, String docId, Vector<Project> resultsProjectList, Vector<Criteria> filterList ) throws SQLException, IllegalArgumentException, Exception
	{
		//make sure parameters are correct
		if( null == ctx )
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		// Unlike the other loads, this method only ever returns true. Every failure is logged and
		// rethrown, so false never reaches the caller. The filter list is not read.
		if( null == docId )
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");

		docId = docId.trim();
		if( 16 != docId.length() )
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if( null == resultsProjectList )
			throw new IllegalArgumentException("The results list parameter is invalid. It cannot be null");

		//execute the load

		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField( docId, "pd_Doc_Id", (short) 1 );

			// Only templates are returned, and links or projects marked deleted are excluded.
			formatter.addBooleanWhereField(true, "P_IsTemplate" );

			//only find projects that dont have their project_docs marked as deleted
			formatter.addBooleanWhereField( false, "pd_Deleted" );

			//only find project that are not deleted themselves
			formatter.addBooleanWhereField( false, "P_Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			resultsProjectList.removeAllElements();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();

				resultsProjectList.addElement( project );
			}

			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTemplatesUsingDocument", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	/**
	 * This method loads the ID's of all projects, which have a specific document in them.
	 * The method get the information from the Project_Docs view.
	 *
	 * @param ctx	the context object
	 * @param docId	the id of the document to search for
	 * @param projectIDList	the IDs of the projects this document is in after the method executes
	 * @return true if the load succeeded
	 * @throws SQLException
	 * @throws Exception
	 */
	public boolean loadIDsOfProjectsUsingDocument( AppContext ctx, String docId, Vector<String> projectIDList ) throws SQLException, Exception
	{
		//execute the load
		String statementString = "";
		// The document ID is used exactly as given, with no null, trim or length check, unlike the
		// project loaders above.
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		// The view can return the same Project_Id more than once. The set drops repeats, while the
		// Vector keeps the order in which IDs were first seen.
		HashSet<String> hs = new HashSet<>();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addIdWhereField( docId, "Doc_Id", (short) 1 );
			formatter.addBooleanWhereField( false, "Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			String projectID = "";

			// Cleared after the query succeeds, so on a query failure the caller's list is left
			// unchanged.
			projectIDList.removeAllElements();
			while( rs.next() )
			{
				projectID = JdbcUtility.getString( rs, "Project_Id" );
				if(!hs.contains(projectID))
				{
					hs.add(projectID);
					projectIDList.addElement( projectID );
				}
			}
			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocument", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	/**
	 * Same as the document lookup, but keyed on the version ID, so only links pointing at that
	 * exact version count.
	 */
	public boolean loadIDsOfProjectsUsingDocVersion( AppContext ctx, String docVersionId, Vector<String> projectList ) throws SQLException, Exception
	{
		//execute the load
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		HashSet<String> hs = new HashSet<>();

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("Project_Docs");
			formatter.addResultField("Project_Id");
			formatter.addIdWhereField( docVersionId, "Version_Id", (short) 1 );
			formatter.addBooleanWhereField( false, "Deleted" );

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			String projectID = "";

			projectList.removeAllElements();
			while( rs.next() )
			{
				projectID = JdbcUtility.getString( rs, "Project_Id" );
				if(!hs.contains(projectID))
				{
					hs.add(projectID);
					projectList.addElement( projectID );
				}
			}
			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		catch( Exception ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadIDsOfProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}

		return retval;
	}

	/**
	 * With includeProjectsAndTemplates false, the flag picks one kind. True returns only
	 * non-templates, false returns only templates.
	 */
	public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean applyNoTemplatesFlag)
            throws SQLException, Exception
		{
        return this.loadProjectsUsingDocVersion(ctx, docVersionId, projectList, false, applyNoTemplatesFlag);
    }
	/**
	 * Returns projects and templates alike.
	 */
	public boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList )
	        throws SQLException
	{
        return this.loadProjectsUsingDocVersion(ctx, docVersionId, projectList, true, true);
	}

    /**
     * No deleted filters are applied to either the link or the project, so rows marked deleted are
     * returned as well.
     */
    private boolean loadProjectsUsingDocVersion( AppContext ctx, String docVersionId, List<Project> projectList, boolean includeProjectsAndTemplates, boolean applyNoTemplatesFlag)
            throws SQLException
    {
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		boolean retval = false;

		try
		{
			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();

			formatter.setView("ProjectDocProjectQ");
			formatter.addIdWhereField( docVersionId, "pd_Version_Id", (short) 1 );
			if( !includeProjectsAndTemplates )
			{
				if(	applyNoTemplatesFlag)
				{
					formatter.addBooleanWhereField( false, "P_IsTemplate" );
				}
				else
				{
					formatter.addBooleanWhereField( true, "P_IsTemplate" );
				}
			}

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery( statementString );

			ProjectDB pdb = new ProjectDB();
			Project project = null;

			projectList.clear();
			while( rs.next() )
			{
				project = new Project();
				pdb.loadDataFromView( rs, project );
				project.successfulUpdate();
				projectList.add( project );
			}

			retval = true;
		}
		catch( SQLException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		catch( RuntimeException ex )
		{
			_logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsUsingDocVersion", statementString, ex );
			throw ex;
		}
		finally
		{
			try
			{
				if( rs != null )
					rs.close();

				if( s != null )
					s.close();
			}
			catch( SQLException e )
			{}
		}
		return retval;
	}

	/**
	 * Existing project attributes are captured before the category changes. Attributes of the new
	 * category that the project lacks are inserted with fresh IDs. Attributes not in the new
	 * category are left in place; none are removed.
	 */
	public void changeProjectCategory(AppContext ctx, String projectID, String newCategoryID) throws SQLException, Exception
	{
		ProjectAttributeMgrDB projAttrDB = new ProjectAttributeMgrDB();
		Vector<ProjectAttribute> projectAttrList = new Vector<>();
		boolean retval = projAttrDB.loadAttributes(ctx, projectID, projectAttrList, null);

		Hashtable<String, ProjectAttribute> existProjectAttributeTable = new Hashtable<>();
		// If loading fails, the table stays empty and every attribute of the new category is
		// inserted.
		if(retval)
		{
			for(int i=0; i<projectAttrList.size(); i++)
			{
				ProjectAttribute attr = projectAttrList.elementAt(i);
				// Keyed by attribute ID rather than the project attribute's own ID, so it matches
				// attr.getObjectID() in the loop below.
				existProjectAttributeTable.put( attr.getAttributeID(), attr );
			}
		}

		new ProjectDB().setProjectCategory( ctx, projectID, newCategoryID );

		Vector<Attribute> attrList = new Vector<>();
		CategoryListDB categoryDB = new CategoryListDB();
		categoryDB.loadMemberAttributes(ctx, newCategoryID, attrList);

		for(int i=0; i<attrList.size(); i++)
		{
			Attribute attr = attrList.elementAt(i);
			String attrID = attr.getObjectID();

			if( existProjectAttributeTable.containsKey(attrID) )
			{
				if(attr.isDeleted())
				{
					ProjectAttribute existProjectAttr = existProjectAttributeTable.get(attrID);
					new ProjectDB().unmarkAsDeleted(ctx, existProjectAttr.getObjectID(), "Projects");
				}
			}
			else
			{
				String Id = ctx.getIdGenerator().getNextProjectAttributeID( ctx.getSiteID() );
				ProjectAttribute projAttr = new ProjectAttribute();
				projAttr.setAttributeID( attrID );
				projAttr.setProjectID( projectID );
				projAttrDB.insert(ctx, Id, projAttr);
			}
		}
	}

	/**
	 * There are three outcomes. With no link, a new one is inserted after a name check. With a
	 * deleted link, it is revived in the given folder and version after a name check. With an
	 * active link, NameConflictException is thrown.
	 */
	public DocVersionPair linkDocToProject(AppContext ctx,
            					String projectId,
            					String folderId,
            					String docId,
            					String versionId)
            			 throws SQLException, ObjectDoesNotExistException, NameConflictException, Exception
	{
		DocVersionPair dvp = new DocVersionPair();
		ProjectDocDB pddb = new ProjectDocDB();
		com.dorviza.webcenter.src.root.ProjectDoc pd = new com.dorviza.webcenter.src.root.ProjectDoc();

		DocumentDB docDB = new DocumentDB();
		com.dorviza.webcenter.src.root.Document doc = new com.dorviza.webcenter.src.root.Document();

		DocVersionDB docVersionDB = new DocVersionDB();
		DocVersion docVersion = new DocVersion();

		// we must make sure that the document requested exists before continuing
		docDB.load(ctx, docId, doc);
		// The document must be loaded first, because its name drives the conflict checks below.
		if (!doc.isLoaded())
		{
			throw new ObjectDoesNotExistException("document being loaded does not exist");
		}

		// now we must make sure the document version exists
		docVersionDB.load(ctx, versionId, docVersion);
		if (!docVersion.isLoaded())
		{
			throw new ObjectDoesNotExistException("document version being loaded does not exist");
		}

		// look for a link in the project already and if not add newly created link
		pddb.load(ctx, projectId, docId, pd);
		if (!pd.isLoaded())
		{
			// before we continue we need to verify that there is no document in this project with the same name
			pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), pd);
			// pd is reused as the output of the name lookup. It is cleared before being filled for
			// the insert, so nothing from the lookups carries over.
			if (pd.isLoaded())
			{
				// we found an existing entry with the same name therefore we shall throw a name conflict exception
				StringBuffer msg = new StringBuffer();
				msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
				throw new NameConflictException( msg.toString() );
			}

			// no document with same name was found, therefore we can proceed.
			// we have no link in this project with this document ID so we will create one
			pd.clear();
			pd.setDocumentID(docId);
			pd.setVersionID(versionId);
			pd.setFolderID(folderId);
			pd.setProjectID(projectId);

			String id = ctx.getIdGenerator().getNextProjectDocID( ctx.getSiteID() );
			pddb.insert(ctx, id, pd);

			dvp.setDocID( docId );
			dvp.setVersionID( versionId );

    	}
    	else if (pd.isLoaded() && pd.isDeleted())
    	{
			// there was a project doc object in this project with the same docid but it is currently flagged as deleted
			// before we continue we need to verify that there is no active document in this project with the same name
	    	com.dorviza.webcenter.src.root.ProjectDoc otherPD = new com.dorviza.webcenter.src.root.ProjectDoc();
	    	// A separate object is used so the deleted link held in pd is not overwritten by the
	    	// name lookup.
	    	pddb.loadByProjectIdAndName(ctx, projectId, doc.getName(), otherPD);
	    	if (otherPD.isLoaded())
	    	{
	    		// we found an existing entry with the same name therefore we shall throw a name conflict exception
				StringBuilder msg = new StringBuilder();
				msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
				throw new NameConflictException( msg.toString() );
	    	}


	    	// no document with same name was found, therefore we can proceed.
    		// this works as we shall have to undelete the existing entry and move it to the correct folder
    		pd.setDeleted(false);
    		pd.setFolderID(folderId);
			pd.setVersionID(versionId);

    		// Updating keeps the existing link's ID instead of generating a new one.
    		pddb.update(ctx, pd);

    		// These equal docId and versionId, since both were just set on pd.
    		dvp.setDocID(pd.getDocumentID());
    		dvp.setVersionID(pd.getVersionID());
		}
		else
		{
			// the document is already linked to this project and not deleted, so we throw a NameConflictException
			StringBuffer msg = new StringBuffer();
			msg.append("A document with name - ").append(doc.getName()).append(" - already exists in project.");
			// An active link is reported as a name conflict even when the names were never
			// compared.
			throw new NameConflictException( msg.toString() );
    	}
		return dvp;
	}


	/**
	 * The task update below runs even when the project has no link to the document.
	 */
	public void updateProjectDocToVersion(AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID) throws SQLException, Exception
	{
		ProjectDocDB pddb = new ProjectDocDB();
		com.dorviza.webcenter.src.root.ProjectDoc pd = new com.dorviza.webcenter.src.root.ProjectDoc();

		pddb.load(ctx, projectId, documentID, pd);
		if (pd.isLoaded())
			{
				pd.setVersionID(versionID);
				pddb.update(ctx, pd);
			}

		updateProjectWcTaskToVersion( ctx, projectId, documentID, oldVersionID, versionID );
	}

	/**
	 * Only tasks found by the old version filter are updated. Tasks with an empty or missing
	 * document list are skipped.
	 */
	private void updateProjectWcTaskToVersion(AppContext ctx, String projectId, String documentID, String oldVersionID, String versionID) throws SQLException, Exception
	{
		Vector<ProjectWcTaskView> taskViewList = new Vector<>();
		ProjectWcTaskMgrDB taskMgrDB = new ProjectWcTaskMgrDB();

		// filter the project tasks on the old document version
		Criteria criteria = new Criteria();
		Vector<Criteria> filterList = new Vector<>();
		criteria.setCategory(27);
		criteria.setField(7);
		criteria.setFromValue(oldVersionID);
		filterList.addElement(criteria);

		taskMgrDB.loadProjectWcTasksWithDocuments(ctx,projectId,taskViewList,filterList,null);

		// if no task views were found, return
		if (taskViewList == null || taskViewList.size() == 0) return;

		for (int i=0; i<taskViewList.size(); i++)
			{
				ProjectWcTaskView curTaskView = taskViewList.get(i);
				String curTaskID = curTaskView.getObjectID();
				Vector<DocVersionPairView> curDocList = curTaskView.getDocList();
				if (curDocList == null || curDocList.size() == 0) continue;

				// The old version ID is passed so that only task documents still on that version
				// are moved.
				taskMgrDB.updateProjectWcTaskDocToVersion(ctx,projectId, curTaskID, oldVersionID, versionID);
			}
	}
}
