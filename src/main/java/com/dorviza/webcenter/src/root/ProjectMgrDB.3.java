package com.dorviza.webcenter.src.root;

import appx.util.GUID;
import appx.util.io.FileUtil;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.ARDPlugin;
import com.dorviza.webcenter.doctypes.CapePlugin;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.MFGPlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.DocumentAutonamingSettings;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.exceptions.InvalidDocumentArchiveException;
import com.dorviza.webcenter.exceptions.InvalidDocumentUploadParameterException;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.DocArchive;
import com.dorviza.webcenter.src.util.DocArchiveXmlHandler;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.ProjectUtils;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.dorviza.webcenter.src.util.sql.TransactionEventListener;
import com.dorviza.webcenter.textcontent.util.TextContentSchemaValidation;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProjectMgrDB extends BaseMgr {
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);
	DocumentDB docDB = new DocumentDB();

	public DocVersionPair addDocToProject(AppContext ctx, String projectID, String folderID, String zipFile, DocArchive docArchive, String docTypeID,
			Operator operator, String categoryID, boolean raiseRevision, String documentDescription, AttrValuesContainer attributes, boolean useArchive,
			UploadDocProperties uploadDocProps, boolean moveFile)
			throws SQLException, DocNotLoadedException, DocVersionNotLoadedException, DocAlreadyExistsInProjectException, IllegalArgumentException,
			ColladaManifestException, NameConflictException, InvalidDocumentUploadParameterException, IOException, XMLParserException,
			InvalidDocumentArchiveException, InvalidFilterParameter, ObjectDoesNotExistException, Exception {
		_logger.entering("ProjectMgrDB", "addDocToProject");
		if (null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		if (null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		// IDs are trimmed before the length check, so padded IDs are accepted. Every ID here must
		// be exactly 16 characters after trimming.
		projectID = projectID.trim();
		if (16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		// With useArchive, a supplied docArchive takes precedence, and zipFile is needed only when
		// docArchive is null. Without useArchive, uploadDocProps must be present and is validated
		// before docTypeID itself is checked.
		if (useArchive) {
			if (docArchive == null) {
				if (null == zipFile) {
					throw new IllegalArgumentException("The doc archive metatadata object or zip file parameters cannot both be null.");
				}
				zipFile = zipFile.trim();
				if (0 == zipFile.length()) {
					throw new IllegalArgumentException("The archive parameter is invalid. It cannot be blank.");
				}
			}
		} else {
			if (uploadDocProps == null) {
				throw new IllegalArgumentException("The necessary properties are not filled out");
			}
			uploadDocProps.validate(docTypeID);
		}
		if (null == docTypeID) {
			throw new IllegalArgumentException("The doc type parameter is invalid. It cannot be null.");
		}
		docTypeID = docTypeID.trim();
		if (16 != docTypeID.length()) {
			throw new IllegalArgumentException("The doc type parameter is invalid. It is an invalid length.");
		}
		// operator must not be null; its user ID becomes the author and must also be 16
		// characters.
		String authorID = operator.getUserID();
		if (null == authorID) {
			throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null.");
		}
		authorID = authorID.trim();
		if (16 != authorID.length()) {
			throw new IllegalArgumentException("The author id parameter is invalid. It is an invalid length.");
		}
		if (null != categoryID) {
			// A null or empty categoryID skips the check and is resolved later. Whitespace-only
			// input is trimmed to empty and then fails the 16-character check.
			if (categoryID.length() > 0) {
				categoryID = categoryID.trim();
				if (16 != categoryID.length()) {
					throw new IllegalArgumentException("The category id parameter is invalid. It is an invalid length.");
				}
			}
		}
		DocVersionPair dvp = new DocVersionPair();

		File docfile = null;
		DocArchive archive = (docArchive != null) ? docArchive.clone() : null;
		Hashtable<String, String> ht = new Hashtable<String, String>();
		ZipFile zf = null;
		PerspectiveFileGenerator perspFileGen = null;
		InvalidDocumentArchiveException icae = null;
		try {
			String docName = "";
			String diskName = "";
			if (useArchive) {
				if (docArchive == null) {
					InputStream is = null;
					ZipEntry ze = null;
					// The zip must contain meta.xml, which is parsed into a fresh DocArchive. zf
					// stays open because the perspective entries are extracted from it further
					// down; the outer finally closes it.
					zf = new ZipFile(zipFile);
					ze = zf.getEntry("meta.xml");
					if (null == ze) {
						icae = new InvalidDocumentArchiveException("meta file not found in archive");
						_logger.logp(Level.SEVERE, "ProjectMgrDB", "addDocToProject", icae.getMessage());
						throw icae;
					}
					try {
						is = zf.getInputStream(ze);
						archive = new DocArchive();
						XMLParser xmlParser = new XMLParser();
						DocArchiveXmlHandler handler = new DocArchiveXmlHandler();
						handler.setArchive(archive);
						xmlParser.parse(is, handler, false);
					} finally {
						if (is != null) {
							is.close();
						}
						ze = null;
					}
				}
				// Whichever way the archive was obtained, it must name a data doc.
				if (null == archive.getDataDoc()) {
					icae = new InvalidDocumentArchiveException("data doc file not found in docarchive");
					_logger.logp(Level.SEVERE, "ProjectMgrDB", "addDocToProject", icae.getMessage());
					throw icae;
				}
				docName = archive.getDataDocName();
				diskName = archive.getOriginalDiskName();
			} else {
				docName = uploadDocProps.getDocName();
				diskName = uploadDocProps.getOriginalDocName();
			}

			UserProfileDB userProfileDB = new UserProfileDB();
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			UserProfile userProfile = new UserProfile();
			DocumentDB documentDB = new DocumentDB();
			String unitString = "";
			// The unit comes from the author's WC_UNIT profile value, then the profile default,
			// then "metric".
			if (userProfileDB.load(ctx, authorID, userProfile)) {
				unitString = userProfile.getValue("WC_UNIT");
			}
			if (unitString == null || unitString.length() == 0) {
				unitString = profileDefaultDB.loadKey(ctx, "WC_UNIT");
			}
			if (unitString == null || unitString.length() == 0) {
				unitString = "metric";
			}
			if (attributes == null) {
				attributes = new AttrValuesContainer();
			}
			attributes.putProperty("userunit", unitString);
			// The name is resolved unless copyFromTemplate is set, but an upload_doc_type of
			// doc_source_new forces resolution anyway. The resolved name replaces docName, and its
			// autonaming settings go into the result.
			if (!attributes.containsProperty("copyFromTemplate")
					|| (attributes.containsProperty("upload_doc_type") && attributes.getProperty("upload_doc_type").equalsIgnoreCase("doc_source_new"))) {
				Pair<String, DocumentAutonamingSettings> resolvedDocumentNamePair = documentDB.resolveDocumentName(ctx, projectID, folderID, docTypeID,
						authorID, docName, diskName, attributes);
				docName = resolvedDocumentNamePair.getLeft();
				dvp.setDocumentAutonamingSettings(resolvedDocumentNamePair.getRight());
			}
			// Category order: the categoryId attribute, then the parameter, then the template's
			// latest version, then resolveDocumentCategory, then the copyAttributesDocID document.
			// Each step runs only while categoryID is still null.
			if (attributes.containsProperty("categoryId")) {
				categoryID = attributes.getProperty("categoryId");
			}

			String templDocId = attributes.getProperty("copyAttributesTemplateID");
			if (categoryID == null && IdGenerator.isIDFormat(templDocId)) {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, templDocId, docVersion);
				categoryID = docVersion.getAttributeCategoryID();
				// A template without a category yields "", which stops the later steps. An empty
				// category is never set on the version.
				if (categoryID == null) {
					categoryID = "";
				}
			}
			if (categoryID == null) {
				categoryID = documentDB.resolveDocumentCategory(ctx, projectID, docTypeID, categoryID);
			}
			String srcDocId = attributes.getProperty("copyAttributesDocID");
			if (categoryID == null && IdGenerator.isIDFormat(srcDocId)) {
				DocVersion docVersion = new DocVersion();
				documentDB.loadLatestVersion(ctx, srcDocId, docVersion);
				categoryID = docVersion.getAttributeCategoryID();
			}
			boolean isAllowDupDocName = ctx.isAllowDuplicateDocName();
			// Unless duplicates are allowed, the name must be unique across the whole system, not
			// only within this project.
			if (!isAllowDupDocName) {
				ProjectDocMgrDB mgrDB = new ProjectDocMgrDB();
				boolean isDocNameUnique = mgrDB.isDocNameUnique(ctx, docName);
				if (!isDocNameUnique) {
					throw new NameConflictException("A document with the name - " + docName + " - already exists in the system.");
				}
			}
			boolean restore = false;
			boolean add = true;
			double filesize = 0.0;
			_logger.logp(Level.INFO, "ProjectMgrDB", "addDocToProject", "The data doc name in the archive is: " + docName);
			// A non-deleted document with this name in the project aborts the add below. A deleted
			// one is marked undeleted, and its ProjectDoc object is reused for the new insert.
			ProjectDoc projectDoc = doesDocAlreadyExistInProject(ctx, projectID, docName);
			if (projectDoc.isLoaded()) {
				if (!projectDoc.isDeleted()) {
					add = false;
				} else {
					projectDoc.setDeleted(false);
				}
			}
			boolean isFileNeedsBlobbing = ctx.isFileBlob();
			boolean isZipAvailable = (zf != null);

			String docID = "";
			String docVersionID = "";

			if (add) {
				// All inserts below share one subtransaction; any exception rolls it back and is
				// rethrown.
				SubTransaction tr = SubTransaction.getSubTransaction(ctx.getConnection());
				try {
					// Both IDs are allocated first because the directories are keyed on them:
					// document and perspective directories by version, thumbnails by document.
					docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
					docVersionID = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());

					File documentDir;
					documentDir = new File(ctx.getDocumentDir(docVersionID));
					if (!documentDir.exists()) {
						documentDir.mkdirs();
					}

					File thumbnailDir = new File(ctx.getDocumentThumbnailsDir(docID));
					if (!thumbnailDir.exists()) {
						thumbnailDir.mkdirs();
					}

					File perspectivesDir = new File(ctx.getDocumentPerspectivesDir(docVersionID));
					if (!perspectivesDir.exists()) {
						perspectivesDir.mkdirs();
					}
					boolean isRetainTextContentElementStatus = Boolean.valueOf(attributes.getProperty("textcontent"));
					String textContentTemplateDocVersionId = attributes.getProperty("textcontent_template_docversionId");
					boolean isResetTextContentElementStatus = false;
					if (useArchive) {
						// Each perspective gets a new GUID name that keeps its original extension.
						// The key picks the directory: thumbnail goes to the thumbnail directory,
						// datadoc and romd to the document directory, anything else to
						// perspectives. ht maps key to new name and is read later for thumbnail,
						// datadoc and romd.
						Enumeration<String> keys = archive.getPerspectives().keys();
						while (keys.hasMoreElements()) {
							String guid = GUID.getGUID(new Object());
							String key = keys.nextElement();
							String originalName = (String) archive.getPerspectives().get(key);
							String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
							String newName = FileUtils.safeExtensionConCat(guid, ext);
							if (key.equalsIgnoreCase("thumbnail")) {
								docfile = new File(thumbnailDir, newName);
							} else if (key.equalsIgnoreCase("datadoc") || key.equalsIgnoreCase("romd")) {
								docfile = new File(documentDir, newName);
							} else {
								docfile = new File(perspectivesDir, newName);
							}
							// From a zip, originalName is an entry name; otherwise it is a file
							// path that is moved or copied.
							if (isZipAvailable) {

								ArchiveUtils.extractEntry(zf, originalName, docfile.getAbsolutePath());
							} else {
								if (moveFile) {
									new File(originalName).renameTo(docfile);
								} else {
									FileUtils.copyFile(originalName, docfile.getAbsolutePath());
								}
							}
							ht.put(key, docfile.getName());

							if ("00001_0000000019".equals(docTypeID) && key.equalsIgnoreCase("datadoc")) {
								// On failed validation the file just written is deleted and the
								// exception rethrown, which rolls back the subtransaction.
								try {
									TextContentSchemaValidation.validateTextContentAsError(docfile, ext);
								} catch (Exception e) {
									try {
										Files.delete(docfile.toPath());
									} catch (IOException ex) {
										_logger.log(Level.SEVERE, "Error while deleting doc file after failed text content validation", ex);
									}
									throw e;
								}
								if (!key.equalsIgnoreCase("thumbnail")) {
									// Status is reset when copying from a source document without
									// retaining, or when retaining with no source document. For
									// example, srcDocId null and textcontent "true" resets. An
									// empty srcDocId matches neither case. A missing textcontent
									// reads as false.
									if ((srcDocId == null && isRetainTextContentElementStatus)
											|| (null != srcDocId && !srcDocId.isEmpty() && !isRetainTextContentElementStatus)) {
										isResetTextContentElementStatus = true;
									}
								}
								if (!key.equalsIgnoreCase("thumbnail")) {
									applyTextContentSettings(ctx, docfile.getAbsolutePath(), isResetTextContentElementStatus, textContentTemplateDocVersionId,
											newName, docfile);
								}
							}
						}
					} else {
						// Without an archive there is only a data doc, named by a GUID plus the
						// original disk name's extension.
						String guid = GUID.getGUID(new Object());
						String originalName = diskName;
						String ext = FileUtil.getNameBaseAndExtension(originalName, true)[1];
						String newName = FileUtils.safeExtensionConCat(guid, ext);
						File finalFile = new File(documentDir, newName);
						uploadDocProps.moveFileToDestination(finalFile);
						ht.put("datadoc", finalFile.getName());
						if ("00001_0000000019".equals(docTypeID)) {
							try {
								TextContentSchemaValidation.validateTextContentAsError(finalFile, ext);
							} catch (Exception e) {
								try {
									Files.delete(finalFile.toPath());
								} catch (IOException ex) {
									_logger.log(Level.SEVERE, "Error while deleting doc file after failed text content validation", ex);
								}
								throw e;
							}
							if ((null != srcDocId && !srcDocId.isEmpty() && !isRetainTextContentElementStatus) || (null == srcDocId && isRetainTextContentElementStatus)) {
								isResetTextContentElementStatus = true;
							}
							applyTextContentSettings(ctx, finalFile.getAbsolutePath(), isResetTextContentElementStatus, textContentTemplateDocVersionId, newName, finalFile);
						}
					}
					Document doc = new Document();
					DocumentDB docDB = new DocumentDB();
					DocVersion docVersion = new DocVersion();
					DocVersionDB docVersionDB = new DocVersionDB();

					doc.setName(docName);
					if (documentDescription != null) {
						doc.setDescription(documentDescription);
					}
					docDB.insert(ctx, docID, doc);
					_logger.logp(Level.INFO, "ProjectMgrDB", "addDocToProject", "The name of the document in the document saved to the db is: " + doc.getName());
					dvp.setDocID(docID);
					String thumbFileName = ht.get("thumbnail");
					if (null != thumbFileName) {
						docDB.setThumbnailUrl(ctx, docID, thumbFileName);
						doc.setEncodedThumbnailUrl(thumbFileName);
						if (isFileNeedsBlobbing) {
							generateDocThumbnailBlob(ctx, docID, thumbFileName);
						}
					}
					docVersion.setDocumentID(docID);
					String encodedName = ht.get("datadoc");
					docVersion.setEncodedName(encodedName);
					docVersion.setObjectID(docVersionID);
					setDocType(ctx, doc, docVersion, docTypeID);
					// setDocType may settle on a different type, so later type checks use the one
					// stored on the version.
					docTypeID = docVersion.getDocTypeID();
					String origFileName = diskName;
					// With no original disk name, the document name stands in as the original file
					// name.
					if (null == origFileName || 0 == origFileName.length()) {
						origFileName = docName;
					}
					docVersion.setOrigFileName(origFileName);
					String romdFileName = (String) ht.get("romd");
					if (null != romdFileName) {
						docVersion.setROMD(romdFileName);
					}
					docVersion.setAuthorID(authorID);
					docVersion.setDelegateId(operator.getDelegateID());
					if (null != categoryID && 0 != categoryID.length()) {
						docVersion.setAttributeCategoryID(categoryID);
					}
					// A new document starts at version counter 1; raiseRevision bumps its revision
					// once.
					docVersion.setVersionCounter((short) 1);
					if (raiseRevision) {
						docVersion.incrementRevision();
					}
					File mainFile = new File(documentDir, ht.get("datadoc"));
					// The size is the data doc's byte length (0 if the file is absent). For doc
					// type 00001_0000000008 it comes from CapePlugin instead.
					filesize = mainFile.length();
					if ("00001_0000000008".equals(docTypeID)) {
						filesize = CapePlugin.getCapeFileSize(ctx, mainFile);
					}
					docVersion.setFileSize(filesize);
					docVersionDB.insert(ctx, docVersionID, docVersion);
					dvp.setVersionID(docVersionID);
					if (isFileNeedsBlobbing) {
						generateDocVersionBlob(ctx, docVersion);
						generateROMDBlob(ctx, docVersion);
					}
					// insert the combination of project and this document + version in the ProjectDoc table
					projectDoc.setDocumentID(doc.getObjectID());
					projectDoc.setVersionID(docVersion.getObjectID());
					projectDoc.setProjectID(projectID);
					projectDoc.setFolderID(folderID);
					String projDocid = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
					new ProjectDocDB().insert(ctx, projDocid, projectDoc);

					boolean docTypeIsArtios = docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000002")
							|| docTypeID.equals("00001_0000000020");
					DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin(docTypeID);
					perspFileGen = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, null);
					// convert the user fields of the working file when no romd was supplied
					if ((docTypeIsArtios) && (!StringUtils.checkForValue(romdFileName))) {
						String inputFileName = perspFileGen.getWorkingFileForPerspective(null);
						if (!StringUtils.checkForValue(inputFileName)) {
							throw new ObjectDoesNotExistException("working file does not exist");
						}
						UserDB userDB = new UserDB();
						User user = new User();
						if (userDB.load(ctx, authorID, user)) {
							String locationId = user.getLocationID();
							if (docTypeID.equals("00001_0000000001") || docTypeID.equals("00001_0000000020")) {
								((ARDPlugin) plugin).convertUserfieldToAttributes(ctx, inputFileName, locationId, docTypeID, docVersion, attributes);
								((ARDPlugin) plugin).convertDesCharsToChars(ctx, inputFileName, locationId, docVersion.getDocumentID());
							} else if (docTypeID.equals("00001_0000000002")) {
								((MFGPlugin) plugin).convertUserfieldToAttributes(ctx, inputFileName, locationId, docTypeID, docVersion, attributes);
							}
						}
					}
					File docVersionFile = new File(documentDir, encodedName);
					InputStream docVersionFileInputStream = new FileInputStream(docVersionFile);
					perspFileGen.setPerspectiveMapRef(ht);
					perspFileGen.generateDefaultPerspectives(docVersion);
					addOtherPerspectives(ctx, docVersion, ht);
					// assign attributes to the document, if attributes exist
					if ((attributes != null) && (attributes.getNrAttributes() > 0)) {
						DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, attributes);
					}
					docVersionFileInputStream.close();
					// Calculated attributes are updated only after a real commit. A failure there
					// is rethrown as WebCenterRemoteException.
					tr.addListener(new TransactionEventListener(){
						@Override
						public void commitEvent(TransactionEventListener.CommitInfo info) {
							if (info.real()) {
								try {
									updateCalculatedAttributes(ctx, docVersion);
								} catch (Exception e) {
									throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION,
											"Exception occured in updateCalculatedAttributesOnCheckin " + e.getMessage());
								}
							}
						}
						@Override
						public void exception(TransactionEventListener.CommitInfo info, Exception e) {
						}
						@Override
						public TransactionEventListener.Type[] interest() {
							return new TransactionEventListener.Type[] { TransactionEventListener.Type.COMMIT };
						}
					});
					tr.commit();
					// Without an archive thumbnail, the project thumbnail check uses whatever
					// thumbnail URL the document holds after commit.
					if (!StringUtils.checkForValue(thumbFileName)) {
						thumbFileName = doc.getEncodedThumbnailUrl();
					}
					ProjectUtils.checkForUpdatingProjectThumbnail(ctx, docVersion, thumbFileName);
				} catch (SQLException ex) {
					tr.rollback();
					throw ex;
				} catch (Exception ex) {
					tr.rollback();
					throw ex;
				} finally {
					tr.close();
				}
			} else {
				if (restore) {
				} else {
					throw new DocAlreadyExistsInProjectException("A document with the name - " + docName + " - already exists in the project.");
				}
			}
		} finally {
			// Close errors are swallowed so they cannot replace the method's own result or
			// exception. The perspective working environment is always cleaned up.
			if (zf != null) {
				try {
					zf.close();
				} catch (IOException e1) {
				}
			}
			if (perspFileGen != null) {
				perspFileGen.cleanWorkingEnv();
			}
		}
		_logger.exiting("ProjectMgrDB", "addDocToProject");
		return dvp;
	}

}
