package com.dorviza.webcenter.src.root;

import appx.util.GUID;
import appx.util.io.FileUtil;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.DocArchiveXmlHandler;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProjectMgrDB extends BaseMgr {
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

	public String saveSubVersion(AppContext ctx, String userID, String docID, String zipFile, String comment)
			throws SQLException, InvalidDocumentArchiveException, IllegalArgumentException, Exception {

		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		// The feature switch is checked before the arguments, so a disabled feature rejects every
		// call, even one with valid arguments.
		boolean isAllowSubversion = ctx.isAllowSubversion();
		if (!isAllowSubversion)
			throw new IllegalArgumentException("Subversion feature is not supported.");

		if (null == userID)
			throw new IllegalArgumentException("The user id parameter is invalid. It cannot be null.");
		userID = userID.trim();

		// User and document IDs must be exactly 16 characters after trimming surrounding
		// whitespace.
		if (16 != userID.length())
			throw new IllegalArgumentException("The user id parameter is invalid. It is an invalid size.");

		if (null == docID)
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
		docID = docID.trim();

		if (16 != docID.length())
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid size.");

		if (null == zipFile)
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be null.");
		zipFile = zipFile.trim();

		if (0 == zipFile.length())
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be blank.");

		String docVersionId = null;
		DocArchive archive = null;
		File docfile = null;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		Document doc = new Document();
		DocVersion latestVersion = new DocVersion();
		DocumentDB docDB = new DocumentDB();

		// Load Document by Id
		docDB.load(ctx, docID, doc);
		if (!doc.isLoaded()) {
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		// Check if the user who performs the save is the user who checked
		// out the document
		if (0 != (userID.compareToIgnoreCase(doc.getCheckedOwnerID()))) {
			NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		// Load object of the latest DocVersion
		if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
			ObjectDoesNotExistException ex = new ObjectDoesNotExistException("document being loaded does not exist");
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		// The sub-version is attached to the latest version, and that version's ID is what this
		// method returns.
		docVersionId = latestVersion.getObjectID();

		try {
			ZipFile zf = new ZipFile(zipFile);

			// Get and parse meta.xml
			ZipEntry ze = zf.getEntry("meta.xml");

			InvalidDocumentArchiveException icae = null;
			InputStream is = null;
			// The archive must contain meta.xml at its root. The zip is closed before throwing, so
			// the file handle is not kept open.
			if (null == ze) {
				zf.close();
				icae = new InvalidDocumentArchiveException("meta file not found in archive");
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", icae.getMessage());
				throw icae;
			}

			is = zf.getInputStream(ze);

			archive = new DocArchive();

			XMLParser xmlParser = new XMLParser();
			DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
			handler.setArchive(archive);
			xmlParser.parse(is, handler, false);
			is.close();

			// Check if data doc file can be found in archive
			if (null == archive.getDataDoc()) {
				icae = new InvalidDocumentArchiveException("data doc file not found in archive");
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", icae.getMessage());
				zf.close();
				throw icae;
			}

			// Get document files directory and if it doesn't exist, create
			// it
			File dir = new File(ctx.getDocumentDir(docVersionId));
			if (!dir.exists())
				dir.mkdirs();

			Enumeration<String> keys = archive.getPerspectives().keys();

			// Map each perspective key to a newly generated file name in the
			// document version directory
			while (keys.hasMoreElements()) {
				String guid = GUID.getGUID(new Object());
				String key = keys.nextElement();
				String originalName = archive.getPerspectives().get(key);
				String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
				String newName = FileUtils.safeExtensionConCat(guid, ext);
				docfile = new File(dir, newName);

				ht.put(key, docfile.getName());
				is.close();
			}

			DocSubVersionStorageDB subVersionDB = new DocSubVersionStorageDB();

			boolean existSubVersion = subVersionDB.isDocSubVersionPerspectiveBlobExist(ctx, docVersionId,
					"00001_0000000002", userID, false);

			// The stored blob is the archive entry that the metadata lists under the "datadoc"
			// perspective key.
			String originalName = archive.getPerspectives().get("datadoc");
			ZipEntry zipDocFile = zf.getEntry(originalName);

			// Save data doc into database
			InputStream docVersionFileInputStream = zf.getInputStream(zipDocFile);

			// An existing sub-version owned by this user is updated in place. Otherwise any
			// sub-version for this version and perspective is destroyed, whoever saved it, before
			// a new row with a fresh store ID is inserted. At most one such row is left either
			// way.
			if (existSubVersion) {
				subVersionDB.updateSubVersion(ctx, docVersionId, "00001_0000000002",
						docVersionFileInputStream, comment);
			} else {
				subVersionDB.destroyByVersionIDPerspectiveID(ctx, docVersionId, "00001_0000000002");

				// Insert database
				String subStoreID = ctx.getIdGenerator().getNextDocSubVersionStoreIndex(ctx.getSiteID());
				subVersionDB.insertDocSubVersion(ctx, subStoreID, docVersionId, "00001_0000000002", userID,
						docVersionFileInputStream, comment);
			}

			// The stream is closed only after the update or insert has finished reading it.
			docVersionFileInputStream.close();
			zipDocFile = null;

			is.close();
			zf.close();
		} catch (Exception ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc", ex.getMessage());
			throw ex;
		}

		return docVersionId;
	}

	/**
	 * Builds the working file for the default perspective and asks the ARD plugin for its design
	 * type. Returns -1 when no working file is produced.
	 */
	protected long getDesignType(AppContext ctx, Document doc, DocVersion docVersion, String projectId,
			DocTypePlugin plugin) throws Exception {
		PerspectiveFileGenerator perspFileGen = null;
		long realDesType = -1;
		try {
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, projectId);
			String workingFile = perspFileGen.getWorkingFileForPerspective(null);
			if (StringUtils.checkForValue(workingFile)) {
				// The plugin must be an ARDPlugin, or the cast throws ClassCastException. The
				// result stays -1 when no working file is produced.
				realDesType = ((ARDPlugin) plugin).getDesignType(ctx, workingFile);
			}

		} catch (Exception ex) {
			throw ex;
		} finally {
			if (null != perspFileGen)
				perspFileGen.cleanWorkingEnv();
		}
		return realDesType;
	}

	/**
	 * The match ignores case, and a null extension never matches.
	 */
	private boolean hasExtension(String docName, String extension) {
		String fileExt = FileUtils.getFileExtension(docName);
		return (extension != null && extension.equalsIgnoreCase(fileExt));
	}

	private boolean isArd(DocVersion dv) {
		return hasExtension(dv.getEncodedName(), ".ard");
	}

	private boolean isAcd(DocVersion dv) {
		return hasExtension(dv.getEncodedName(), ".acd");
	}

	/**
	 * Copies the file-store file of a version into the version storage table under the perspective
	 * "00001_0000000002". Nothing happens and no store ID is consumed when the file is missing.
	 */
	private void generateDocVersionBlob(AppContext ctx, DocVersion docVersion) throws IOException, SQLException, Exception {
		File fileInFileStore = ctx.getDocVersionFile(docVersion);
		if ((fileInFileStore != null) && (fileInFileStore.exists())) {
			InputStream docVersionFile = new FileInputStream(fileInFileStore);
			DocVersionStorageDB docStorageDB = new DocVersionStorageDB();
			String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
			docStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id",
					docVersionStoreID, docVersion.getObjectID(), "00001_0000000002", docVersionFile);
			docVersionFile.close();
		}
	}

	/**
	 * Returns an empty list for an unloaded project. A single manager yields just that ID. A
	 * manager group yields only those members who load as project managers.
	 */
	public Vector<String> getPMUserIDs(AppContext ctx, Project project) throws SQLException, Exception {
		Vector<String> returnList = new Vector<String>();

		if (project.isLoaded()) {
			if (project.isGroupPM()) {
				GroupDB groupDB = new GroupDB();
				Vector<UserInGroup> uigList = new Vector<UserInGroup>();

				if (groupDB.loadUserList(ctx, project.getManagerID(), uigList, null, false)) {
					Vector<String> userMemberIDs = UserInGroup.getUserIDsFromVector(uigList);

					UserDB userDB = new UserDB();
					Vector<User> pmUsers = new Vector<User>(userMemberIDs.size());

					if (userDB.loadProjectManagersForUserIDList(ctx, userMemberIDs, pmUsers)) {
						userMemberIDs.clear();
						userMemberIDs = User.getUserIDsFromVector(pmUsers);

						if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
							returnList.addAll(userMemberIDs);
						}
					}
				}
			} else {
				returnList.add(project.getManagerID());
			}
		}

		return returnList;
	}

	/**
	 * Returns distinct pairs of document version ID and approval stage ID from the to-do view for
	 * the role group in the project. Rows with a blank ID on either side are dropped.
	 */
	public Vector<Pair<String, String>> getOngoingProjectDocApprovalStagesForRole(AppContext ctx, String projectID,
                                                                                  String roleGroupID) throws SQLException {
		if (!StringUtils.checkForValue(projectID))
			throw new IllegalArgumentException("The Project ID parameter is invalid.");
		if (!StringUtils.checkForValue(roleGroupID))
			throw new IllegalArgumentException("The Role Group ID parameter is invalid.");

		Vector<Pair<String, String>> resultData = new Vector<Pair<String, String>>();
		String statementString = "";
		Statement s = null;
		ResultSet rs = null;
		try {

			SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
			formatter.clear();
			formatter.setView("User_ToDo_ListQ");
			formatter.setDistinct(true);

			formatter.addResultField("UTD_Doc_Version_Id");
			formatter.addResultField("DVAI_Stage_ID");

			formatter.addIdWhereField(roleGroupID, "UTD_Group_Id", (short) 1);
			formatter.addIdWhereField(projectID, "UTD_Project_Id", (short) 1);

			statementString = formatter.getStatement();

			s = ctx.getConnection().createStatement();
			rs = s.executeQuery(statementString);
			while (rs.next()) {
				String docVersionID = JdbcUtility.getID(rs, "UTD_Doc_Version_Id");
				String appStageID = JdbcUtility.getID(rs, "DVAI_Stage_ID");

				if (StringUtils.checkForValue(docVersionID) && StringUtils.checkForValue(appStageID)) {
					resultData.add(new Pair<String, String>(docVersionID, appStageID));
				}
			}
		} catch (SQLException ex) {
			_logger.log(java.util.logging.Level.SEVERE, statementString, ex);
			throw ex;
		} catch (Exception ex) {
			_logger.log(java.util.logging.Level.SEVERE, statementString, ex);
			throw ex;
		} finally {
			// Close failures are ignored so they cannot hide an exception already in flight.
			try {
				if (rs != null)
					rs.close();
				if (s != null)
					s.close();
			} catch (SQLException e) {
			}
		}

		return resultData;
	}

	public static boolean isProjectActive(AppContext ctx, Project project, Map<String, CustomProjectStatus> projectStatusMap) throws SQLException, Exception {

		// The statuses are reloaded when the map is null, empty or lacks this project's status.
		// The caller's map is never changed, because only the local parameter is reassigned.
		if (projectStatusMap == null || projectStatusMap.isEmpty() || !projectStatusMap.containsKey(project.getStatusID())) {

			ProjectStatusesDB projStatusDB = new ProjectStatusesDB();
			projectStatusMap = projStatusDB.getCustomProjectStatuses(ctx);
		}
		return project.isProjectStatusActive(projectStatusMap);
	}

	public boolean updateLucene(AppContext ctx, String docversionId) throws SQLException, IllegalArgumentException, Exception {
		_logger.entering("ProjectMgrDB", "updateLucene");
		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if (null == docversionId)
			throw new IllegalArgumentException("The docversion id parameter is invalid. It cannot be null.");
		docversionId = docversionId.trim();

		if (16 != docversionId.length())
			throw new IllegalArgumentException("The docversion id parameter is invalid. It has an invalid size.");

		DocVersion version = new DocVersion();
		DocVersionDB docVerDB = new DocVersionDB();
		Document doc = new Document();
		DocumentDB docDB = new DocumentDB();
		PerspectiveFileGenerator perspFileGen = null;

		try {
			// The document load is skipped when the version fails to load, and either failure is
			// reported as a missing object.
			if (!docVerDB.load(ctx, docversionId, version) || !docDB.load(ctx, version.getDocumentID(), doc)) {
				String errMsg = "document being loaded does not exist";
				_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateLucene", errMsg);
				throw new ObjectDoesNotExistException(errMsg);
			}

			DocTypePlugin plugin = null;
			// Type IDs here are matched ignoring case. Any type other than the three listed is
			// rejected with an exception.
			if (version.getDocTypeID().equalsIgnoreCase("00001_0000000001")
					|| version.getDocTypeID().equalsIgnoreCase("00001_0000000020")) {
				plugin = new ARDPlugin();
			} else if (version.getDocTypeID().equalsIgnoreCase("00001_0000000002")) {
				plugin = new MFGPlugin();
			} else {
				throw new IllegalArgumentException("The document type is not supported.");
			}
			perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, version, null);

			perspFileGen.generateLucene();
		} finally {
			if (perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "updateLucene");
		return true;
	}

	public boolean updateROMD(AppContext ctx, DocVersion docVersion, String migrationGUID) throws SQLException, IllegalArgumentException, Exception {
		if (null == ctx)
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");

		if (null == docVersion)
			throw new IllegalArgumentException("The docVersion id parameter is invalid. It cannot be null.");

		String documentID = docVersion.getDocumentID();
		Document doc = new Document();
		DocVersion latestVersion = docVersion;
		DocumentDB docDB = new DocumentDB();

		if (!docDB.load(ctx, documentID, doc)) {
			String errMsg = "document being loaded does not exist";
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateROMD", errMsg);

			throw new ObjectDoesNotExistException(errMsg);
		}

		PerspectiveFileGenerator pfg = null;

		try {

			DocTypePlugin plugin = null;
			// Type IDs here are matched case-sensitively. An unsupported type logs and returns
			// false instead of throwing.
			if (latestVersion.getDocTypeID().equals("00001_0000000002")) {
				plugin = new MFGPlugin();
				((MFGPlugin) plugin).setROMDMigrationGUID(migrationGUID);
			} else if (latestVersion.getDocTypeID().equals("00001_0000000001")) {
				plugin = new ARDPlugin();
				((ARDPlugin) plugin).setROMDMigrationGUID(migrationGUID);
			} else {
				_logger.logp(Level.INFO, "ProjectMgrDB", "updateROMD", "Document type not supported. Exit");
				return false;
			}

			pfg = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
			pfg.generateROMD();
			pfg.generateLucene();

		} finally {
			if (pfg != null) {
				pfg.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "updateROMD");
		return true;
	}

	/**
	 * Returns group IDs prefixed with "G" followed by user IDs prefixed with "U". Either part may
	 * be empty.
	 */
	public Vector<String> loadMemberIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID)
			throws SQLException, Exception {
		Vector<String> IDsList = new Vector<String>();

		Vector<String> groupMemberIDs = new Vector<String>();
		Vector<String> userMemberIDs = new Vector<String>();

		// Load IDs of assigned groups to a role in a project
		ProjectGroupMemberMgrDB groupMemberMgrDB = new ProjectGroupMemberMgrDB();

		if (groupMemberMgrDB.getProjectGroupIDsAssignedToRole(ctx, projectID, roleGroupID, groupMemberIDs)) {
			groupMemberIDs = VectorUtils.prefixIDsList(groupMemberIDs, "G");
		}

		// Load IDs of assigned users to a role in a project
		ProjectUserMemberMgrDB userMemberMgrDB = new ProjectUserMemberMgrDB();
		userMemberMgrDB.getProjectUserIDsAssignedToRole(ctx, projectID, roleGroupID, userMemberIDs, false);
		if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
			userMemberIDs = VectorUtils.prefixIDsList(userMemberIDs, "U");
		}

		if (!VectorUtils.isEmptyOrNull(groupMemberIDs)) {
			IDsList.addAll(groupMemberIDs);
		}

		if (!VectorUtils.isEmptyOrNull(userMemberIDs)) {
			IDsList.addAll(userMemberIDs);
		}

		return IDsList;
	}

	/*
	 * For explodeGroupAssigneesFully = true, the user members of all groups
	 * from the extended role assignment list are included. For
	 * explodeGroupAssigneesFully = false, the user members of directly
	 * assigned groups and the 'representative' users of assigned groups are
	 * included. Directly assigned users are included in both cases.
	 */
	public Vector<String> getUserIDsAssignedToProjectRole(AppContext ctx, String projectID, String roleGroupID,
			boolean explodeGroupAssigneesFully) throws SQLException, Exception {
		Vector<String> userIDsList = new Vector<String>();

		GroupMgrDB groupMgrDB = new GroupMgrDB();

		ProjectUserMemberMgrDB projUserMemberMgrDB = new ProjectUserMemberMgrDB();
		ProjectGroupMemberMgrDB projGroupMemberMgrDB = new ProjectGroupMemberMgrDB();

		Vector<String> assigneeUserIDsList = new Vector<String>();
		projUserMemberMgrDB.getProjectUserIDsAssignedToRole(ctx, projectID, roleGroupID, assigneeUserIDsList, false);

		Vector<String> projectGroupRoleAssignedGroupIDs = new Vector<String>();
		Vector<String> projectGroupRoleAssigneeUserMemberUserIDs = new Vector<String>();
		projGroupMemberMgrDB.getProjectGroupIDsAssignedToRole(ctx, projectID, roleGroupID,
				projectGroupRoleAssignedGroupIDs);
		if (!VectorUtils.isEmptyOrNull(projectGroupRoleAssignedGroupIDs)) {
			// Without full explosion, only directly assigned groups are expanded to their members,
			// and their representative users are added.
			if (!explodeGroupAssigneesFully) {
				Vector<String> projectGroupAssignedUserRepresentativeUserIDs = new Vector<String>();
				projGroupMemberMgrDB.getProjectUserAssigneeIDsForGroupAssignedToRole(ctx, projectID, roleGroupID,
						projectGroupAssignedUserRepresentativeUserIDs);

				projectGroupRoleAssignedGroupIDs = ProjectGroupMemberMgrDB
						.returnOnlyDirectGroupRoleAssignmentGroupIDs(projectGroupRoleAssignedGroupIDs);

				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs,
						projectGroupRoleAssigneeUserMemberUserIDs, false);

				// Removing the representative IDs before appending them keeps each one only once
				// and moves it to the end. For example, members [a, b, c] with representatives [b,
				// d] become [a, c, b, d].
				projectGroupRoleAssigneeUserMemberUserIDs.removeAll(projectGroupAssignedUserRepresentativeUserIDs);
				projectGroupRoleAssigneeUserMemberUserIDs.addAll(projectGroupAssignedUserRepresentativeUserIDs);
			} else {
				// With full explosion, every group in the extended role assignment list is
				// expanded to its user members.
				projectGroupRoleAssignedGroupIDs = ProjectGroupMemberMgrDB
						.returnGroupIDsFromExtendedRoleAssignmentGroupsList(projectGroupRoleAssignedGroupIDs);

				groupMgrDB.loadUserMemberIDsForGroupsList(ctx, projectGroupRoleAssignedGroupIDs,
						projectGroupRoleAssigneeUserMemberUserIDs, false);
			}
		}

		if (!VectorUtils.isEmptyOrNull(assigneeUserIDsList)) {
			userIDsList.addAll(assigneeUserIDsList);
		}

		if (!VectorUtils.isEmptyOrNull(projectGroupRoleAssigneeUserMemberUserIDs)) {
			// Any directly assigned user who also comes from a group is removed first, so that
			// user appears once, in the group-derived position at the end of the list.
			userIDsList.removeAll(projectGroupRoleAssigneeUserMemberUserIDs);
			userIDsList.addAll(projectGroupRoleAssigneeUserMemberUserIDs);
		}

		return userIDsList;
	}
}
