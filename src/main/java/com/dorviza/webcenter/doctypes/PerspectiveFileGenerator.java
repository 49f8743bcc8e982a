/*
 * Builds derived files (thumbnails, ROMD data, Lucene search files, ESVG files and plugin-defined
 * custom perspectives) for one document version. It does this by handing a local working copy of
 * the source file to a DocTypePlugin and then storing what the plugin produced. The first generate
 * call creates the working copy in a unique folder under the configured temp directory. That copy
 * comes either from the version's file on disk or from a database BLOB, depending on the context's
 * blob setting, and is cached in instance fields so later generate calls reuse it. Each generator
 * copies the plugin's temporary output into a permanent folder, records the file name in the
 * database and, in blob mode, also stores the contents as a BLOB. generateDefaultPerspectives
 * picks the generators from the plugin name and removes the working folder when done; otherwise
 * the folder stays until cleanWorkingEnv is called.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.exceptions.PerspectiveFileGeneratorException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.root.DocTaskMgrDB;
import com.dorviza.webcenter.src.root.DocType;
import com.dorviza.webcenter.src.root.DocTypeDB;
import com.dorviza.webcenter.src.root.DocTypeListDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.DocVersionStorage;
import com.dorviza.webcenter.src.root.DocVersionStorageDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentMgrDB;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.root.PerspectiveType;
import com.dorviza.webcenter.src.root.PerspectiveTypeDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.ProjectMgrDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ColladaManifestXmlHandler;
import com.dorviza.webcenter.src.util.XMLParser;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Each instance is bound to the document, version and project ID given at construction, and the
 * working-file fields below make it stateful, so how a generate call behaves depends on which
 * calls ran before it.
 */
public class PerspectiveFileGenerator {

	private static final Logger _logger = LogMgr
			.getLogger(PerspectiveFileGenerator.class);

	/**
	 * Chunk size in bytes used by generateTempFile when copying a zip entry to disk.
	 */
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Fallback thumbnail names, tried in this order by the array overload of
	 * getColladaManifestEntry; a thumbnail.png entry is chosen over a preview.jpg entry even when
	 * both exist.
	 */
	private static final String[] COLLADA_PREVIEW_NAMES = { "thumbnail.jpg",
			"thumbnail.gif", "thumbnail.png", "preview.jpg", "preview.gif",
			"preview.png" };
	/**
	 * Looked up case-insensitively on the last path segment, so an entry "model/MANIFEST.XML" also
	 * matches.
	 */
	private static final String COLLADA_MANIFEST_FILENAME = "manifest.xml";
	/**
	 * Prefix for the intermediate copy made in prepareToGeneratePerspective and for files
	 * extracted from zip entries.
	 */
	private static final String TEMP_PREFIX = "temp_";

	private AppContext ctx = null;
	private DocTypePlugin plugin = null;
	private com.dorviza.webcenter.src.root.Document doc = null;
	private DocVersion docVersion = null;
	private String projectID = null;
	/**
	 * Passed to the plugin only by generateESVG; setPerspectiveMapRef stores the caller's
	 * Hashtable object itself, so both sides see the same entries.
	 */
	private Hashtable<String, String> curDocPerspectivesMap = null;

	/**
	 * Fixed at construction from ctx.isFileBlob(); when true, source files are read from BLOBs and
	 * generated outputs are also written to BLOBs, besides the file system.
	 */
	private boolean isFileNeedsBlobbing = true;

	/**
	 * Guards the lazily built working copy: set only after initializeWorkingEnv found both a file
	 * path and its parent folder, and cleared by cleanWorkingEnv.
	 */
	private boolean isWorkFileEnvInitialized = false;
	/**
	 * Path of the local copy of the source document that every generatePerspective call receives.
	 */
	private String workingFile = null;
	/**
	 * Parent folder of workingFile, which is the unique temp folder made by the prepare methods,
	 * so deleting it also removes any .a3d companion and extracted zip entries.
	 */
	private String workingFileDirectory = null;

	private DocumentDB docDB = new DocumentDB();
	private DocVersionDB dvDB = new DocVersionDB();
	private ProjectMgrDB projMgrDB = new ProjectMgrDB();

	public PerspectiveFileGenerator(AppContext ctx, DocTypePlugin plugin,
			com.dorviza.webcenter.src.root.Document doc, DocVersion docVersion,
			String projectID) {
		this.ctx = ctx;
		this.plugin = plugin;
		this.doc = doc;
		this.docVersion = docVersion;
		// A null project ID stays null; otherwise blanks are trimmed so the null checks for .a3d
		// copying and the 16-character check in generateDefaultPerspectives see the bare value.
		this.projectID = (null == projectID) ? null : projectID.trim();

		isFileNeedsBlobbing = ctx.isFileBlob();
	}

	/**
	 * Keeps a reference rather than a copy, so later changes by the caller are visible to
	 * generateESVG.
	 */
	public void setPerspectiveMapRef(Hashtable<String, String> sourceMap) {
		curDocPerspectivesMap = sourceMap;
	}

	public Hashtable<String, String> getPerspectiveMap() {
		return curDocPerspectivesMap;
	}

	/**
	 * Creates the working copy and records it in the fields. It returns null and leaves the flag
	 * false when no path was produced or the path has no parent folder, which is why callers
	 * re-check isWorkFileEnvInitialized instead of the return value. Exceptions from the prepare
	 * methods propagate unchanged.
	 */
	private String initializeWorkingEnv(String perspectiveName) throws Exception {
		
		_logger.log(Level.INFO, "Preparing working file for Document Version (ID: " + docVersion.getObjectID() + ")");
		
		String generatedWorkingFile = getWorkingFileForPerspectiveImpl(perspectiveName);
		
		if (!StringUtils.checkForValue(generatedWorkingFile)) {
			_logger.log(Level.WARNING,"Working File is null. No perspectives will be generated for the currently processed Document Version.");
			return null;
		}
		
		workingFile = generatedWorkingFile;
		
		// getParent returns null for a bare name with no folder part, such as "box.ard", which
		// leaves the environment uninitialized.
		String workingDir = new File(workingFile).getParent();		
		if (StringUtils.checkForValue(workingDir)) {			
			workingFileDirectory = workingDir;
			isWorkFileEnvInitialized = true;						
			_logger.log(Level.INFO,"Working File (and Directory) for Document Version (ID: " + docVersion.getObjectID() + ") is initialized.");
			return workingFile;
		} else {
			_logger.log(Level.WARNING,"Working File Directory could not be retrieved. No perspectives will be generated for the currently processed Document Version.");
			return null;
		}
		
	}

	/**
	 * Deletes the whole working folder, not just the working file, then resets all three fields so
	 * the next generate call builds a fresh copy. A failed delete is only logged and the fields
	 * are reset anyway; with no working copy the method does nothing.
	 */
	public void cleanWorkingEnv() {
		
		if ( isWorkFileEnvInitialized ) {
			
			_logger.log(Level.INFO,"Cleanup of working file for Document Version (ID: " + docVersion.getObjectID() + ") started.");
			
			if ( StringUtils.checkForValue(workingFileDirectory) ) {			
				File workDirFileObj = new File(workingFileDirectory);
				if (null != workDirFileObj && workDirFileObj.exists()) {
					try {
						FileUtils.deleteDirectory(workDirFileObj);
					} catch (IOException e) {
						_logger.log(Level.INFO,"Cleanup of working directory for Document Version (ID: " + docVersion.getObjectID() + ") failed."
								+ " Working directory path: " + workingFileDirectory + ". Details: " + e.getMessage());						
					}
				}
			}
			
			isWorkFileEnvInitialized = false;
			workingFile = null;
			workingFileDirectory = null;
			
			_logger.log(Level.INFO,"Cleanup of working file for Document Version (ID: " + docVersion.getObjectID() + ") complete.");		
			
		}
	}

	/**
	 * Returns the cached copy once one exists, so perspectiveName only matters on the first call;
	 * later calls return the same file whatever name is passed.
	 */
	public String getWorkingFileForPerspective(String perspectiveName) throws Exception {
		
		if (!isWorkFileEnvInitialized) {
			return initializeWorkingEnv(perspectiveName);
		}
		else{
		return workingFile;		
	}

	}

	/**
	 * Chooses the source of the working copy: a BLOB download when blobbing is on, otherwise a
	 * copy of the version's file on disk.
	 */
	private String getWorkingFileForPerspectiveImpl(String perspectiveName) throws Exception {
		
		if ( isFileNeedsBlobbing ) {
			return prepareToGeneratePerspectiveFromBlob(perspectiveName);
		} else {
			return prepareToGeneratePerspective(perspectiveName);
		}
		
	}

	/**
	 * Copies the version's stored file into a new unique temp folder and returns the copy's path.
	 * The folder name joins the version ID and System.nanoTime(), e.g. perspective_<id>_123456789,
	 * so repeated runs for one version get separate folders. Any exception is logged, the folder
	 * is deleted, and the exception is rethrown wrapped in PerspectiveFileGeneratorException.
	 */
	private String prepareToGeneratePerspective(String perspectiveName) throws PerspectiveFileGeneratorException {
		String encodedDocName = null;
		String realFileName = null;
		String tempDir = null;
		boolean initFailed = false;

		try {

			_logger.entering("PerspectiveFileGenerator","prepareToGeneratePerspective");

			_logger.log(Level.INFO, "Doc Name is : " + doc.getName());
			_logger.log(Level.INFO,	"Encoded Name is : " + docVersion.getEncodedName());

			// create temporary folder on web Center temp dir
			tempDir = FileUtils.createUniqueFolder(AppConfig.getInstance().getTempDir(),
															"perspective_" + docVersion.getObjectID() + "_" + System.nanoTime());
			_logger.log(Level.INFO,"Temporary Working directory: " + tempDir);

			encodedDocName = ctx.getDocVersionFileString(docVersion);
			_logger.log(Level.INFO,"'Encoded Name' full path for the processed Document Version is: " + encodedDocName);

			// The trailing separator makes the names built below land inside the folder instead of
			// extending the folder's own name.
			if (!tempDir.endsWith(File.separator))
				tempDir += File.separator;

			// The plugin decides per perspective whether the copy keeps the document's display
			// name or the encoded storage name; both are sanitized by createValidFilename.
			String baseName = plugin.copyFileWithOriginalFilename(perspectiveName) ? doc.getName() : docVersion.getEncodedName();
			realFileName = tempDir + FileUtils.createValidFilename(baseName, new Vector<String>(), true);
			String tempFileName = tempDir + FileUtils.createValidFilename(TEMP_PREFIX + baseName, new Vector<String>(), true);

			_logger.logp(Level.INFO,"ProjectMgrDB","prepareToGeneratePerspective","Copying encoded file to : " + realFileName);

			// copy source file to realFileName
			FileUtils.copyFile(encodedDocName, tempFileName);
			// The copy is written under the temp_ name and then renamed, so a file under the final
			// name exists only once the copy has finished.
			Files.move(new File(tempFileName), new File(realFileName));
			
			// For ArtiosCAD ARD documents inside a project, the matching .a3d document from the
			// same project is copied next to the working file.
			if (0 == plugin.getPluginName().compareToIgnoreCase("ArtiosCAD ARD plugin") && null != projectID) {
				copyDocA3DFile(tempDir);
			}
			
		} catch (MalformedURLException e) {
			initFailed = true;
			_logger.log(Level.WARNING, "MalformedURLException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (RemoteException e) {
			initFailed = true;
			_logger.log(Level.WARNING,"RemoteException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);		
		} catch (FileNotFoundException e) {
			initFailed = true;
			_logger.log(Level.WARNING,"FileNotFoundException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (IllegalArgumentException e) {
			initFailed = true;
			_logger.log(Level.WARNING,"IllegalArgumentException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);			
		} catch (IOException e) {
			initFailed = true;
			_logger.log(Level.WARNING,"IOException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (SQLException e) {
			initFailed = true;
			_logger.log(Level.WARNING,"SQLException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (Exception e) {
			initFailed = true;
			_logger.log(Level.WARNING,"An Exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} finally {
			try {
				// The folder is removed only on failure; on success it becomes the working
				// environment and lives until cleanWorkingEnv.
				if (initFailed) {
					// Deleting the temp directory and all of its subfiles								
					File tempDirHdl = new File(tempDir);
					if (tempDirHdl.exists()) {	
						FileUtils.deleteDirectory(tempDirHdl);
					}					
				}
			} catch (IOException e) { }
		}

		_logger.exiting("PerspectiveFileGenerator", "prepareToGeneratePerspective");

		return realFileName;
	}

	/**
	 * Finds documents named like this one but with an .a3d extension, keeps the ones in projectID,
	 * and copies the first match's version file into destDir, returning the copied path. It
	 * returns null when no document has that name, none is in the project, the version does not
	 * load, or the file is missing on disk and either blobbing is off or no storage row exists.
	 * Exceptions are logged and rethrown.
	 */
	private String copyDocA3DFile(String destDir) throws Exception {
		String a3dFileName = null;
		try {
			// File.getName drops any folder part of the document name before the extension is cut
			// off.
			File file = new File(doc.getName());
			StringBuffer buf = new StringBuffer();
			buf.append(file.getName());
			String ext = FileUtils.getFileExtension(buf.toString());
			// Cuts off the extension as FileUtils.getFileExtension returns it, then ".a3d" is
			// appended.
			buf.setLength(buf.length() - ext.length());
			a3dFileName = buf.toString() + ".a3d";
			DocumentMgrDB dmDB = new DocumentMgrDB();
			Vector<String> docIdList = new Vector<String>(5, 5);
			Vector<ProjectDoc> resultsList = new Vector<ProjectDoc>(5, 5);
			dmDB.getDocumentIdsListByName(ctx, a3dFileName, docIdList);
			if (docIdList.size() == 0)
				return null;
			ProjectDocMgrDB pdmDB = new ProjectDocMgrDB();
			pdmDB.loadProjDocGivenProjIdDocId(ctx, projectID, docIdList,
					resultsList);
			if (resultsList.size() == 0)
				return null;
			// When several project documents share the name, only the first result is used.
			ProjectDoc pd = (ProjectDoc) resultsList.elementAt(0);
			DocVersion dv = new DocVersion();

			dvDB.load(ctx, pd.getVersionID(), dv);
			if (!dv.isLoaded())
				return null;

			buf.setLength(0);
			buf = new StringBuffer();
			buf.append(destDir).append(File.separator).append(a3dFileName);
			a3dFileName = buf.toString();
			File testFile = ctx.getDocVersionFile(dv);

			// The file on disk is preferred; the BLOB is fetched only when that file is missing
			// and blobbing is on, from the row with the same perspective type ID the blob working
			// copy uses.
			if (testFile.exists()) {
				FileUtils.copyFile(ctx.getDocVersionFileString(dv), a3dFileName);
			} else if (isFileNeedsBlobbing) {
				DocVersionStorageDB verStorageDB = new DocVersionStorageDB();
				DocVersionStorage verStorage = verStorageDB.findByVersionIDPerspectiveTypeID(ctx, pd.getVersionID(), "00001_0000000002",false);
				if (verStorage != null && verStorage.isLoaded()) {
					verStorageDB.loadBlobIntoFile(ctx,"Doc_Version_Storage","File_Blob",verStorage.getObjectID(),a3dFileName);
				} else {
					a3dFileName = null;
				}
			} else {
				return null;
			}

			return a3dFileName;

		} catch (Exception e) {
			_logger.log(Level.WARNING, e.getMessage());
			throw e;
		}
	}

	/**
	 * Blob counterpart of prepareToGeneratePerspective. It creates the same kind of unique temp
	 * folder, names the working file after the document's sanitized display name, and writes the
	 * version's BLOB from Doc_Version_Storage into it. The encoded-name path is resolved here only
	 * for logging. Failures delete the folder and are rethrown wrapped in
	 * PerspectiveFileGeneratorException.
	 */
	private String prepareToGeneratePerspectiveFromBlob(String perspectiveName) throws PerspectiveFileGeneratorException {

		String docVersionID = docVersion.getObjectID();
		String verEncodedDocName = docVersion.getEncodedName();
		String docName = doc.getName();
		_logger.entering("PerspectiveFileGenerator","prepareToGeneratePerspectiveFromBlob");

		_logger.log(Level.INFO, "Doc Name is : " + docName);
		_logger.log(Level.INFO, "Encoded Name is : " + verEncodedDocName);
		String encodedDocName = null;
		String realTempFileName = null;
		String tempDir = null;
		boolean initFailed = false;

		try {
			encodedDocName = ctx.getDocVersionFileString(docVersion);

			_logger.log(Level.INFO, "'Source Document Encoded-Name File' Full Path is : " + encodedDocName);

			// create temporary folder on web Center temp dir
			tempDir = FileUtils.createUniqueFolder(	AppConfig.getInstance().getTempDir(),
					"perspective_" + docVersion.getObjectID() + "_" + System.nanoTime());
			_logger.log(Level.INFO, "Temporary Working directory: " + tempDir);

			StringBuffer buf = new StringBuffer();
			buf.append(tempDir);
			if (!tempDir.endsWith(File.separator))
				buf.append(File.separator);
			String tempFileName = FileUtils.createValidFilename(docName, new Vector<String>(), true);
			buf.append(File.separator).append(tempFileName);
			realTempFileName = buf.toString();

			_logger.log(Level.INFO, "Copying 'Source Document Encoded-Name File' to : " + realTempFileName);

			DocVersionStorageDB dvStoreDB = new DocVersionStorageDB();
			// The storage row is keyed by version ID and perspective type ID "00001_0000000002",
			// the same key copyDocA3DFile uses for a version's source file.
			DocVersionStorage docVersionStorage = dvStoreDB.findByVersionIDPerspectiveTypeID(ctx, docVersionID, "00001_0000000002", false);

			if (docVersionStorage != null && docVersionStorage.isLoaded()) {
				dvStoreDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob",	docVersionStorage.getObjectID(), realTempFileName);
			}

			// Same .a3d companion copy as in the file-system path, written into this temp folder.
			if (0 == plugin.getPluginName().compareToIgnoreCase("ArtiosCAD ARD plugin") && null != projectID) {
					copyDocA3DFile(tempDir.toString());
			}
			
		} catch (SQLException e) {
			initFailed = true;
			_logger.log(Level.WARNING, "SQLException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (IOException e) {
			initFailed = true;
			_logger.log(Level.WARNING, "IOException exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} catch (Exception e) {
			initFailed = true;
			_logger.log(Level.WARNING, "An Exception thrown. Details: " + e.getMessage());
			throw new PerspectiveFileGeneratorException(e);
		} finally {
			try {
				// As in the file-system path, the folder survives only when preparation succeeded.
				if (initFailed) {
					// Deleting the temp directory and all of its subfiles								
					File tempDirHdl = new File(tempDir);
					if (tempDirHdl.exists()) {	
						FileUtils.deleteDirectory(tempDirHdl);
					}			
				}
			} catch (IOException e) { }
		}

		_logger.exiting("PerspectiveFileGenerator", "prepareToGeneratePerspectiveFromBlob");

		return realTempFileName;
	}

	/**
	 * Builds the THUMBNAIL perspective only when the document has no thumbnail name yet or force
	 * is true; otherwise it returns null without work. The plugin's output is copied to a uniquely
	 * named dtn_ file in the document's thumbnails folder, and that file's name, not its full
	 * path, is saved on the database row and the in-memory document. It returns the copy's
	 * absolute path, or null when skipped or on an error, which is logged and not rethrown.
	 */
	public String generateThumbnail(boolean force) {
		
		String thumbnailGenerated = null;
		String thumbnailFinal = null;
		FileInputStream thumbFileInputStream = null;

		if (!StringUtils.checkForValue(doc.getEncodedThumbnailUrl()) || force) {

			try {
				
				if (!isWorkFileEnvInitialized) {
					// Builds the working copy with no perspective name when none exists yet; the
					// flag, not the return value, shows whether it worked.
					initializeWorkingEnv(null);
					if (!isWorkFileEnvInitialized) {
						_logger.log(Level.WARNING,"Working File path reference is invalid. ROMD perspective will not be generated for the currently processed Document Version.");
						return null;
					}
				}
				
				thumbnailGenerated = plugin.generatePerspective(ctx, "THUMBNAIL", docVersion.getObjectID(), projectID, workingFile, workingFileDirectory, null, null , null);

				if (null != thumbnailGenerated) {
					// In blob mode the document's thumbnail BLOB is also written from the plugin's
					// output, before the file copy.
					if (isFileNeedsBlobbing) {
						thumbFileInputStream = new FileInputStream(thumbnailGenerated);
						projMgrDB.generateDocThumbnailBlob(ctx,	doc.getObjectID(), thumbFileInputStream);
					}
					String suffix = FileUtils.getFileExtension(thumbnailGenerated);
					// createTempFile only supplies a unique name here; the file stays in the
					// thumbnails folder as the permanent thumbnail.
					File thumbnailFinalFile = File.createTempFile("dtn_",suffix, new File(ctx.getDocumentThumbnailsDir(doc.getObjectID())));
					thumbnailFinal = thumbnailFinalFile.getAbsolutePath();
					FileUtils.copyFile(thumbnailGenerated, thumbnailFinal);
					docDB.setThumbnailUrl(ctx, doc.getObjectID(), thumbnailFinalFile.getName());
					doc.setEncodedThumbnailUrl(thumbnailFinalFile.getName());
				}

			} catch (SQLException ex) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered an SQL exception. Details: " + ex.getMessage());
			} catch (FileNotFoundException e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered a file not found exception. Details: " + e.getMessage());
			} catch (IllegalArgumentException e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered an illegal argument exception. Details: " + e.getMessage());
			} catch (IOException e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered an IO exception. Details: " + e.getMessage());
			} catch (CadXNotLoadedException e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered a CADX not loaded exception. Details: " + e.getMessage());
			} catch (CadXException e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered a CADX exception. Details: " + e.getMessage());	
			} catch (Exception e) {
				_logger.log(Level.WARNING,"ProjectMgrDB.generateThumbnail encountered an exception. Details: " + e.getMessage());	
				
			} finally {
				// In any case, finally delete the thumbnail temp file
				if (null != thumbnailGenerated) {
					File file = new File(thumbnailGenerated);
					if (file.exists()) {
						try { file.delete(); } catch (SecurityException ex) { }
					}
				}
				try { if ( thumbFileInputStream != null) thumbFileInputStream.close(); } catch (IOException e) { }
			}
		}

		return thumbnailFinal;
	}

	/**
	 * Returns the absolute path of this version's ROMD file, generating one first when the version
	 * has no ROMD name. A new file is copied from the plugin's output into the version's ROMD
	 * folder as romd_<unique>.doc, and its name is set on the version and saved with dvDB.update.
	 * In blob mode the output is also stored under perspective type ID "00001_0000000008". Errors
	 * are logged, and romdFinal is returned as far as it had been set.
	 */
	public String generateROMD() {
		String romdFinal = null;
		String romdFileName = null;
		FileInputStream romdFileInputStream = null;

		try {
			
			if (!isWorkFileEnvInitialized) {
				initializeWorkingEnv(null);
				if (!isWorkFileEnvInitialized) {
					_logger.log(Level.WARNING,"Working File path reference is invalid. ROMD perspective will not be generated for the currently processed Document Version.");
					return null;
				}
			}
			
			if (!StringUtils.checkForValue(docVersion.getROMD())) {
				_logger.log(Level.INFO , "Calling DocTypePlugin to generate the appropriate ROMD file");
				// The project ID is passed as null for ROMD, unlike the thumbnail call, which
				// passes projectID.
				romdFileName = plugin.generatePerspective(ctx, "ROMD", docVersion.getObjectID(),null, workingFile, workingFileDirectory, null,null, null);

				if (null == romdFileName) {
					_logger.log(Level.INFO,"Temporary ROMDFileName reference is empty. The DocTypePlugin did not generate the requested ROMD file. Finishing ROMD file generation process.");
				} else {
					_logger.log(Level.INFO,"Persisting the generated ROMD file (for Document Version ID: "	+ docVersion.getObjectID() + ").");
					if (isFileNeedsBlobbing) {
						_logger.log(Level.INFO,"BLOBing the generated ROMD file into the DB.");
						romdFileInputStream = new FileInputStream(romdFileName);
						projMgrDB.updateBlobPerspective(ctx,"00001_0000000008",docVersion.getObjectID(), romdFileName);
					}
					File finalFile = File.createTempFile("romd_", ".doc", ctx.getDocVersionROMDFileDir(docVersion));
					romdFinal = finalFile.getAbsolutePath();
					FileUtils.copyFile(romdFileName, romdFinal);
					docVersion.setROMD(finalFile.getName());
					dvDB.update(ctx, docVersion);
					_logger.log(Level.INFO,"New ROMD file was generated on the following path: " + finalFile.getName());
				}
			} else {				
				_logger.log(Level.INFO, "ROMD Data File exists for Document Version (ID: " + docVersion.getObjectID() + "). Retrieving file reference.");
				File romdFile = ctx.getDocVersionROMDFile(docVersion);
				romdFinal = romdFile.getAbsolutePath();

				// An existing ROMD name whose file is missing on disk is restored from its BLOB
				// when blobbing is on; the path is returned whether or not a BLOB row was found.
				if (!romdFile.exists()&& isFileNeedsBlobbing) {
					DocVersionStorageDB romdDB = new DocVersionStorageDB();
					DocVersionStorage romdUnblobbed = romdDB.findByVersionIDPerspectiveTypeID(ctx, docVersion.getObjectID(), "00001_0000000008",false, false);
					if (romdUnblobbed != null && romdUnblobbed.isLoaded()) {
						romdDB.loadBlobIntoFile(ctx, "Doc_Version_Storage", "File_Blob",romdUnblobbed.getObjectID(), romdFinal);
					}
				}

				_logger.log(Level.INFO, "ROMD File reference:" + romdFinal);
			}

		} catch (IOException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateROMD encountered IO exception. Details: " + ex.getMessage());
		} catch (SQLException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateROMD encountered an SQL exception. Details: " + ex.getMessage());
		} catch (Exception e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateROMD encountered an Exception. Details: " + e.getMessage());
			
		} finally {
			// Delete the created ROMD preview temp file
			if (null != romdFileName) {
				File file = new File(romdFileName);
				if (file.exists()) {
					try {	file.delete();	} catch (SecurityException ex) {	}
				}
			}
			try { if ( romdFileInputStream != null ) romdFileInputStream.close();} catch (IOException e) { }
		}

		return romdFinal;
	}

	/**
	 * Builds the Lucene search file from this version's ROMD file, so the ROMD name must be set
	 * first; generateDefaultPerspectives runs generateROMD, or sets the name for Text Content
	 * documents, before calling it. The ROMD file must be on disk or restorable from its BLOB,
	 * otherwise the method returns without output. The result is copied to persp_<unique>.luc in
	 * the version's perspectives folder and registered as the "Lucene_20.0" perspective. Errors
	 * are logged, not thrown.
	 */
	public void generateLucene() {
		
		String luceneFinal = null;
		String luceneFileName = null;
		InputStream romdFinalFileInputStream = null;
		InputStream luceneFileInputStream = null;
		
		_logger.log(Level.INFO , "Starting Lucene XML file generation for Document Version: "+ docVersion.getObjectID());
		
		if (!StringUtils.checkForValue(docVersion.getROMD())) {
			_logger.log(Level.INFO,"Filepath reference to the ROMD source file is empty. No lucene file will be generated for Document Version (ID "+ docVersion.getObjectID() + ").");
			return;
		}

		try {
			File romdFile = ctx.getDocVersionROMDFile(docVersion);

			if ( romdFile.exists() ) {
				
				//File exists on the disk. Do nothing.
			
			} else if ( isFileNeedsBlobbing ) {
				
				//Blobbing is enabled. Perform BLOB retrieval for the ROMD file.
				DocVersionStorageDB romdDB = new DocVersionStorageDB();
				DocVersionStorage romdUnblobbed = romdDB.findByVersionIDPerspectiveTypeID(
						ctx, docVersion.getObjectID(),"00001_0000000008", false, false);
				if (romdUnblobbed != null && romdUnblobbed.isLoaded()) {
					romdDB.loadBlobIntoFile(ctx,
							"Doc_Version_Storage",
							"File_Blob",
							romdUnblobbed.getObjectID(), romdFile.getPath());
				} else {
					//ROMD file does not exist on the disk and could not be retrieved from the database. Generation can't continue.
					_logger.log(Level.INFO,"ROMD File couldnt be unBLOBed. No Lucene perspective file will be generated.");
					return;
				}
				
			} else {
				//Blobbing is not enabled AND ROMD file does not exist on the disk. Generation can't continue.
				_logger.log(Level.INFO,"ROMD File does not exist on path" + romdFile.getPath() + ". No Lucene perspective file will be generated.");
				return;
			}
			
			DocType dt = new DocType();
			String transformFileName = null;
			// The XSL transform comes from the version's DocType only when the type loads and
			// names one; otherwise the plugin receives a null transform path.
			if ((new DocTypeDB()).load(ctx, docVersion.getDocTypeID(), dt) && dt.isLoaded() && StringUtils.checkForValue(dt.getSearchGenXSL())) {
				transformFileName = new StringBuffer(ctx.getDoctypeDir()).append(File.separator).append(dt.getSearchGenXSL()).toString();
			} 									

			// In blob mode the plugin reads the ROMD content from a stream; otherwise it gets the
			// file's absolute path.
			if (isFileNeedsBlobbing) {
				romdFinalFileInputStream = new FileInputStream(romdFile);
				luceneFileName = plugin.generateLuceneFile(romdFinalFileInputStream, transformFileName, ctx.getTempDir());
			} else {
				luceneFileName = plugin.generateLuceneFile(romdFile.getAbsolutePath(), transformFileName, ctx.getTempDir());
			}

			if (null == luceneFileName) {
				_logger.log(Level.INFO, "LuceneFileName is empty. No lucene file generated.");
			} else {
				if (isFileNeedsBlobbing) {
					// The Lucene output is stored as a BLOB under perspective type ID
					// "00001_0000000003".
					projMgrDB.updateBlobPerspective(ctx, "00001_0000000003", docVersion.getObjectID(), luceneFileName);
				}
				File finalFile = File.createTempFile("persp_", ".luc", new File(ctx.getDocumentPerspectivesDir(docVersion.getObjectID())));
				luceneFinal = finalFile.getAbsolutePath();
				FileUtils.copyFile(luceneFileName, luceneFinal);
				_logger.log(Level.INFO, "Final Lucene file = " + luceneFinal);
				PerspectiveDB perspectiveDB = new PerspectiveDB();
				com.dorviza.webcenter.src.root.Perspective perspective = new com.dorviza.webcenter.src.root.Perspective();

				// An existing Lucene_20.0 perspective for the version is updated in place instead
				// of a second one being added.
				if (!perspectiveDB.findByVersionIdAndName(ctx, docVersion.getObjectID(),"Lucene_20.0", perspective, false)) {
					_logger.log(Level.INFO, "PerspectiveDB.generateLucene "+ finalFile.getName());
					projMgrDB.addPerspective(ctx, "Lucene_20.0", docVersion.getObjectID(),finalFile.getName(), false);
				} else {
					_logger.log(Level.INFO, "PerspectiveDB.generateLucene "+ finalFile.getName());
					projMgrDB.updatePerspective(ctx,"Lucene_20.0", docVersion.getObjectID(),	finalFile.getName(),true);
				}
			}

		} catch (SQLException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateLucene encountered SQL exception. Details: " + ex.getMessage());
		} catch (FileNotFoundException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateLucene encountered FileNotFound exception. Details: "	+ ex.getMessage());
		} catch (Exception e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateLucene encountered an exception. Details: " + e.getMessage());
		} finally {
			// Delete Lucene prview temp file
			if (null != luceneFileName) {
				File file = new File(luceneFileName);
				if (file.exists()) {
					try {	file.delete();	 } catch (SecurityException ex) {	}
				}
			}
			try {
				if ( romdFinalFileInputStream != null ) romdFinalFileInputStream.close();
				if ( luceneFileInputStream != null ) luceneFileInputStream.close();
			} catch (IOException e) { }
		}
	}

	/**
	 * Generates the perspective named by esvgPerspTypeName, passing the shared perspective map,
	 * and records the outcome on the version's DocTask. Status "00001_0000000003" with a success
	 * message is used when the returned path names an existing file, otherwise "00001_0000000005"
	 * with a failure message. The task is saved even when generation returns null; only an
	 * exception skips the save. Returns the plugin's path, which may be null.
	 */
	public String generateESVG(String esvgPerspTypeName) {
		
		String esvgFilePath = null;

		try {
			
			if (!isWorkFileEnvInitialized) {
				initializeWorkingEnv(esvgPerspTypeName);
				if (!isWorkFileEnvInitialized) {
					_logger.log(Level.WARNING,"Working File path reference is invalid. ESVG perspective will not be generated for the currently processed Document Version.");
					return null;
				}
			}
			
			esvgFilePath = plugin.generatePerspective(ctx, esvgPerspTypeName, docVersion.getObjectID(), null, workingFile,workingFileDirectory, null, curDocPerspectivesMap, null);
			DocTaskMgrDB docTaskMgrDB = new DocTaskMgrDB();
			DocTask docTask = docTaskMgrDB.loadStatusByDocVersionID(ctx, docVersion.getObjectID());

			// With no task loaded for the version, a new DocTask is filled in and saved instead.
			if (docTask == null)
				docTask = new DocTask();

			String taskStatus = StringUtils.checkForValue(esvgFilePath) && new File(esvgFilePath).exists() ? "00001_0000000003": "00001_0000000005";
			if (taskStatus.equals("00001_0000000005"))
				docTask.setMessage("ESVG file generation wasnt successful");
			else
				docTask.setMessage("ESVG file was created successfully");

			docTask.setDocVersionID(docVersion.getObjectID());
			docTask.setStatusID(taskStatus);
			docTask.setFinishedDate(new Timestamp(System.currentTimeMillis()));
			docTask.setViewType(1);
			docTaskMgrDB.saveDocTask(ctx, docTask);

		} catch (IOException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateESVGFile encountered IO exception. Details: " + ex.getMessage());
		} catch (SQLException ex) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateESVGFile encountered an SQL exception. Details: " + ex.getMessage());
		} catch (Exception e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateESVGFile encountered an Exception. Details: " + e.getMessage());
		}

		return esvgFilePath;
	}

	/**
	 * Extracts one zip entry into a new uniquely named temp_ file in workingDir and returns its
	 * path. It returns null without touching the disk when the zip, entry, suffix or directory is
	 * null, or when the suffix or directory is blank. I/O errors propagate after the streams are
	 * closed in finally.
	 */
	private String generateTempFile(ZipFile zipFile, ZipEntry zipEntry,	String suffix, String workingDir) throws IOException {

		if (zipFile == null || zipEntry == null || suffix == null || suffix.trim().equals("")) return null;
		if ( workingDir == null || workingDir.trim().equals("") ) return null;

		String fileGenerated = null;
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try {
			fileGenerated = File.createTempFile(TEMP_PREFIX, suffix, new File(workingDir)).toString();
			fileOutputStream = new FileOutputStream(fileGenerated);
			inputStream = zipFile.getInputStream(zipEntry);

			int bytesRead;
			byte[] buf = new byte[BUFFER_SIZE];
			// read returns -1 only at end of stream, and each chunk is written as received; a
			// 20000-byte entry could arrive as 8192, 8192 and 3616 bytes.
			while ((bytesRead = inputStream.read(buf, 0, BUFFER_SIZE)) > -1) {
				fileOutputStream.write(buf, 0, bytesRead);
			}
		} finally {
			if (fileOutputStream != null) fileOutputStream.close();
			if (inputStream != null) inputStream.close();
		}

		return fileGenerated;
	}

	/**
	 * Runs the default generators chosen by plugin name, compared case-insensitively. A "Chili
	 * plugin" is handed off entirely to ChiliPackagePlugin with both the latest and the current
	 * version. For other plugins the order matters: thumbnail, then ROMD, then Lucene, which reads
	 * the ROMD name, then ESVG. For example "Collada plugin" gets thumbnail, ROMD and Lucene but
	 * no ESVG, while "Zipped Collada plugin" gets the archive-based thumbnail plus ROMD and
	 * Lucene.
	 */
	public void generateDefaultPerspectives(DocVersion latestDocVersion) throws IOException, ColladaManifestException,	SQLException, ObjectDoesNotExistException, Exception {
		_logger.entering("PerspectiveFileGenerator","generateDefaultPerspectives");

		try {
			String curPluginName = plugin.getPluginName();

			if (!curPluginName.equalsIgnoreCase("Chili plugin")) {

				boolean doGenerateThumbnail = curPluginName.equalsIgnoreCase("ArtiosCAD ARD plugin")
										   || curPluginName.equalsIgnoreCase("ArtiosCAD MFG plugin")
										   || curPluginName.equalsIgnoreCase("ArtiosCAD A3D plugin")
										   || curPluginName.equalsIgnoreCase("Collada plugin")
										   || curPluginName.equalsIgnoreCase("Text Content plugin");

				boolean doGenerateROMD = curPluginName.equalsIgnoreCase("ArtiosCAD ARD plugin")
									  || curPluginName.equalsIgnoreCase("ArtiosCAD MFG plugin")
									  || curPluginName.equalsIgnoreCase("Collada plugin")
									  || curPluginName.equalsIgnoreCase("Cape plugin")
									  || curPluginName.equalsIgnoreCase("Zipped Collada plugin");

				boolean doGenerateLucene = curPluginName.equalsIgnoreCase("ArtiosCAD ARD plugin")
										|| curPluginName.equalsIgnoreCase("ArtiosCAD MFG plugin")
										|| curPluginName.equalsIgnoreCase("Collada plugin")
										|| curPluginName.equalsIgnoreCase("Cape plugin")
										|| curPluginName.equalsIgnoreCase("Zipped Collada plugin") 
										|| curPluginName.equalsIgnoreCase("Text Content plugin");

				boolean doGenerateESVG = curPluginName.equalsIgnoreCase("ArtiosCAD ARD plugin")
									  || curPluginName.equalsIgnoreCase("ArtiosCAD MFG plugin");

				// Zipped Collada is not in the thumbnail list and uses the archive-aware thumbnail
				// instead; its exceptions leave this method, whereas the other generators only log
				// theirs.
				if (doGenerateThumbnail) {
					generateThumbnail(false);
				} 
				else if (curPluginName.equalsIgnoreCase("Zipped Collada plugin")) {
					generateZippedColladaThumbnail();
				}
				if (doGenerateROMD) {
					generateROMD();
				}
				// Text Content documents get no generated ROMD; the encoded source name is set as
				// the ROMD name on the in-memory version only, so generateLucene reads the source
				// file itself.
				if (curPluginName.equalsIgnoreCase("Text Content plugin")) {
					docVersion.setROMD(docVersion.getEncodedName());
				}
				if (doGenerateLucene) {
					generateLucene();
				}
				if (doGenerateESVG) {
					String esvgPerspTypeName = curPluginName.equalsIgnoreCase("ArtiosCAD ARD plugin") ? "ESVG": "ESVG";
					generateESVG(esvgPerspTypeName);
				}
				// For A3D uploads in a project whose ID is 16 characters long, ARD 3D view
				// perspectives tied to this document name are removed; failures are only logged so
				// they do not stop the method.
				if (curPluginName.equalsIgnoreCase("ArtiosCAD A3D plugin") && StringUtils.checkForValue(projectID)	&& 16 == projectID.length()) {
					try {
						projMgrDB.removeARDDoc3DViewPerspective(ctx, projectID,doc.getName());
					} catch (SQLException e) {
						_logger.log(Level.WARNING,"SQLException thrown while removing newly invalid A3D perspectives data. Details: "+ e.getMessage());
					} catch (Exception e) {
						_logger.log(Level.WARNING,"An exception thrown while removing newly invalid A3D perspectives data. Details: "	+ e.getMessage());
					}
				}

			} else {
				try {
					// Relies on the plugin named "Chili plugin" being a ChiliPackagePlugin; any
					// other class would fail here with ClassCastException.
					ChiliPackagePlugin chiliPlugin = (ChiliPackagePlugin) plugin;
					chiliPlugin.generateChiliPerspective(ctx, doc, latestDocVersion, docVersion);
				} catch (IOException e) {
					_logger.log(Level.WARNING,"IOException thrown while generating default CHILI perspectives data. Details: " + e.getMessage());
					throw e;
				} catch (SQLException e) {
					_logger.log(Level.WARNING,"SQLException thrown while generating default CHILI perspectives data. Details: "	+ e.getMessage());
					throw e;
				} catch (ObjectDoesNotExistException e) {
					_logger.log(Level.WARNING, "ObjectDoesNotExistException thrown while generating default CHILI perspectives data. Details: "+ e.getMessage());
					throw e;
				}
				// The Chili path returns without logging the method exit
				return;
			}

		} finally {
			// Runs on every exit, including the Chili return and thrown exceptions, so the working
			// folder is removed even when a generator fails.
			cleanWorkingEnv();
		}
		
		_logger.exiting("PerspectiveFileGenerator","generateDefaultPerspectives");
	}

	/**
	 * Generates any named perspective and returns its permanent copy in the version's perspectives
	 * folder, named persp_<unique> with the plugin file's extension. A working copy is built only
	 * when the plugin says this perspective needs one, and it is left in place afterwards. A null
	 * plugin result, a failed working copy or any other exception ends in
	 * PerspectiveFileGeneratorException.
	 */
	public File generateCustomPerspective(String perspectiveName,String managedPath, HashMap<String, Object> options)
			throws PerspectiveFileGeneratorException {

		InputStream perspectiveFileInputStream = null;
		String perspectiveTempFilePath = null;
		File finalFile = null;

		try {
			if ( !isWorkFileEnvInitialized && plugin.isWorkingEnvironmentNeeded(perspectiveName) ) {
				initializeWorkingEnv(perspectiveName);
				if ( !isWorkFileEnvInitialized ) {
					throw new PerspectiveFileGeneratorException("Cannot generate a workingFile.");
				}				
			}
			
			String docVersionId = docVersion.getObjectID();
			
			perspectiveTempFilePath = plugin.generatePerspective(ctx,perspectiveName, docVersionId,	projectID, workingFile, workingFileDirectory, managedPath, null , options);													
			if (perspectiveTempFilePath == null) {
				throw new PerspectiveFileGeneratorException("PERSPECTIVE_DOESNOTEXIST_TAG: The perspective requested could not be found in the database.");
			}
			
			if (isFileNeedsBlobbing) {

				// In blob mode an unknown perspective name first gets a new perspective type row,
				// with the next ID from the site's generator, so the stored BLOB row can refer to
				// it.
				String perspectiveTypeID = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx, perspectiveName);

				if (!StringUtils.checkForValue(perspectiveTypeID)) {
					PerspectiveType type = new PerspectiveType();
					PerspectiveTypeDB typeDB = new PerspectiveTypeDB();
					perspectiveTypeID = ctx.getIdGenerator().getNextPerspectiveTypeIndex(ctx.getSiteID());
					type.setObjectID(perspectiveTypeID);
					type.setName(perspectiveName);
					typeDB.insert(ctx, perspectiveTypeID, type);
				}

				perspectiveFileInputStream = new FileInputStream(perspectiveTempFilePath);
				String perspectiveStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
				docDB.insertImage(ctx,"Doc_Version_Storage","Doc_version_id",perspectiveStoreID,docVersionId,perspectiveTypeID,perspectiveFileInputStream);
			}

			// Both Collada 3D view perspectives call saveDocVersionView3D with 1 for this version
			// before the file is copied.
			if (perspectiveName.equals("3DVIEWCOLLADA")|| perspectiveName.equals("3DVIEWCOLLADA_CBOR")) {
				DocVersionMgrDB docVerMgr = new DocVersionMgrDB();
				docVerMgr.saveDocVersionView3D(ctx, docVersionId,1, false);
			}

			File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(docVersionId));
			// The folder is created first because createTempFile throws when its directory does
			// not exist.
			if (!perspectivesDir.exists()) perspectivesDir.mkdirs();
			finalFile = File.createTempFile("persp_",FileUtils.getFileExtension(perspectiveTempFilePath), perspectivesDir);
			String perspectiveFinalFilePath = finalFile.getAbsolutePath();
			FileUtils.copyFile(perspectiveTempFilePath,perspectiveFinalFilePath);

		} catch (WebCenterRemoteException res ) {
			throw new PerspectiveFileGeneratorException(res);
		} catch (Exception e) {
			throw new PerspectiveFileGeneratorException(e);
		}finally{

			if (perspectiveFileInputStream != null) {
				try {
					perspectiveFileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return finalFile;
	}

	/**
	 * Builds a document thumbnail from a zipped Collada archive used as the working file.
	 * manifest.xml must be present; if it parses, its dae_root names the .dae entry, otherwise the
	 * first entry ending in "dae" is used, and that entry is extracted to the working folder. The
	 * thumbnail comes from the plugin's THUMBNAIL output, else the manifest's preview entry, else
	 * the first COLLADA_PREVIEW_NAMES entry found, and is copied into the thumbnails folder.
	 * Errors are logged and rethrown.
	 */
	public String generateZippedColladaThumbnail() throws ColladaManifestException, IOException, SQLException, ObjectDoesNotExistException, Exception {

		String thumbnailGenerated = null;
		String thumbnailFinal = null;
		String daeGenerated = null;
		ZipFile zaeFile = null;
		ZipEntry zipEntry = null;
		InputStream parserInputStream = null;
		ColladaManifestXmlHandler handler = new ColladaManifestXmlHandler();
		
		// This local plugin, looked up from the version's document type, shadows the field for the
		// THUMBNAIL call below.
		DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docVersion.getDocTypeID());

		try {
			if (!isWorkFileEnvInitialized) {
				initializeWorkingEnv(null);
				if (!isWorkFileEnvInitialized) {
					_logger.log(Level.WARNING,"Working File path reference is invalid. ROMD perspective will not be generated for the currently processed Document Version.");
					return null;
				}
			}
			
			// Open the zipped Collada working file
			zaeFile = new ZipFile(workingFile);

			// Obtain the manifest file
			zipEntry = getColladaManifestEntry(zaeFile,	COLLADA_MANIFEST_FILENAME, false);
			if (zipEntry == null) {
				throw new ColladaManifestException("File Upload has failed. Zipped Collada file has no manifest.xml file.");
			}			
			// generateTempFile returns null only for missing arguments; I/O failures throw
			// instead.
			String manifestGenerated = generateTempFile(zaeFile, zipEntry,".xml", workingFileDirectory);
			if (manifestGenerated == null) {
				throw new ColladaManifestException("File Upload has failed. Failed to save temporary manifest.xml file.");
			}

			// Parse the manifest file
			boolean manifestParseError = false;
			// Any parse failure is swallowed and switches the .dae lookup to the suffix search
			// below instead of failing the upload.
			try {
				parserInputStream = zaeFile.getInputStream(zipEntry);
				XMLParser xmlParser = new XMLParser();
				xmlParser.parse(parserInputStream, handler, false);
			} catch (Exception ex) {
				manifestParseError = true;
			}

			// Obtain the .dae file
			ZipEntry daeZipEntry = null;
			if (manifestParseError) {
				// Suffix matching is case-sensitive, so an entry named "MODEL.DAE" is not found by
				// "dae".
				daeZipEntry = getColladaManifestEntry(zaeFile, "dae", true);
				if (daeZipEntry == null) {
					throw new ColladaManifestException("File Upload has failed. No valid .dae file found in zipped archive.");
				}
			} else {
				daeZipEntry = getColladaManifestEntry(zaeFile, handler.getDaeRoot(), false);
				if (daeZipEntry == null) {
					throw new ColladaManifestException("File Upload has failed. <dae_root> in manifest.xml doesn't point to a valid file.");
				}
			}
			daeGenerated = generateTempFile(zaeFile, daeZipEntry, ".dae",workingFileDirectory);
			if (daeGenerated == null) {
				throw new ColladaManifestException("File Upload has failed. Failed to save temporary .dae file.");
			}

			// Generate THUMBNAIL perspective for the CADX entry.		
			thumbnailGenerated = plugin.generatePerspective(ctx,"THUMBNAIL", docVersion.getObjectID(),null, workingFile, workingFileDirectory, null, null, null);

			// The CADX THUMBNAIL generation failed. Obtain the preview file to be used as a thumbnail.
			if (thumbnailGenerated == null && !manifestParseError && StringUtils.checkForValue(handler.getPreview())) {
				zipEntry = getColladaManifestEntry(zaeFile,handler.getPreview(), false);
				if (zipEntry != null) {
					thumbnailGenerated = generateTempFile(zaeFile, zipEntry,".jpg", workingFileDirectory);
				}
			}
			if (thumbnailGenerated == null) {
				zipEntry = getColladaManifestEntry(zaeFile, COLLADA_PREVIEW_NAMES);
				if (zipEntry != null) {
					thumbnailGenerated = generateTempFile(zaeFile, zipEntry,".jpg", workingFileDirectory);
				}
			}

			// Copy the generated thumbnail file to final location
			if (thumbnailGenerated != null) {
				String suffix = FileUtils.getFileExtension(thumbnailGenerated);
				File thumbnailFinalFile = File.createTempFile("dtn_", suffix, new File(ctx.getDocumentThumbnailsDir(docVersion.getDocumentID())));
				thumbnailFinal = thumbnailFinalFile.getAbsolutePath();
				FileUtils.copyFile(thumbnailGenerated, thumbnailFinal);
				docDB.setThumbnailUrl(ctx, doc.getObjectID(),thumbnailFinalFile.getName());
				doc.setEncodedThumbnailUrl(thumbnailFinalFile.getName());
			}
		} catch (ColladaManifestException e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered ColladaManifestException. Details: "+ e.getMessage());
			throw e;
		} catch (IOException e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered IOException. Details: "	+ e.getMessage());
			throw e;
		} catch (IllegalArgumentException e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered IllegalArgumentException. Details: "+ e.getMessage());
			throw e;
		} catch (SQLException e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered SQLException. Details: " + e.getMessage());
			throw e;
		} catch (ObjectDoesNotExistException e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered ObjectDoesNotExistException. Details: "+ e.getMessage());
			throw e;
		} catch (Exception e) {
			_logger.log(Level.WARNING,"PerspectiveFileGenerator.generateZippedColladaDefaultPerspectives encountered an Exception. Details: "+ e.getMessage());
			throw e;
		} finally {			
			// The parser stream is closed before the archive; close errors are ignored so they
			// cannot hide an exception already thrown.
			try { 
				// Close the manifest stream and the zip file
				if (parserInputStream != null) parserInputStream.close();
				if (zaeFile != null) zaeFile.close();
			} catch (IOException e) {}
		}

		return thumbnailFinal;
	}

	/**
	 * Tries each name in array order with exact, case-insensitive matching and returns the first
	 * entry found, or null when nothing matches or either argument is null.
	 */
	private ZipEntry getColladaManifestEntry(ZipFile zipFile,String[] zipEntryNames) {
		ZipEntry zipEntry = null;
		if (zipFile != null && zipEntryNames != null) {
			for (int i = 0; i < zipEntryNames.length; i++) {
				zipEntry = getColladaManifestEntry(zipFile, zipEntryNames[i],false);
				if (zipEntry != null) {
					return zipEntry;
				}
			}
		}
		return null;
	}

	/**
	 * Scans entries in archive order and compares only the part after the last '/', so folders are
	 * ignored: "textures/Preview.JPG" matches "preview.jpg" in exact mode. Exact mode ignores
	 * case; suffix mode is case-sensitive. The first match wins; null when nothing matches or an
	 * argument is null.
	 */
	private ZipEntry getColladaManifestEntry(ZipFile zipFile,	String zipEntryName, boolean matchOnSuffix) {
		
		ZipEntry zipEntry = null;
		String name = null;

		if (zipFile != null && zipEntryName != null) {
			Enumeration<? extends ZipEntry> e = zipFile.entries();
			while (e.hasMoreElements()) {
				zipEntry = e.nextElement();
				name = zipEntry.getName();
				
				// Remove path prefix
				int idx = name.lastIndexOf('/');
				if (idx != -1) {
					name = name.substring(idx + 1);
				}
				if (matchOnSuffix) {
					if (name.endsWith(zipEntryName)) {
						return zipEntry;
					}
				} else {
					if (name.equalsIgnoreCase(zipEntryName)) {
						return zipEntry;
					}
				}
			}
		}

		return null;
	}

}
