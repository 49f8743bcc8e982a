package com.dorviza.webcenter.src.root;

import appx.util.GUID;
import appx.util.io.FileUtil;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.NotCheckedOutByUserException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.jsp.DocTypeIdUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.DocArchiveXmlHandler;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XMLParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

public class ProjectMgrDB extends BaseMgr {
    private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);

    /**
     * checkinDoc checks in a new version of a document. Requires a
     * file spec
     */
    public String checkinDoc(final AppContext ctx, final Operator operator,
                             final String docID, final String fileSpec, final String comment,
                             final boolean autocheckout, final boolean raiseRevision,
                             final boolean useArchive, final UploadDocProperties uplDocProps)
            throws SQLException, InvalidDocumentArchiveException,
            IllegalArgumentException, Exception {
        // This form passes no archive object, so the path is required even when useArchive is
        // false.
        if (null == fileSpec) {
            throw new IllegalArgumentException(
                    "The archive parameter is invalid. It cannot be null.");
        }
        return checkinDoc(ctx, operator, docID, fileSpec, null, comment,
                autocheckout, raiseRevision, useArchive, uplDocProps, null, null);
    }

    /**
     * checkinDoc checks in a new version of a document. Requires a
     * docArchive object
     */
    public String checkinDoc(final AppContext ctx, final Operator operator,
                             final String docID, final String zipFile,
                             final DocArchive docArchive, final String comment,
                             final boolean raiseRevision) throws SQLException,
            InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        // Always archive mode, without autocheckout or upload properties. Either docArchive or
        // zipFile must be set.
        return checkinDoc(ctx, operator, docID, zipFile, docArchive, comment,
                false, raiseRevision, true, null, null, null);
    }

    public String checkinDoc(final AppContext ctx, final Operator operator,
                             String docID, String fileSpec,
                             final DocArchive docArchive, final String comment,
                             final boolean autocheckout, final boolean raiseRevision,
                             final boolean useArchive, final UploadDocProperties uploadDocProps, final String docTypeID,
                             final AttrValuesContainer attributes) throws SQLException,
            InvalidDocumentArchiveException, IllegalArgumentException, Exception {
        String userID = operator.getUserID();
        final String delegateID = operator.getDelegateID();
        if (null == ctx) {
            throw new IllegalArgumentException(
                    "The context parameter is invalid. It cannot be null.");
        }

        if (null == userID) {
            throw new IllegalArgumentException(
                    "The user id parameter is invalid. It cannot be null.");
        }
        userID = userID.trim();
        // Ids must be exactly 16 characters after trimming. Surrounding spaces are accepted and
        // removed.
        if (16 != userID.length()) {
            throw new IllegalArgumentException(
                    "The user id parameter is invalid. It is an invalid size.");
        }
        if (null == docID) {
            throw new IllegalArgumentException(
                    "The document id parameter is invalid. It cannot be null.");
        }
        docID = docID.trim();
        if (16 != docID.length()) {
            throw new IllegalArgumentException(
                    "The document id parameter is invalid. It is an invalid size.");
        }
        // Archive mode needs either an archive object or a non-blank zip path. Upload mode needs
        // upload properties, which must pass their own validation.
        if (useArchive) {
            if (docArchive == null) {
                if (null == fileSpec) {
                    throw new IllegalArgumentException(
                            "The doc archive metatadata object or zip file parameters cannot both be null.");
                }
                fileSpec = fileSpec.trim();
                if (0 == fileSpec.length()) {
                    throw new IllegalArgumentException(
                            "The archive parameter is invalid. It cannot be blank.");
                }
            }
        } else {
            if (uploadDocProps == null) {
                throw new IllegalArgumentException(
                        "The necessary properties are not filled out");
            } else {
                uploadDocProps.validate(null);
            }
        }

        String docVersionId = null;
        DocArchive archive = (docArchive != null) ? docArchive.clone() : null; //clone the docArchive object so we don't mutate it
        final Hashtable<String, String> ht = new Hashtable<String, String>();
        final Document doc = new Document();
        final DocVersion latestVersion = new DocVersion();
        final DocumentDB docDB = new DocumentDB();
        final boolean isFileNeedsBlobbing = ctx.isFileBlob();
        docDB.load(ctx, docID, doc);
        if (!doc.isLoaded()) {
            final ObjectDoesNotExistException ex = new ObjectDoesNotExistException(
                    "document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        // With autocheckout, a document nobody holds is given to this user in memory so the
        // ownership test below passes. A document held by someone else is not taken over.
        if (autocheckout && doc.getCheckedOwnerID().equals("")) {
            doc.setCheckedOwnerID(userID);
        }
        // Only an owner value in ID format blocks the check-in. An empty or non-ID owner lets any
        // user proceed. The comparison with the user id ignores case.
        if (IdGenerator.isIDFormat(doc.getCheckedOwnerID()) && 0 != userID.compareToIgnoreCase(doc.getCheckedOwnerID())) {
            final NotCheckedOutByUserException ex = new NotCheckedOutByUserException();
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        if (!docDB.loadLatestVersion(ctx, docID, latestVersion)) {
            final ObjectDoesNotExistException ex = new ObjectDoesNotExistException(
                    "document being loaded does not exist");
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        }
        // The cleared thumbnail URL is written by docDB.update below, so an ArtiosCAD document
        // keeps a thumbnail only if this check-in supplies one.
        if (DocTypeIdUtils.isArtiosCADDocument(latestVersion.getDocTypeID())) {
            doc.setEncodedThumbnailUrl("");
        }

        ZipFile zf = null;
        PerspectiveFileGenerator perspFileGenerator = null;
        InvalidDocumentArchiveException icae = null;

        String srcDocId = null;
        if (attributes != null) {
            srcDocId = attributes.getProperty("copyAttributesDocID");
        }

        boolean isResetTextContentElementStatus = false;


        try {
            // Now we have the document object loaded and the index to the
            // latest version, and the check-out test has passed.
            // Process the document archive or the uploaded file.
            InputStream is = null;
            if (useArchive) {
                if (docArchive == null) {
                    ZipEntry ze = null;
                    // Only reached when no archive object was passed. The metadata comes from
                    // meta.xml in the zip, and a zip without that entry leaves archive null, which
                    // is rejected below.
                    zf = new ZipFile(fileSpec);
                    ze = zf.getEntry("meta.xml");
                    if (null != ze) {
                        try {
                            is = zf.getInputStream(ze);

                            archive = new DocArchive();
                            final XMLParser xmlParser = new XMLParser();
                            final DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
                            handler.setArchive(archive);
                            xmlParser.parse(is, handler, false);

                        } finally {
                            if (is != null) {
                                is.close();
                            }
                            ze = null;
                        }
                    }
                }
                // Archive mode needs a data doc, whether the archive was passed in or parsed from
                // the zip.
                if (null == archive || null == archive.getDataDoc()) {
                    icae = new InvalidDocumentArchiveException(
                            "data doc file not found in docarchive");
                    _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                            icae.getMessage());
                    throw icae;
                }
            }

            // Version files and perspectives go under directories keyed by this new version id.
            // Thumbnails go under the document id, so all versions share one thumbnail directory.
            String id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

            File dir = new File(ctx.getDocumentDir(id));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File thumbnailDir = new File(ctx.getDocumentThumbnailsDir(docID));
            if (!thumbnailDir.exists()) {
                thumbnailDir.mkdirs();
            }

            File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(id));
            if (!perspectivesDir.exists()) {
                perspectivesDir.mkdirs();
            }

            if (useArchive) {
                Enumeration<String> keys = archive.getPerspectives().keys();
                while (keys.hasMoreElements()) {
                    // Each stored file gets a GUID name that keeps only the original extension,
                    // e.g. "box.ard" is stored as "<guid>.ard". The original name is used only to
                    // find the source.
                    final String guid = GUID.getGUID(new Object());
                    File docfile = null;
                    final String key = keys.nextElement();
                    final String originalName = (String) archive.getPerspectives().get(key);
                    final String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
                    final String newName = FileUtils.safeExtensionConCat(guid, ext);

                    // Routing ignores case. Thumbnail goes to the thumbnail directory, datadoc and
                    // romd go to the version directory, and any other key goes to the perspectives
                    // directory.
                    if (key.equalsIgnoreCase("thumbnail")) {
                        docfile = new File(thumbnailDir, newName);
                    } else if (key.equalsIgnoreCase("datadoc") || key.equalsIgnoreCase("romd")) {
                        docfile = new File(dir, newName);
                    } else {
                        docfile = new File(perspectivesDir, newName);
                    }

                    if (archive.isFromUrl()) {
                        FileUtils.copyFile(new URL(archive.getDataDoc())
                                .openStream(), docfile.getAbsolutePath());
                    } else {
                        // A zip opened above is read by entry name. A passed-in archive names
                        // files on disk, which are copied by path.
                        if (zf != null) {
                            ArchiveUtils.extractEntry(zf, originalName, docfile.getAbsolutePath());
                        } else {
                            FileUtils.copyFile(originalName, docfile.getAbsolutePath());
                        }
                    }
                    // The key is stored as the archive gave it, while the routing above ignores
                    // case. Later lookups of "datadoc", "romd" and "thumbnail" are case-sensitive,
                    // so an entry keyed "DataDoc" is written to the version directory but is not
                    // found as the main file.
                    ht.put(key, docfile.getName());
                    if (attributes != null && (docTypeID != null && !(key.equalsIgnoreCase("thumbnail")) && "00001_0000000019".equals(docTypeID))) {
                        boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
                        // A reset applies when attributes are copied from another document with
                        // textcontent false, or when no source document is given and textcontent
                        // is true. A missing textcontent property reads as false. An empty
                        // copyAttributesDocID matches neither case, so it never triggers a reset.
                        if ((null != srcDocId && !srcDocId.isEmpty() && isRetainTextContentElementStatus == false) ||
                                (null == srcDocId && isRetainTextContentElementStatus == true)) {
                            // The flag is never cleared inside the loop, so once one entry sets
                            // it, later entries of the same check-in are also processed with
                            // reset.
                            isResetTextContentElementStatus = true;
                        }
                        applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, null, newName, docfile);
                    }
                }
            } else {
                final String guid = GUID.getGUID(new Object());
                final String originalName = uploadDocProps.getOriginalDocName();
                // An upload always becomes the data doc. It brings no thumbnail or romd of its
                // own.
                final String key = "datadoc";
                final String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
                final String newName = FileUtils.safeExtensionConCat(guid, ext);
                final File docfile = new File(dir, newName);
                uploadDocProps.moveFileToDestination(docfile);
                ht.put(key, docfile.getName());
                if (attributes != null && (docTypeID != null && !(key.equalsIgnoreCase("thumbnail")) && "00001_0000000019".equals(docTypeID))) {
                    boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
                    if ((null != srcDocId && !srcDocId.isEmpty() && isRetainTextContentElementStatus == false) ||
                            (null == srcDocId && isRetainTextContentElementStatus == true)) {
                        isResetTextContentElementStatus = true;
                    }
                    applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, null, newName, docfile);
                }
            }

            final DocVersion docVersion = new DocVersion();
            final DocVersionDB docVersionDB = new DocVersionDB();

            docVersion.setDocumentID(doc.getObjectID());
            final String encodedName = ht.get("datadoc");
            docVersion.setEncodedName(encodedName);
            docVersion.setComments(comment);
            String origFileName;
            if (useArchive) {
                origFileName = archive.getOriginalDiskName();
            } else {
                origFileName = uploadDocProps.getOriginalDocName();
            }
            if (null == origFileName || (origFileName.length() == 0)) {
                origFileName = archive.getDataDocName();
            }
            docVersion.setOrigFileName(origFileName);
            final String romdFileName = ht.get("romd");
            if (null != romdFileName) {
                docVersion.setROMD(romdFileName);
            }
            docVersion.setAuthorID(userID);
            if (IdGenerator.isIDFormat(delegateID)) {
                docVersion.setDelegateId(delegateID);
            }
            docVersion.setAttributeCategoryID(latestVersion
                    .getAttributeCategoryID());
            // The upload's target doc type wins when it has a value. Otherwise the version keeps
            // the previous version's type.
            String tragetDocTypeID = null;
            if (uploadDocProps != null && StringUtils.checkForValue(uploadDocProps.getTargetDocTypeId())) {
                tragetDocTypeID = uploadDocProps.getTargetDocTypeId();
            } else {
                tragetDocTypeID = latestVersion.getDocTypeID();
            }
            setDocType(ctx, doc, docVersion, tragetDocTypeID);
            /*
             * When the previous version has the InDesign doc type and the
             * target doc type differs, the document name takes the extension
             * of the uploaded file.
             */
            final String oldDocTypeID = latestVersion.getDocTypeID();
            if ("00001_0000000021".equals(oldDocTypeID) && !"00001_0000000021".equals(tragetDocTypeID) &&
                    uploadDocProps != null && StringUtils.checkForValue(uploadDocProps.getOriginalDocName())) {
                String originalDocName = uploadDocProps.getOriginalDocName();
                String oldDocName = doc.getName();
                String oldExtension = FilenameUtils.getExtension(oldDocName);
                String newExtension = FilenameUtils.getExtension(originalDocName);
                if (StringUtils.checkForValue(newExtension) && !newExtension.equalsIgnoreCase(oldExtension)) {
                    // Example: document "box.indd" with uploaded "box.pdf" becomes "box.pdf".
                    // Extensions compare ignoring case, so an upload whose extension differs only
                    // in case leaves the name unchanged.
                    String newDocName = FilenameUtils.removeExtension(oldDocName) + "." + newExtension;
                    doc.setName(newDocName);
                }
            }
            // The version starts at the document's last revision. Only raiseRevision bumps it, and
            // then the new value is also recorded on the document.
            docVersion.setRevision(doc.getLastRevision());
            if (raiseRevision) {
                docVersion.incrementRevision();
                doc.setLastRevision(docVersion.getRevision());
            }
            // The same index is stored on the document and on the version.
            short versionIndex = docDB.getNextAvailibleVersionIndex(
                    ctx.getConnection(), doc.getObjectID());
            doc.setVersionIndex(versionIndex);
            docVersion.setVersionCounter(versionIndex);
            // need the datadoc filesize and doctype
            final File mainFile = new File(dir, encodedName);
            // File.length() gives 0 when the file does not exist.
            double filesize = mainFile.length();
            // For Cape files the file size is determined by the Cape plugin
            if ("00001_0000000008".equals(latestVersion
                    .getDocTypeID())) {
                // The Cape test uses the previous version's doc type, not the target type set
                // above.
                filesize = CapePlugin.getCapeFileSize(ctx, mainFile);
            }
            docVersion.setFileSize(filesize);

            docDB.update(ctx, doc);
            final String thumbOriginalName = ht.get("thumbnail");
            if (null != thumbOriginalName) {
                docDB.setThumbnailUrl(ctx, doc.getObjectID(), thumbOriginalName);
                doc.setEncodedThumbnailUrl(thumbOriginalName);
                if (isFileNeedsBlobbing) {
                    generateDocThumbnailBlob(ctx, doc.getObjectID(), thumbOriginalName);
                }
            }
            // The check-out is released on every successful check-in, including one taken by
            // autocheckout above.
            docDB.undoCheckout(ctx, docID);
            docVersionDB.insert(ctx, id, docVersion);
            docVersionId = docVersion.getObjectID();

            // Blobs are built only after the version row is inserted. The romd blob is built only
            // when the check-in supplied a romd file.
            if (isFileNeedsBlobbing) {
                generateDocVersionBlob(ctx, docVersion);
                if (null != romdFileName) {
                    generateROMDBlob(ctx, docVersion);
                }
            }


            final DocTypePlugin plugin = DocTypeListDB
                    .getDocTypePlugin(docVersion.getDocTypeID());
            // Default perspectives are generated only when the new doc type has a plugin.
            // addOtherPerspectives runs either way.
            if (null != plugin) {
                perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin,
                        doc, docVersion, null);
                // The generator gets the same map of stored file names that addOtherPerspectives
                // uses below.
                perspFileGenerator.setPerspectiveMapRef(ht);
                perspFileGenerator.generateDefaultPerspectives(latestVersion);
            }
            addOtherPerspectives(ctx, docVersion, ht);

        } catch (Exception ex) {
            _logger.logp(Level.SEVERE, "ProjectMgrDB", "checkinDoc",
                    ex.getMessage());
            throw ex;
        } finally {
            // Close errors are ignored so they cannot replace an exception thrown above.
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                }
            }

            // Runs on failure too, once a generator has been created.
            if (perspFileGenerator != null) {
                perspFileGenerator.cleanWorkingEnv();
            }
        }

        _logger.exiting("ProjectMgrDB", "checkinDoc");
        // Returns the id of the inserted version. Any failure throws instead.
        return docVersionId;
    }

    /**
     * Sets the doc type of the version. For the ArtiosCAD ARD plugin, when the
     * version is neither ARD nor ACD, the doc type is chosen from the real
     * design type.
     *
     * @param ctx
     * @param doc
     * @param docVersion
     * @param docTypeID
     * @throws Exception
     */
    private void setDocType(AppContext ctx, Document doc, DocVersion docVersion, String docTypeID) throws Exception {

        DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
        if (null != plugin && plugin.getPluginName().equalsIgnoreCase("ArtiosCAD ARD plugin")) {
            if (!isArd(docVersion) && !isAcd(docVersion)) {
                // If the design type cannot be read, the requested doc type is kept and only a
                // warning is logged.
                try {
                    // the project id is not known here, so null is passed
                    String projectIdObsolete = null;
                    long realDesName = getDesignType(ctx, doc, docVersion, projectIdObsolete, plugin);
                    if (realDesName == 3) {
                        docTypeID = "00001_0000000002";
                    } else {
                        docTypeID = "00001_0000000001";
                    }
                } catch (Exception ex) {
                    _logger.logp(Level.WARNING, "ProjectDocMgrDB",
                            "loadProjectsUsingDocument",
                            "Failed to get design type from Cad-X", ex);
                }
            }
        }
        docVersion.setDocTypeID(docTypeID);
    }

    public void saveProjectCharacteristics(final AppContext ctx,
                                           final String projectID, final Vector<String> characteristicIdList)
            throws SQLException, Exception {
        // Makes the stored set match the given ids. Stored ones missing from the list are deleted,
        // listed ones not yet stored are added, and ones in both are left untouched. An empty list
        // removes all of them, and repeated ids collapse to one.
        final ProjectDB projectDB = new ProjectDB();
        // get list of characteristics from database
        final Vector<Characteristic> projectCharList = new Vector<Characteristic>();
        projectDB.loadCharacteristics(ctx, projectID, projectCharList, true);

        // build table of the requested characteristics
        final Hashtable<String, Characteristic> inputCharacteristicsTable = new Hashtable<String, Characteristic>();
        final Vector<Characteristic> characteristicList = new Vector<Characteristic>();
        convertCharacteristicIDs(characteristicList, characteristicIdList);
        buildCharacteristicTable(inputCharacteristicsTable,
                characteristicList);

        final Hashtable<String, Characteristic> loadCharacteristicsTable = new Hashtable<String, Characteristic>();
        buildCharacteristicTable(loadCharacteristicsTable, projectCharList);
        // build list of characteristics to delete from the database
        final Vector<Characteristic> removeCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en = loadCharacteristicsTable.keys();
        while (en.hasMoreElements()) {
            String key = en.nextElement();
            final Characteristic thisChar = loadCharacteristicsTable.get(key);
            if (false == inputCharacteristicsTable.containsKey(key)) {
                removeCharacteristicsList.addElement(thisChar);
            }
        }
        deleteProjectCharacteristics(ctx, projectID, removeCharacteristicsList);
        // build list of characteristics to add to the database
        final Vector<Characteristic> addCharacteristicsList = new Vector<Characteristic>();
        Enumeration<String> en1 = inputCharacteristicsTable.keys();
        while (en1.hasMoreElements()) {
            String key = en1.nextElement();
            final Characteristic thisChar = inputCharacteristicsTable.get(key);
            if (false == loadCharacteristicsTable.containsKey(key)) {
                addCharacteristicsList.addElement(thisChar);
            }
        }
        // add characteristics to the database
        addProjectCharacteristics(ctx, projectID, addCharacteristicsList);
    }

    /**
     * Inserts one new row per entry, each with a fresh id, with no check for rows already present.
     * saveProjectCharacteristics passes only ids not yet stored.
     */
    public void addProjectCharacteristics(final AppContext ctx,
                                          final String projectID, final Vector<Characteristic> characteristicList)
            throws SQLException, Exception {
        final ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();
        for (int i = 0; i < characteristicList.size(); i++) {
            final Characteristic characteristic = characteristicList
                    .elementAt(i);
            final ProjectCharacteristic projectChar = new ProjectCharacteristic();
            projectChar.setCharacteristicID(characteristic.getObjectID());
            projectChar.setProjectID(projectID);
            final String id = ctx.getIdGenerator()
                    .getNextProjectCharacteristicID(ctx.getSiteID());
            projCharDB.insert(ctx, id, projectChar);
        }

    }

    public void deleteProjectCharacteristics(final AppContext ctx,
                                             final String projectID, final Vector<Characteristic> characteristicList)
            throws SQLException, Exception {
        final ProjectCharacteristicDB projCharDB = new ProjectCharacteristicDB();
        for (int i = 0; i < characteristicList.size(); i++) {
            final Characteristic characteristic = characteristicList
                    .elementAt(i);
            final Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
            foriegnKeyTable.put("Project_Id", projectID);
            foriegnKeyTable.put("Char_Id", characteristic.getObjectID());
            // Rows are matched on both Project_Id and Char_Id, so only this project's link to the
            // characteristic is affected.
            projCharDB.markAsDeletedByForeignKey(ctx, foriegnKeyTable,
                    "Project_Characteristics", null, false);
        }
    }

    private void buildCharacteristicTable(
            final Hashtable<String, Characteristic> buildTable,
            final Vector<Characteristic> list) {
        for (int i = 0; i < list.size(); i++) {
            final Characteristic characteristic = list.elementAt(i);
            // Keyed by object id, so a later entry with the same id replaces an earlier one.
            // Hashtable rejects a null id with NullPointerException.
            buildTable.put(characteristic.getObjectID(), characteristic);
        }
    }

    private void convertCharacteristicIDs(
            final Vector<Characteristic> charList, final Vector<String> listID) {
        for (int i = 0; i < listID.size(); i++) {
            final String charId = listID.elementAt(i);
            // Only the id is set. These objects serve as keys for the comparison in
            // saveProjectCharacteristics.
            final Characteristic characteristic = new Characteristic();
            characteristic.setObjectID(charId);
            charList.addElement(characteristic);
        }
    }

    /**
     * Uninvite users from a project
     *
     * @param projectId
     * @param userIdList
     * @return Vector : List of successfully uninvited users
     */
    public Vector<String> uninviteUsersFromProject(final AppContext ctx,
                                                   final String projectId, final Vector<String> userIdList) throws SQLException,
            Exception {
        // One helper is shared by the whole loop. The single-user form passes null instead.
        final ProjectUserMemberDB projUserMemberDB = new ProjectUserMemberDB();
        final Vector<String> resultList = new Vector<String>();
        // The result keeps request order and holds only users whose uninvite returned true. An
        // exception stops the loop, and the partial result is not returned.
        for (int i = 0; i < userIdList.size(); i++) {
            String userId = userIdList.get(i);
            if (uninviteUserFromProjectImpl(ctx, projUserMemberDB, projectId,
                    userId)) {
                resultList.add(userId);
            }
        }
        return resultList;
    }

    public boolean uninviteUserFromProject(final AppContext ctx,
                                           final String projectId, final String userId) throws SQLException, Exception {
        return uninviteUserFromProjectImpl(ctx, null, projectId, userId);
    }

}
