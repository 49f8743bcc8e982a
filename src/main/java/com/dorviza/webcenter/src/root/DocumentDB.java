package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadDB;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.exceptions.CheckoutException;
import com.dorviza.webcenter.exceptions.DocumentInUseByList;
import com.dorviza.webcenter.exceptions.DocumentUsedAsReference;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.UrlCheckoutException;
import com.dorviza.webcenter.hacks.CHILIHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.documentreference.DocRefDependency;
import com.dorviza.webcenter.src.documentreference.DocRefDependencyItems;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.Fetcher;
import com.dorviza.webcenter.src.util.sql.Connection;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentDB extends BaseObjectDB<Document> implements IDestroy
{
           /**
            * Source-class name passed to the logger by loadDocumentsWithIdLikeSubString and
            * getDocumentAutoNameNumber; the other methods pass the literal "DocumentDB" instead.
            */
           private static String CLASSNAME = "DocumentDB";
        /**
         * Passed to the base-class helpers for load, insert, update, mark-as-deleted, destroy and
         * timestamp updates, and used as the view for the checkout and thumbnail statements.
         */
        public static final String TABLENAME = "Documents";
        public static final String CHECKOUTVIEWNAME = "CheckedOutDocumentsQ";

        /**
         * insert rejects any name longer than this, so a name of exactly 256 characters is still
         * accepted.
         */
        public static final int DOCUMENT_NAME_MAX_LENGTH = 256;

        private static final Logger _logger =
                LogMgr.getLogger(DocumentDB.class);

        /**
         * Physical column names of the Documents table. loadData reads them, and setupData and the
         * checkout and thumbnail updates write them.
         */
        public class Columns
        {
                public static final String NAME = "DocName";
                public static final String DESCRIPTION = "Description";
                public static final String CHECKED_OWNER = "Checked_Owner_Id";
                public static final String THUMBNAIL = "Thumbnail_Url";
                public static final String CHECKED_TIMESTAMP = "Checked_TS";
                public static final String LAST_VERSION_INDEX = "Last_Version_Index";
                public static final String isUrl = "isUrl";
                public static final String URLNAME = "UrlName";
                public static final String LAST_REVISION = "last_Revision";
        }

        /**
         * The same columns under a "D_" prefix, as read by loadDataFromView from a result that
         * carries document columns under these aliases. setupViewResultFields and loadDataFromView
         * must list the same twelve names.
         */
        public class ViewColumns
        {
                public static final String ID = "D_Id";
                public static final String DELETED = "D_Deleted";
                public static final String LAST_MODIFIED = "D_Last_Modified";
                /**
                 * Built from Columns, so NAME becomes "D_DocName"; renaming a Columns entry
                 * renames its alias too.
                 */
                public static final String NAME = "D_" + Columns.NAME;
                public static final String DESCRIPTION = "D_" + Columns.DESCRIPTION;
                public static final String CHECKED_OWNER = "D_" + Columns.CHECKED_OWNER;
                public static final String THUMBNAIL = "D_" + Columns.THUMBNAIL;
                public static final String CHECKED_TIMESTAMP = "D_" + Columns.CHECKED_TIMESTAMP;
                public static final String LAST_VERSION_INDEX = "D_" + Columns.LAST_VERSION_INDEX;
                /**
                 * Spelled out rather than derived: "D_" + Columns.isUrl would give "D_isUrl",
                 * which differs in case from this value.
                 */
                public static final String isUrl = "D_IsUrl";
                public static final String URLNAME = "D_" + Columns.URLNAME;
                public static final String LAST_REVISION = "D_" + Columns.LAST_REVISION;
        }

        /**
         * Gives the base class the table it builds its generic statements against.
         */
        @Override
        protected String tableName()
        {
                return TABLENAME;
        }

        /**
         * Factory the base class uses when it needs an empty Document to fill.
         */
        @Override
        protected Document makeItem()
        {
                return new Document();
        }

        /**
         * Lets the base class fill the common fields first; the document columns are read only
         * when that succeeds, so a false return leaves them untouched. Errors are logged and
         * rethrown unchanged.
         */
        @Override
        public boolean loadData(ResultSet rs, Document doc)
                throws SQLException
        {

                boolean retval = false;

                retval = super.loadData(rs, doc);

                if (retval)
                {
                        try
                        {
                                doc.setName(JdbcUtility.getString(rs, Columns.NAME));
                                doc.setDescription(JdbcUtility.getString(rs, Columns.DESCRIPTION));
                                doc.setCheckedOwnerID(JdbcUtility.getID(rs, Columns.CHECKED_OWNER));
                                doc.setEncodedThumbnailUrl(JdbcUtility.getString(rs, Columns.THUMBNAIL));
                                doc.setCheckedDate(rs.getTimestamp(Columns.CHECKED_TIMESTAMP));
                                doc.setUrlName(JdbcUtility.getString(rs, Columns.URLNAME));
                                doc.setIsUrl(rs.getBoolean(Columns.isUrl));
                                doc.setLastVersionIndex(rs.getInt(Columns.LAST_VERSION_INDEX));
                                // Both version indexes come from the same column. The second value
                                // is narrowed to short, so for example a stored 70000 would become
                                // 4464 here while setLastVersionIndex keeps 70000.
                                doc.setVersionIndex(new Integer(JdbcUtility.getInt(rs, Columns.LAST_VERSION_INDEX)).shortValue());
                                doc.setLastRevision(rs.getInt(Columns.LAST_REVISION));
                                // Cleared after setName so that loading a record does not leave
                                // its name flagged as changed.
                                doc.setIsDocNameModified(false);


                        }
                        catch (SQLException ex)
                        {
                                _logger.logp(Level.SEVERE, "DocumentDB", "loadData", ex.getMessage());
                                throw ex;

                        }
                        catch (RuntimeException x)
                        {
                                _logger.logp(Level.SEVERE, "DocumentDB", "loadData", x.getMessage());
                                throw x;
                        }
                }

                return retval;

        }


        /**
         * Appends the twelve view column names as one comma-separated run with no leading or
         * trailing comma, so a caller adding more fields must supply its own separator. The set
         * must match what loadDataFromView reads.
         */
        public void setupViewResultFields(StringBuilder aFields){
        aFields.append(ViewColumns.CHECKED_OWNER);
        aFields.append(',');
        aFields.append(ViewColumns.CHECKED_TIMESTAMP);
        aFields.append(',');
        aFields.append(ViewColumns.DELETED);
        aFields.append(',');
        aFields.append(ViewColumns.DESCRIPTION);
        aFields.append(',');
        aFields.append(ViewColumns.ID);
        aFields.append(',');
        aFields.append(ViewColumns.isUrl);
        aFields.append(',');
        aFields.append(ViewColumns.LAST_MODIFIED);
        aFields.append(',');
        aFields.append(ViewColumns.LAST_REVISION);
        aFields.append(',');
        aFields.append(ViewColumns.LAST_VERSION_INDEX);
        aFields.append(',');
        aFields.append(ViewColumns.NAME);
        aFields.append(',');
        aFields.append(ViewColumns.THUMBNAIL);
        aFields.append(',');
        aFields.append(ViewColumns.URLNAME);
        }

        /**
         * Unlike loadData it does not call the base class, so it sets the id, deleted flag and
         * modification timestamp itself and calls successfulUpdate. It returns true or throws.
         * Only runtime exceptions are logged here; an SQLException passes straight through, and
         * the version index is not set from this path.
         */
        protected boolean loadDataFromView(ResultSet rs, Document doc)
                throws SQLException
        {
                boolean retval = false;

                try {

                        doc.setObjectID(JdbcUtility.getID(rs, ViewColumns.ID));
                        doc.setDeleted(JdbcUtility.getBoolean(rs, ViewColumns.DELETED));
                        doc.setModTimeStamp(rs.getTimestamp(ViewColumns.LAST_MODIFIED));
                        doc.setName(JdbcUtility.getString(rs, ViewColumns.NAME));
                        doc.setDescription(JdbcUtility.getString(rs, ViewColumns.DESCRIPTION));
                        doc.setCheckedOwnerID(JdbcUtility.getID(rs, ViewColumns.CHECKED_OWNER));
                        doc.setEncodedThumbnailUrl(JdbcUtility.getString(rs, ViewColumns.THUMBNAIL));
                        doc.setCheckedDate(rs.getTimestamp(ViewColumns.CHECKED_TIMESTAMP));
                        doc.setLastVersionIndex(rs.getInt(ViewColumns.LAST_VERSION_INDEX));
                        doc.setLastRevision(rs.getInt(ViewColumns.LAST_REVISION));
                        doc.setIsUrl(rs.getBoolean(ViewColumns.isUrl));
                        doc.setUrlName(JdbcUtility.getString(rs, ViewColumns.URLNAME));
                        doc.setIsDocNameModified(false);
                        doc.successfulUpdate();
                        retval = true;
                }
                catch (RuntimeException x) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "loadDataFromView", x.getMessage());
                    throw x;
                }
                return retval;
        }

        /**
         * Loads by primary id through the base class, against this table.
         */
        public boolean load(AppContext ctx, String Id, Document base)
                throws SQLException
        {

                return super.load(ctx,TABLENAME, Id, base);
        }

        /**
         * Clears base first, so when no row matches the caller gets an empty Document and false.
         * If several rows share the name, only the first row returned is used. The loaded and
         * modified flags change only when loadData succeeds.
         */
        protected boolean loadByName(AppContext ctx, String name, Document base)
                throws SQLException
        {
                base.clear();
                boolean retval = false;

                String statementString = "";
                Statement s = null;
                ResultSet rs = null;

                try {
                        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                        formatter.clear();
                        formatter.setView(TABLENAME);
                        setupResultFields(formatter);
                        formatter.addStringWhereField(name, Columns.NAME, (short) 1, (short) -1);

            statementString = formatter.getStatement();
                        s = ctx.getConnection().createStatement();
                        rs = s.executeQuery(statementString);
                        if (rs.next())
            {
                retval = loadData(rs, base);
                                if (retval) {
                                        base.setLoaded(true);
                                        base.setModified(false);
                                }

            }
                }
                catch (SQLException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "loadByName", statementString, ex);
                    throw ex;
                }
                catch (RuntimeException x) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "loadByName", statementString, x);
                    throw x;
                }
                finally
                {
                        // Close failures are ignored so that they cannot replace an exception
                        // already on its way out of the try block.
                        try
                        {
                                if (rs!=null)
                                        rs.close();
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException ex) {}
                }

                return retval;
        }

        /**
         * Writes the fields from setupData through the base class, against this table.
         */
        @Override
        public void update(AppContext ctx, Document base)
                throws SQLException, Exception
        {

                super.update(ctx, TABLENAME, base);
        }

        /**
         * The length check runs before any database access. A name over 256 characters raises
         * WebCenterRemoteException with the illegal-argument tag. The name must not be null,
         * because its length is read directly.
         */
        @Override
        public void insert(AppContext ctx, String Id, Document object)
                throws SQLException,Exception,NameConflictException
        {
                if (object.getName().length()> DOCUMENT_NAME_MAX_LENGTH)
                {
                        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "Cannot store Document in the Database. The Document Name is too long.");
                }
                super.insert(ctx, TABLENAME, Id, object);
        }

        @Override
        protected void setupResultFields(SqlSelectFormatter formatter){
                }


        /**
         * Writes name, description, version index, revision, URL flag and name, thumbnail and the
         * deleted flag. The checked-owner and checked-timestamp columns are not written here, so
         * they are changed only through the dedicated checkout methods. Any failure is logged and
         * rethrown wrapped in a RuntimeException.
         */
        @Override
        protected void setupData(SqlUpdateFormatter formatter, Document object)
        {
                try {
                        formatter.addStringField(Columns.NAME, object.getName(), false);
                        formatter.addStringField(Columns.DESCRIPTION, object.getDescription(), false);
                        // LAST_VERSION_INDEX is filled from getVersionIndex rather than
                        // getLastVersionIndex.
                        formatter.addIntField(Columns.LAST_VERSION_INDEX, object.getVersionIndex());
                        formatter.addIntField(Columns.LAST_REVISION, object.getLastRevision());
                        formatter.addBooleanField(Columns.isUrl, object.isUrl());
                        formatter.addStringField(Columns.URLNAME, object.getUrlName(), false);
                        formatter.addStringField(Columns.THUMBNAIL, object.getEncodedThumbnailUrl(), false);
                        formatter.addBooleanField("Deleted", object.isDeleted());
                }
                catch (Exception ex)
                {
                        _logger.logp(Level.SEVERE, "DocumentDB", "setupData", ex.getMessage());
                        throw new RuntimeException(ex);
                }
        }

        /**
         * Runs after the document row itself is saved. An empty Optional, null entries and
         * unmodified characteristics are skipped. A loaded characteristic is updated; any other
         * one is inserted under a new id from the generator. The document timestamp is touched
         * once if at least one characteristic was written.
         */
        @Override
        protected void saveSubitems(AppContext ctx, Document document)
                throws SQLException,Exception
        {
                boolean updateDocumentTimestamp = false;

                Optional<List<DocumentCharacteristic>> docCharListOpt = document.getDocCharList();
                if (docCharListOpt.isPresent())
                {
                        DocumentCharacteristicDB docCharDB = new DocumentCharacteristicDB();

                        for (DocumentCharacteristic docChar : docCharListOpt.get())
                        {
                                if (docChar != null && docChar.isModified())
                                {
                                        boolean isLoaded = docChar.isLoaded();
                                        // Sets the owning document id before the save, so
                                        // characteristics attached to a document that was just
                                        // inserted point at its new id.
                                        docChar.setDocumentID(document.getObjectID());

                                        if (isLoaded)
                                        {
                                                docCharDB.update(ctx, docChar);
                                        }
                                        else
                                        {
                                                // The new id is drawn per site, from the site in the
                                                // context.
                                                String id = ctx.getIdGenerator().getNextDocCharIndex(
                                                        ctx.getSiteID());
                                                docCharDB.insert(ctx, id, docChar);
                                        }

                                        updateDocumentTimestamp = true;
                                }
                        }

                }

                if (updateDocumentTimestamp)
                {
                        // The timestamp comes from the application server clock, not from the
                        // database.
                        Date today = new Date();
                        Timestamp lastUpdateTimestamp = new Timestamp(today.getTime());
                        // Calls the four-argument base method directly instead of this class's
                        // three-argument shortcut; both use TABLENAME.
                        updateRecordTimestamp(ctx, TABLENAME, document.getObjectID(), lastUpdateTimestamp);
                }
        }

        /**
         * The order matters: list usage and the document are loaded first, the
         * reference-dependency check may throw DocumentUsedAsReference, and only then is either
         * the cascade run or DocumentInUseByList thrown. A document that is both referenced and
         * used by a list therefore reports the reference.
         */
        public void markAsDeleted(AppContext ctx, String Id, String deletedProjectId, String folderId )
                throws SQLException, Exception
        {


            // One key table is reused for every foreign-key call. It is cleared before each new
            // column name so that only one key is matched at a time.
            Hashtable<String,String> foriegnKeyTable = new Hashtable<String,String>();
                WcListMgrDB wcListMgrDB = new WcListMgrDB();
                // These find lists that use this document as their source or as their log file;
                // either one being non-null blocks the deletion.
                WcList sourceDocList = wcListMgrDB.loadListSourceDocID(ctx,Id);
                WcList logfileDocList = wcListMgrDB.loadListLogDocID(ctx,Id);

                Document document = new Document();
                load( ctx,  Id, document);

                // check whether other objects still reference this document
		DocRefDependency docRefDependency = new DocRefDependency( document);
		docRefDependency.checkDependencies( ctx, true, false);
                if ( docRefDependency.hasDependencies())
                {
			boolean allowDeletion = false;
			// The exemption logic runs only when deletedProjectId has id format. Otherwise any
			// dependency leads straight to DocumentUsedAsReference.
			if( IdGenerator.isIDFormat( deletedProjectId)){
				allowDeletion = projectDeletionAllowed( ctx, deletedProjectId, folderId, docRefDependency);
			}
			if( allowDeletion == false){
		                throw new DocumentUsedAsReference( document.getName());
			}
                }

                if (sourceDocList == null && logfileDocList == null)
                {
                        // Marks the Documents row itself through the base helper, passing the name
                        // column along with it.
                        markAsDeleted(ctx, Id, TABLENAME, Columns.NAME, false);

                        // mark as deleted the to-do and cart entries of every version
                        Vector<DocVersion> versionList= new Vector<DocVersion>();
                        // Only versions that are not already deleted are visited, because this
                        // overload excludes deleted versions.
                        if (loadVersionsList(ctx, Id, versionList))
                        {
                                for (int i=0; i<versionList.size(); i++)
                                {
                                        DocVersion docVersion = (DocVersion) versionList.elementAt(i);
                                        // put replaces the previous version id, so each pair of
                                        // calls filters on exactly one version.
                                        foriegnKeyTable.put( "Doc_Version_ID", docVersion.getObjectID());
                                        markAsDeletedByForeignKey( ctx, foriegnKeyTable, "User_ToDo_List", null, false);
                                        // To-do and cart entries are matched by version id, which
                                        // is why these are marked per version before the version
                                        // rows themselves.
                                        markAsDeletedByForeignKey( ctx, foriegnKeyTable, "Cart_Item", null, false);
				 }
			}

                        // mark as deleted all version entries
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_Id", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Doc_Version", null, false);

                        // mark  as deleted all the version approval info
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_ID", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "docVersion_approval_info", null, false);

                        // mark  as deleted all the doc attributes
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_Id", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Doc_Attributes", null, false);

                        // mark  as deleted all the doc characteristics info
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_Id", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Doc_Characteristics", null, false);

                        // mark  as deleted all the discussion info
                        List<com.dorviza.webcenter.discussions.DiscussionThread> curDocDiscussionThreadList = new DiscussionThreadMgrDB().loadDiscussionThreadsForContext(ctx, Id, com.dorviza.webcenter.discussions.DiscussionThread.ThreadContextType.DOCUMENT);
                        // Each discussion thread is marked through DiscussionThreadDB so its own
                        // mark-as-deleted logic runs. A null or empty list skips this step.
                        if( null != curDocDiscussionThreadList && curDocDiscussionThreadList.size() > 0){
                                for(com.dorviza.webcenter.discussions.DiscussionThread docThread : curDocDiscussionThreadList){
                                         new DiscussionThreadDB().markAsDeleted(ctx, docThread.getObjectID());
                                   }
                        }

                        // mark  as deleted all the discussion mention info for the document
                        foriegnKeyTable.clear();
                        // Discussion mentions and approval rules are keyed by "Document_ID", while
                        // the thread tables use "Doc_ID".
                        foriegnKeyTable.put( "Document_ID", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Discussion_Mention", null, false);

                        // mark  as deleted all the discussion thread for document
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_ID", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Doc_Threads", null, false);

                        // mark  as deleted all the discussion messages
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Doc_ID", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Doc_Thread_Messages", null, false);

                        // mark  as deleted all the approval rules
                        foriegnKeyTable.clear();
                        foriegnKeyTable.put( "Document_ID", Id);
                        markAsDeletedByForeignKey( ctx, foriegnKeyTable,  "Approval_Rule", null, false);
                  }
                else
                {
                        String listName;
                        // When both lists exist, the source list's name is reported.
                        if (sourceDocList != null)
                        {
                                listName = sourceDocList.getName();
                        }
                        else
                        {
                                // must be in a log file listName has to be valid at this point
                                listName = logfileDocList.getName();
                        }
                        // Uses an empty name when the document could not be loaded, so the
                        // exception message never carries a null name.
                        String docName = document.isLoaded() ? document.getName() : "";
                        throw new DocumentInUseByList( listName, docName);
                 }
          }

// ------------------------------------------------------------------------------------
// check if all dependencies of this document can be safely ignored for deletion.
//
private boolean projectDeletionAllowed( AppContext ctx, String deletedProjectId, String folderId, DocRefDependency docRefDependency)
	throws SQLException, Exception
{
	// Starts by allowing deletion and applies four gates in a fixed order: dependency groups 1, 2,
	// 0 and 3. Each later gate runs only while deletion is still allowed, so the first refusal
	// ends all further database work.
	boolean allowDeletion = true;
	// check if there are only dependencies on this project. In that case these dependencies
	// and this document can be safely deleted.
	DocRefDependencyItems pdi = docRefDependency.getDependencyItems( 1);
	// For group 1, any dependency refuses deletion when a folder id is given. Otherwise exactly
	// one item is tolerated, and only if its project id or object id equals deletedProjectId. For
	// example, one item with project id P while deleting P passes, but two items refuse even if
	// both belong to P.
	if ( pdi.hasDependencies()){
		if( IdGenerator.isIDFormat( folderId)){
			// deleting from within a folder is not allowed while dependencies of type 1 exist
			allowDeletion = false;
		}
		else
		{
			// Blocking and non-blocking items are combined, so both kinds count toward the
			// single-item limit.
			Vector<DocRefDependencyItems.DocRefDependencyItem> items = pdi.getBlockingDependencies();
			items.addAll(pdi.getNonBlockingDependencies());
			// pdi has dependencies
			if (items.size() > 1 || (!(deletedProjectId.equals(items.get(0).getProjectID())||deletedProjectId.equals(items.get(0).getObjectID()))))
				allowDeletion = false;
			// pdi has more than one dependency or the dependency contained in pdi is not for deletedProject
		}
	}

	if ( allowDeletion == true)
	{
		// deletion still allowed now check for dependencies of type 2
		DocRefDependencyItems tdi = docRefDependency.getDependencyItems( 2);
		// Any group-2 dependency refuses deletion, with no exemption for the project.
		if ( tdi.hasDependencies())
			// tdi has dependencies
			allowDeletion = false;
	}

	if ( allowDeletion == true)
	{
		// deletion still allowed now check for dependencies on other projects
		ProjectMgrDB pdm = new ProjectMgrDB();
		ProjectDocMgrDB pmdb = new ProjectDocMgrDB();
		Vector<ProjectDoc> docList = new Vector<ProjectDoc>();
		// The folder's document list is loaded only when a folder id is given; it is needed solely
		// for the membership test further down.
		if( IdGenerator.isIDFormat( folderId)){
			// load the documents of the folder
			pmdb.loadByFolderId(ctx, folderId, docList);
		 }

		// For each group-0 item, the projects that use the referencing document are loaded. More
		// than one project, or a single project other than the one being deleted, refuses
		// deletion. An item used by no project passes this test.
		DocRefDependencyItems ddi = docRefDependency.getDependencyItems( 0);
		Vector<DocRefDependencyItems.DocRefDependencyItem> items = ddi.getBlockingDependencies();
		items.addAll(ddi.getNonBlockingDependencies());
		if ( items.size() > 0){
			// ddi has dependencies
			for ( DocRefDependencyItems.DocRefDependencyItem drdi : items)
			{
				Vector<Project> list = new Vector<Project>();
				pdm.loadProjectsUsingDocument( ctx, drdi.getObjectID(), list);
				if ( list.size() > 1 || (list.size()==1 && !deletedProjectId.equals( list.get(0).getObjectID())))
				{
					allowDeletion = false;
					break;
				}
				else if( IdGenerator.isIDFormat( folderId))
				{
					// check if the folder contains the referencing document.
					boolean found = false;
					for( ProjectDoc folderDoc : docList){
						if ( folderDoc.getDocumentID().equals( drdi.getObjectID())){
							found = true;
							break;
						}
					}
					if( !found){
						allowDeletion = false;
						break;
					}
				}
			}
		}
	}

	if (allowDeletion == true)
	{
		// deletion still allowed now check for dependencies of type 3
		DocRefDependencyItems sdi = docRefDependency.getDependencyItems( 3);
		// Any group-3 dependency refuses deletion, just as group 2 does.
		if ( sdi.hasDependencies())
			// sdi has dependencies
			allowDeletion = false;
	}

	return( allowDeletion);
}



/**
* Marks a document as deleted without a project or folder context.
*
* @param ctx the database connection
* @param Id document id
*/
public void markAsDeleted(AppContext ctx, String Id) throws SQLException, Exception
{
	// Supplies no project or folder, so the exemption logic in projectDeletionAllowed is reached
	// only if null passes the id-format check.
	markAsDeleted( ctx, Id, null, null);
}

        /**
         * Does nothing unless the context enables forced cascade deletion. When it is enabled,
         * rows in the child tables go first, then each version through DocVersionDB, and the
         * Documents row last.
         */
        @Override
        public void destroy(AppContext ctx, String Id)
                throws SQLException
        {
                String statementString = "";
                Statement s = null;
                ResultSet rs = null;

                try {

                        if (isForceCascadeDelete(ctx)) {
                                // The foreign-key column is spelled "Doc_Id" or "Doc_ID" to match
                                // each child table as written.
                                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Doc_Attributes");

                                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Doc_Characteristics");


                                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Project_Docs");

                                super.destroyByForeignKey(ctx, "Doc_ID", Id, "Doc_Thread_Messages");

                                super.destroyByForeignKey(ctx, "Doc_ID", Id, "Doc_Threads");

                                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Document_Storage");

                                super.destroyByForeignKey(ctx, "Doc_Id", Id, "Project_Doc_Bom");


                                // Selects only the version ids, so that each version can be
                                // removed through DocVersionDB.destroy with its own cascade
                                // instead of a single bulk delete.
                                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                                formatter.clear();
                                formatter.setView("Doc_Version");
                                formatter.addResultField("ID");
                                formatter.addIdWhereField(Id, "Doc_Id", (short) 1);

            statementString = formatter.getStatement();
                                s = ctx.getConnection().createStatement();
                                rs = s.executeQuery(statementString);
                                DocVersionDB dvDB = new DocVersionDB();
                                // The result set stays open while each version is destroyed on the
                                // same connection through ctx.
                                while (rs.next()) {
                                        String versionid = JdbcUtility.getID(rs, "ID");
                                        dvDB.destroy(ctx, versionid);
                                }
                                // The three-argument base destroy removes the Documents row once
                                // its versions are gone.
                                destroy(ctx, Id, TABLENAME);

                        }

                }
                catch (SQLException x) {
                        // Only SQLException is logged here; runtime exceptions leave without a log
                        // entry, and the finally block still closes the statement and result set.
                        _logger.logp(Level.SEVERE, "DocumentDB", "destroy", x.getMessage());
                        throw x;
                }
                finally {
                        try {
                                if (rs!=null)
                                        rs.close();
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException e) {}

                }

        }

        /**
         * this function is responsibla for checking out a document.
         *
         * @param documentId id of document to be checkout
         * @param userId id of user checking document out
         * @throw SQLException
         * @throw CheckoutException the document is already checked out.
         * @throw ObjectDoesNotExistException the document does not exist or has been deleted.
         */
        public void checkOut(AppContext ctx, String documentId, String userId)
          throws SQLException, CheckoutException, ObjectDoesNotExistException, Exception
        {
          // isDocLocked returns true when nobody holds the document. Only then is the owner
          // written; otherwise CheckoutException is thrown. It may also throw for URL documents
          // and for missing ids.
          boolean checkout = isDocLocked(ctx, documentId);
          if (checkout)
              doCheckout(ctx, documentId, userId);
          else
              throw new CheckoutException("Document is already checked out.");
        }

        /**
         * Returns true if the document is not checked out by anyone.
         */
        private boolean isDocLocked(AppContext ctx, String documentId)
                throws UrlCheckoutException, ObjectDoesNotExistException,
                        SQLException {

                // Returns true only when the owner column is null or empty. The URL test follows,
                // and a URL document throws UrlCheckoutException whether or not it is held. The
                // select filters by id only, so a row marked deleted is still found; no row at all
                // raises ObjectDoesNotExistException.
                boolean checkout = false;
                String statementString = "";
                Statement s = null;
                ResultSet rs = null;

                try {
                        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                        formatter.clear();
                        formatter.setView(TABLENAME);
                        formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getStatement();
                        s = ctx.getConnection().createStatement();
                        rs = s.executeQuery(statementString);
                        if (rs.next())
                        {
                                String checkoutid = JdbcUtility.getID(rs, Columns.CHECKED_OWNER);
                                if (null == checkoutid || 0 == checkoutid.length())
                                        checkout =  true;

                                if (JdbcUtility.getBoolean(rs, Columns.isUrl))
                                        throw new UrlCheckoutException("The document being checked out is a url.");
                        }
                        else
                        {
                                throw new ObjectDoesNotExistException("Document requested does not exist.");
                        }
                }
                catch (UrlCheckoutException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, ex.getMessage());
                    throw ex;
                }
                catch (ObjectDoesNotExistException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, ex.getMessage());
                    throw ex;
                }
                catch (SQLException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, ex.getMessage());
                    throw ex;
                }
                catch (RuntimeException x) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, x.getMessage());
                    throw x;
                }
                finally
                {
                        try
                        {
                                if (rs!=null)
                                        rs.close();
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException ex) {}
                }
                return checkout;
        }

        private void doCheckout(AppContext ctx, String documentId, String userId)
                throws SQLException {
                String statementString = "";
                Statement s = null;
                try {

                        // Stores the new owner and stamps both the checkout time and
                        // last_modified, filtered on the document id.
                        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                        formatter.clear();
                        formatter.setView(TABLENAME);
                        formatter.addIdField(Columns.CHECKED_OWNER, userId);
                        formatter.addTimestampField(Columns.CHECKED_TIMESTAMP);
                        formatter.addTimestampField("last_modified");
                        formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();
                        s = ctx.getConnection().createStatement();
                        s.executeUpdate(statementString);
                }
                catch (SQLException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, ex.getMessage());
                    throw ex;
                }
                catch (RuntimeException x) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString, x.getMessage());
                    throw x;
                }
                finally
                {
                        try
                        {
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException e) {}
                }
        }

      /**
       * This function is responsible for undoing the checkout
       *
       * @param documentId id of document to be checkout
       * @throw SQLException
       */
      public void undoCheckout(AppContext ctx, String documentId)
              throws SQLException, Exception
      {
              // Clears the owner and checkout time and touches last_modified without checking who
              // held the document. It then loads the latest version; when subversions are allowed,
              // or that version has doc type "00001_0000000018", the version's subversion data is
              // removed through deleteSubVersion.
              String statementString = "";
              Statement s = null;
              try {

                      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                      formatter.clear();
                      formatter.setView(TABLENAME);
                      formatter.addIdField(Columns.CHECKED_OWNER, null);
                      // The explicit null clears the column, unlike the one-argument form used for
                      // last_modified on the next line.
                      formatter.addTimestampField(Columns.CHECKED_TIMESTAMP, null);
                      formatter.addTimestampField("last_modified");
                      formatter.addIdWhereField(documentId, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();
                      s = ctx.getConnection().createStatement();
                      s.executeUpdate(statementString);

                      DocVersion latestDocVersion = new DocVersion();


                      // The clearing update has already been executed when this exception is
                      // thrown, so a document without versions still ends up with no owner.
                      if (!loadLatestVersion( ctx, documentId, latestDocVersion))
                          throw new Exception("Document version does not exist.");


                                            if ( (ctx.isAllowSubversion() == true) ||
                                                latestDocVersion.getDocTypeID().equals( "00001_0000000018")) {
                          deleteSubVersion(ctx, latestDocVersion);


                                         }
              }
              catch (Exception ex) {
                  // Every failure, checked or runtime, is logged with the statement text and
                  // rethrown unchanged.
                  _logger.logp(Level.SEVERE, "DocumentDB", "undoCheckout", statementString, ex.getMessage());
                  throw ex;
              }
              finally
              {
                      try
                      {
                              if (s!=null)
                                      s.close();
                      }
                      catch (SQLException e) {}
              }
      }


      /**
       * This function is responsible for changing the author of the latest subversion of a document version.
       *
       * @param documentId id of document to be checkout
       * @param userId id of user checking document out
       * @throw SQLException,Exception
       */
      protected void changeSubVersionAuthor(AppContext ctx, String documentId,String userId)
              throws Exception
      {


              // Looks up the subversion storage of the latest version by the perspective id
              // "00001_0000000002" and an empty owner string, without its blob. When the storage
              // exists, is loaded and is not deleted, its owner is changed, and then the matching
              // attribute and characteristic rows are reassigned.
              DocVersion latestDocVersion = new DocVersion();

              if (!loadLatestVersion( ctx, documentId, latestDocVersion))
                      throw new Exception("Document version does not exist.");
              DocSubVersionStorageDB dvSubStoreDB = new DocSubVersionStorageDB();

              DocSubVersionStorage dvSubStore = dvSubStoreDB.findByVersionIDPerspectiveTypeIDOwnerIDNoBlob( ctx, latestDocVersion.getObjectID(), "00001_0000000002", "",false);
              // && binds tighter than ||, so this reads: null, or not loaded, or deleted.
              // isDeleted is reached only for a non-null storage, because a null one already
              // satisfies the first test.
              if (null==dvSubStore || (null!=dvSubStore && !dvSubStore.isLoaded() || dvSubStore.isDeleted() ))
              {

              }
              else
              {

                dvSubStore.setOwnerID(userId);

                dvSubStoreDB.update( ctx, dvSubStore);

                //update atrributes for subversion and characteristics for subversion
                changeSubVersionAttrAuthor(ctx,dvSubStore,userId);
                changeSubVersionCharsAuthor(ctx,dvSubStore,userId);
              }



      }
      /**
       * This function is responsible for changing the author of the latest subversion's attribute of a document version.
       *
       * @param dvSubStore subversion storage object
       * @param userId id of user checking document out
       * @throw SQLException
       */
      private void changeSubVersionAttrAuthor(AppContext ctx, DocSubVersionStorage dvSubStore,String userId)
              throws SQLException
      {

              // Reassigns the owner of every Doc_Subversion_Attributes row for the storage's
              // version id and touches last_modified. Rows are matched by version only, not by
              // storage id. Errors are logged under the name "undoCheckout".
              String statementString = "";
              Statement s = null;
              try {

                      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                      formatter.clear();
                      formatter.setView("Doc_Subversion_Attributes");
                      formatter.addIdField("Owner_id", userId);
                      formatter.addTimestampField("last_modified");
                      formatter.addIdWhereField(dvSubStore.getDocVersionID(), "Version_Id", (short) 1);

            statementString = formatter.getUpdateStatement();
                      s = ctx.getConnection().createStatement();
                      s.executeUpdate(statementString);
              }
              catch (SQLException ex) {
                  _logger.logp(Level.SEVERE, "DocumentDB", "undoCheckout", statementString, ex.getMessage());
                  throw ex;
              }
              catch (RuntimeException x) {
                  _logger.logp(Level.SEVERE, "DocumentDB", "undoCheckout", statementString, x.getMessage());
                  throw x;
              }
              finally
              {
                      try
                      {
                              if (s!=null)
                                      s.close();
                      }
                      catch (SQLException e) {}
              }
      }
      /**
       * This function is responsible for changing the author of latest subversion's characteristics of a document version
       *
       * @param dvSubStore subversion storage object
       * @param userId id of user checking document out
       * @throw SQLException
       */
      private void changeSubVersionCharsAuthor(AppContext ctx, DocSubVersionStorage dvSubStore,String userId)
              throws SQLException
      {

              // Same as changeSubVersionAttrAuthor but for doc_subversion_char, again matched by
              // version id only and logged under "undoCheckout".
              String statementString = "";
              Statement s = null;
              try {

                      SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                      formatter.clear();
                      formatter.setView("doc_subversion_char");
                      formatter.addIdField("Owner_id", userId);
                      formatter.addTimestampField("last_modified");
                      formatter.addIdWhereField(dvSubStore.getDocVersionID(), "Version_Id", (short) 1);

            statementString = formatter.getUpdateStatement();
                      s = ctx.getConnection().createStatement();
                      s.executeUpdate(statementString);
              }
              catch (SQLException ex) {
                  _logger.logp(Level.SEVERE, "DocumentDB", "undoCheckout", statementString, ex.getMessage());
                  throw ex;
              }
              catch (RuntimeException x) {
                  _logger.logp(Level.SEVERE, "DocumentDB", "undoCheckout", statementString, x.getMessage());
                  throw x;
              }
              finally
              {
                      try
                      {
                              if (s!=null)
                                      s.close();
                      }
                      catch (SQLException e) {}
              }
      }


        protected void deleteSubVersion(AppContext ctx,DocVersion latestDocVersion)
          throws Exception
        {
          // Storage rows are removed for perspective "00001_0000000002" only, while attribute
          // values go for the whole version id.
          DocSubVersionStorageDB dvSubStoreDB = new DocSubVersionStorageDB();
          dvSubStoreDB.destroyByVersionIDPerspectiveID(ctx, latestDocVersion.getObjectID(), "00001_0000000002");
          DocSubVersionAttrValueDB dsvAttrDB = new DocSubVersionAttrValueDB();
          dsvAttrDB.destroyByVersionID(ctx, latestDocVersion.getObjectID());

          // Only for doc type "00001_0000000018" is the extra clone-removal helper called, after
          // the database rows are gone.
          if( latestDocVersion.getDocTypeID().equals( "00001_0000000018")){
                  CHILIHack.removeEditCloneDocumentOnCHILIServer( latestDocVersion);
          }
        }

        /**
         * Updates only the thumbnail and last_modified. No existence check is done, so an unknown
         * docID updates zero rows and raises nothing, even though ObjectDoesNotExistException is
         * declared.
         */
        public void setThumbnailUrl(AppContext ctx, String docID, String url)
                throws SQLException,ObjectDoesNotExistException
        {
                String statementString = "";
                Statement s = null;
                try {

                        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
                        formatter.clear();
                        formatter.setView(TABLENAME);

                        formatter.addTimestampField("last_modified");

                        formatter.addStringField(Columns.THUMBNAIL, url, false);

                        formatter.addIdWhereField(docID, "ID", (short) 1);

            statementString = formatter.getUpdateStatement();
                        s = ctx.getConnection().createStatement();
                        s.executeUpdate(statementString);
                }
                catch (SQLException ex) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "setThumbnailUrl", statementString, ex.getMessage());
                    throw ex;
                }
                catch (RuntimeException x) {
                    _logger.logp(Level.SEVERE, "DocumentDB", "setThumbnailUrl", statementString, x.getMessage());
                    throw x;
                }
                finally
                {
                        try
                        {
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException e) {}
                }
        }

        /**
         * Increments the stored counter in the database first and then reads it back on the same
         * connection, using bound parameters for the id. For example, a stored 4 becomes 5 and 5
         * is returned. If no row matches, nothing is updated, the select finds nothing and 0 is
         * returned.
         */
        public short getNextAvailibleVersionIndex(Connection conn, String docID)
                throws SQLException
        {
                short retval = 0;
                StringBuffer buf = new StringBuffer();
                PreparedStatement s = null;
                ResultSet rs = null;

                try {

                        buf.append("UPDATE ").append(TABLENAME);
                        buf.append(" SET ").append(Columns.LAST_VERSION_INDEX);
                        buf.append(" = ").append(Columns.LAST_VERSION_INDEX).append(" + 1");
                        buf.append(" WHERE ").append("ID");
                        buf.append(" = ?");

            s = conn.prepareStatement(buf.toString());
            s.setString(1, docID);
            _logger.log(Level.INFO, buf.toString());
            s.executeUpdate();

                        // The update statement is closed before the variable is reused for the
                        // select; otherwise the first statement would never be closed.
                        if (s!=null)
                                s.close();

                        buf.setLength(0);
                        buf.append("SELECT ").append(Columns.LAST_VERSION_INDEX);
                        buf.append(" FROM ").append(TABLENAME);
                        buf.append(" WHERE ").append("ID");
                        buf.append(" = ?");

                        s = conn.prepareStatement(buf.toString());
                        s.setString(1, docID);
            _logger.log(Level.INFO, buf.toString());
            rs = s.executeQuery();

                        if (rs.next())
                        {

                                // Read as a short, the same narrow type loadData uses for the
                                // version index.
                                retval = rs.getShort(Columns.LAST_VERSION_INDEX);

                        }
                }
                catch (SQLException ex)
                {
                    _logger.logp(Level.SEVERE, "DocumentDB", "getNextAvailibleVersionIndex", buf.toString(), ex.getMessage());
                    throw ex;
                }
                finally
                {
                        if (s!=null)
                                s.close();
                        if (rs!=null)
                                rs.close();
                }

                return retval;
        }

        /**
         * This function loads all non-deleted DocVersions of the given documents, grouped by document id.
         *
         * @param ctx
         * @param documentIds
         * @return
         */
        public Map<String, Vector<DocVersion>> loadVersions( AppContext ctx, Collection<String> documentIds) throws SQLException
        {
            // Null or empty input returns an empty map without a query. Rows come ordered by
            // document id, and each non-deleted version is appended to its document's vector.
            // Documents without versions are absent from the map rather than mapped to an empty
            // vector.
            if (documentIds == null || documentIds.isEmpty())
            {
                return new HashMap<>();
            }

            SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
            formatter.clear();

            formatter.setView( "Doc_Version");

            formatter.addIdSetWhereField( documentIds, "Doc_Id");
            formatter.addBooleanWhereField( false, "Deleted");
            formatter.addOrderByField( "Doc_Id");
            String query = formatter.getStatement();

            Map<String, Vector<DocVersion>> data = new HashMap<>();

            try (Statement s = ctx.getConnection().createStatement();
                    ResultSet rs = s.executeQuery( query);)
            {
                DocVersionDB docVersionDB = new DocVersionDB();

                while (rs.next())
                {
                    DocVersion docVersion = new DocVersion();
                    // The loadData result is ignored, so every fetched row is added and marked
                    // loaded.
                    docVersionDB.loadData(rs, docVersion);
                    docVersion.setLoaded(true);

                    Vector<DocVersion> docData = null;
                    if (data.containsKey(docVersion.getDocumentID()))
                    {
                        docData = data.get(docVersion.getDocumentID());
                    }
                    else
                    {
                        docData = new Vector<>();
                        data.put(docVersion.getDocumentID(), docData);
                    }

                    docData.add(docVersion);
                }
            }
            catch (SQLException e)
            {
                _logger.log(Level.SEVERE, "loadVersions", e);
                throw e;
            }

            return data;
        }
        public boolean loadVersionsList(AppContext ctx, String docId, Vector<DocVersion> versionList)
                throws SQLException
        {
                // Excludes deleted versions.
                return loadVersionsList( ctx, docId, versionList, false);
        }

        public boolean loadVersionsList(AppContext ctx, String docId, Vector<DocVersion> versionList, boolean includeDeleted)
                throws SQLException
        {
                // Returns true on every normal return, even when no rows match; callers must look
                // at the list size to detect a document without versions.
                boolean retval = false;

                String statementString = "";
                Statement s = null;
                ResultSet rs = null;

                try {
                        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                        formatter.clear();
                        // Ordered by creation date, so index 0 is the oldest version returned.
                        formatter.setView("Doc_Version");
                        setupResultFields(formatter);
                        formatter.addIdWhereField(docId, "Doc_Id", (short) 1);
                        if (!includeDeleted) {
                                formatter.addBooleanWhereField(false, "Deleted");
                        }
                        formatter.addOrderByField("Created_Date");

            statementString = formatter.getStatement();
                        s = ctx.getConnection().createStatement();
                        rs = s.executeQuery(statementString);
                        DocVersionDB objectDB = new DocVersionDB();
            DocVersion object = null;

            // The caller's vector is emptied only after the query has run, so a failing query
            // leaves its old contents in place.
            versionList.removeAllElements();

            while (rs.next())
            {
                object = new DocVersion();
                                retval = objectDB.loadData(rs, object);
                // Rows that loadData rejects are skipped, so the list can be shorter than the
                // result set.
                if (retval)
                {
                    versionList.addElement(object);
                }
            }
            retval = true;
        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "DocumentDB", "loadVersionsList", statementString, ex.getMessage());
            throw ex;
        }
        catch (RuntimeException x) {
            _logger.logp(Level.SEVERE, "DocumentDB", "loadVersionsList", statementString, x.getMessage());
            throw x;
        }
                finally
                {
                        try
                        {
                                if (rs!=null)
                                        rs.close();
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException ex) {}
                }

                return retval;
        }

      public FetchResult<List<DocVersion>> loadVersionsList( FetchHandler fh, AppContext ctx, String Id, boolean includeDeleted)
      {
              // Hands the id to the FetchHandler so that requests with the same bulk identifier
              // can be answered by one batched query in LoadVersionsListFetcher.load.
              return fh.requestItem( ctx, Id, new LoadVersionsListFetcher( includeDeleted));
      }

      /**
       * Carries the includeDeleted choice into the batched load, so one fetcher instance serves a
       * single deleted-filter setting.
       */
      private class LoadVersionsListFetcher implements Fetcher<AppContext, String, List<DocVersion>>
      {
              private boolean includeDeleted;

              LoadVersionsListFetcher( boolean includeDeleted)
              {
                      this.includeDeleted = includeDeleted;
              }

              @Override
              public String getBulkIdentifier()
              {
                      // Gives for example "...DocumentDB$LoadVersionsListFetcher#false", so
                      // requests that differ in includeDeleted are never merged into one batch.
                      return getClass().getName() + "#" + includeDeleted;
              }

              @Override
              public Map<String, List<DocVersion>> load( AppContext ctx, List<String> documentIds) throws Exception
              {
                      // Every requested id starts with an empty list, so documents without
                      // versions map to an empty list rather than being missing. Rows are then
                      // added in creation-date order.
                      Map<String, List<DocVersion>> result = new HashMap<>();

                      for( String id : documentIds)
                      {
                              result.put( id, new LinkedList<>());
                      }

                      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                      formatter.clear();
                      formatter.setView( "Doc_Version");
                      // Uses the enclosing DocumentDB's setupResultFields, as the single-document
                      // loadVersionsList does.
                      DocumentDB.this.setupResultFields( formatter);

                      formatter.addIdSetWhereField( documentIds, "Doc_Id");
                      if( !includeDeleted)
                      {
                              formatter.addBooleanWhereField( false, "Deleted");
                      }
                      formatter.addOrderByField( "Created_Date");

                      DocVersionDB docVersionDB = new DocVersionDB();

                      String statementString = formatter.getStatement();
                      try( Statement s = ctx.getConnection().createStatement();
                              ResultSet rs = s.executeQuery(statementString))
                      {
                              while( rs.next())
                              {
                                      DocVersion docVersion = new DocVersion();
                                      if( docVersionDB.loadData( rs, docVersion))
                                      {
                                              // The row's document id is expected to be one of the
                                              // requested ids, since the query filters on exactly
                                              // that set.
                                              result.get( docVersion.getDocumentID()).add( docVersion);
                                      }
                              }
                      }
                      catch (SQLException ex)
                      {
                              _logger.logp( Level.SEVERE, "DocumentDB", "LoadVersionsListFetcher:load", statementString, ex.getMessage());
                              throw ex;
                      }
                      catch (RuntimeException x)
                      {
                              _logger.logp( Level.SEVERE, "DocumentDB", "LoadVersionsListFetcher:load", statementString, x.getMessage());
                              throw x;
                      }

                      return result;
              }

      }

        public boolean loadLatestVersion( AppContext ctx, String docId, DocVersion base)
                throws SQLException
        {
                // Orders non-deleted versions by Version_counter and loads only the first row into
                // base. With no row, base is left as the caller passed it and false is returned.
                boolean retval = false;

                String statementString = "";
                Statement s = null;
                ResultSet rs = null;

                try {
                        SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                        formatter.clear();
                        formatter.setView("Doc_Version");
                        setupResultFields(formatter);
                        formatter.addIdWhereField(docId, "Doc_Id", (short) 1);
                        formatter.addBooleanWhereField(false, "Deleted");

                        /* what matters is really the latest version */
                        formatter.addOrderByField("Version_counter", (short) -1, (short) 1);

            statementString = formatter.getStatement();
                        s = ctx.getConnection().createStatement();
                        rs = s.executeQuery(statementString);
                        DocVersionDB objectDB = new DocVersionDB();

                        if (rs.next())
                        {
                                retval = objectDB.loadData(rs, base);
                        }

        }
        catch (SQLException ex) {
            _logger.logp(Level.SEVERE, "DocumentDB", "loadLatestVersion", statementString, ex.getMessage());
            throw ex;
        }
        catch (RuntimeException x) {
            _logger.logp(Level.SEVERE, "DocumentDB", "loadLatestVersion", statementString, x.getMessage());
            throw x;
        }
                finally
                {
                        try
                        {
                                if (rs!=null)
                                        rs.close();
                                if (s!=null)
                                        s.close();
                        }
                        catch (SQLException ex) {}
                }

                return retval;
        }
        /**
         * Matches the ID column with match mode 2 of addStringWhereField, unlike the mode 1 used
         * for exact name lookups, and logs the statement at INFO. Each row fills a new Document,
         * and loadData's result is ignored, so every row is added.
         */
        public Vector<Document> loadDocumentsWithIdLikeSubString( AppContext ctx,
                String substring)
          throws SQLException
        {
        String statementString = "";
        Statement s = null;
        ResultSet rs = null;
        Vector<Document> documents = new Vector<Document>();
        try
        {
          SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
          formatter.clear();
          setupResultFields(formatter);
          formatter.setView(DocumentDB.TABLENAME);
          formatter.addStringWhereField(substring, "ID", (short) 2, (short) -1);

          statementString = formatter.getStatement();
          _logger.logp(Level.INFO, CLASSNAME,
                       "loadDocumentsWithIdLikeSubString", statementString);
          s = ctx.getConnection().createStatement();
          rs = s.executeQuery(statementString);
          Document document = null;
          while (rs.next())
          {
            document = new Document();
            loadData(rs, document);
            documents.addElement(document);
          }
        }
        catch (SQLException ex)
        {
          _logger.logp(Level.SEVERE, CLASSNAME, "loadDocumentsWithIdLikeSubString", statementString, ex);
          throw ex;
        }
        finally
        {
          try
          {
            if (rs!=null)
              rs.close();
            if (s!=null)
              s.close();
          }
          catch (SQLException ex) {}
        }
        return documents;
      }



        /**
         * Shortcut that binds the base timestamp update to the Documents table.
         */
        protected void updateRecordTimestamp(AppContext ctx,  String Id, Timestamp ts)
          throws SQLException
        {
                super.updateRecordTimestamp(ctx, TABLENAME, Id, ts);
        }
  public void changeVersionAuthor(AppContext ctx, String documentId,
                                        String userId) throws SQLException,
      CheckoutException, ObjectDoesNotExistException, Exception
  {
    // Works as the counterpart of checkOut: the document must already be held, and its owner and
    // checkout time are moved to userId. Unlike doCheckout, last_modified is not touched. When
    // subversions are allowed, the latest subversion's author is moved too.
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    // Starts true and becomes false only when the owner column is null or empty.
    boolean isCheckout = true;

    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView(TABLENAME);
      formatter.addIdWhereField(documentId, "ID",
                                (short) 1);

      statementString = formatter.getStatement();
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      if (rs.next())
      {
        String checkoutid = JdbcUtility.getID(rs, Columns.
                                              CHECKED_OWNER);
        if (null == checkoutid || 0 == checkoutid.length())
          isCheckout = false;

        // A URL document is rejected here even when it is checked out, before the holder could be
        // changed.
        if (JdbcUtility.getBoolean(rs, Columns.isUrl))
          throw new UrlCheckoutException("The document being checked out is a url.");
      }
      else
      {
        throw new ObjectDoesNotExistException(
            "Document requested does not exist.");
      }
    }
    catch (UrlCheckoutException ex)
    {
      _logger.logp(Level.SEVERE, "DocumentDB", "changeVersionAuthor", statementString, ex.getMessage());
      throw ex;
    }
    catch (ObjectDoesNotExistException ex)
    {
      _logger.logp(Level.SEVERE, "DocumentDB", "changeVersionAuthor", statementString, ex.getMessage());
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp(Level.SEVERE, "DocumentDB", "changeVersionAuthor", statementString, ex.getMessage());
      throw ex;
    }
    finally
    {
      try
      {
        if (rs != null)
          rs.close();
        if (s != null)
          s.close();
      }
      catch (SQLException ex)
      {}

    }

    // Runs after the select's statement and result set were closed in the finally above, so
    // reusing s here does not leak the first statement.
    if (isCheckout)
    {
      try
      {

        SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
        formatter.clear();
        formatter.setView(TABLENAME);
        formatter.addIdField(Columns.CHECKED_OWNER, userId);
        formatter.addTimestampField(Columns.CHECKED_TIMESTAMP);
        
        formatter.addIdWhereField(documentId, "ID",
                                  (short) 1);

        statementString = formatter.getUpdateStatement();
        s = ctx.getConnection().createStatement();
        s.executeUpdate(statementString);

        if (ctx.isAllowSubversion())
        {
          changeSubVersionAuthor(ctx, documentId, userId);
        }
      }
      catch (Exception ex)
      {
        // Logged under the name "checkOut", although the failure belongs to this author change.
        _logger.logp(Level.SEVERE, "DocumentDB", "checkOut", statementString,
                     ex.getMessage());
        throw ex;
      }
      finally
      {
        try
        {
          if (s != null)
            s.close();
        }
        catch (SQLException e)
        {}
      }
    }
    else
    {
      // Thrown when nobody holds the document; the message text is shared with checkOut.
      throw new CheckoutException("Document is already checked out.");
    }

  }
        /**
         * If categoryID is unresolved , this function look into table DocAutoNaming and looks for categoryID
         * based on projectID and docTypeID
         * @param ctx
         * @param projectID
         * @param docTypeID
         * @param inputCategoryID
         * @return
         * @throws IllegalArgumentException
         * @throws SQLException
         * @throws Exception
         */
        public String resolveDocumentCategory(AppContext ctx, String projectID, String docTypeID, String inputCategoryID) throws IllegalArgumentException, SQLException, Exception
        {
                // An input that already has id format is returned unchanged with no lookup.
                // Otherwise the project's row is read; option 2 replaces it with the row stored
                // for a null project, and any non-zero option on the row finally in hand yields
                // its category. For example, project option 2 and default-row option 1 with
                // category C returns C, while option 0 returns the input.
                DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
                DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();

        if (IdGenerator.isIDFormat(inputCategoryID))
                {
                        return inputCategoryID;
                }

                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, projectID, docTypeID);

                if (docTypeAutonaming != null && docTypeAutonaming.getCategoryOption() == 2)
                {
                        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, null, docTypeID);
                }

                // The fallback row is tested with the same rule, so a default row whose own option
                // is 2 still counts as non-zero and returns its category.
                if (docTypeAutonaming != null && docTypeAutonaming.getCategoryOption() != 0)
                {
                        return docTypeAutonaming.getCategoryID();
                }

                return inputCategoryID;

        }

        /**
         * Load the start task type for new document creation
         * If value unresolved , this function look into table DocAutoNaming and looks for value
         * based on projectID and docTypeID then default value for company will be picked.
         * @param ctx
         * @param projectID
         * @param docTypeID
         * @return
         * @throws IllegalArgumentException
         * @throws SQLException
         * @throws Exception
         */
        public String resolveStartTaskTypeForNewDocument(AppContext ctx, String projectID, String docTypeID) throws IllegalArgumentException, SQLException, Exception
        {
                // Option 0 on the project's row gives null and option 2 switches to the
                // null-project row; any other option keeps the project's row. The fallback row is
                // used whatever its own option is, so it is returned even when its option is 0.
                // Null is returned when no row applies.
                DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
                DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();

                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, projectID, docTypeID);

                if (docTypeAutonaming != null)
                {
                        if (docTypeAutonaming.getStartTaskNewOption() == 0)
                        {
                                docTypeAutonaming = null;
                        }
                        else if (docTypeAutonaming.getStartTaskNewOption() == 2)
                        {
                                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, null, docTypeID);
                        }
                }

                if (docTypeAutonaming != null)
                {
                        return docTypeAutonaming.getStartTaskNewTaskTypeID();
                }

                return null;
        }

        /**
         * Load the start task type for new version creation
         * If value unresolved , this function look into table DocAutoNaming and looks for value
         * based on projectID and docTypeID then default value for company will be picked.
         * @param ctx
         * @param projectID
         * @param docTypeID
         * @return
         * @throws IllegalArgumentException
         * @throws SQLException
         * @throws Exception
         */
        public String resolveStartTaskTypeForNewVersion(AppContext ctx, String projectID, String docTypeID) throws IllegalArgumentException, SQLException, Exception
        {
                // Same resolution as for new documents but using the version option and task type.
                // Project option 0 gives null, option 2 uses the null-project row regardless of
                // its option, and any other value keeps the project row.
                DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
                DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();

                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, projectID, docTypeID);

                if (docTypeAutonaming != null)
                {
                        if (docTypeAutonaming.getStartTaskVersionOption() == 0)
                        {
                                docTypeAutonaming = null;
                        }
                        else if (docTypeAutonaming.getStartTaskVersionOption() == 2)
                        {
                                docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID(ctx, null, docTypeID);
                        }
                }

                if (docTypeAutonaming != null)
                {
                        return docTypeAutonaming.getStartTaskVersionTaskTypeID();
                }

                return null;
        }



        /**
         * This function is responsible for resolving document name.
         *
         * @param ctx
         * @param projectID
         * @param folderID
         * @param docTypeID
         * @param authorID
         * @param docName
         * @param diskName
         * @param attributes
         * @return
         * @throws IllegalArgumentException
         * @throws SQLException
         * @throws Exception
         */
        public Pair<String, DocumentAutonamingSettings> resolveDocumentName(AppContext ctx, String projectID, String folderID,
                        String docTypeID, String authorID, String docName,
                        String diskName, AttrValuesContainer attributes ) throws IllegalArgumentException, SQLException, Exception
        {

          // Returns the name to store and, when autonaming applies, the settings needed to finish
          // it later. A null second element means the first element is the final name: autonaming
          // was switched off, no row applies, or the prefix is empty.
          String resultingDocName = null;

         // For this doc type, a ".zcp" extension, compared case-insensitively, is replaced on both
         // names; for example "Plan.ZCP" becomes "Plan.clf". Names with any other extension or no
         // dot are kept.
         if( docTypeID.equals("00001_0000000008")) {
        //If zcp, change extension to .clf
           int docNameExtIndex = docName.toLowerCase().lastIndexOf('.');
           if( docNameExtIndex != -1 && docName.toLowerCase().substring( docNameExtIndex).equals(".zcp")){
                docName = docName.substring(0, docNameExtIndex) + ".clf";
             }
           int diskNameExtIndex = diskName.toLowerCase().lastIndexOf('.');
           if( diskNameExtIndex != -1 && diskName.toLowerCase().substring( diskNameExtIndex).equals(".zcp")){
                diskName= diskName.substring(0, diskNameExtIndex) + ".clf";
             }
         }

          DocTypeAutonamingDB docTypeAutonamingDB = new DocTypeAutonamingDB();
          DocTypeAutonaming docTypeAutonaming = new DocTypeAutonaming();
          Properties docProps = null;



          ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
          // Boolean.parseBoolean gives true only for "true" in any case, so a missing key means
          // false. The flag travels in the settings and later decides whether
          // getDocumentAutoNameNumber narrows the search by extension.
          boolean docautoname_doctype_exclusive = Boolean.parseBoolean(profileDefaultDB.loadKey(ctx, "WC_AUTONAME_INCLUDE_DOCTYPE"));

          // The explicit "0" opt-out is checked before any autonaming lookup, so it wins over
          // every doc-type setting. The returned name already carries the extension rewrite.
          if (attributes != null && attributes.containsProperty ( "autoname") == true &&
              attributes.getProperty ( "autoname").equals ( "0") == true )
          {
              /* no auto name requested */

              return ( new Pair<String, DocumentAutonamingSettings> ( docName, null) );
          }

          // plate documents use the autonaming settings of another document type
          if (docTypeID.equalsIgnoreCase("00001_0000000016")) {
                  // The replaced type id is also what docProperties receives below, not just what
                  // the lookup uses.
                  docTypeID = "00001_0000000017";
          }

          // Option 0 switches autonaming off, option 2 falls back to the row stored for a null
          // project, and any other value keeps the project's own row.
          docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID( ctx, projectID, docTypeID);
          if (docTypeAutonaming != null)
          {
                if (docTypeAutonaming.getAutoNameOption() == 0)
                {
                        docTypeAutonaming = null;
                }
                else if (docTypeAutonaming.getAutoNameOption() == 2)
                {
                        docTypeAutonaming = docTypeAutonamingDB.loadByProjectIDDocTypeID( ctx, null, docTypeID);
                }
          }

          // A null or empty prefix disables autonaming even if a suffix is configured.
          if (docTypeAutonaming == null || docTypeAutonaming.getPrefix() == null || docTypeAutonaming.getPrefix().length()<=0)
          {
                return new Pair<String, DocumentAutonamingSettings>( docName, null);
          }
          else
          {
                boolean editFieldAvailable = false;
            // Only the normalized suffix is searched, case-insensitively, for "[editfield]"; a
            // placeholder in the prefix does not turn on the editfield property.
            if (docTypeAutonaming.getSuffixNormalized() != null)
                {
                    editFieldAvailable = docTypeAutonaming.getSuffixNormalized().toLowerCase().contains("[editfield]");
                }
                docProps = docProperties( ctx, projectID, folderID, docTypeID, authorID, docName, diskName, editFieldAvailable, attributes);

                // Dates named in the prefix and suffix patterns are added to the properties before
                // resolution, so the resolver finds values for them.
                docProps = putDatesInProperties(docTypeAutonaming.getPrefixNormalized(), docProps);
                docProps = putDatesInProperties(docTypeAutonaming.getSuffixNormalized(), docProps);

                String resolvedPrefix = SmartNameResolver.ResolveSmartName(docTypeAutonaming.getPrefixNormalized(), docProps);
                String resolvedSuffix = SmartNameResolver.ResolveSmartName(docTypeAutonaming.getSuffixNormalized(), docProps);
                // For example, prefix "PRJ-", counter length 4 and suffix "-A" give
                // "PRJ-[ID:4]-A". getDocumentAutoNameNumber later splits on the "[ID" marker.
                String unresolvedName = resolvedPrefix +
                                                  "[ID" + ":" +
                                                          docTypeAutonaming.getCounterLength() + "]" +
                                                  resolvedSuffix;

                // Keeps the dot and the original case, so "a.b.PDF" gives ".PDF" and a name with
                // no dot gives "".
                int origExtIndex = diskName.lastIndexOf( ".");
                String origDocExtension = "";
                if( origExtIndex > -1)
                {
                    origDocExtension = diskName.substring( origExtIndex, diskName.length());
                }

            /*
             * the returned name marks the document as one that still has to be autonamed
             */

                DocumentAutonamingSettings documentAutonamingSettings = new DocumentAutonamingSettings(unresolvedName, origDocExtension, docTypeAutonaming.getAutoNameScope(),docTypeAutonaming.getCounterLength(), docautoname_doctype_exclusive );
              // The first element is a placeholder built from the disk name and project id, for
              // example "WillBeAutonamedDocument:x.pdf-ProjectID:P". The real name is produced
              // later from the returned settings.
              return new Pair<String, DocumentAutonamingSettings>("WillBeAutonamedDocument:"+diskName+"-ProjectID:"+projectID , documentAutonamingSettings);
         }

        }

        private Properties docProperties(AppContext ctx, String projectID, String folderID, String docTypeID,
                                         String authorID, String docName, String docDiskName, boolean editField, AttrValuesContainer attributes) throws SQLException, Exception
        {
          // Collects the values the smart-name resolver substitutes, all under lowercase keys.
          // Later puts overwrite earlier ones with the same key, which decides precedence between
          // copied, in-memory and stored attribute values.
          Properties docProperties = new Properties();


          // The editfield value is set only when the suffix uses it and a name exists. An explicit
          // "editfield" attribute wins; otherwise a name starting with "[Name Suffix]"
          // (case-insensitive) gives an empty value and any other name is used as is.
          if (docName != null && editField)
          {
                if (attributes == null || !attributes.containsProperty("editfield"))
                {
                    if (docName.toLowerCase().startsWith("[Name Suffix]".toLowerCase()))
                        docProperties.put("editfield", "");
                    else
                        docProperties.put("editfield", docName );
                }
                else
                        docProperties.put("editfield", attributes.getProperty( "editfield"));
          }

          Project project = null;

          // Project, template, customer, location and manager keys appear only when projectID has
          // id format; the template name comes from the project's source project.
          if ( IdGenerator.isIDFormat(projectID) == true)
          {
            project = new Project();
            ProjectDB projectDB = new ProjectDB();
            projectDB.load(ctx, projectID, project);

            docProperties.put("project name", project.getName());

            if ( IdGenerator.isIDFormat( project.getSrcProjectID()) == true )
            {
                Project template = new Project();
                projectDB.load(ctx, project.getSrcProjectID(), template);

                docProperties.put("project templatename", template.getName());
            }
          }

          User user = new User();
          UserDB userDB = new UserDB();

          Company company = new Company();
          CompanyDB companyDB = new CompanyDB();

          if ( project != null && IdGenerator.isIDFormat( project.getCustomerID()) == true )
          {
                companyDB.load(ctx, project.getCustomerID(), company);
            docProperties.put("customer name", company.getLegalName());
            docProperties.put("customer shortname", company.getName());
          }


          if ( project != null )
          {
                String locationID = project.getLocationID();

                if ( IdGenerator.isIDFormat( locationID) == true)
                {
                    Location location = new Location();
                    LocationDB locationDB = new LocationDB();

                    locationDB.load(ctx, locationID, location);

                    docProperties.put("customer location", location.getName());
                    docProperties.put("customer location code", location.getShortName());
                }


                String managerID = project.getManagerID();
                boolean isGroupManager = project.isGroupPM();

                // A person manager fills name, username and last name, with "project manager name"
                // set to the last name, plus location keys. A group manager fills both name keys
                // with the group name and gets no location keys.
                if ( isGroupManager == false)
                {
                    // user is responsible for this project
                    userDB.load(ctx, managerID, user);

                    docProperties.put("project manager name", user.getLastName());
                    docProperties.put("project manager username", user.getName());
                    docProperties.put("project manager lastname", user.getLastName());


                        String locID = user.getLocationID();
                        if ( IdGenerator.isIDFormat( locID) == true)
                        {
                            Location location = new Location();
                            LocationDB locationDB = new LocationDB();

                            locationDB.load(ctx, locID, location);

                            docProperties.put("project manager location", location.getName());
                            docProperties.put("project manager location code", location.getShortName());
                        }
                    }
                else
                {
                // group is responsible for this project
                    Group group = new Group();
                    GroupDB groupDB = new GroupDB();

                    groupDB.load(ctx, managerID, group);
            docProperties.put("project manager name", group.getName());
            docProperties.put("project manager username", group.getName());
          }
          }

          // The User object used for the manager is loaded again for the author, so the author
          // keys come from this second load.
          userDB.load(ctx, authorID, user);

          docProperties.put("author name", user.getLastName());
          docProperties.put("author username", user.getName());
          docProperties.put("author lastname", user.getLastName());
          docProperties.put("author firstname", user.getFirstName());

          String authorLocationID = user.getLocationID();

            if ( IdGenerator.isIDFormat( authorLocationID) == true)
            {
                Location location = new Location();
                LocationDB locationDB = new LocationDB();

                locationDB.load(ctx, authorLocationID, location);


                docProperties.put("author location", location.getName());
                docProperties.put("author location code", location.getShortName());

                String companyID = location.getCompanyId();

                if ( IdGenerator.isIDFormat( companyID) == true)
                {
                    // The same Company object as for the customer is reloaded here for the
                    // author's company.
                    companyDB.load(ctx, companyID, company);
                    docProperties.put("author company customer name", company.getLegalName());
                    docProperties.put("author company shortname", company.getName());

                }
            }


          // Stores the extension without its dot, for example "plan.pdf" gives "pdf", unlike the
          // dotted extension that resolveDocumentName puts in the settings.
          int lastIndexOf = docDiskName.lastIndexOf(".");
          if (lastIndexOf > -1)
          {
            String extension = docDiskName.substring(lastIndexOf+1);
            docProperties.put("document extension", extension);
          }
          docProperties.put("disk filename", docDiskName);

          if (IdGenerator.isIDFormat(folderID))
          {
            FolderDB folderDB = new FolderDB();
            Folder folder = new Folder();
            folderDB.load(ctx, folderID, folder);
            docProperties.put("folder name", folder.getName());
          }

         //For Attributes and ProjectAttributes
         AttributeDB attributeDB = new AttributeDB();

         //Handle unit changes for attributes

          AttributeUtil attributeUtil = new AttributeUtil(ctx);

          // Attribute values are converted to "metric" unless the caller supplies a "userunit"
          // attribute.
          String userUnit = "metric";

          if (attributes != null && attributes.containsProperty("userunit"))
          {
              userUnit =attributes.getProperty("userunit");

          }
          // A null container or a zero offset adds no "timezoneoffset" key; a non-zero offset is
          // stored as an Integer.
          int timzoneOffset = attributes != null ? attributes.getTimezoneOffset () : 0;
          if (timzoneOffset != 0)
          {
                docProperties.put("timezoneoffset", timzoneOffset);
          }

          //For Copy Attributes
          if (attributes != null && attributes.containsProperty("copyAttributesDocID"))
          {

                // Copies the latest version's attribute values of another document. Empty values
                // are skipped. Attributes with unit type "00001_0000000020" go under the
                // "docattributedate:" prefix, all others under "docattribute:", each followed by
                // the lowercased attribute name.
                String sourceDocId =attributes.getProperty( "copyAttributesDocID");
                DocVersion docVersion = new DocVersion();
                // The boolean result is ignored, so the version id used below is whatever the
                // DocVersion holds after the load attempt.
                loadLatestVersion( ctx, sourceDocId, docVersion);
                String sourceDocVersionId = docVersion.getObjectID();

                // load the attribute values of the latest version of the source document

                DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
                Vector<DocVerAttrValue> attList=new Vector<DocVerAttrValue>();
                docVerAttrMgrDB.loadAllDocAttrValues( ctx, null, sourceDocVersionId, attList);

                for (DocVerAttrValue docVerAttrValue : attList)
                {
                        Attribute attribute = AttributeDB.getAttribute( docVerAttrValue.getAttributeID());
                        String attValue = docVerAttrValue.getValueAsString( false);

                        if (attValue != null && attValue.length() > 0 )
                        {
                                String userUnitValue = attributeUtil.convertAttributeValueToUserSettings ( ctx, attValue, attribute.getUnitTypeID(), userUnit,timzoneOffset, true);

                                if ( attribute.getUnitTypeID().equals( "00001_0000000020"))
                                { /* date attributes are stored under their own key prefix */
                                        docProperties.put( "docattributedate:" + attribute.getName().toLowerCase(), userUnitValue);
                                }
                                else
                                {
                                        docProperties.put( "docattribute:" + attribute.getName().toLowerCase(), userUnitValue);
                                }
                        }

                   }
                }
                //End Copy Attributes


                /*Get document attributes from memory if present*/


                if (attributes != null)
                {
                      String value;
                      // Only keys in id format are treated as attribute ids. Because these puts
                      // come after the copied values, an in-memory value overwrites a copied one
                      // for the same attribute name.
                      Enumeration<String> keys = attributes.getAttrValuesKeys ();


                      while (keys.hasMoreElements ())
                      {
                              String keyID = keys.nextElement ();
                                if ( IdGenerator.isIDFormat(keyID) == true)
                                {

                                  Attribute attribute = AttributeDB.getAttribute(keyID);

                                  if (attribute != null && attribute.isLoaded())
                                  {
                                    value = attributes.getAttrStringValue(keyID);
                                        String userUnitValue = attributeUtil.convertAttributeValueToUserSettings ( ctx, value, attribute.getUnitTypeID(), userUnit,timzoneOffset, true);

                                        if ( attribute.getUnitTypeID().equals( "00001_0000000020"))
                                    { /* date attributes are stored under their own key prefix */
                                          docProperties.put( "docattributedate:" + attribute.getName().toLowerCase(), userUnitValue);
                                   }
                                   else
                                    {
                                        docProperties.put( "docattribute:" + attribute.getName().toLowerCase(), userUnitValue);
                                  }

                            }
                          }
                     }
                }

                /*Get project  attributes from memory if present else fetch from Database*/

                if (attributes != null && attributes.getProjectAttributes () != null)
                {
                        // Project attributes supplied in memory are added unconverted, under
                        // whatever keys they already carry; only the database path below converts
                        // units and builds the "attribute:" keys.
                        docProperties.putAll (attributes.getProjectAttributes ());
                }
                else
                {
                    ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
                    Vector<ProjectAttribute> projectAttributes = new Vector<ProjectAttribute>();
                    // The load runs even when projectID is not in id format; what it returns then
                    // depends on ProjectAttributeMgrDB.
                    projectAttributeMgrDB.loadAttributes(ctx, projectID, projectAttributes, null);

                    if (projectAttributes != null)
                    {

                        for (ProjectAttribute projectAttribute : projectAttributes) {
                                String value = projectAttribute.getValueAsString(false);
                                String attID = projectAttribute.getAttributeID();

                                Attribute attribute = new Attribute();
                                // Each attribute is loaded through an AttributeDB instance here,
                                // unlike the static AttributeDB.getAttribute used for document
                                // attributes, and attributes that fail to load are skipped.
                                attributeDB.load(ctx, attID, attribute);

                                if (attribute.isLoaded())
                                {
                                        String userUnitValue = attributeUtil.convertAttributeValueToUserSettings ( ctx, value, attribute.getUnitTypeID(), userUnit,timzoneOffset, true);

                                        if ( attribute.getUnitTypeID().equals ( "00001_0000000020"))
                                        { /* date attributes are stored under their own key prefix */
                                                docProperties.put( "attributedate:" + attribute.getName().toLowerCase(),userUnitValue);
                                        }
                                        else
                                        {
                                                docProperties.put( "attribute:" + attribute.getName().toLowerCase(),userUnitValue);
                                        }
                                }
                            }
                        }
                }

                return docProperties;
        }


  /*
   getDocumentAutoNameNumber function calls stored procedure get_highest_documentname and returns its result
  */

  public long getDocumentAutoNameNumber(AppContext ctx, String documentName, String docExtension, int scope, String projectID, boolean docautoname_doctype_exclusive) throws InvalidParameterException, SQLException
  {
    // Rejects a null or empty name. A name with no "[ID" marker, matched case-insensitively,
    // returns -1 without touching the database. Otherwise the text before the first marker becomes
    // the prefix passed to the stored function.
    if( documentName == null || documentName.length() == 0)
        {
      throw new InvalidParameterException( "getDocumentAutoNameNumber: Invalid document Name. "
                                                                    + "The document  name cannot be empty/blank");
        }

        //the part of the name before [ID is used as the prefix to look up
    int indexIterator = documentName.toUpperCase().indexOf("[ID");
    if( indexIterator == -1)
    {
      return -1;
        }

    //Escape characters that have a special meaning in LIKE patterns
    String prefix = documentName.substring(0,indexIterator);
    // Backslashes are doubled first, so the backslashes added next for "_" and "%" are not doubled
    // again. For example, "A_1%" becomes "A\_1\%" and "a\b" becomes "a\\b", so the LIKE search
    // matches these characters literally.
    prefix = prefix.replaceAll( "\\\\", "\\\\\\\\");
    prefix = prefix.replaceAll( "_", "\\\\_");
    prefix = prefix.replaceAll( "%", "\\\\%");
    // With the exclusive flag the uppercased extension is passed, for example ".pdf" becomes
    // ".PDF"; without it an empty string is passed.
    String suffix = docautoname_doctype_exclusive ? docExtension.toUpperCase() : "";

    long iteratorValue = -1;

    CallableStatement cs = null;

    String statementString = "";

        try
    {
      statementString = "{? = call get_highest_documentname(?,?,?)}";

           cs = ctx.getConnection().prepareCall(statementString);

      cs.registerOutParameter(1, java.sql.Types.BIGINT);

           cs.setString(2,prefix);
           cs.setString(3,suffix);
           // Scope 0 passes the project id to the function; any other scope passes an empty string
           // instead.
           if( scope == 0)
            cs.setString(4,projectID);
            else
                cs.setString(4,"");

      // The call's wall-clock duration is passed to log together with a new Throwable.
      long start_millis = System.currentTimeMillis();
      cs.execute();
      long end_millis = System.currentTimeMillis();
      long duration = end_millis - start_millis;
      log( "get_highest_documentname", duration, new Throwable());



      // The BIGINT out-parameter is read as a BigDecimal and narrowed to long.
      iteratorValue = cs.getBigDecimal(1).longValue();

    }
        catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, "getDocumentAutoNameNumber", statementString, ex);
      throw ex;
    }
    catch (RuntimeException x)
    {
      _logger.logp(Level.SEVERE, CLASSNAME, "getDocumentAutoNameNumber", statementString, x);
      throw x;
    }
    finally
    {
      try
      {
        if (cs!=null)
          cs.close();
      }
      catch (SQLException e) {}
    }

    return iteratorValue;
  }

        /**
         * Creates a Properties when given null and otherwise fills the same instance, then returns
         * it, so the caller can use the return value in both cases.
         */
        private Properties putDatesInProperties(String docName, Properties docProperties){
                if(docProperties==null){
                        docProperties = new Properties();
                }

                SmartNameResolver.processDatesInName(docName, docProperties, true);

                return docProperties;

        }

        public Map<String, Set<String>> getReferencingDocVersionIDs( AppContext ctx, Collection<String> docVersionIDs) throws SQLException
        {
                // Finds, for each input version, every version that references it directly or
                // through a chain of references.
                return getDocVersionReferences( ctx, docVersionIDs, DocVersionRelationship.REFERENCING);
        }

        /**
         * Looks one level deep: each row is a document id, its name and the id of the version
         * whose reference attribute points at docVersionID. A version referring through several
         * attributes yields several rows. With includeDeleted false, deleted rows in all three
         * joined tables are excluded.
         */
        public List<Triplet<String, String, String>> getDirectReferencingDocVersionIDs( AppContext ctx, String docVersionID, boolean includeDeleted) throws SQLException
        {
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();

                formatter.addResultField( "Documents.ID");
                formatter.addResultField( "Documents.DocName");
                formatter.addResultField( "Doc_Attributes.Version_Id");
                formatter.setView( "Doc_Attributes");
                formatter.addJoin( "DocRef_Attributes", "DocRef_Attributes", "DocRef_Attributes.Doc_Attr_Id", "Doc_Attributes.ID", (short) 0);
                formatter.addJoin( "Documents", "Documents", "Documents.ID", "Doc_Attributes.Doc_Id", (short) 0);
                formatter.addIdWhereField( docVersionID, "DocRef_Attributes.DocRef_Version_Id", (short) 1);
                if( !includeDeleted)
                {
                        formatter.addBooleanWhereField( false, "Documents.Deleted");
                        formatter.addBooleanWhereField( false, "Doc_Attributes.Deleted");
                        formatter.addBooleanWhereField( false, "DocRef_Attributes.Deleted");
                }

                String sql = formatter.getStatement();
                try( Statement s = ctx.getConnection().createStatement();
                                ResultSet rs = s.executeQuery( sql))
                {
                        List<Triplet<String, String, String>> referencingDocuments = new ArrayList<>();

                        while( rs.next())
                        {
                                String documentID = JdbcUtility.getString( rs, 1);
                                String docName = JdbcUtility.getString( rs, 2);
                                String versionID = JdbcUtility.getString( rs, 3);
                                referencingDocuments.add( new Triplet<>( documentID, docName, versionID));
                        }
                        return referencingDocuments;
                }
                catch( SQLException e)
                {
                        _logger.log( Level.SEVERE, "DocumentDB::getDirectReferencingDocVersionIDs", e);
                        throw e;
                }
        }

        /**
         * Selects which column pair the traversal query returns, and so the direction in which
         * reference edges are followed.
         */
        private enum DocVersionRelationship
        {
                REFERENCED,
                REFERENCING;
        }

        /**
         * Works in two phases. First it queries edges outward from the inputs round by round until
         * no new ids appear, recording every edge in intermediateMap. Then, for each input, it
         * gathers all reachable ids from that map without further queries. The input collection is
         * copied and not modified.
         */
        private Map<String, Set<String>> getDocVersionReferences( AppContext ctx, Collection<String> docVersionIDs, DocVersionRelationship relationship) throws SQLException
        {
                Set<String> toAnalyze = new HashSet<>( docVersionIDs);
                Map<String, Set<String>> intermediateMap = new HashMap<>();
                for( String docVersion : docVersionIDs)
                {
                        intermediateMap.put( docVersion, new HashSet<>());
                }

                while( CollectionUtils.checkForValue( toAnalyze))
                {
                        List<List<String>> batchedToAnalyze = CollectionUtils.batch( toAnalyze, 500);
                        // Cleared right after batching, so ids discovered in this round are
                        // queried in the next pass of the while loop.
                        toAnalyze.clear();

                        for( List<String> IDBatch : batchedToAnalyze)
                        {
                                // Build the IN clause.
                                StringBuilder sb = new StringBuilder();
                                // Produces one placeholder per id, for example "?,?,?" for three
                                // ids, so each value is bound rather than concatenated into the
                                // SQL.
                                for( Iterator<String> iter = IDBatch.iterator(); iter.hasNext();)
                                {
                                        sb.append( "?");
                                        iter.next();
                                        if( iter.hasNext())
                                        {
                                                sb.append( ",");
                                        }
                                }
                                String idField = sb.toString();

                                String query = null;

                                // REFERENCED returns the referencing version in column 1 and the
                                // referenced version in column 2; REFERENCING swaps the two. The
                                // loop below always follows column 1 to column 2, so the choice
                                // alone sets the direction.
                                if( relationship == DocVersionRelationship.REFERENCED)
                                {
                                        query = "SELECT da.Version_Id,dra.DocRef_Version_Id FROM webcenter.Doc_Attributes da " +
                                                "JOIN webcenter.DocRef_Attributes dra ON da.id = dra.Doc_Attr_Id " +
                                                "WHERE da.deleted = 0 and dra.deleted = 0 and da.Version_Id IN(" + idField + ")";
                                }
                                else
                                {
                                        query = " SELECT dra.DocRef_Version_Id, da.Version_Id " +
                                                "FROM webcenter.Doc_Attributes da " +
                                                "JOIN webcenter.DocRef_Attributes dra ON da.id = dra.Doc_Attr_Id " +
                                                "WHERE dra.Deleted = 0 AND da.Deleted = 0 and dra.DocRef_Version_Id IN(" + idField + ")";
                                }

                                try( PreparedStatement ps = ctx.getConnection().prepareStatement( query))
                                {
                                        int i = 1;
                                        for( String docVersionID : IDBatch)
                                        {
                                                ps.setString( i, docVersionID);
                                                i++;
                                        }
                                        // This result set is not in the try-with-resources list;
                                        // it is closed when the prepared statement closes at the
                                        // end of the block.
                                        ResultSet rs = ps.executeQuery();
                                        while( rs.next())
                                        {
                                                String sourceID = JdbcUtility.getString( rs, 1);
                                                String referenceID = JdbcUtility.getString( rs, 2);
                                                intermediateMap.get( sourceID).add( referenceID);
                                                // An id seen before is not queried again, which
                                                // stops the discovery phase on cycles.
                                                if( !intermediateMap.containsKey( referenceID))
                                                {
                                                        toAnalyze.add( referenceID);
                                                        intermediateMap.put( referenceID, new HashSet<>());
                                                }
                                        }
                                }
                                catch( SQLException e)
                                {
                                        _logger.log( Level.SEVERE, "DocumentDB::getDocVersionReferences", e);
                                        throw e;
                                }
                        }
                }

                Map<String, Set<String>> resultMap = new HashMap<>();
                for( String docVersionID : docVersionIDs)
                {
                        Set<String> resultSet = new HashSet<>();
                        Set<String> toHandle = new HashSet<>();
                        toHandle.add( docVersionID);

                        // Breadth-first walk over the recorded edges, expanding only ids not yet
                        // in resultSet. With A→B, B→C and C→A, the result for A is {B, C, A}, so
                        // an input inside a cycle appears in its own set.
                        while( CollectionUtils.checkForValue( toHandle))
                        {
                                Set<String> nextLevel = new HashSet<>();
                                for( String sourceID : toHandle)
                                {
                                        Set<String> intermediate = intermediateMap.get( sourceID);

                                        if( CollectionUtils.checkForValue( intermediate))
                                        {
                                                for( String inter : intermediate)
                                                {
                                                        if( !resultSet.contains( inter))
                                                        {
                                                                resultSet.add( inter);
                                                                nextLevel.add( inter);
                                                        }
                                                }
                                        }
                                }
                                toHandle.clear();
                                toHandle.addAll( nextLevel);
                        }
                        resultMap.put( docVersionID, resultSet);
                }
                return resultMap;
        }

        public Map<String, Set<String>> getReferencedDocVersionIDs( AppContext ctx, Collection<String> docVersionIDs) throws SQLException
        {
                // Finds, for each input version, every version it references directly or through a
                // chain of references.
                return getDocVersionReferences( ctx, docVersionIDs, DocVersionRelationship.REFERENCED);
        }

        public FetchResult<Set<String>> getReferencingDocVersionIDs( FetchHandler fh, AppContext ctx, String Id)
        {
                // Hands the version id to the FetchHandler so that batched requests are answered
                // by one call to getReferencingDocVersionIDs.
                return fh.requestItem( ctx, Id, new GetReferencingDocVersionIDsFetcher());
        }

        private class GetReferencingDocVersionIDsFetcher implements Fetcher<AppContext, String, Set<String>>
        {
                @Override
                public String getBulkIdentifier()
                {
                        // A constant identifier, so every request of this kind can share one
                        // batch.
                        return GetReferencingDocVersionIDsFetcher.class.getName();
                }

                @Override
                public Map<String, Set<String>> load( AppContext ctx, List<String> docVersionIDs) throws Exception
                {
                        // Resolves to the outer Collection overload, since the list argument does
                        // not match the FetchHandler overload.
                        return getReferencingDocVersionIDs( ctx, docVersionIDs);
                }
        }
        public Map<String, List<String>> getReferencedDocVersionMap(AppContext ctx, String docVersionID, String docReferenceAttributeId){

                // Calls the database function FIND_ALL_DOC_REFS with the version id and an
                // attribute filter, using "%" when no attribute id is given. Result rows are
                // grouped into lists of referenced ids per source id, in row order. An
                // SQLException is logged and not rethrown, so the caller receives whatever was
                // collected, possibly an empty map.
                Map<String, List<String>> referenceMap = new HashMap<>();

                if(docReferenceAttributeId==null){
                        docReferenceAttributeId = "%";
                }
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                String table = "FIND_ALL_DOC_REFS(?,?)";
                // For database type 1 the function call is wrapped in table(...) so it can be used
                // in the FROM clause; other types call it directly.
                if(formatter.getDBType() == 1){
                        table = "table(FIND_ALL_DOC_REFS(?,?))";
                }

                String query = "select VerId, RefVerId from "+table;

                try(PreparedStatement stmt = ctx.getConnection().prepareStatement(query)){


                        stmt.setString(1, docVersionID);
                        stmt.setString(2, docReferenceAttributeId);
                        ResultSet rs = stmt.executeQuery();
                        while(rs!=null && rs.next()){
                                String sourceId = rs.getString(1);
                                if(referenceMap.containsKey(sourceId)){
                                        referenceMap.get(sourceId).add(rs.getString(2));
                                }else{
                                        List<String> refIDs = new ArrayList<>();
                                        refIDs.add(rs.getString(2));
                                        referenceMap.put(sourceId, refIDs);
                                }

                        }
                }catch( SQLException e){
                        _logger.log( Level.SEVERE, "DocumentDB::getReferencedDocVersionAtrrMap", e);

                }

                return referenceMap;

        }

        /* get the ids of the non-deleted doc versions referenced by the attributes of the given doc version, including deleted attributes */
        public List<String> getDirectReferencedDocVersionIDsIncludeDeleted(AppContext ctx, String docVersionID) throws SQLException{
                // Returns only direct references, in result order and without removing duplicates.
                // Only the referenced version's deleted flag is filtered, so references through
                // deleted attributes are included.
                SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
                formatter.clear();

                formatter.addResultField( "Doc_Version.ID");
                formatter.setView( "Doc_Attributes");
                formatter.addJoin( "DocRef_Attributes", "DocRef_Attributes", "DocRef_Attributes.Doc_Attr_Id", "Doc_Attributes.ID", (short) 0);
                formatter.addBooleanWhereField(false,"Doc_Version.Deleted");
                formatter.addJoin( "Doc_Version", "Doc_Version", "Doc_Version.ID", "DocRef_Attributes.DocRef_Version_Id", (short) 0);
                formatter.addIdWhereField( docVersionID, "Doc_Attributes.Version_Id", (short) 1);

                String query = formatter.getStatement();
                try (Statement s = ctx.getConnection().createStatement();
                                ResultSet rs = s.executeQuery(query))
                {

                    List<String> result = new ArrayList<>();
                    while(rs.next()){
                        result.add(rs.getString(1));
                    }
                    return result;
                } catch (SQLException e) {
                    _logger.log(Level.SEVERE, "DocumentDB::getDeletedDocumentReferences", e);
                    throw e;
                }
        }

}
