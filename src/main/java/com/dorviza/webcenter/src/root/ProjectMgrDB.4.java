package com.dorviza.webcenter.src.root;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.SmartNameResolver;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.StringHelper;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import com.dorviza.webcenter.src.util.sqlformatter.SqlUpdateFormatter;
import com.dorviza.webcenter.textcontent.Content;
import com.dorviza.webcenter.textcontent.ContentWrapper;
import com.dorviza.webcenter.textcontent.TableContent;
import com.dorviza.webcenter.textcontent.TextContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Project-level document operations: text content resets, copying versions to push-through
 * destinations, URL documents and version perspectives. Each call loads its own DB helper objects
 * and takes its connection and settings from the AppContext passed in.
 */
public class ProjectMgrDB extends BaseMgr {

	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);
	
	DocumentDB docDB = new DocumentDB();

	private void applyTextContentSettings(AppContext ctx, String filePath,
			boolean isResetTextContentElementStatus,
			String textContentTemplateDocVersionId, String newName, File docfile) throws IOException, FileNotFoundException, IllegalArgumentException, JAXBException, SQLException {
		try {
			ProfileDefault defaults = new ProfileDefault();
			ProfileDefaultDB defaultsDB = new ProfileDefaultDB();
			defaultsDB.load(ctx, defaults);

			// Reading content from file
			String fileAsString = FileUtils.readFileAsString(filePath);
			ContentWrapper actualContentWrapper = new ContentWrapper(
					new ByteArrayInputStream(fileAsString.getBytes("UTF-8")));

			Content content = actualContentWrapper.getContent();

			// With no content, nothing is rewritten and no properties are copied from the
			// template. The method just logs and returns.
			if (null == content) {
				_logger.logp(
						Level.SEVERE,
						"ProjectMgrDB",
						"applyTextContentSettings",
						"Content can not be null while resetting state of elements.");
				return;
			}

			boolean isClearCommentsStatusResetToDraft = false;
			boolean isCommentsClearedAlready = false;

			// Code condition to check "Clear or Keep Comments" from profile
			if (defaults.getPcmClearOrKeepComments().equals("2"))
			{
				isClearCommentsStatusResetToDraft = true;
			} else if (defaults.getPcmClearOrKeepComments().equals("3"))
			{
				if (content instanceof TextContent) {
					TextContent sourceTextContent = (TextContent) content;
					sourceTextContent.clearTextContentElementComments();
					isCommentsClearedAlready = true;
				} else if (content instanceof TableContent) {
					TableContent sourceTableContent = (TableContent) content;
					sourceTableContent.ClearTableContentComments();
					isCommentsClearedAlready = true;
				}

			} else if (defaults.getPcmClearOrKeepComments().equals("1")) // always
																			// keep
																			// comments
			{
				// Default case. No needs to resetting any status here
			}

			// Check for settings "reset Text Content Element status" to Draft
			// from profile
			if (isResetTextContentElementStatus) {
			
				// If the "3" profile setting has already removed the comments, the reset is told
				// not to clear them again. Otherwise it clears them only under setting "2". Any
				// other setting value keeps the comments.
				isClearCommentsStatusResetToDraft =(isCommentsClearedAlready) ? false :  isClearCommentsStatusResetToDraft;
				if (content instanceof TextContent) {
					TextContent sourceTextContent = (TextContent) content;
					sourceTextContent
							.resetTextContentDocumentStatusToDraft(isClearCommentsStatusResetToDraft);
				} else if (content instanceof TableContent) {
					TableContent sourceTableContent = (TableContent) content;
					sourceTableContent
							.resetTableContentDocumentStatusToDraft(isClearCommentsStatusResetToDraft);
				}
				
			}

			ContentWrapper finalContentWrapper = new ContentWrapper(content);
			ByteArrayOutputStream baos = finalContentWrapper
					.marshallContentObj();
			// The modified content replaces the original file at the same path before the template
			// properties are copied.
			FileUtils.createFile(baos.toByteArray(), filePath);

			// Code to inherit property values from template document to new
			// created document version
			copyContentPropertiesFrmTemplate(ctx, textContentTemplateDocVersionId, newName, docfile);
		} catch (SQLException e) {
			// Only SQL errors are logged here. They are rethrown after logging, and all other
			// exceptions pass through unlogged.
			_logger.logp(Level.SEVERE, "ProjectMgrDB", "applyTextContentSettings", e.getMessage());
			throw e;
		}
	}
	
	public String copyDocumentToDestinationUNC(AppContext ctx,
			String folderID, String projectID, DocVersion docVersion,
			String documentName) throws Exception {
		// Stays empty when the folder id is not in ID format, when the folder is missing or
		// deleted, or when the folder has no LAN config. It also stays empty when the config is
		// deleted or inactive.
		String returnValue = "";
		if (IdGenerator.isIDFormat(folderID)) {
			Folder folder = new Folder();
			FolderDB folderDB = new FolderDB();

			folderDB.load(ctx, folderID, folder);
			if (folder.isLoaded() && !folder.isDeleted()) {
				if (folder.getLanConfig() != null
						&& folder.getLanConfig().length() > 0) {
					PushThroughconfigDB pushThoughDB = new PushThroughconfigDB();
					PushThroughconfig pushThough = new PushThroughconfig();
					pushThoughDB.load(ctx, folder.getLanConfig(), pushThough);

					if (pushThough != null && pushThough._Deleted == false) {
						if (pushThough.isActive()) {

							File datadoc = ctx.getDocVersionFile(docVersion);
							String destinationUNC = pushThough
									.getDestinationUNC();
							ProjectDB projDB = new ProjectDB();
							Project project = new Project();
							projDB.load(ctx, projectID, project);

							String companyName = null;
							String companyLegalName = null;
							if (IdGenerator.isIDFormat(project.getCustomerID())) {
								CompanyDB compDB = new CompanyDB();
								Company comp = new Company();
								compDB.load(ctx, project.getCustomerID(), comp);
								companyName = comp.getName();
								companyLegalName = comp.getLegalName();
							}

							String final_docname = SmartNameResolver
									.ResolveSmartName("", project.getName(),
											companyName, companyLegalName,
											documentName,
											docVersion.getVersionCounter(),
											-1L, pushThough.getRenameTo());
							final_docname = StringHelper
									.replaceIllegalChars(final_docname);

							try {

								// Types 0 and 1 copy the file straight into the destination. Types
								// 2 and 3 put it in a new unique subfolder next to a
								// webcenter.xml. Any other type copies nothing, yet still reaches
								// the success updates below with an empty return value.
								switch (pushThough.getType()) {
									case 0:
									case 1:
										FileUtils
												.copyFile(datadoc
														.getAbsolutePath(),
														destinationUNC
																+ "\\"
																+ final_docname);
										// Paths are joined with a backslash, the Windows UNC
										// separator.
										returnValue = (destinationUNC + "\\" + final_docname);
										break;
										
									case 2:
									case 3:
										String lUniqueUNC = FileUtils.createUniqueFolder(destinationUNC,final_docname);
										FileUtils.copyFile(datadoc.getAbsolutePath(),lUniqueUNC+"\\"+final_docname);
										
										Folder lFolder = new Folder();
										FolderDB lFolderDB = new FolderDB();
										lFolderDB.load(ctx, folderID, lFolder);
										
										HashMap<String,String> lMap = new HashMap<String,String>();
										lMap.put("ProjectName", project.getName());
										lMap.put("ProjectID",project.getObjectID());
										lMap.put("ProjectSubFolder",lFolder.getName());
										lMap.put("DocumentName",documentName);
										
										/*
										 * create element and add it to document using the DOM API 
										 */
										
										org.w3c.dom.Document lWebCenterXMLDocument = new DocumentImpl();
										Element lRoot = lWebCenterXMLDocument.createElement("WebCenter");
										Element lElement;
										Node lTextNode;
										// HashMap iteration order is not fixed, so the order of
										// the child elements in webcenter.xml can differ between
										// runs.
										Iterator<String> lMapIterator = lMap.keySet().iterator();
										String lKey;
										String lValue;
										while (lMapIterator.hasNext()) {
											lKey = lMapIterator.next();
											lValue = lMap.get(lKey);

											lElement = lWebCenterXMLDocument.createElement(lKey);  
											lTextNode = lWebCenterXMLDocument.createTextNode(lValue);
											lElement.appendChild(lTextNode);
											lRoot.appendChild(lElement);
										}
										
										lWebCenterXMLDocument.appendChild(lRoot);
										
										// The XML is first written to the process working
										// directory and then copied beside the document. Each run
										// overwrites this local file.
										File lWebCenterXML = new File("webcenter.xml");
										lWebCenterXML.createNewFile();
										
										FileOutputStream lOutputStream = new FileOutputStream(lWebCenterXML);
										OutputFormat lOutputFormat = new OutputFormat("XML",
									            "ISO-8859-1",
									            true);
									    lOutputFormat.setIndent(1);
										lOutputFormat.setIndenting(true);
									    
										XMLSerializer lSerializer  = new XMLSerializer(lOutputStream, lOutputFormat);
										lSerializer.asDOMSerializer();
										
										lSerializer.serialize(lWebCenterXMLDocument.getDocumentElement());
										lOutputStream.close();
										
										FileUtils.copyFile(lWebCenterXML.getAbsolutePath(),lUniqueUNC+"\\webcenter.xml");
										returnValue = lUniqueUNC+"\\"+final_docname;
									}

									// after done, update pushThroughConfig
									pushThoughDB.load(ctx, folder.getLanConfig(),
											pushThough);
									pushThough.setStatus((short) 0);
									pushThoughDB.update(ctx, pushThough);
	
									// after done, update ProjectDoc
									ProjectDoc projectDoc = new ProjectDoc();
									ProjectDocDB projectDocDB = new ProjectDocDB();
									projectDocDB.loadByProjectIdAndVersionId(ctx,
											projectID, docVersion.getObjectID(),
											projectDoc);
									projectDoc
											.setPushThroughStatus((short) 1);
									projectDocDB.update(ctx, projectDoc);

								} catch (Exception e) {
									// on failure, update pushThroughConfig
									pushThoughDB.load(ctx, folder.getLanConfig(),
											pushThough);
									pushThough.setStatus((short) 1);
									pushThoughDB.update(ctx, pushThough);
	
									// on failure, update ProjectDoc
									ProjectDoc projectDoc = new ProjectDoc();
									ProjectDocDB projectDocDB = new ProjectDocDB();
									projectDocDB.loadByProjectIdAndVersionId(ctx,
											projectID, docVersion.getObjectID(),
											projectDoc);
									projectDoc
											.setPushThroughStatus((short) 2);
									projectDocDB.update(ctx, projectDoc);
	
									return null;
	
								}
	
							}
						}
					}

				}
			}
			return returnValue;
		}
		

		public DocVersionPair addURLToProject(AppContext ctx, String projectID,
				String folderID, 
				String url, String authorID, String description)
				throws SQLException, IllegalArgumentException, Exception
		{
			/*
			 * Adds a Document and a Doc Version.
			 * The Doc Version is of Doc Type: "00001_0000000005" - URL Doc
			 * */
			
			
			if (null == ctx)
			{
				throw new IllegalArgumentException("The app context parameter is invalid. It cannot be null");
			}
	
			if (null == projectID)
			{
				throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null or an invalid size");
			}
			else
			{
				projectID = projectID.trim();
				// Ids are trimmed and must be exactly 16 characters long. For example, a
				// 15-character id is rejected.
				if (16 != projectID.length())
					throw new IllegalArgumentException("The project id parameter is invalid. It cannot be an invalid size");
			}
	
			if (null == url)
			{
				throw new IllegalArgumentException("The url parameter is invalid. It cannot be null");
			}
			else
			{
				url = url.trim();
		
				if (0 == url.length())
					throw new IllegalArgumentException("The url parameter is invalid. It cannot be blank");
			}
	
	
			if (null == authorID)
			{
				throw new IllegalArgumentException("The author id parameter is invalid. It cannot be null");
			}
			else
			{
				authorID = authorID.trim();
				if (16 != authorID.length())
					throw new IllegalArgumentException("The author id parameter is invalid. It cannot be an invalid size");
			}
			

			
			// creates a doc version obj- define the author+projectDocID, and url as docname
			DocVersionPair dvp = new DocVersionPair();
			boolean add = true;
			ProjectDoc projectDoc = doesDocAlreadyExistInProject(ctx, projectID, url);
	
			if (projectDoc.isLoaded())
			{
				if (!projectDoc.isDeleted())
					add = false;
				else {
					// A deleted entry for the same URL is reused with its deleted flag cleared. It
					// is then inserted below under a new id. A live entry makes the call throw
					// DocAlreadyExistsInProjectException.
					projectDoc.setDeleted(false);
				}
	
			}
			
			if (add)
			{	
				Document doc = new Document();
				DocumentDB docDB = new DocumentDB();
	
				DocVersion docVersion = new DocVersion();
				DocVersionDB docVersionDB = new DocVersionDB();
				doc.setName(url);
				doc.setUrlName(url);
				doc.setIsUrl(true);
				if (StringUtils.checkForValue(description))
					doc.setDescription(description);
				
				String id = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
				// The document must be inserted first, because its object id links both the
				// version and the project doc.
				docDB.insert(ctx, id, doc);
	
				dvp.setDocID(doc.getObjectID());
	
				docVersion.setDocumentID(doc.getObjectID());
				docVersion.setEncodedName(doc.getName());
				docVersion.setDocTypeID("00001_0000000005"); // add a URL type (seeded data)
				docVersion.setVersionCounter((short) 1);
				docVersion.setAuthorID(authorID);
	
				id = ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID());
				docVersionDB.insert(ctx, id, docVersion);
	
				
				dvp.setVersionID(docVersion.getObjectID());
	
				// also create a projectDoc db object
	
				projectDoc.setDocumentID(doc.getObjectID());
				projectDoc.setVersionID(docVersion.getObjectID());
				projectDoc.setProjectID(projectID);
				// A folder id is applied only when it is exactly 16 characters after trimming. Any
				// other value is ignored and no error is raised.
				if (null != folderID)
				{
					folderID = folderID.trim();
				
					if (16 == folderID.length())
						projectDoc.setFolderID(folderID);
				}
				
				id = ctx.getIdGenerator().getNextProjectDocID(ctx.getSiteID());
				ProjectDocDB pDocDb = new ProjectDocDB();
				pDocDb.insert(ctx, id, projectDoc);
				return dvp;
			}
			else
				throw new DocAlreadyExistsInProjectException("The url - " + url
						+ " - already exists in the project.");
	
		}

	private void addOtherPerspectives(AppContext ctx, DocVersion docVersion,
			Hashtable<String, String> ht) throws Exception
	{
		for (String key : ht.keySet())
		{
			String perspectiveName = ht.get(key);
			// Thumbnail, romd, datadoc, esvg and preview are matched without regard to case. They
			// are never added here.
			if (!perspectiveName.equalsIgnoreCase("thumbnail")
					&& !perspectiveName.equalsIgnoreCase("romd")
					&& !perspectiveName.equalsIgnoreCase("datadoc")
					&& !perspectiveName.equalsIgnoreCase("esvg")
					&& !perspectiveName.equalsIgnoreCase("preview"))// also not
																	// the
																	// thumb,
																	// romd,
																	// datadoc
			{
				// The value found for a key is used as a key again to fetch the file name. Entries
				// with no such second key are skipped, so no perspective is added for them.
				String fileName = ht.get(perspectiveName);
				
				if (null != fileName)
				{
					this.addPerspective(ctx, perspectiveName, docVersion.getObjectID(), fileName, true);
				}

			}
		}
	}
	
	public void removeARDDoc3DViewPerspective(AppContext ctx, String projectId, String a3dDocName) throws SQLException, Exception
	{
		//step 1 - get the version id of the autoview
		String ardFileName = null;
		// File.getName drops any directory part. The extension's length is then cut from the end
		// of the name before ".ard" is appended.
		File file = new File(a3dDocName);
		StringBuffer buf = new StringBuffer();
		buf.append(file.getName());
		String ext = FileUtils.getFileExtension(buf.toString());
		buf.setLength(buf.length() - ext.length());
		//get the doc name from the ard document's name
		ardFileName = buf.toString() + ".ard";
			
		//create sub select to get ard document version
		String subSelect = "";
		SqlSelectFormatter subFormatter = ctx.getSqlSelectFormatter();
		// The select formatter comes from the context and may hold earlier state, so it is cleared
		// before each use.
		subFormatter.clear();
		subFormatter.setView("ProjectDocumentQ");
		subFormatter.addResultField("pd_Version_Id");
		subFormatter.addIdWhereField(projectId, "pd_Project_Id",  (short) 1);
		subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
		subFormatter.addBooleanWhereField(false, "pd_Deleted");
		subFormatter.addBooleanWhereField(false, "D_Deleted");
		subSelect = subFormatter.getStatement();
	
		//delete the Perspectives table row using nested select 
		SqlUpdateFormatter formatter = ctx.getSqlUpdateFormatter();
		formatter.clear();
		formatter.setView("Perspectives");
		String statementString = formatter.getDeleteStatement();
		statementString += " WHERE " + "Version_id" + " IN (" + subSelect + ")";

		// This delete runs as its own statement. If the storage delete below fails, the
		// perspective rows removed here stay removed.
		try (Statement s = ctx.getConnection().createStatement()) {
			s.executeUpdate(statementString);
		} catch (SQLException ex) {
			_logger.logp(Level.SEVERE, "ProjectMgrDB",
					"removeARDDoc3DViewPerspective", ex.getMessage());
			throw ex;
		}
		
		//now delete the blob data if file blobbing is on
		boolean isFileNeedsBlobbing = ctx.isFileBlob();
		// Stored blob rows exist only when file blobbing is on. Only rows of the one perspective
		// type named in the filter are removed.
		if (isFileNeedsBlobbing)
		{
			//create sub select to get ard document
			subSelect = "";
			subFormatter.clear();
			subFormatter.setView("ProjectDocumentQ");
			subFormatter.addResultField("pd_Doc_Id");
			subFormatter.addIdWhereField(projectId, "pd_Project_Id",  (short) 1);
			subFormatter.addStringWhereField(ardFileName, "D_DocName", (short) 1, (short) 4);
			subFormatter.addBooleanWhereField(false, "pd_Deleted");
			subFormatter.addBooleanWhereField(false, "D_Deleted");
			subSelect = subFormatter.getStatement();
		
			//delete the Document Storage table row using nested select 
			formatter.clear();
			formatter.setView("Document_Storage");
			statementString = formatter.getDeleteStatement();
			statementString += " WHERE " + "Doc_Id" + " IN (" + subSelect + ")" + " AND " +
							   "Perspective_type_id" + " = '" + "00001_0000000001" + "'";
			
			try (Statement s = ctx.getConnection().createStatement()) {
				s.executeUpdate(statementString);
			} catch (SQLException ex) {
				_logger.logp(Level.SEVERE, "ProjectMgrDB",
						"removeARDDoc3DViewPerspective", ex.getMessage());
				throw ex;
			}
		}
	}
	
	public void addPerspective(AppContext ctx, String name,
			String versionId, String fileName, boolean saveBlob) throws SQLException, Exception
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		perspective.setFileName(fileName);
		perspective.setVersionID(versionId);
		perspective.setName(name);
		String id = ctx.getIdGenerator().getNextPerspectiveID(ctx.getSiteID());
		perspectiveDB.insert(ctx, id, perspective);
		// The perspective row is always inserted. The blob is stored only on request, and then
		// only when blobbing is on.
		if (saveBlob)
			updateBlobPerspective(ctx, name, versionId, fileName);
	}

	public void updateBlobPerspective(AppContext ctx, String name,
			String versionId, String fileName) throws SQLException, Exception
	{
		boolean isFileNeedsBlobbing = ctx.isFileBlob();
		if (!isFileNeedsBlobbing)
		{
			return;
		}
		
		InputStream perspectiveInputStream = null;
		try
		{
			// Returns without storing anything when the perspective name maps to no type id.
			String perspectiveTypeID = PerspectiveTypeDB.getPerspectiveTypeIDByName(ctx, name);
			if (!StringUtils.checkForValue(perspectiveTypeID))
			{
				return;
			}
			
			File perspectiveFile = new File(ctx.getDocumentPerspectivesDir(versionId), fileName);
			// The file is opened before any storage lookup. A missing file therefore throws before
			// any row is changed.
			perspectiveInputStream = new FileInputStream(perspectiveFile); 
			
			DocVersionStorageDB versionStorageDB = new DocVersionStorageDB();
			DocVersionStorage versionStorage = versionStorageDB.findByVersionIDPerspectiveTypeID(ctx, versionId, perspectiveTypeID, false); 
			if (versionStorage != null)
			{
				// A soft-deleted storage row is destroyed and replaced by a new row with a new id.
				// A live row has its blob updated in place.
				if (versionStorage.isDeleted())
				{
					BaseObjectDB.destroy(ctx, versionStorage.getObjectID(), "Doc_Version_Storage");
					String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
					versionStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id", docVersionStoreID, versionId, perspectiveTypeID, perspectiveInputStream);
				}
				else
					versionStorageDB.updateImage(ctx, "Doc_Version_Storage", "File_Blob", versionStorage.getObjectID(), perspectiveInputStream);
			}
			else
			{
				String docVersionStoreID = ctx.getIdGenerator().getNextDocVersionStoreIndex(ctx.getSiteID());
				versionStorageDB.insertImage(ctx, "Doc_Version_Storage", "Doc_version_id", docVersionStoreID, versionId, perspectiveTypeID, perspectiveInputStream);
			}
		}
		finally
		{
			// The stream is closed on every path, including the early return for an unknown
			// perspective type.
			if (perspectiveInputStream != null)
				perspectiveInputStream.close();
		}
	}
	
	public void updatePerspective(AppContext ctx, String name,
			String versionId, String fileName, boolean saveBlob) throws SQLException, Exception
	{
		PerspectiveDB perspectiveDB = new PerspectiveDB();
		Perspective perspective = new Perspective();
		// Deleted perspectives are found too and get undeleted. When none exists, nothing is
		// inserted and no blob is written.
		if (perspectiveDB.findByVersionIdAndName(ctx, versionId, name,
				perspective, false))// might be a deleted perspective found
		{
			if (perspective.isDeleted())
				perspective.setDeleted(false);
			perspective.setFileName(fileName);
			perspectiveDB.update(ctx, perspective);
			if (saveBlob)
				updateBlobPerspective(ctx, name, versionId, fileName);
		}
	}
	
}
