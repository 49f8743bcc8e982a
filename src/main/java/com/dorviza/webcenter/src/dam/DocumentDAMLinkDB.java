/*
 * Reads and writes rows of the Document_DAM_Link table, each tying a document version to a DAM
 * connection and to the ID the document has on the DAM side. It also answers lookups that join
 * that table with Doc_Version, Project_Docs and DAMConnections. Queries are built with the
 * context's SqlSelectFormatter and run on the context's connection. Rows become objects through
 * loadData, loadDataWithPrefix, or the loadData of DAMConnectionDB and DocVersionDB. Single-row
 * finders return the first row or null, list finders return all rows, and the two bulk methods
 * split their ID lists into batches and run one WITH query per batch.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.src.root.BaseObjectDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class DocumentDAMLinkDB extends BaseObjectDB<BaseObject>{

	private static final Logger log = LogMgr.getLogger(DAMConnectionDB.class);
	
	public static final String TABLENAME = "Document_DAM_Link";
	/**
	 * Prefix of the column aliases that setupResultFieldsWithPrefix adds and loadDataWithPrefix
	 * reads back, so link columns such as ID and Deleted stay apart from the same-named
	 * Doc_Version columns in one result set.
	 */
	public static final String COLUMNPREFIX = "ddl_";
	
	/**
	 * Column names of the link table; setupData writes the same names as literals, so a rename has
	 * to change both places.
	 */
	public class Columns
	{
	    public static final String DOCVERSIONID = "Doc_Ver_Id";
	    public static final String DAMID = "Dam_Id";
	    public static final String EXTERNALDOCID = "External_Document_Id";
	}

	/**
	 * The superclass reads the base columns first, and the link fields are read only when that
	 * succeeds, so its result is what is returned. A SQLException from a missing column is logged
	 * and rethrown, leaving the object partly filled.
	 */
	@Override
	protected boolean loadData(ResultSet rs, BaseObject object) throws SQLException
	{
		boolean retval = false;
		retval = super.loadData(rs, object);
		
		if (retval)
		{
			try
			{
			    ((DocumentDAMLink)object).setDocVerId(JdbcUtility.getString(rs, Columns.DOCVERSIONID));
			    ((DocumentDAMLink)object).setDAMId(JdbcUtility.getString(rs, Columns.DAMID));
	            ((DocumentDAMLink)object).setExternalDocID(JdbcUtility.getString(rs, Columns.EXTERNALDOCID));
				
				((DocumentDAMLink)object).setLoaded(true);
				
				retval = true;
			}
			catch(SQLException ex)
			{
				log.logp(Level.SEVERE,
						"DocumentDAMLinkDB",
						"loadData",
						ex.getMessage());
				throw ex;
			}
		}
		return retval;
	}
	
	/**
	 * Fills every field, base ones included, from the ddl_ aliases instead of calling the
	 * superclass, because in a joined result the unprefixed ID, Deleted and last_modified belong
	 * to the other table. Pairs with setupResultFieldsWithPrefix and returns true unless a read
	 * throws.
	 */
	protected boolean loadDataWithPrefix(ResultSet rs, BaseObject object) throws SQLException
    {
        boolean retval = false;

        DocumentDAMLink documentDAMLink = ((DocumentDAMLink)object);

        try
        {
            documentDAMLink.setObjectID(JdbcUtility.getID(rs, COLUMNPREFIX + "ID"));
            documentDAMLink.setDeleted(JdbcUtility.getBoolean(rs, COLUMNPREFIX + "Deleted"));
            documentDAMLink.setModTimeStamp(rs.getTimestamp(COLUMNPREFIX + "last_modified"));

            documentDAMLink.setDocVerId(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.DOCVERSIONID));
            documentDAMLink.setDAMId(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.DAMID));
            documentDAMLink.setExternalDocID(JdbcUtility.getString(rs, COLUMNPREFIX + Columns.EXTERNALDOCID));

            documentDAMLink.setLoaded(true);

            retval = true;
        }
        catch(SQLException ex)
        {
            log.logp(Level.SEVERE,
                    "DocumentDAMLinkDB",
                    "loadDataWithPrefix",
                    ex.getMessage());
            throw ex;
        }

        return retval;
    }
	
	public void markAsDeleted(AppContext ctx, String id) throws SQLException, Exception
	{
		// External_Document_Id is named as the column to match, so id here is an external document
		// ID, not the link's row ID.
		markAsDeleted(ctx, id, TABLENAME, Columns.EXTERNALDOCID, false);
    }
   
	public boolean load(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception
	{
		return super.load(ctx, TABLENAME, Id, base);
	}

	/**
	 * Finds the latest DAM link of the document the given doc version belongs to, loads the associated DAM connection into {@code damConn} and returns the external document ID of the link. If there are many DAM links, only the first one found is used.
	 * @param ctx
	 * @param docVerId
	 * @param damConn
	 * @return the external document ID, or null if no link was found
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 */
	public String loadDAMConnectionAndReturnExternalDocIdByDocVerId(AppContext ctx, String docVerId, DAMConnection damConn) throws SQLException, IllegalArgumentException, Exception
	{
		// All three arguments are required, and a null fails before any SQL is built.
		if(null == ctx)
			throw new IllegalArgumentException("context parameter cannot be null");
		if(null == docVerId)
			throw new IllegalArgumentException("docVerId parameter cannot be null");
		if(null == damConn)
			throw new IllegalArgumentException("damConn parameter cannot be null");
		
		boolean retval = false;
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		
		try
		{
		    // The formatter spans every version of the document, newest first, and adds no columns
		    // of its own, so the connection columns and the external ID are added here.
		    SqlSelectFormatter formatter = getStatementForLatestDocumentDAMLinkOfDocumentVersion(ctx, docVerId, null);

			formatter.addResultField("DAMConnections.*");
		    formatter.addResultField("Document_DAM_Link.External_Document_Id");
			
			statementString = formatter.getStatement();
			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			
			// Only the first row, the link on the newest linked version, is used and later rows
			// are ignored; deleted links or connections are not filtered here, unlike in
			// findLatestDAMLinkByDocVerId.
			if(rs.next())
			{
				DAMConnectionDB damConnDB = new DAMConnectionDB();
				// The row carries DAMConnections.*, so the connection loader reads its own columns
				// from it; the external ID is read from the same row before the finally block
				// closes it.
				retval = damConnDB.loadData(rs, damConn);
				
				if(retval)
				{
					damConn.successfulUpdate();
					return JdbcUtility.getString(rs, Columns.EXTERNALDOCID);
				}
			}
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE,
					"DocumentDAMLinkDB",
					"findByDocVerId",
					statementString, ex);
			throw ex;
		}
		catch (Exception ex)
		{
			log.logp(Level.SEVERE,
					"DocumentDAMLinkDB",
					"findByDocVerId",
					statementString, ex);
			throw ex;
		}
		finally
		{
			// Close errors are swallowed so they never replace the returned value or an exception
			// already being thrown.
			try
			{
				if (rs != null)		rs.close();
				if (s != null)		s.close();
			}
			catch (SQLException e) {}
		}
		
		// Reached when no row matches or the connection could not be loaded from the first row.
		return null;
	}

    /**
     * Builds a select over all versions of the document that docVerId belongs to, joined to their
     * links and to those links' connections, ordered by Version_counter newest first. For example,
     * with links on versions 1 and 3, the rows of version 3 come first. When damProviders has a
     * value, only connections of those providers remain.
     */
    private SqlSelectFormatter getStatementForLatestDocumentDAMLinkOfDocumentVersion(AppContext ctx, String docVerId, List<String> damProviders)
    {
        SqlSelectFormatter documentIDformatter = ctx.getSqlSelectFormatter();
        documentIDformatter.clear();
        documentIDformatter.setView("Doc_Version");

        documentIDformatter.addResultField("Doc_Id");
        documentIDformatter.addStringWhereField(docVerId, "Doc_Version.id");

        // The subquery text is taken before the second formatter is fetched and cleared, so it is
        // kept as a string whatever formatter instance the context hands back.
        String docIDSelectStatement = documentIDformatter.getStatement();

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView("Doc_Version");

        // setupResultFields adds nothing in this class, so each caller adds the result fields it
        // needs.
        setupResultFields(formatter);

        formatter.addJoin(TABLENAME, TABLENAME, TABLENAME + "." + Columns.DOCVERSIONID, "Doc_Version.Id", (short) 0);
        formatter.addJoin("DAMConnections", "DAMConnections", "DAMConnections.ID", TABLENAME + "." + Columns.DAMID, (short) 0);

        if(CollectionUtils.checkForValue(damProviders))
            formatter.addStringSetWhereField(damProviders,	"DAMConnections.Provider");

        // newest version first
        formatter.addOrderByField("Doc_Version.Version_counter", (short) -1, (short) 1);

        // Doc_Id is matched against the subquery, which widens the search from the one version to
        // every version of its document.
        formatter.addStatementWhereField("Doc_Version.Doc_Id= (" + docIDSelectStatement + ")");
        return formatter;
    }

    /**
     * Returns the first link row on exactly this version, deleted or not, or null when there is
     * none; no order-by is added, so with several links on one version the code fixes no choice
     * among them.
     */
    public DocumentDAMLink findDAMLinkByDocVerId(AppContext ctx, String docVerId) throws SQLException
    {
        boolean retval = false;
        DocumentDAMLink ddl;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        setupResultFields(formatter);
        formatter.addIdWhereField(docVerId, Columns.DOCVERSIONID);
        String statementString = formatter.getStatement();

        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(statementString)
        )
        {
            if(rs.next())
            {
                ddl = new DocumentDAMLink();
                retval = loadData(rs, ddl);
                if (retval)
                {
                    // Flags the object as freshly read from the database, the same state the other
                    // finders leave their results in.
                    ddl.setLoaded(true);
                    ddl.setModified(false);
                    return ddl;
                }
            }
        }
        catch (SQLException ex)
        {
            log.logp(Level.SEVERE,
                    "DocumentDAMLinkDB",
                    "findDAMLinkByDocVerId",
                    statementString, ex);
            throw ex;
        }

        return null;
    }

    /**
     * Looks up the link of one version on one DAM connection; only the first row is returned, or
     * null when none matches.
     */
    public DocumentDAMLink findDAMLinkByUniqueIndex(AppContext ctx, String docVerId, String damConnId) throws SQLException
    {
        boolean retval = false;
        DocumentDAMLink ddl;

        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        setupResultFields(formatter);
        formatter.addIdWhereField(docVerId, Columns.DOCVERSIONID);
        formatter.addIdWhereField(damConnId, Columns.DAMID);
        String statementString = formatter.getStatement();

        try(Statement s = ctx.getConnection().createStatement();
            ResultSet rs = s.executeQuery(statementString)
        )
        {
            if(rs.next())
            {
                ddl = new DocumentDAMLink();
                retval = loadData(rs, ddl);
                if (retval)
                {
                    ddl.setLoaded(true);
                    ddl.setModified(false);
                    return ddl;
                }
            }
        }
        catch (SQLException ex)
        {
            log.logp(Level.SEVERE,
                    "DocumentDAMLinkDB",
                    "findDAMLinkByDocVerId",
                    statementString, ex);
            throw ex;
        }

        return null;
    }

	/**
	 * Returns the non-deleted links on non-deleted connections of every version of the document
	 * docVerId belongs to, newest version first, so the head of the list is the latest link. When
	 * damProviders has no value, no provider filter is applied; an empty list means no link
	 * matched.
	 */
	public List<DocumentDAMLink> findLatestDAMLinkByDocVerId(AppContext ctx, String docVerId, List<String> damProviders) throws SQLException
	{
		DocumentDAMLink ddl = null;
		List<DocumentDAMLink> retList = new ArrayList<DocumentDAMLink>();
		boolean retval = false;

        SqlSelectFormatter formatter = getStatementForLatestDocumentDAMLinkOfDocumentVersion(ctx, docVerId, damProviders);

        formatter.addResultField(TABLENAME + ".*");
		formatter.addBooleanWhereField(false, "DAMConnections.Deleted");
		formatter.addBooleanWhereField(false, TABLENAME + ".Deleted");

		String statementString = formatter.getStatement();

		try(Statement s = ctx.getConnection().createStatement();
			ResultSet rs = s.executeQuery(statementString)
		)
		{
			while (rs.next())
			{
				ddl = new DocumentDAMLink();
				retval = loadData(rs, ddl);
				if (retval)
				{
					// Each loaded link gets successfulUpdate before it is added, as the other
					// finders do for the objects they return.
					ddl.successfulUpdate();
					retList.add(ddl);
				}
			}
		}
		catch (SQLException ex)
		{
			log.logp(Level.SEVERE,
					"DocumentDAMLinkDB",
					"findLatestDAMLinkByDocVerId",
					statementString, ex);
			throw ex;
		}

		return retList;
	}

	@Override
	public void update(AppContext ctx, BaseObject base) throws SQLException, Exception
	{
		super.update(ctx, TABLENAME, base);
	}

	@Override
	public void insert(AppContext ctx, String Id, BaseObject base) throws SQLException, Exception, NameConflictException
	{
		super.insert(ctx, TABLENAME, Id, base);
	}

	/**
	 * Adds no columns; every select in this class adds its result fields itself.
	 */
	@Override
	protected void setupResultFields(SqlSelectFormatter formatter) {}

	/**
	 * Adds the DAM link columns with the {@code ddl_} prefix, so a DAM link can be loaded together with a joined table (e.g. Doc_Version)
	 * @param formatter : the select formatter to add the result fields to
	 */
	protected void setupResultFieldsWithPrefix(SqlSelectFormatter formatter)
	{
		// ID, Deleted and last_modified are the base columns that loadDataWithPrefix reads back
		// under these aliases.
		formatter.addResultField(TABLENAME + ".ID", COLUMNPREFIX + "ID");
		formatter.addResultField(TABLENAME + ".Deleted", COLUMNPREFIX + "Deleted");
		formatter.addResultField(TABLENAME + ".last_modified", COLUMNPREFIX + "last_modified");

		formatter.addResultField(TABLENAME + "." + Columns.DAMID, COLUMNPREFIX + Columns.DAMID);
		formatter.addResultField(TABLENAME + "." + Columns.DOCVERSIONID, COLUMNPREFIX + Columns.DOCVERSIONID);
		formatter.addResultField(TABLENAME + "." + Columns.EXTERNALDOCID, COLUMNPREFIX + Columns.EXTERNALDOCID);
	}
	
	@Override
	protected void setupData(SqlUpdateFormatter formatter, BaseObject object)
	{
		// Deleted comes from the base object and the other three values from the link.
		formatter.addBooleanField("Deleted", object.isDeleted());
		formatter.addStringField("Doc_Ver_Id", ((DocumentDAMLink)object).getDocVersionId(), false);
		formatter.addStringField("Dam_Id", ((DocumentDAMLink)object).getDAMId(), false);
		formatter.addStringField("External_Document_Id", ((DocumentDAMLink)object).getExternalDocId(), false);
	}

	/**
	 * A link has nothing to save beyond its own row.
	 */
	@Override
	protected void saveSubitems(AppContext ctx, BaseObject object) throws SQLException, Exception
	{}
	
	/**
	 * Name: checkIfDocVersionsAreArchived<br>
	 * Description: Checks which of the docVersionIDs have an archived link in the database.<br>
	 * @param docVersionIDs : A {@code List<>} of the DocVersion IDs to check if they have an archived docversion linked to them.
	 * @return List<String> The docVersionIDs that have an archived link
	 * @throws SQLException 
	 */
	public List<String> checkIfDocVersionsAreArchived(AppContext ctx, List<String> docVersionIDs) throws SQLException
	{
	    // One ID is returned per archived link row, so a version with two archived links appears
	    // twice and a version with none is absent.
	    return 
	            loadArchivedDocVersions(ctx, docVersionIDs)
	            .stream()
	            .map(link -> link.getDocVersionId())
	            .collect(Collectors.toList());
	}
	
	/**
     * Name: loadArchivedDocVersions<br>
     * Description: Load all archived links for a given list of docVersionIDs from the database.<br>
     * @param docVersionIDs : A {@code List<>} of the DocVersion IDs to load archived docversion linked to them.
     * @return List<DocumentDAMLink> The DocumentDAMLinks resolved
     * @throws SQLException 
     */
	public List<DocumentDAMLink> loadArchivedDocVersions(AppContext ctx, List<String> docVersionIDs) throws SQLException
	{
	    // Selects non-deleted links on the given versions whose connection has the fixed archiving
	    // provider name written below.
	    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
        
        formatter.clear();
        formatter.setView(TABLENAME);
        
        formatter.addResultField(TABLENAME + ".*");
        formatter.addJoin("DAMConnections", "DAMConnections", "DAMConnections.ID", TABLENAME + "." + Columns.DAMID, (short) 0);
        formatter.addBooleanWhereField   (false,          TABLENAME + ".Deleted");
        formatter.addIdSetWhereField     (docVersionIDs,  TABLENAME + "." + Columns.DOCVERSIONID);
        formatter.addStringWhereField    ("EskoCloud-Archiving", "DAMConnections.Provider");
        
        try
        {
        	try(Statement s = ctx.getConnection().createStatement();
        			ResultSet rs = s.executeQuery(formatter.getStatement())){
        		
        		// One link object is built per row, in the order the database returns them.
        		List<DocumentDAMLink> foundDocVersions = new ArrayList<DocumentDAMLink>();
        		
        		//Load all archived links
        		while(rs.next())
        		{
        			DocumentDAMLink link = new DocumentDAMLink();
        			loadData(rs, link);
        			
        			foundDocVersions.add(link);
        		}
        		return foundDocVersions;
        	}        
        }
        catch(SQLException e)
        {
            log.log(Level.SEVERE, "DocumentDAMLinkDB::checkIfDAMDocVersionIDsExist", e);
            throw e;
        }    
	}

	/**
	 *
	 * @param ctx
	 * @param externalIds : All External IDs
	 * @param damProvider : DAM provider name
	 * @param projectId : Project ID
	 * @param docVerDAMLinks : Map where each key is the doc version ID, and the value is a List of document DAM links, related to the doc version, and to the DAM provider (damProvider)
	 * @return A map whose key is the external ID, where the value is the {@link DocVersion} object to which the external ID belongs to
	 * @throws SQLException
	 */
	public Map<String, DocVersion> findDocVersionByExternalIdAndProjectId(AppContext ctx, List<String> externalIds, String damProvider, String projectId, Map<String, List<DocumentDAMLink>> docVerDAMLinks) throws SQLException
	{
		// Returns an empty map at once when externalIds has no value, leaving docVerDAMLinks
		// untouched.
		Map<String, DocVersion> retDocVers = new HashMap<>();
		if(!CollectionUtils.checkForValue(externalIds)){
			return retDocVers;
		}

		String cteAlias = "x";

		// Setting up dam connection formatter
		SqlSelectFormatter damConnFormatter = ctx.getSqlSelectFormatter();
		damConnFormatter.clear();
		damConnFormatter.setView("DAMConnections");
		damConnFormatter.addResultField("ID");
		damConnFormatter.addStringWhereField(damProvider, "Provider");

		String damConnFormatterStatement = damConnFormatter.getStatement();

		// Setting up main doc version formatter
		SqlSelectFormatter docVerFormatter = ctx.getSqlSelectFormatter();
		docVerFormatter.clear();
		docVerFormatter.setView(cteAlias);
		docVerFormatter.addResultField("Doc_Version.*"); // to load the doc version object
		docVerFormatter.addResultField(cteAlias + ".*"); // to load the joined DAM link
		docVerFormatter.addJoin("Doc_Version", "Doc_Version_temp", "Doc_Version_temp.ID", cteAlias + "." + COLUMNPREFIX + Columns.DOCVERSIONID, (short) 0);
		docVerFormatter.addJoin("Project_Docs", "Project_Docs", "Project_Docs.Doc_Id", "Doc_Version_temp.Doc_Id", (short) 0);
	 	docVerFormatter.addJoin("Doc_Version", "Doc_Version", "Doc_Version.ID", "Project_Docs.Version_Id", (short) 0);
        docVerFormatter.addIdWhereField(projectId, "Project_Docs.Project_Id");
		docVerFormatter.addBooleanWhereField(false, "Project_Docs.Deleted");

		String docVerFormatterStatement = docVerFormatter.getStatement();

		// The IDs are split so each query stays under the parameter limit; for example, 2500
		// external IDs give batches of 999, 999 and 502, and three queries.
		List<List<String>> batchedExtIDList = CollectionUtils.batch(externalIds, 999); // to prevent too many parameter exception

		for (List<String> extIDBatch: batchedExtIDList)
		{
			//Setting up statement to retrieve all DAM links filtered by external IDs
			SqlSelectFormatter damLinkFormatter = ctx.getSqlSelectFormatter();
			damLinkFormatter.clear();
			damLinkFormatter.setView(TABLENAME);
			setupResultFieldsWithPrefix(damLinkFormatter); // to avoid -> SQLServerException: Ambiguous column name 'id'
			// The connection-ID select is passed as the Dam_Id where value together with two
			// formatter flags, limiting links to the provider's connections.
			damLinkFormatter.addStringWhereField(damConnFormatterStatement, Columns.DAMID, (short) 9, (short) -1);
			damLinkFormatter.addStringSetWhereField(extIDBatch, Columns.EXTERNALDOCID);
			damLinkFormatter.addBooleanWhereField(false, "Deleted");

			String damLinkFormatterStatement = "(" + damLinkFormatter.getStatement() + ")";

			// Assembled as WITH x AS (link select) followed by the doc version select, so x holds
			// only the live links of this batch's external IDs.
			String statement = "WITH "
								+ cteAlias
								+ " AS "
								+ damLinkFormatterStatement
	 							+ docVerFormatterStatement;

			DocVersionDB docVerDB = new DocVersionDB();

			try
			{
				try(Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(statement))
				{
					while(rs.next())
					{
						DocumentDAMLink damLink = new DocumentDAMLink();
						if(loadDataWithPrefix(rs, damLink))
						{
							damLink.successfulUpdate();

							// The map is keyed by external ID, and only the first row for an ID
							// loads a DocVersion; later rows with that ID reuse it and only add
							// their link. For example, two link rows with external ID E on one
							// document give a single entry E and two links in that version's list.
							DocVersion projDocVer = retDocVers.get(damLink.getExternalDocId());
							if(projDocVer == null)
							{
								projDocVer = new DocVersion();
								// DocVersionDB reads the unprefixed Doc_Version columns from the
								// same row the link was read from.
								if(docVerDB.loadData(rs, projDocVer))
								{
									projDocVer.successfulUpdate();
									retDocVers.put(damLink.getExternalDocId(), projDocVer);
								}
							}

							// Links are grouped under the project version's ID, not under the
							// version the link row names; the caller's map is filled in place and
							// may already hold entries.
							if(projDocVer.isLoaded())
							{
								List<DocumentDAMLink> currVerDAMLinks = docVerDAMLinks.get(projDocVer.getObjectID());
								if(currVerDAMLinks == null)
								{
									currVerDAMLinks = new ArrayList<>();
									docVerDAMLinks.put(projDocVer.getObjectID(), currVerDAMLinks);
								}

								currVerDAMLinks.add(damLink);
							}
						}
					}
				}
			}
			catch(SQLException e)
	        {
	            log.log(Level.SEVERE, "findDocVersionByExternalIdAndProjectId", e);
	            throw e;
	        }
		}

		return retDocVers;
	}

	/**
	 *
	 * @param ctx
	 * @param docVerIds : All doc version IDs of the request
	 * @param damId : the ID of the DAM connection, which links are to be evaluated on the doc versions
	 * @return A list of docversions with at least one DAM link, which DAM connection ID is {@code damId}
	 * @throws SQLException
	 */
	public List<DocVersion> findDocVersionWithDAMLink(AppContext ctx, Set<String> docVerIds, String damId) throws SQLException
	{
		// Returns an empty list at once when docVerIds has no value.
		List<DocVersion> retDocVers = new ArrayList<>();
		if(!CollectionUtils.checkForValue(docVerIds)){
			return retDocVers;
		}

		String cteAlias = "x";

		// Setting up main dam link formatter
		SqlSelectFormatter damLinkFormatter = ctx.getSqlSelectFormatter();
		damLinkFormatter.clear();
		damLinkFormatter.setView(cteAlias);
		damLinkFormatter.addResultField(cteAlias + ".*"); // to load the doc versions
		damLinkFormatter.addJoin("Doc_Version", "Doc_Version_temp", "Doc_Version_temp.Doc_Id", cteAlias + ".Doc_Id", (short) 0);
		damLinkFormatter.addJoin(TABLENAME, TABLENAME, Columns.DOCVERSIONID, "Doc_Version_temp.ID", (short) 0);
		damLinkFormatter.addIdWhereField (damId, Columns.DAMID);
		damLinkFormatter.addBooleanWhereField(false      			, TABLENAME + ".Deleted");
		damLinkFormatter.addBooleanWhereField(false				, "Doc_Version_temp.Deleted");

		String damLinkStatement = damLinkFormatter.getStatement();

		// Same batching as in findDocVersionByExternalIdAndProjectId: one WITH query per batch of
		// up to 999 IDs.
		List<List<String>> batchedDocVerIDList = CollectionUtils.batch(docVerIds, 999); // to prevent too many parameter exception

		for (List<String> extIDBatch: batchedDocVerIDList)
		{
			//Setting up statement to retrieve all doc versions from the DB
			SqlSelectFormatter docVerFormatter = ctx.getSqlSelectFormatter();
			docVerFormatter.clear();
			docVerFormatter.setView("Doc_Version");
			docVerFormatter.addIdSetWhereField(extIDBatch, "ID");
			docVerFormatter.addBooleanWhereField(false, "Deleted");

			// Only the requested, non-deleted versions of this batch make up x.
			String docVerStatement = "(" + docVerFormatter.getStatement() + ")";

			// Assembling all the statements together
			String statement = "WITH "
								+ cteAlias
								+ " AS "
								+ docVerStatement
								+ damLinkStatement;

			DocVersionDB docVerDB = new DocVersionDB();

			try
			{
				try(Statement s = ctx.getConnection().createStatement();
					ResultSet rs = s.executeQuery(statement))
				{
					while(rs.next())
					{
						// Only the x columns are selected, so each row loads the requested
						// version, not the linked one.
						DocVersion currDocVer = new DocVersion();
						if(docVerDB.loadData(rs, currDocVer))
						{
						    currDocVer.successfulUpdate();
						    retDocVers.add(currDocVer);
						}
					}
				}
			}
			catch(SQLException e)
	        {
	            log.log(Level.SEVERE, "findDocVersionWithDAMLink", e);
	            throw e;
	        }
		}

		return retDocVers;
	}
}
