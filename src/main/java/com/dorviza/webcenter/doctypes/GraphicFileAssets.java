/*
 * Takes the viewer data folder produced for one document version and turns the XML and JPG files
 * found there into stored assets for that version. updateAssetInfo does the main work. It scans
 * the folder and, for page-list versions, moves loose files into a numbered page folder and
 * records page counts and per-page rows. It then copies the XML files and the single largest JPG
 * into the version's storage and picks a new doc type from each XML. It refreshes search
 * perspectives, the document thumbnail and the task status. The private helpers treat every
 * subfolder whose name parses as an integer as one page, and the public lookup methods search a
 * view location for a file with a given extension.
 */
package com.dorviza.webcenter.doctypes;

import appx.util.GUID;
import appx.util.io.FileUtil;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.pagelist.PageListUtils;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionViewMgr;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocPropertiesDB;
import com.dorviza.webcenter.src.root.PageListDocVersionProperties;
import com.dorviza.webcenter.src.root.PageListDocVersionPropertiesDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.Perspective;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.search.IndexModifier;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;

import java.io.File;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;

/**
 * All members are static; the only state shared between calls is the cached annotation setting
 * below.
 */
public class GraphicFileAssets {
    /**
     * Cached result of getShowPDFWithAnnotations; only meaningful once showPDFAnnotationsInit is
     * true.
     */
    private static int showPDFAnnotations = 1;
    /**
     * Set on the first call to getShowPDFWithAnnotations, after which the profile default is never
     * read again for the life of the class.
     */
    private static boolean showPDFAnnotationsInit = false;

    //        List of file extensions that will be excluded from being copied to the PageList folder
    private static String[] extensionEclusionList = { "jdf", "log", "lock" } ;

    /**
     * Returns null when the folder yields no XML/JPG candidates or holds no file with a view
     * extension, and in that case the task is not touched. Otherwise it returns the same docTask,
     * saved with a new status only if a thumbnail JPG was copied. The version is loaded first
     * because its document ID, original file name and doc type drive every later step.
     */
    public static DocTask updateAssetInfo(AppContext ctx, String docVersionID, DocTask docTask)
            throws Exception {

        boolean task_warning = false;

        // The folder for this version is a child named after the version ID inside the viewer data
        // location that the context reports for it.
        File srcDir = new File(ctx.getViewerDataLocation(docVersionID), docVersionID);
        // listFiles returns null for a missing folder, so everything up to the files-null check is
        // skipped and the method returns null.
        File[] filesinDir = srcDir.listFiles();
        boolean updateThumbnail = true;
        boolean viewFilesAvailable = false;
        ArrayList<File> xmlAndJpgFiles = new ArrayList<File>();
        File[] files = null;
        boolean pagelistDocument = false;
        DocVersionDB _docVersionDB = new DocVersionDB();
        DocVersion version = new DocVersion();
        // origDocType keeps the type as loaded so that, once the type is rewritten from the XML,
        // the old index entry can still be updated under it.
        _docVersionDB.load(ctx, docVersionID, version);
        String origDocType = version.getDocTypeID();

        // build a list of xml and jpg files
        if ((filesinDir != null) && (filesinDir.length > 0)) {
            // Matching is on the lower-cased name suffix without a dot, so "A.JPEG" and "b.xml"
            // are both collected; directories are tested the same way.
            for (int i = 0; i < filesinDir.length; i++) {
                String fileName = filesinDir[i].getName();
                if (fileName.toLowerCase().endsWith("xml") || fileName.toLowerCase().endsWith("jpg")
                        || fileName.toLowerCase().endsWith("jpeg")) {
                    xmlAndJpgFiles.add(filesinDir[i]);
                }
                // A single file with a view extension is enough; the flag is never reset.
                if (!viewFilesAvailable && DocVersionViewMgr.hasViewFileExtension(filesinDir[i])) {
                    viewFilesAvailable = true;
                }
            }

            // check if we are dealing with a multipage document
            boolean multiPageDocument = isMultiPageDocument(srcDir);
            // Only JPGs are added from the page folder, so XMLs are taken from the version folder
            // itself. With subfolders "3", "1" and "7", the files of "1" are scanned.
            if (multiPageDocument) {
                // get the first page
                String firstPage = getFirstPageDirectory(srcDir);
                filesinDir = new File(firstPage).listFiles();

                // get list of jpg files
                for (int i = 0; i < filesinDir.length; i++) {
                    String fileName = filesinDir[i].getName();
                    if (fileName.toLowerCase().endsWith("jpg") || fileName.toLowerCase().endsWith("jpeg")) {
                        xmlAndJpgFiles.add(filesinDir[i]);
                    }
                    if (!viewFilesAvailable && DocVersionViewMgr.hasViewFileExtension(filesinDir[i])) {
                        viewFilesAvailable = true;
                    }
                }
            }

            // get the page list properties
            PageListDocPropertiesDB _pageListDocPropertiesDB = new PageListDocPropertiesDB();
            PageListDocProperties _pageListDocProperties = new PageListDocProperties();
            // Both lookups may return null, and only when both rows exist is the version handled
            // as part of a page list.
            _pageListDocProperties = _pageListDocPropertiesDB.loadByDocumentID(ctx, version.getDocumentID());

            // get the page list DOC version information
            PageListDocVersionProperties _pageListDocVersionProperties = new PageListDocVersionProperties();
            PageListDocVersionPropertiesDB _pageListDocVersionPropertiesDB = 
                    new PageListDocVersionPropertiesDB();
            _pageListDocVersionProperties = _pageListDocVersionPropertiesDB.loadByDocVersionID(ctx, docVersionID);

            if ((_pageListDocVersionProperties != null) && (_pageListDocProperties != null)) {
                pagelistDocument = true;

                // nrPages counts numeric subfolders, not files, so a single-page version that has
                // not been split yet gives 0.
                int nrPages = getNrOfPages(srcDir);

                // No multipage document, create the lowest thumbnail folder = 1
                if ((nrPages == 0) || (nrPages == 1)) {

                    // create pagelist folder and copy all thumbnails to first folder
                    File newSubDir = new File(srcDir, "1");
                    // Folder "1" is the page folder for a version with no numbered folders yet, or
                    // with only one.
                    newSubDir.mkdirs();

                    //                            Copying all the files from the original folder to the destination folder

                    File[] filesInSrcDir = srcDir.listFiles();
                    // The target path is built with a backslash separator, so the copy lands in a
                    // folder named "1" only where that is the path separator.
                    String dirName = srcDir + "\\1";

                    if (filesInSrcDir != null) {
                        // Each plain file is copied into folder "1" and then deleted, which moves
                        // it; subfolders, including "1" itself, are left in place.
                        for (int fileIdx = 0; fileIdx < filesInSrcDir.length; fileIdx++) {
                            File fileInSrcDir = filesInSrcDir[fileIdx];

                            if (!fileInSrcDir.isDirectory()) {
                                //        List of file extensions that will be excluded from being copied to the PageList folder
                                if (!Arrays.asList(extensionEclusionList).contains(FilenameUtils.getExtension(fileInSrcDir.getName()) )) {
                                    FileUtil.copyFile(fileInSrcDir, new File(dirName, fileInSrcDir.getName()), 65536, true);
                                    fileInSrcDir.delete();
                                }
                            }
                        }
                    }

                    // get the first page
                    String firstPage = getFirstPageDirectory(srcDir);
                    // After the move, the lowest numeric folder is normally "1", and its contents
                    // replace the earlier candidate list.
                    filesinDir = new File(firstPage).listFiles();

                    // get XML and JPG files into the thumbnail array
                    xmlAndJpgFiles.clear();
                    for (int i = 0; i < filesinDir.length; i++) {
                        String fileName = filesinDir[i].getName();
                        if (fileName.toLowerCase().endsWith("xml") || fileName.toLowerCase().endsWith("jpg")
                                || fileName.toLowerCase().endsWith("jpeg")) {
                            xmlAndJpgFiles.add(filesinDir[i]);
                        }
                        if (!viewFilesAvailable && DocVersionViewMgr.hasViewFileExtension(filesinDir[i])) {
                            viewFilesAvailable = true;
                        }
                    }

                    // Recounting after "1" exists makes a previously unsplit version count as one
                    // page.
                    nrPages = getNrOfPages(srcDir);
                }

                //                        total pages is the sum of current DocVersion page + the index (the offset of the DocVersion number of pages in the whole pagelist)
                int nrpagesInPagelist = nrPages + _pageListDocVersionProperties.getIndex();

                //                        read number of pages, and update (add) to doc page list if needed
                int currentNrPages = _pageListDocProperties.getNrPages();
                // The document's page count only grows here; a smaller value from a later version
                // never lowers it.
                if (currentNrPages < (nrpagesInPagelist - 1)) {
                    _pageListDocProperties.setNrPages((nrpagesInPagelist - 1));
                }

                // The document row is written back even when the page count did not change.
                _pageListDocPropertiesDB.update(ctx, _pageListDocProperties);

                //                        update the DocVersion number of pages in the properties
                _pageListDocVersionProperties.setVersionNrPages(nrPages);
                //                        update the DocVersion number of pages in the properties
                _pageListDocVersionProperties.setVersionNrPages(nrPages);
                // The version's own page count is stored so later readers know how many numbered
                // folders belong to it.
                _pageListDocVersionPropertiesDB.update(ctx, _pageListDocVersionProperties);

                // now create the pages for all subfolders

                PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
                // for the number of pages in the docVersion, set the page properties
                for (int i = 0; i < nrPages; i++) {
                    // With offset 5 and 3 pages, this loop writes page names "5", "6" and "7" with
                    // version page indexes 0, 1 and 2.
                    PageListPageProperties pageListPageProperties = new PageListPageProperties();
                    pageListPageProperties.setDocVersionID(version.getObjectID());
                    // pageName becomes the page number in the pagelist
                    pageListPageProperties.setPageName(
                            new Integer(_pageListDocVersionProperties.getIndex() + i).toString());
                    pageListPageProperties.setVersionPageIndex(i); // index of the page in the DocVersion

                    // check if the page properties already exist
                    PageListPageProperties existingPageProperties =
                            pageListPagePropertiesDB.loadByDocVersionIDandPageNr(ctx, version.getObjectID(), i);
                    // An existing row for the same version and page index is updated; otherwise a
                    // new row is inserted under an ID drawn from the site's page-list counter.
                    if ((existingPageProperties != null) && (existingPageProperties.isLoaded())) {
                        pageListPagePropertiesDB.update(ctx, pageListPageProperties);
                    } else {
                        // construct pagelist id
                        String id = ctx.getIdGenerator().getNextPageListPagePropertiesIndex(ctx.getSiteID());
                        pageListPagePropertiesDB.insert(ctx, id, pageListPageProperties);
                    }
                }
            }

            // The thumbnail is only updated if this is the latest revision

            DocumentDB documentDB = new DocumentDB();
            Document doc = new Document();
            documentDB.load(ctx, version.getDocumentID(), doc);

            // The thumbnail may only change when this version is the document's current version
            // index and its last revision.
            updateThumbnail =
                    (doc.getVersionIndex() == version.getVersionCounter()) &&
                            (doc.getLastRevision() == version.getRevision());

            // pagelists update only if this is the first page
            if (updateThumbnail && pagelistDocument) {

                // put in a check if it is a pagelist document and if its it the first one
                // if not then we dont want to update the thumbnail
                if (version.getVersionCounter() == 1) {
                    // A version counter of 1 keeps the thumbnail update for the first version of a
                    // page list without looking at the other versions.
                    updateThumbnail = true;
                } else {
                    DocumentDB _documentDB = new DocumentDB();
                    Vector<DocVersion> versionList = new Vector<DocVersion>();
                    // Get the versions of this document
                    _documentDB.loadVersionsList(ctx, version.getDocumentID(), versionList);
                    String versionIDOfFirstPage = null;
                    int pageOffset = -1;
                    if ((versionList != null) && (versionList.size() > 0)) {
                        // Among the versions that have page-list rows, the one with the smallest
                        // page offset wins. Because the test is <=, a later version with an equal
                        // offset replaces an earlier one: offsets 5, 1, 1 select the third
                        // version.
                        for (int i = 0; i < versionList.size(); i++) {
                            DocVersion docVersion = versionList.elementAt(i);
                            PageListDocVersionProperties pageListDocVersionProperties =
                                    new PageListDocVersionProperties();
                            pageListDocVersionProperties =
                                    _pageListDocVersionPropertiesDB.loadByDocVersionID(ctx, docVersion.getObjectID());
                            if (pageListDocVersionProperties != null) {
                                int index = pageListDocVersionProperties.getIndex();
                                // pick the docVersion with the lowest page offset,
                                // that one will be picked to show a thumbnail of
                                if (versionIDOfFirstPage == null) {
                                    pageOffset = index;
                                    versionIDOfFirstPage = pageListDocVersionProperties.getDocVersionID();
                                }
                                if (index <= pageOffset) {
                                    pageOffset = index;
                                    versionIDOfFirstPage = pageListDocVersionProperties.getDocVersionID();
                                }
                            }
                        }
                    }
                    // Only the version holding the first pages of the list may set the document
                    // thumbnail.
                    updateThumbnail = versionIDOfFirstPage.equalsIgnoreCase(version.getObjectID());
                }
            }

            // found at least 1 xml or jpg file
            if (xmlAndJpgFiles.size() > 0) {
                // The candidate list is copied to an array; files stays null when nothing matched,
                // which ends the method below.
                files = new File[xmlAndJpgFiles.size()];
                for (int i = 0; i < xmlAndJpgFiles.size(); i++) {
                    files[i] = xmlAndJpgFiles.get(i);
                }
            }
        }

        // Returning null here, before any copying, leaves the version, document and task
        // unchanged.
        if (files == null) {
            return null; // no files to process
        }

        // Without at least one view file the assets are not processed, even if XML or JPG files
        // exist.
        if (!viewFilesAvailable) {
            return null;
        }

        // get the largest JPG file from disk
        String docOrigName = version.getOrigFileName();

        // The largest JPG by byte length becomes the thumbnail. Example: JPGs of 10 KB and 40 KB
        // pick the 40 KB one. A JPG whose name equals the original file name, ignoring case, is
        // never picked because it is the document itself.
        File bestThumbFile = null;
        long bestThumbSize = 0;
        for (int i = 0; i < files.length; ++i) {
            File file = files[i];
            String filename = file.getName();
            // Index 1 of the returned pair is the extension, which is compared to "jpg" and "jpeg"
            // as written.
            String ext = FileUtil.getNameBaseAndExtension(filename, true)[1];
            // JPG and not it the original file we are working with (its assets)
            if (("jpg".equals(ext) || "jpeg".equals(ext))
                    && ((docOrigName == null) || (docOrigName.compareToIgnoreCase(filename) != 0))) {
                if (file.length() > bestThumbSize) {
                    bestThumbSize = file.length();
                    bestThumbFile = file;
                }
            }
        }
        String bestThumbName = null;

        // process the files
        if ((files != null) && (files.length > 0)) {
            // origDocType is read again here, but the version has not been modified yet, so it
            // still holds the loaded type.
            origDocType = version.getDocTypeID();

            String saveAsFilename = null;
            for (int i = 0; i < files.length; ++i) {
                File file = files[i];
                String filename = file.getName();
                String ext = FileUtil.getNameBaseAndExtension(filename, true)[1];

                // Copy the non-JPG files and only the best thumbnail
                if ((!"jpg".equals(ext) && !"jpeg".equals(ext)) || (file == bestThumbFile)) {
                    File newFile = null; // just to keep the copile happy.
                    // A fresh GUID name is generated until no file of that name exists in the
                    // target folder. JPGs go to the version's thumbnail folder and set
                    // bestThumbName; other files go to the version's own folder.
                    do {
                        saveAsFilename = FileUtils.safeExtensionConCat(GUID.getGUID(new Object()), ext);

                        if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                            newFile = new File(ctx.getDocVersionThumbnailDir(version), saveAsFilename);
                            bestThumbName = saveAsFilename;
                        } else {
                            newFile = new File(ctx.getDocVersionDir(version), saveAsFilename);
                        }
                    } while (newFile.exists());
                    // The copy keeps the source in place; only the copy carries the GUID name.
                    FileUtils.copyFile(file.getAbsolutePath(), newFile.getAbsolutePath());
                    // ok. that was the jpg. Now the XML's

                    String extension = "";

                    // The original file's extension is the text after its last dot, ignoring a
                    // leading dot. "ad.final.pdf" gives "pdf", while ".pdf" or a name with no dot
                    // gives "".
                    if (docOrigName != null && docOrigName.length() > 0) {
                        int index = docOrigName.lastIndexOf(".");
                        if (index > 0) {
                            extension = docOrigName.substring(index + 1, docOrigName.length());
                        }
                    }

                    // Only XML files change the doc type, the search data and the annotation flag;
                    // the copied JPG needs nothing more.
                    if ("xml".equals(ext)) {
                        // create the FileType object
                        GraphicXmp xmp = new GraphicXmp(file.getAbsolutePath());

                        String newDocTypeId;

                        // Pagelist docs get their own DocType
                        if (pagelistDocument) {
                            // Checks run in this order, so a page-list version always gets the
                            // page-list type even if its XML describes an image or a proxy. Every
                            // type assigned here except 00001_0000000005 is one that
                            // isGraphicFileType accepts.
                            newDocTypeId = "00001_0000000014";
                        } else if ("00001_0000000005".equals(version.getDocTypeID())) {
                            newDocTypeId = "00001_0000000005";
                        } else if (xmp.isImage()) {

                            // For an image, a version already typed 00001_0000000007 keeps that
                            // type; any other image version gets 00001_0000000012.
                            if (version.getDocTypeID().equalsIgnoreCase("00001_0000000007")) {
                                newDocTypeId = "00001_0000000007";
                            } else {
                                newDocTypeId = "00001_0000000012";
                            }
                        } else if (extension.equalsIgnoreCase("pdf") && xmp.isProxy()) {
                            // The proxy branch applies only when the original file's extension is
                            // "pdf". The master file's extension, taken from the URL path, then
                            // chooses between two types.
                            URL url = xmp.getMasterFile();
                            String masterFilename = url.getFile();
                            String masterExt = FileUtil.getNameBaseAndExtension(masterFilename, true)[1];
                            if (masterExt.equals("pla")) {
                                newDocTypeId = "00001_0000000006";
                            } else {
                                newDocTypeId = "00001_0000000004";
                            }
                        } else {
                            newDocTypeId = "00001_0000000009";
                        }
                        // The ROMD points at the GUID copy just made of this XML in the version
                        // folder.
                        version.setROMD(saveAsFilename);
                        version.setModified(true);
                        version.setDocTypeID(newDocTypeId);
                        String oldPerspectiveFilename = null;
                        // Search data is built from the XML still in the viewer folder, not from
                        // the copy. A null or empty result means generation failed, and the
                        // perspective is then left as it was.
                        filename = GraphicFileAssets.createSearchDataFile(ctx, docVersionID, newDocTypeId,
                                file.getAbsolutePath());
                        if (filename != null && filename.length() > 0) {
                            // The perspective row is pointed at the new search file, and the file
                            // it previously named is removed. A failed delete is only logged, so
                            // processing continues.
                            oldPerspectiveFilename = GraphicFileAssets.updatePerspective(ctx, docVersionID,
                                    "Lucene_20.0", filename);
                            if (oldPerspectiveFilename != null && oldPerspectiveFilename.length() > 0) {
                                File oldFile = new File(ctx.getDocumentPerspectivesDir(docVersionID),
                                        oldPerspectiveFilename);
                                try {
                                    FileUtil.delete(oldFile);
                                } catch (Exception e) {
                                    LogMgr.getLogger(GraphicFileAssets.class).log(Level.WARNING,
                                            "Failed to deleted outdated perspectives file: " + oldFile.getAbsolutePath());
                                }
                            }
                        }
                        // flag the version as having annotations
                        if (xmp.getNotes() > 0) {
                            if (GraphicFileAssets.getShowPDFWithAnnotations(ctx) != 0) {
                                version.setPDFForProofing((short) 3);
                            }
                        }

                        // The version is saved with the "Doctype" filter after the type, ROMD and
                        // proofing fields have been set.
                        _docVersionDB.updateWithFilter(ctx, version, "Doctype");

                        Document document = new Document();
                        DocumentDB documentDB = new DocumentDB();
                        documentDB.load(ctx, version.getDocumentID(), document);
                        // When the type changed, the index entry is updated under the old type,
                        // which is why origDocType was kept from before the rewrite.
                        if (!newDocTypeId.equals(origDocType)) {

                            IndexModifier.updateDocVersionByIDAndDocumentType(ctx, origDocType,
                                    version.getObjectID(), 4);
                        }
                        // The project entries of the document are reindexed only when the document
                        // row could be loaded.
                        if (document.isLoaded() == true) {
                            IndexModifier.updateProjectDocs(ctx, document, 2);
                        }
                    }
                }
            } // for

            // Thumbnail, task status and annotation are written only when a JPG was copied in the
            // loop. Without one, the method still returns docTask, unsaved.
            if (bestThumbName != null) {
                try {
                    if (updateThumbnail) {
                        DocumentDB _documentDB = new DocumentDB();
                        // Besides the document thumbnail, any project that uses this document may
                        // take the new image too.
                        _documentDB.setThumbnailUrl(ctx, version.getDocumentID(), bestThumbName);

                        // Check if doc belongs to a project, if so, then modify it
                        ProjectUtils.checkForUpdatingProjectThumbnail(ctx, version, bestThumbName);
                    }

                    // task_warning is initialised to false and chooses between the two status IDs.
                    if (!task_warning)
                        docTask.setStatusID("00001_0000000003");
                    else
                        docTask.setStatusID("00001_0000000004");

                    // annotation
                    int hasAnnottaion = 0;
                    // The annotation flag covers the whole page list of the document, not just
                    // this version; other documents always get 0.
                    if (pagelistDocument) {
                        hasAnnottaion = PageListUtils.hasAnnotation(
                                PageListUtils.buildPageList(ctx, version.getDocumentID(), true)) ? 1 : 0;
                    }
                    docTask.setAnnotation(hasAnnottaion);
                    // task id and status
                    DocTaskDB _docTaskDB = new DocTaskDB();
                    // done
                    _docTaskDB.update(ctx, docTask);
                } catch (SQLException ex) {
                    // SQL failures from this block are rethrown as a plain Exception whose message
                    // starts with the tag; other exceptions pass through unchanged.
                    throw new Exception("CONNECTIONFAILURE_TAG : " + ex.getMessage());
                }
            }
        }
        return docTask;
    }

    /**
     * Create the Search Data file
     * Returns the file name of the generated lucene perspective file
     */
    private static String createSearchDataFile(AppContext ctx, String versionId, String docTypeId,
            String romdPath) throws Exception {
        // Runs the XML through the graphic search XSL from the doctype folder to get a temporary
        // search file. That file is copied into the version's perspectives folder as a GUID-named
        // ".luc" file, and the copy's bare name is returned. Any exception is printed and null is
        // returned instead of thrown.
        String tempFile = null;
        try {
            File xslFile = new File(AppConfig.getInstance().getDoctypeDir(), "graphicsearchdata.xsl");
            String xslPath = xslFile.getAbsolutePath();
            TransformPlugin plugin = new TransformPlugin();
            tempFile = plugin.generateLuceneFile(romdPath, xslPath, ctx.getTempDir());
            if (tempFile != null) {
                File copy =
                        new File(ctx.getDocumentPerspectivesDir(versionId), GUID.getGUID(new Object()) + ".luc");
                FileUtil.copyFile(new File(tempFile), copy, 4096, false);
                return copy.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block deletes the temporary file even after a successful return, so only
            // the copy remains.
            if (tempFile != null) {
                File temp = new File(tempFile);
                if (temp.exists()) {
                    temp.delete();
                }
            }
        }
        return null;
    }

    /**
     * Returns true as soon as one subfolder name parses as an integer, for example "2" or "-1";
     * names such as "thumbs" or "1a" are skipped. An empty or missing folder gives false.
     */
    private static boolean isMultiPageDocument(File srcDir) {
        // Only for pagelist
        File[] filesinDir = srcDir.listFiles();

        if ((filesinDir != null) && (filesinDir.length > 0)) {

            for (int i = 0; i < filesinDir.length; i++) {
                File fileInDir = filesinDir[i];

                if (fileInDir.isDirectory()) {
                    String dirname = fileInDir.getName();

                    try {
                        new Integer(dirname).intValue();
                        return true;
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the path of the lowest-numbered subfolder, or srcDir itself when none has a numeric
     * name. Subfolders "3", "1" and "10" give srcDir plus a backslash and "1". The value -1 marks
     * that no page folder has been seen yet.
     */
    private static String getFirstPageDirectory(File srcDir) {
        int lowest_pagenumber = -1;

        File[] filesinDir = srcDir.listFiles();

        if ((filesinDir != null) && (filesinDir.length > 0)) {
            for (int i = 0; i < filesinDir.length; i++) {
                File fileInDir = filesinDir[i];

                if (fileInDir.isDirectory()) {
                    String dirname = fileInDir.getName();

                    try {
                        int thisPageNr = new Integer(dirname).intValue();
                        if ((thisPageNr < lowest_pagenumber) || (lowest_pagenumber == -1)) {
                            lowest_pagenumber = thisPageNr;
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }

        if (lowest_pagenumber == -1) {
            return srcDir.getAbsolutePath();
        } else {
            return (srcDir.getAbsolutePath() + "\\" + lowest_pagenumber);
        }
    }

    /**
     * Points the perspective with this name for the version at a new file, creating the row when
     * none is found and undeleting a found row that is marked deleted. Returns the previous file
     * name, or "" for a new row, so the caller's length check skips deleting anything.
     */
    private static String updatePerspective(AppContext ctx, String versionId, String perspectiveName,
            String filename) throws SQLException, Exception {
        String oldFilename = new String();
        PerspectiveDB perspectiveDB = new PerspectiveDB();
        Perspective _perspective = new Perspective();
        if (!perspectiveDB.findByVersionIdAndName(ctx, versionId, perspectiveName, _perspective, false)) {
            _perspective.setVersionID(versionId);
            _perspective.setName(perspectiveName);
        } else {

            oldFilename = _perspective.getFileName();
        }
        // The file name and modified flag are set on both paths, so a found row is always written
        // back.
        _perspective.setFileName(filename);
        _perspective.setModified(true);

        if (_perspective.isLoaded()) {
            if (_perspective.isDeleted() == true)
                _perspective.setDeleted(false);
            perspectiveDB.update(ctx, _perspective);
        } else {
            // A new row gets its ID from the site's perspective counter before insertion.
            String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
            perspectiveDB.insert(ctx, id, _perspective);
        }

        return oldFilename;
    }

    /**
     * Counts subfolders with integer names without checking that they are consecutive: folders
     * "1", "2" and "5" give 3. A missing or empty folder gives 0.
     */
    private static int getNrOfPages(File srcDir) {
        int nr_pages = 0;
        File[] filesinDir = srcDir.listFiles();

        if ((filesinDir != null) && (filesinDir.length > 0)) {
            for (int i = 0; i < filesinDir.length; i++) {
                File fileInDir = filesinDir[i];

                if (fileInDir.isDirectory()) {
                    String dirname = fileInDir.getName();

                    try {
                        new Integer(dirname).intValue();
                        nr_pages++;
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
        return nr_pages;
    }

    /**
     * Try to locate the file with the given extension in the view location
     */
    private static String FindFileInViewLocation(String fileName, String directory, String extension) {

        // Three lookups run in order. First the file name with its last extension removed is
        // joined to the wanted extension. Then the full file name is joined to it. Finally any
        // file with that extension is searched for in the folder. For "jpg" the two name-based
        // results are ignored even if they exist, so only the folder-wide search can return a JPG.
        String fileUNC = null;
        // check with the extension
        int index_extension = fileName.lastIndexOf(".");
        // An index of 0 means the only dot is the first character, so the whole name is used as
        // the base, as when there is no dot.
        if (index_extension > 0) {
            fileUNC =
                    directory + "\\" + FileUtils.safeExtensionConCat(fileName.substring(0, index_extension), extension);

        } else {
            fileUNC = directory + "\\" + FileUtils.safeExtensionConCat(fileName, extension);
        }

        File file = new File(fileUNC);
        boolean isJPG = extension.equals("jpg");
        if (file.exists() && !isJPG) { // a JPG file is not returned here
            return fileUNC;
        }

        fileUNC = directory + "\\" + FileUtils.safeExtensionConCat(fileName, extension);
        file = new File(fileUNC);
        if (file.exists() && !isJPG) {
            return fileUNC;
        }

        // The folder-wide search result is returned only if it names an existing file.
        fileUNC = GraphicsPlugin.locateFileWithExtension(directory, extension);
        if (StringUtils.checkForValue(fileUNC)) {
            file = new File(fileUNC);
            if (file.exists()) {
                return fileUNC;
            }
        }
        // An empty string, not null, means nothing was found; FindFileWithExtension tests it with
        // checkForValue before trying the "1" subfolder.
        return "";
    }

    /**
     * Same lookup without falling back to the "1" page folder when no data URL is given.
     */
    public static String FindFileWithExtension(String dataURL, String viewLocation, String extension) {
        return FindFileWithExtension(dataURL, viewLocation, extension, false);
    }
    /**
     * Returns null when the view location or the extension is empty. The extension is lower-cased
     * before any lookup.
     */
    public static String FindFileWithExtension(String dataURL, String viewLocation, String extension, boolean checkMultiPage) {

        if (!StringUtils.checkForValue(viewLocation)) {
            LogMgr.getLogger(GraphicFileAssets.class).log(Level.FINE,
                    "Finding the JPG file, view location is empty, so we do not pull view files over ");
            // no view location, nothing to do
            return null;
        }

        LogMgr.getLogger(GraphicFileAssets.class).log(Level.FINE,
                "Finding the JPG file, view location is  " + viewLocation);

        if (!StringUtils.checkForValue(extension)) {
            LogMgr.getLogger(GraphicFileAssets.class).log(Level.FINE,
                    "Extension is empty. Cannot be, so return with null! ");
            return null;
        }
        extension = extension.toLowerCase();

        String fileUNC = null;
        // Without a data URL, any file with the extension in the view location is accepted. The
        // "1" page folder is tried only when checkMultiPage is set.
        if (dataURL == null) {
            fileUNC = GraphicsPlugin.locateFileWithExtension(viewLocation, extension);
            if (!StringUtils.checkForValue(fileUNC) && checkMultiPage) {
                fileUNC = GraphicsPlugin.locateFileWithExtension(viewLocation + "\\1\\", extension);
            }
        } else {
            // With a data URL, only its last path element is used as the name to match. The "1"
            // page folder is tried whenever the first lookup finds nothing, regardless of
            // checkMultiPage.
            String fileName = new File(dataURL).getName();

            fileUNC = FindFileInViewLocation(fileName, viewLocation, extension);

            if (!StringUtils.checkForValue(fileUNC)) {
                fileUNC = FindFileInViewLocation(fileName, viewLocation + "\\1\\", extension);
            }
        }

        return fileUNC;
    }

    /**
     * Reads the profile key once and caches the answer: "1", in any case, gives 1, and a missing
     * key or any other value gives 0. Later changes to the key are not seen until the class is
     * loaded again.
     */
    public static int getShowPDFWithAnnotations(AppContext appContext) throws SQLException, Exception {

        if (!showPDFAnnotationsInit) {
            ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
            String showPDFWithAnnotations = profileDefaultDB.loadKey(appContext, "WC_SHOW_PDF_WITH_ANNOTATIONS");

            if (showPDFWithAnnotations != null && showPDFWithAnnotations.equalsIgnoreCase("1"))
                showPDFAnnotations = 1;
            else
                showPDFAnnotations = 0;
            showPDFAnnotationsInit = true;
        }
        return showPDFAnnotations;
    }

    // Check if a DocTypeID is a graphic file type
    public static boolean isGraphicFileType(String docTypeId) {
        //check for ID format
        if (!IdGenerator.isIDFormat(docTypeId)) {
            return false;
        }
        // After the ID format check, exactly eight type IDs are accepted, each compared ignoring
        // case; any other well-formed ID gives false.
        if (docTypeId.equalsIgnoreCase("00001_0000000004"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000014"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000009"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000011"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000012"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000013"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000007"))
            return true;
        if (docTypeId.equalsIgnoreCase("00001_0000000006"))
            return true;

        return false;
    }
}
