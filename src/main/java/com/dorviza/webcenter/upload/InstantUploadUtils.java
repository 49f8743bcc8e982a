/*
 * Manages chunked uploads on disk. An upload first gets its own directory, named by its id under a
 * parent directory, from createUniqueUploadInDir or resetUploadInDir. Each chunk is then stored
 * there as "<id>.<n>", and completeUploadInDir concatenates chunks 1 to N into a file named after
 * the id in the same directory. getUploadInDir and cleanupUploadInDir later locate and delete that
 * directory. The backend and frontend helpers build the parent directory as a root, then a user,
 * then a session level, creating each level when it is missing.
 */
package com.dorviza.webcenter.upload;

import appx.util.GUID;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.AccessControlObject;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for dealing with chunking large files for upload
 */
public class InstantUploadUtils {
    
    private static final Logger _logger = LogMgr.getLogger(InstantUploadUtils.class);

    /******************
     ** GENERAL UPLOADS
     ******************/

    public static String createUniqueUploadInDir(File parentDir) throws WebCenterRemoteException {

        String guid;
        File guidDir;
        // GUIDs are drawn until one has no existing directory. If another caller creates the same
        // directory before createDirectory runs, createDirectory throws and the failure is
        // reported below.
        do {
            guid = GUID.getGUID(new Object()); // Get a new GUID
            guidDir = new File(parentDir, guid);
        } while (guidDir.exists());

        try {
            // Create the directory for this guid
            Files.createDirectory(guidDir.toPath());
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create UID directory " + guid, ex);
        }

        return guid;
    }
    
    /**
     * Any existing directory for the id is deleted through cleanupUploadInDir, which discards
     * previously written chunks, and is then recreated empty.
     */
    public static void resetUploadInDir(File parentDir, String uploadID) throws WebCenterRemoteException {

        File guidDir = new File(parentDir, uploadID);
        
        if(guidDir.exists())
            cleanupUploadInDir(parentDir, uploadID);
        
        try {
            // Create the directory for this guid
            Files.createDirectory(guidDir.toPath());
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create UID directory " + uploadID, ex);
        }
    }

    public static void writeChunkUploadInDir(File parentDir, InstantUploadChunk chunk) throws WebCenterRemoteException {

        String id = chunk.getId();

        // Ids with relative path sections are rejected before the id is joined to parentDir as a
        // directory name.
        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }

        File guidDir = new File(parentDir, id);
        // Chunks can only be written once the upload directory exists, so createUniqueUploadInDir
        // or resetUploadInDir must run first.
        if (!guidDir.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "UID directory " + id + " does not exist");
        }

        byte[] chunkBytes = chunk.getBytes();
        long chunkNumber = chunk.getChunkNumber();

        try {
            // For id "abc" and chunk 3 the file is abc/abc.3. Guava's Files.write overwrites an
            // existing file, so a resent chunk replaces the earlier copy.
            com.google.common.io.Files.write(chunkBytes, new File(guidDir, id + "." + chunkNumber));
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to write chunk " + chunk.getChunkNumber() + " of " + chunk.getId());
        }

    }
    
    public static boolean existsChunkUploadInDir(File parentDir, InstantUploadChunk chunk) throws WebCenterRemoteException {
        
        String id = chunk.getId();

        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }

        File guidDir = new File(parentDir, id);
        
        long chunkNumber = chunk.getChunkNumber();
        File chunkFile = new File(guidDir, id + "." + chunkNumber);
        
        // Unlike writing, this does not require the upload directory to exist; a missing directory
        // simply yields false.
        return chunkFile.exists();
    }

    public static String completeUploadInDir(File parentDir, InstantUploadCompleted instantUploadCompleted) throws WebCenterRemoteException {

        String id = instantUploadCompleted.getId();

        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }

        File guidDir = new File(parentDir, id);
        if (!guidDir.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "UID directory " + id + " does not exist");    
        }

        // Go through each chunk and validate
        List<File> sourceFiles = new ArrayList<File>();
        // Chunks are numbered from 1. With a total of 3 the method expects id.1, id.2 and id.3,
        // and the first missing chunk aborts before anything is merged. A total of 0 adds nothing
        // to the list.
        for (long chunkNumber = 1; chunkNumber <= instantUploadCompleted.getTotalNumberOfChunks(); ++chunkNumber) {
            File sourceFile = new File(guidDir, id + "." + chunkNumber);
            if (!sourceFile.exists()) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Chunk " + chunkNumber + " does not exist for id " + id);
            }
            sourceFiles.add(sourceFile);
        }

        // The merged file sits beside its chunks and is named exactly the id; the returned name is
        // what callers later pass to getUploadInDir and cleanupUploadInDir.
        String outputName = id;
        File output = new File(guidDir, outputName);
        try {
            FileUtils.mergeFiles(output, sourceFiles);
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to merge chunks for " + id);
        }

        // Check the output file exists
        if (!output.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Could not generate output for " + id);
        }

        return outputName;
    }

    public static File getUploadInDir(File parentDir, String id) throws WebCenterRemoteException {

        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }

        // The directory name is derived from the id by FileUtils.getFileShortName, while the file
        // inside it is looked up by the full id.
        String guid = FileUtils.getFileShortName(id);

        File guidDir = new File(parentDir, guid);
        File file = new File(guidDir, id);
        if( ! file.exists()) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "File " + id + " does not exist");
        }

        return file;
    }

    public static void cleanupUploadInDir(File parentDir, String id) throws WebCenterRemoteException {

        if (FileUtils.pathContainsRelativeSection(id)) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "ID " + id + " should not denote a path");
        }

        String guid = FileUtils.getFileShortName(id);

        File guidDir = new File(parentDir, guid);

        try {
            // Deletes the whole upload directory, including any chunks and the merged output.
            FileUtils.deleteDirectory(guidDir);
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Error while doing cleanup of " + id);
        }

    }

    /************************
     ** Backend-specific logic
     ************************/

    public static File getBackendUploadDirectory(AppContext ctx, AccessControlObject aco) throws WebCenterRemoteException {

        // validate input params
        if (aco == null || !StringUtils.checkForValue(aco.getUserId()) || !StringUtils.checkForValue(aco.getEncryptedValueFragment())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parameter aco");
        }

        // The path is document directory, then tempUploadDocs, then user id, then encrypted value
        // fragment. Each level is created if missing, and FileAlreadyExistsException is only
        // logged, so repeated calls reuse the same directories.
        File uploadsDir = new File(AppConfig.getInstance().getDocumentDir(), "tempUploadDocs");
        try {
            Files.createDirectory(uploadsDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Uploads directory already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create uploads directory", ex);
        }

        File userDir = new File(uploadsDir, aco.getUserId());
        try {
            Files.createDirectory(userDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Directory " + aco.getUserId() + " already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create user directory " + aco.getUserId(), ex);
        }

        File sessionDir = new File(userDir, aco.getEncryptedValueFragment());
        try {
            Files.createDirectory(sessionDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Directory " + aco.getEncryptedValueFragment() + " already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create session directory " + aco.getEncryptedValueFragment(), ex);
        }

        return sessionDir;
    }

    public static void cleanupBackendUploadedFiles(AppContext ctx, AccessControlObject aco) {

        try {
            // Goes through getBackendUploadDirectory, which creates the directories when they are
            // missing, and then deletes only the session level; the user and tempUploadDocs
            // directories stay. Any failure is logged rather than thrown.
            File uploadDir = getBackendUploadDirectory(ctx, aco);
            FileUtils.deleteDirectory(uploadDir);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Error while doing cleanup of temporary uploaded files", ex);
        }

    }

    /****************
     ** Frontend uploads
     ****************/
    public static File getFrontendUploadDirectory(File rootDir, String userId, String sessionId) throws WebCenterRemoteException {

        // validate input params
        if (rootDir == null || !rootDir.exists()
                || !StringUtils.checkForValue(userId)
                || !StringUtils.checkForValue(sessionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid parameters");
        }

        // Follows the same three-level pattern as the backend directory, under rootDir, then
        // _uploads, then userId, then sessionId; rootDir itself must already exist, or the
        // parameters are rejected above.
        File uploadsDir = new File(rootDir, "_uploads");
        try {
            Files.createDirectory(uploadsDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Uploads directory already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create uploads directory", ex);
        }

        File userDir = new File(uploadsDir, userId);
        try {
            Files.createDirectory(userDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Directory " + userId + " already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create user directory " + userId, ex);
        }

        File sessionDir = new File(userDir, sessionId);
        try {
            Files.createDirectory(sessionDir.toPath());
        } catch (FileAlreadyExistsException ex) {
            _logger.log(Level.INFO, "Directory " + sessionId + " already exists");
        } catch (IOException ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, "Failed to create session directory", ex);
        }

        return sessionDir;

    }

    public static void cleanupFrontendUploadedFiles(File uploadDir) {
        try {
            // A directory that is already gone is treated as cleaned up. Errors from the deletion
            // are logged, not thrown.
            if (!uploadDir.exists()) {
                return;
            }
            FileUtils.deleteDirectory(uploadDir);
        } catch (Exception ex) {
            _logger.log(Level.SEVERE, "Error while doing cleanup of temporary uploaded files", ex);
        }

    }
}
