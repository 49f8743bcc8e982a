/*
 * Runs read queries against the Documents table, the Doc_Version table and the
 * CheckedOutDocumentsQ view, and turns the rows into ID lists, Document objects or
 * DocVersionCheckoutView entries. Most methods take a SqlSelectFormatter from the AppContext,
 * clear it, set the view, filters and ordering, render the SQL text, and run it on the context's
 * connection with try-with-resources, logging and rethrowing any SQLException. The three checkout
 * queries share buildCheckoutsDocList, which folds consecutive rows for one document version into
 * a single view that carries its projects. Other helpers select deleted documents and their
 * versions against a timestamp cutoff derived from an age, and cleanup runs the discussion-thread
 * cleanup before the document cleanup.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.filter.Filter;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends BaseMgr for initializedAgeTimeStamp and the table-level cleanup overload used below.
 * Holds no per-call state, because every query builds its own statement from the formatter the
 * context supplies.
 */
public class DocumentMgrDB extends BaseMgr {

    /**
     * Static, so the static methods filesInUse and cleanup-related code can log through the same
     * logger as the instance methods.
     */
    private static final Logger log = LogMgr.getLogger(DocumentMgrDB.class);
    JdbcUtility jdbcUtil = new JdbcUtility();

    /**
     * Populate the list with the IDs of documents that have the given Document name.
     *
     * @param ctx to access the database
     * @param docName the name of documents to look for
     * @param idList populated with IDs of documents with the given name(s)
     * @throws SQLException if unable to get Documents table from database
     * @throws Exception if unable to do query
     */
    public void getDocumentIdsListByName(AppContext ctx, String docName, Vector<String> idList) throws SQLException, Exception {
                    
        // The formatter comes from the context and may be shared, so clear() must run before any
        // fields are added or filters from an earlier query would carry over.
        SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
        
        sSelect.clear();
        sSelect.setView("Documents");
        sSelect.setDistinct(true);
        sSelect.addStringWhereField(docName, "DocName", (short) 1, (short) 4);
        // Rows flagged Deleted are excluded, so a name that only matches deleted documents leaves
        // idList empty.
        sSelect.addBooleanWhereField(false, "Deleted");
        
        String statementString = sSelect.getStatement();
        
        try (Statement s = ctx.getConnection().createStatement(); 
                ResultSet rs = s.executeQuery(statementString)){
            
            // The list is cleared only after the query has run, so if executeQuery throws, the
            // caller's list keeps its previous contents.
            idList.removeAllElements();
            // setDistinct(true) means an ID is added at most once, even if the view yields several
            // rows for it.
            while (rs.next()) {
                idList.addElement(JdbcUtility.getID(rs, "ID"));
            }
        }
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }
    
    /**
     * Populate a list of checked-out documents of the given owner.
     *
     * @param ctx to access the database
     * @param checkedOwnerID the checked-out owner ID
     * @param idList populated with IDs of the documents checked-out by the given owner
     * @throws SQLException if unable to get Documents table from database
     * @throws Exception if unable to do query
     */
    public void getMyCheckoutsIdList(AppContext ctx, String checkedOwnerID, Vector<String> idList) throws SQLException, Exception {
                    
        SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
        
        sSelect.clear();
        sSelect.setView("Documents");
        sSelect.setDistinct(true);
        // The owner ID is matched exactly like the name in getDocumentIdsListByName, except for
        // the last short argument, which differs here.
        sSelect.addStringWhereField(checkedOwnerID, "Checked_Owner_Id", (short) 1, (short) -1);
        sSelect.addBooleanWhereField(false, "Deleted");
        
        String statementString = sSelect.getStatement();
        
        try (Statement s = ctx.getConnection().createStatement(); 
                ResultSet rs = s.executeQuery(statementString)){
            
            // Same ordering rule as above: the caller's list is emptied only once the result set
            // is open.
            idList.removeAllElements();
            while (rs.next()) {
                idList.addElement(JdbcUtility.getID(rs, "ID"));
            }
        }
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
    }
    
	/**
     * Populate a list of versions of documents checked-out by the given user
     * @param ctx to access the database
     * @param checkedOwnerId the unique ID of the user who checked out the document versions
     * @param list a list of versions of documents checked-out by the given user; 
     * this will be empty if none are found
     * @throws SQLException if unable to get Documents table from database
     * @throws Exception if unable to do query
     */
	public void getMyCheckoutsDocList(AppContext ctx, String checkedOwnerId, Vector<DocVersionCheckoutView> list) throws SQLException, Exception {
					
		SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
		
		sSelect.clear();
		sSelect.setView("CheckedOutDocumentsQ");
		sSelect.addStringWhereField(checkedOwnerId, "D_Checked_Owner_Id", (short) 1, (short) -1);		
		// Rows come back sorted by document name, then version, then project name, and
		// buildCheckoutsDocList groups them in that order.
		sSelect.addOrderByField("D_DocName");
		sSelect.addOrderByField("V_Id");
		sSelect.addOrderByField("P_ProjectName");
		
		String statementString = sSelect.getStatement();
		
		// The grouping in buildCheckoutsDocList relies on this ordering, which keeps all rows of
		// one version next to each other.
		buildCheckoutsDocList(ctx, list, statementString);
	}
	
	/**
	 * Same query as getMyCheckoutsDocList, then filtered in memory, so the database still returns
	 * the owner's checkouts from every project.
	 */
	public void getUserCheckoutsDocListInProject(AppContext ctx, String checkedOwnerId, String projectID, Vector<DocVersionCheckoutView> list) throws SQLException, Exception {
		
		SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
		
		sSelect.clear();
		sSelect.setView("CheckedOutDocumentsQ");
		sSelect.addStringWhereField(checkedOwnerId, "D_Checked_Owner_Id", (short) 1, (short) -1);
		sSelect.addOrderByField("D_DocName");
		sSelect.addOrderByField("V_Id");
		sSelect.addOrderByField("P_ProjectName");
		
		String statementString = sSelect.getStatement();
		
        buildCheckoutsDocList(ctx, list, statementString);
        // filter the list with the given projectID
        filterCheckedOutDocVersionsByProjectID(list, projectID);
	}
	
	/**
	 * Lists checkouts of every owner, sorted by the owner's last name first; the optional criteria
	 * are turned into WHERE conditions by Filter, and a null or empty list applies no filter.
	 */
	public void getCheckoutsDocList(AppContext ctx, Vector<DocVersionCheckoutView> list, Vector<Criteria> filterList) throws SQLException, Exception {
				    
		SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
		
		sSelect.clear();
		sSelect.setView("CheckedOutDocumentsQ");
		
		sSelect.addOrderByField("U_LastName");
		sSelect.addOrderByField("D_DocName");
		sSelect.addOrderByField("V_Id");
		sSelect.addOrderByField("P_ProjectName");
		
        // Filters are added after the ORDER BY fields; the formatter renders the statement only
        // when getStatement is called, so the call order here does not change the SQL clause
        // order.
        if (filterList != null && filterList.size() > 0) {
            Filter objFilter = new Filter();
            objFilter.buildWhereClause(sSelect, filterList);
        }	
		
		String statementString = sSelect.getStatement();
		
		buildCheckoutsDocList(ctx, list, statementString);
	}
	
	/**
	 * Folds rows of CheckedOutDocumentsQ into one DocVersionCheckoutView per document version.
	 * Each row is one version-project pair, and rows with the same V_Id must arrive consecutively.
	 * For example, rows (V1, ProjA), (V1, ProjB), (V2, ProjA) give two entries: V1 with projects A
	 * and B, and V2 with project A. A group is emitted only when a row with a new version ID
	 * appears, and after the loop for the last group.
	 */
	private void buildCheckoutsDocList(AppContext ctx, Vector<DocVersionCheckoutView> list, String statementString) throws SQLException, Exception {
		
		try (Statement s = ctx.getConnection().createStatement(); 
		        ResultSet rs = s.executeQuery(statementString)) {
			// Cleared only after the query succeeds, so a failing query leaves the caller's list
			// unchanged.
			list.removeAllElements();

			DocumentDB docDb = new DocumentDB();
			UserDB userDb = new UserDB();

			// These working objects are allocated once and reused for every group, so each emitted
			// entry must hold clones rather than these instances.
			Document doc = null;
			DocVersion docVer = null;
			DocVersionCheckoutView docCkout = null;
			User checkedOutUser = null;
			User delegateUser = null;
			Project p = null;
            // docVerId2 holds the version ID of the group being built; comparing it with docVerId
            // on each row detects where the next group starts.
            String docVerId2 = "";
            String docVerId = "";
            
            int counter = 0;            
            Vector<Project> projectList = new Vector<Project>();
            
            while (rs.next()) {
                
            	counter++;
            	docVerId = JdbcUtility.getID(rs, "V_Id"); // document version id

            	// The first row starts the first group and creates the working objects; later rows
            	// either extend the group or close it and start the next one.
            	if (counter == 1) {
            		
    				doc = new Document();
    				docVer = new DocVersion();
    				docCkout = new DocVersionCheckoutView();
    				checkedOutUser = new User();
    				p = new Project();
    				docVerId2 = docVerId;
    				
    				// If the document cannot be loaded from the row, the row is skipped before its
    				// project is recorded, but docVerId2 has already been set to this row's
    				// version.
    				if (!docDb.loadDataFromView(rs, doc))
    					continue;
    				
    				doc.successfulUpdate();
    				userDb.loadDataFromView(rs, checkedOutUser);
    				
    				// Build user object for the delegate, if any.
    				String delegateUserId = JdbcUtility.getID(rs, "DEL_Id");
    				// A delegate exists only when DEL_Id has the ID format; otherwise delegateUser
    				// is reset to null, so a delegate from an earlier group is never carried into
    				// this one.
    				if (IdGenerator.isIDFormat(delegateUserId)) // user checked out document using a delegate
    					delegateUser = userDb.loadSimpleUserInfo(rs, "DEL_");
    				else 
    					delegateUser = null;
    				    				
    				checkedOutUser.successfulUpdate();
    				docVer.setDocumentID(doc.getObjectID());
    				docVer.setObjectID(docVerId);
                    docVer.setDocTypeID(JdbcUtility.getID(rs, "V_Doc_Type_Id"));
    				docVer.successfulUpdate();
                    // project info
    				p.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
                    p.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    // p is reused for every row, so a clone is stored; adding p itself would leave
                    // every list entry pointing at the last project read.
                    projectList.addElement(p.clone(p)); 
            	} 
            	// if it's another project associated with the current document version, add it to the current project list
            	else if (docVerId2.equalsIgnoreCase(docVerId)) {
                	p.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
                    p.setName(JdbcUtility.getString(rs, "P_ProjectName"));
                    projectList.addElement(p.clone(p));
            	}
            	// next document version
            	else {
            		// The else branch first emits the finished previous group, then reloads the
            		// working objects from the current row, which is the first row of the new
            		// group.
            		docCkout.setCheckedOwner(checkedOutUser.clone());
            		if (delegateUser != null)
            			docCkout.setDelegateUser(delegateUser.clone());
            		docCkout.setDoc(doc.clone());
            		docCkout.setDocVersion(docVer.clone(docVer));
            		// The project list is copied because projectList is emptied right after, and
            		// the emitted entry must keep its own projects.
            		Vector<Project> tempProjectlist = (Vector<Project>)(projectList.clone());
            		docCkout.setProjectList(tempProjectlist);
            		list.addElement(docCkout.clone(docCkout));

            		docVerId2 = docVerId;
            		projectList.removeAllElements();

            		// The working objects are cleared before reuse so that no field from the
            		// previous version leaks into the next one when the row leaves it unset.
            		doc.clear();
            		checkedOutUser.clear();
            		docVer.clear();
            		docCkout.clear();

            		if (!docDb.loadDataFromView(rs, doc))
            			continue;
            		
            		doc.successfulUpdate();
            		userDb.loadDataFromView(rs, checkedOutUser);
            		
            		// Build user object for the delegate, if any.
            		String delegateUserId = JdbcUtility.getID(rs, "DEL_Id");
            		if (IdGenerator.isIDFormat(delegateUserId)) // user checked out document using a delegate
            			delegateUser = userDb.loadSimpleUserInfo(rs, "DEL_");
            		else
            			delegateUser = null;
            		
            		checkedOutUser.successfulUpdate();
            		docVer.setDocumentID(doc.getObjectID());
            		docVer.setObjectID(docVerId);
                    docVer.setDocTypeID(JdbcUtility.getID(rs, "V_Doc_Type_Id"));
            		docVer.successfulUpdate();
            		p.setObjectID(JdbcUtility.getID(rs, "pd_Project_Id"));
            		p.setName(JdbcUtility.getString(rs, "P_ProjectName"));
            		projectList.addElement(p.clone(p));
            	}
            }//end while

			// counter is above zero only if at least one row was read; for an empty result the
			// list stays empty and the working objects, which would still be null, are never
			// touched.
			if (counter > 0) {
	    		docCkout.setCheckedOwner(checkedOutUser.clone());
	    		if (delegateUser != null)
	    			docCkout.setDelegateUser(delegateUser.clone());
	    		docCkout.setDoc(doc.clone());
	    		docCkout.setDocVersion(docVer.clone(docVer));
	    		Vector<Project> tempProjectlist = (Vector<Project>)(projectList.clone());
	    		docCkout.setProjectList(tempProjectlist);
	    		// The last entry is added without cloning, because docCkout is not reused after
	    		// the loop.
	    		list.addElement(docCkout);
			}
		}//end checked-out documents	       
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
	}
	// filter the list with the given projectID. The document versions that belong to projects with a different project ID will be removed
	private void filterCheckedOutDocVersionsByProjectID(Vector<DocVersionCheckoutView> docVerCheckouts, String projectID){
        // A null or empty list is left as is.
        if(!VectorUtils.isEmptyOrNull(docVerCheckouts)) {
            // The loop walks a copy and removes from the original, so removing an entry does not
            // disturb the iterator that is still in use.
            Vector<DocVersionCheckoutView> dummyList = (Vector<DocVersionCheckoutView>) docVerCheckouts.clone();
          
            Iterator<DocVersionCheckoutView> docCheckoutsIterator = dummyList.iterator();
            DocVersionCheckoutView curDocCheckOut = null;
            while (docCheckoutsIterator.hasNext()) {
                
                curDocCheckOut = docCheckoutsIterator.next();
  
                Vector<Project> curDocCheckoutProjects = curDocCheckOut.getProjectList();
                // Entries with no projects, or whose projects yield no IDs, are kept; only an
                // entry with at least one project ID, none of which equals projectID, is removed.
                if (!VectorUtils.isEmptyOrNull(curDocCheckoutProjects)) {

                    Vector<String> projectIDs = Project.getProjectIDs(curDocCheckoutProjects);
                    if(!VectorUtils.isEmptyOrNull(projectIDs)) {
                        if(projectIDs.contains(projectID) == false) {
                            docVerCheckouts.remove(curDocCheckOut);
                        }
                    }
                }
            }
        }
	}	
	/**
	 * Loads the non-deleted documents whose IDs are in ids. A null or empty ids returns at once
	 * and leaves docList unchanged, without clearing it.
	 */
	public void loadListByIds(AppContext ctx, Vector<String> ids, Vector<Document> docList) throws SQLException, Exception {
		
		if (VectorUtils.isEmptyOrNull(ids)) return;
		
		// The IDs are queried in batches built with a size of 999, one statement per batch, and
		// the rows of all batches are appended to the same docList.
		List<List<String>> docVerIdBatchList = CollectionUtils.batch(ids, 999);
		docList.removeAllElements();

		DocumentDB docDb = new DocumentDB();
		Document doc = null;

		for (List<String> extIDBatch : docVerIdBatchList) {
			// A formatter is taken and cleared for every batch, so the ID set of one batch never
			// carries into the next statement.
			SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
			sSelect.clear();
			sSelect.setView("Documents");
			sSelect.addIdSetWhereField(extIDBatch, "ID");
			sSelect.addBooleanWhereField(false, "Deleted");

			String statementString = sSelect.getStatement();
			
			try (Statement s = ctx.getConnection().createStatement(); 
			        ResultSet rs = s.executeQuery(statementString)){
			    while (rs.next()) {
			        doc = new Document();
			        docDb.loadData(rs, doc);
			        doc.successfulUpdate();
			        docList.addElement(doc);
                }
			}
            catch (SQLException ex) {
                log.log(Level.SEVERE, statementString, ex);
                // A failure in a later batch rethrows after earlier batches have already been
                // added, so docList can hold partial results.
                throw ex;
            }

		}
	}
	
    /**
     * How many documents are associated with the given DocType?
     * @param ctx to access the database
     * @param docTypeID the unique ID of the document type
     * @return the number of documents associated with the DocType; 
     * if none found, 0 is returned
     * @throws SQLException if unable to get Documents table from database
     * @throws Exception if unable to do query
     */
    public long countDocumentByDocType(AppContext ctx, String docTypeID) throws SQLException, Exception {
        
        long totalDocs = 0;
        
        // Two statements are built: the inner one selects the distinct Doc_Id values of
        // non-deleted versions of the given type, and its SQL text becomes the value of a
        // condition on ID in the outer Documents query.
        SqlSelectFormatter sSelectSub = ctx.getSqlSelectFormatter();
        sSelectSub.clear();
        sSelectSub.setView("Doc_Version");
        sSelectSub.setDistinct(true);
        sSelectSub.addResultField("Doc_Id");
        sSelectSub.addIdWhereField(docTypeID, "upload_doc_type_id", (short) 1);
        sSelectSub.addBooleanWhereField(false, "Deleted");

        // The inner SQL text is taken before the second formatter is cleared, so it stays valid
        // even if the context returns the same formatter instance both times.
        String subStatementString = sSelectSub.getStatement();

        SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();

        sSelect.clear();
        sSelect.setView("Documents");
        sSelect.addResultField("ID", (short) 9);
        sSelect.addStringWhereField(subStatementString, "ID", (short) 9, (short) -1);
        sSelect.addBooleanWhereField(false, "Deleted");

        String statementString = sSelect.getStatement();

        try (Statement s = ctx.getConnection().createStatement(); 
                ResultSet rs = s.executeQuery(statementString)){
            // The total is read from the first column of the first row; if no row comes back, the
            // method returns 0.
            if (rs.next()) {
                totalDocs = JdbcUtility.getInt(rs, 1);
            }
        }
        catch (SQLException ex) {
            // Unlike the other methods, this one logs the method name rather than the SQL
            // statement.
            LogMgr.getLogger(DocumentMgrDB.class).log(Level.SEVERE, 
                    "countDocumentByDocType", ex);            
            throw ex;
        }

        return totalDocs;
    }
	
	/**
	 * Uses the same subquery as countDocumentByDocType but returns the matching non-deleted
	 * Document objects, filled by DocumentDB.loadData, instead of a number.
	 */
	public void loadListByDocType(AppContext ctx, String docTypeID, Vector<Document> docList) throws SQLException, Exception {
				
		SqlSelectFormatter sSelectSub = ctx.getSqlSelectFormatter();
		
		sSelectSub.clear();
		sSelectSub.setView("Doc_Version");
		sSelectSub.setDistinct(true);
		sSelectSub.addResultField("Doc_Id");
		sSelectSub.addIdWhereField(docTypeID, "upload_doc_type_id", (short) 1);
		sSelectSub.addBooleanWhereField(false, "Deleted");
		
		String subStatementString = sSelectSub.getStatement();
		
		SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
		
		sSelect.clear();
		sSelect.setView("Documents");
		sSelect.addStringWhereField(subStatementString, "ID", (short) 9, (short) -1);
		sSelect.addBooleanWhereField(false, "Deleted");
		
		String statementString = sSelect.getStatement();
		
		try (Statement s = ctx.getConnection().createStatement(); 
		        ResultSet rs = s.executeQuery(statementString)){

			// Cleared only after the query runs, so a failure leaves docList as it was.
			docList.removeAllElements();
			
			DocumentDB docDb = new DocumentDB();
			
			Document doc = null;
			while (rs.next()) {
				doc = new Document();
				docDb.loadData(rs, doc);
				doc.successfulUpdate();
				docList.addElement(doc);
			}
		}
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
	}
	

	/**
	 * Returns the distinct non-empty Thumbnail_Url values of Documents rows matched by idFilter.
	 * Unlike most queries here, it does not add the Deleted = false condition.
	 */
	public static Set<String> filesInUse(AppContext ctx, String idFilter) throws SQLException {
		// A TreeSet drops duplicate URLs and returns them in sorted order.
		TreeSet<String> out = new TreeSet<String>();
						
		SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
		
		sSelect.clear();
		sSelect.addResultField("Thumbnail_Url");
		sSelect.setView("Documents");
        sSelect.addStringWhereField(idFilter, "ID", (short) 10,
                                    (short) -1);
		
		String statementString = sSelect.getStatement();
		
		try (Statement s = ctx.getConnection().createStatement(); 
		        ResultSet rs = s.executeQuery(statementString)){

			String line = null;
			while (rs.next()) {
				line = rs.getString(1);
				// Null and empty values are skipped, so rows without a thumbnail contribute
				// nothing.
				if (line == null || line.length() == 0) continue;
				out.add(line);
			}
		}
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
		return out;
	}
	
	
    /**
     * Clean the discussion threads and the Documents table of items deleted older than the specified age.
     * @param ctx for accessing database 
     * @param age the age of deleted items to retain them
     * @param running flag passed on to the cleanup of discussion threads and documents
     * @throws SQLException if unable to build SQL statement
     * @throws Exception if the cleanup fails
     */
    public static void cleanup(AppContext ctx, int age, AtomicBoolean running)
            throws SQLException, Exception {
        // Discussion threads are cleaned first; if that call throws, the document cleanup does not
        // run.
        DiscussionThreadMgrDB.cleanup(ctx, age, running);
        cleanup(ctx, age, running, "Documents", new DocumentDB());
    }
    
    /**
     * Selects the IDs of Documents rows flagged Deleted whose last_modified is compared against
     * the timestamp that initializedAgeTimeStamp derives from age. Rows whose ID has no value are
     * skipped.
     */
    public Vector<String> getDocumentIDsThatCleanupRemoves(AppContext ctx, int age) throws SQLException {
        Vector<String> resultList = new Vector<String>();
        Timestamp oldTS = initializedAgeTimeStamp(age);
        SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();        
        sSelect.clear();
        sSelect.setView("Documents");
        sSelect.addResultField("ID");
        sSelect.addBooleanWhereField(true, "Deleted");
        sSelect.addTimestampWhereField(oldTS, "last_modified", (short) 5);
        String statementString = sSelect.getStatement();
        
        try (Statement s = ctx.getConnection().createStatement(); 
                ResultSet rs = s.executeQuery(statementString)){
            
            while (rs.next()) {
                String docID = JdbcUtility.getID(rs, "ID");
                if (StringUtils.checkForValue(docID)==true) {
                    resultList.add(docID);
                }
            }
        }
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return resultList;
    }

  
    /**
     * Maps each document ID to the IDs of all its versions, for documents flagged Deleted and
     * compared on last_modified against the age timestamp. A version's own Deleted flag is not
     * checked. If docTypeID has a value, only versions with that upload type are included;
     * otherwise all types are included.
     */
    public HashMap<String, Vector<String>> getDocVersionIDsOfDocumentsThatCleanupRemoves(AppContext ctx, int age, 
        String docTypeID) throws SQLException {
        
        HashMap<String, Vector<String>> resultList = new HashMap<String, Vector<String>>();

        // get the document versions no matter whether deleted or not!
        SqlSelectFormatter sSelect = ctx.getSqlSelectFormatter();
        sSelect.clear();
        
        String docVersionTableAliasPrefix = "Doc_Version.";
        sSelect.setView("Doc_Version");
        // The columns are prefixed with the table name because the join brings in Documents, which
        // also has an ID column; the rows are still read by the bare names ID and Doc_Id.
        sSelect.addResultField(docVersionTableAliasPrefix + "ID");
        sSelect.addResultField(docVersionTableAliasPrefix + "Doc_Id");

        String docTableAlias = "Documents";
        String docTableAliasPrefix = docTableAlias + ".";
        sSelect.addJoin(docTableAlias, docTableAlias, docVersionTableAliasPrefix + "Doc_Id", docTableAliasPrefix + "ID", (short) 1);
        sSelect.addBooleanWhereField(true, docTableAliasPrefix + "Deleted");
        Timestamp oldTS = initializedAgeTimeStamp(age);
        sSelect.addTimestampWhereField(oldTS, docTableAliasPrefix + "last_modified", (short) 5);
        
        if (StringUtils.checkForValue(docTypeID)) {
            sSelect.addIdWhereField(docTypeID, docVersionTableAliasPrefix + "upload_doc_type_id", (short) 1);
        }
        
        String statementString = sSelect.getStatement();

        try (Statement s = ctx.getConnection().createStatement(); 
                ResultSet rs = s.executeQuery(statementString)){
            while (rs.next()) {
                String docVersionID = JdbcUtility.getID(rs, "ID");
                String documentID = JdbcUtility.getID(rs, "Doc_Id");                
                // Rows missing either ID are skipped, so no key or entry in the map is ever blank.
                if(StringUtils.checkForValue(docVersionID) == true && 
                        StringUtils.checkForValue(documentID) == true) {
                    Vector<String> curDocumentListOfVersionIDs = resultList.get(documentID);
                    // Each document's vector is created on its first row, and later rows for that
                    // document append to it; one version spread over several rows would be added
                    // more than once.
                    if(curDocumentListOfVersionIDs == null) {
                        curDocumentListOfVersionIDs = new Vector<String>();
                        resultList.put(documentID, curDocumentListOfVersionIDs);
                    }
                    curDocumentListOfVersionIDs.add(docVersionID);
                }
            }
        }
        catch (SQLException ex) {
            log.log(Level.SEVERE, statementString, ex);
            throw ex;
        }
        return resultList;
    }

    /**
     * Returns, for one document, the versions whose version counter is the highest within some
     * revision. For example, versions (rev 1, ver 1), (rev 1, ver 2) and (rev 2, ver 3) give the
     * map {1 -> 2, 2 -> 3} and the set {2, 3}, so the ver 2 and ver 3 versions are returned in the
     * order loadVersionsList produced them.
     */
    public List<DocVersion> getLatestVersionForRevisionsOfDocument(AppContext ctx, String documentID) throws SQLException {
        DocumentDB docDB = new DocumentDB();
        
        List<DocVersion> latestVersionOfRevisions = new ArrayList<DocVersion>();
        
        Vector<DocVersion> versionList = new Vector<DocVersion>();
        
        docDB.loadVersionsList(ctx, documentID, versionList);

        Map<Integer, Integer> revisionVersion = new HashMap<Integer, Integer>();
        
        for (DocVersion otherDocVersion : versionList) {
            int rev = otherDocVersion.getRevision();
            int ver = otherDocVersion.getVersionCounter();
            
            boolean isNewerVersionOfRevision = false;
            // A revision's first version is always recorded; a later version replaces it only if
            // its counter is strictly higher, so on a tie the first one seen stays.
            if (revisionVersion.containsKey(rev)) {
                if (revisionVersion.get(rev) < ver) {
                    isNewerVersionOfRevision = true;                    
                }
            } else {
                isNewerVersionOfRevision = true;
            }
            
            if (isNewerVersionOfRevision) {
                revisionVersion.put(rev, ver);
            }
        }
        
        // Only the winning counters are kept, without their revisions, so the next loop matches
        // versions on the counter alone.
        Set<Integer> latestVersionsForRevision = new HashSet<Integer>();
        
        for (Map.Entry<Integer, Integer> entry : revisionVersion.entrySet()) {
            latestVersionsForRevision.add(entry.getValue());
        }
        
        for (DocVersion otherDocVersion : versionList) {
            int ver = otherDocVersion.getVersionCounter();
            
            // A version is kept when its counter equals the highest counter of any revision,
            // whatever that version's own revision is.
            if (latestVersionsForRevision.contains(ver)) {
                latestVersionOfRevisions.add(otherDocVersion);
            }
        }
        
        return latestVersionOfRevisions;
    }	
}
