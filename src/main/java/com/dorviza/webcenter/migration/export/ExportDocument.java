/*
 * Packages one document version into a zip archive for export, holding the version's stored file
 * plus an XML file of its metadata. archiveDocument validates and loads the version and the
 * project, and has createDocMetaData build the XML by joining sections from the get...MetaData
 * helpers. createZipFile then writes both files into a temporary zip, which is placed in the
 * destination folder under the version ID with a .zip suffix. The attribute helpers share a
 * per-section unit cache and a list of restricted set IDs; getAttributeMetaData fills both before
 * getRestrictedSetMetaData reads them. The XML temp file is deleted once it has been zipped.
 */
package com.dorviza.webcenter.migration.export;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.instance.SSOPasswordRecheckType;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoMgr;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.FolderDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocMgrDB;
import com.dorviza.webcenter.src.root.RestrictedSet;
import com.dorviza.webcenter.src.root.RestrictedSetListDB;
import com.dorviza.webcenter.src.root.RestrictedSetValue;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.UserDB;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.xml.ComplexApprovalRuleXml;
import com.dorviza.webcenter.src.xml.DocVersionViewXml;
import com.dorviza.webcenter.src.xml.ProjectXml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * All members are static, and no state is kept between calls apart from the tag-name fields; each
 * helper builds its own StringBuffer and returns the text.
 */
public class ExportDocument
{
	private static final Logger log = LogMgr.getLogger(ExportDocument.class);

	/** 
	 * waiting time for deleting the old zip file
	 */	
	private static final int NR_SECONDS_TO_WAIT = 1000;

	/** 
	 * function which create a zip file for a specific document version ID
	 * 
	 */
	public static File archiveDocument (AppContext ctx,  
			String destinationFolder , 
			String docVersionID, 
			String projectID) throws Exception
	{ 
		// Both IDs are format-checked before any database access, so a malformed one fails fast
		// with IllegalArgumentException.
		if (!(IdGenerator.isIDFormat(docVersionID) &&  IdGenerator.isIDFormat(projectID))) 
		{
			String errMsg= "invalid parameters: projectID " + "( " + projectID + " )"  + " and \tdocument id ( " + docVersionID + ")" + " shoud be a valid ID."; 
			log.logp(Level.SEVERE, ExportDocument.class.getName(), "archiveDocument", errMsg);
			throw new IllegalArgumentException(errMsg);		
		}

		DocVersionMgrDB mgr = new DocVersionMgrDB();

		Vector <String> docVersionIds = new Vector<String>();
		docVersionIds.add(docVersionID);

		Vector <DocVersionView> docVersionViews = new Vector<DocVersionView>();
		// The loader fills the passed vector; only its first view is used, and an empty vector
		// means the version ID did not resolve.
		mgr.loadDocVersionViewListByIds(ctx, docVersionIds, docVersionViews);

		if (docVersionViews.size()== 0)
		{
			String errMsg= "cannot load the document version ( " +  docVersionID + ").";
			log.logp(Level.SEVERE, ExportDocument.class.getName(), "archiveDocument", errMsg);
			throw new IllegalArgumentException(errMsg);				
		}
		DocVersionView docVersionView = docVersionViews.elementAt(0);

		Project project = new Project();
		ProjectDB projectDB = new ProjectDB();
		// load fills the passed Project in place; the isLoaded check below is what tells whether
		// it was found.
		projectDB.load(ctx, projectID, project);

		// The version inside the view and the project are both checked, and either one failing
		// aborts with a plain Exception rather than IllegalArgumentException.
		if (docVersionView.getDocVersion().isLoaded() == false  || 
				project.isLoaded() == false)
		{
			String errMsg= "invalid parameters: cannot load project ( " + projectID + " ) and " +
			" or document version ( " + docVersionID + ").";		

			log.logp(Level.SEVERE, ExportDocument.class.getName(), "archiveDocument", errMsg);
			throw new Exception(errMsg);				
		}  		

		// Returns the path of a temp XML file, which is zipped and then deleted below.
		String xmlFile = createDocMetaData (ctx, docVersionView, project);

		// Find the extension of the document
		int extensionIndex = docVersionView.getDoc().getName().lastIndexOf(".");
		// With no dot the whole name is used as the extension: "report.pdf" gives ".pdf", while
		// "README" (index -1) or ".profile" (index 0) keep the full name.
		String extension = docVersionView.getDoc().getName();
		if (extensionIndex > 0)
			extension = docVersionView.getDoc().getName().substring(extensionIndex);

		// The archived file is named after the version ID, not its original name, e.g. the ID
		// followed by ".pdf".
		String docName = docVersionID+extension;

		// The zip is built in the temp directory first, so the archive is complete before anything
		// is placed in destinationFolder.
		File zipFile = createZipFile(AppConfig.getInstance().getTempDir(), 
				docName, 
				ctx.getDocVersionFileString(docVersionView.getDocVersion()),
				xmlFile);

		//clean the temporary xml
		new File(xmlFile).delete();

		// The default target name depends only on the version ID, so exporting the same version
		// again meets the earlier archive.
		File targetFile = new File(destinationFolder , docVersionID + ".zip");

		if (targetFile.exists())
		{
			ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();
			// This profile key decides how a name collision is handled: a value of 1 keeps the old
			// file and writes a uniquely named copy, while any other value, or a missing key,
			// replaces the old file.
			String renameToGuaranteeUniqueness = profileDefaultDB.loadKey(ctx, "WC_ARCHIVE_DOC_RENAME_TO_BE_UNIQUE");
			if (renameToGuaranteeUniqueness != null && renameToGuaranteeUniqueness.equalsIgnoreCase("1"))
			{
				// createTempFile inserts a random part between the ID prefix and .zip so the copy
				// cannot overwrite an existing archive; the method then returns at once, skipping
				// the delete and rename steps below.
				targetFile = File.createTempFile(docVersionID+"_", ".zip", new File(destinationFolder));
				FileUtils.copyFile(zipFile, targetFile);
				return zipFile;
			}

			// A false result from delete loops again straight away, and only a SecurityException
			// triggers the pause. nrAttempts starts at 1 and the loop stops once it passes 20, so
			// there are at most 21 attempts, after which the rename is tried anyway.
			int nrAttempts = 0;
			boolean fileIsDeleted = false;
			do
			{
				try
				{
					nrAttempts++;
					fileIsDeleted = targetFile.delete();					
				}
				catch (SecurityException e)
				{
					log.logp(Level.INFO, ExportDocument.class.getName(), "archiveDocument", "Trying to delete existing zip file befor copying in new one. Nr Attempts:"+nrAttempts);	
					Thread.sleep(NR_SECONDS_TO_WAIT);
				}
			}while((nrAttempts <= 20) && !fileIsDeleted); 
		}
		// renameTo reports failure by returning false, which reaches the caller as a null result
		// instead of an exception.
		if (!zipFile.renameTo(targetFile))
		{
			return null;
		}
		return targetFile;
	}

	/**
	 * function which adds a file to a zip file
	 * 
	 * */ 
	private static void addFileToZipFile (ZipOutputStream zipOutputStream, String docName, String docSpec) 
	throws IOException
	{
		// Each call writes one complete entry: it opens the entry, streams the whole source file
		// through the buffer, then closes the entry so the next putNextEntry starts a fresh one.
		ZipEntry zipEntry = new ZipEntry(docName);
		zipOutputStream.putNextEntry(zipEntry);
		// docSpec is a file system path to the source file.
		FileInputStream in = new FileInputStream(docSpec);
		byte[] buffer = new byte[1024*64]; // 64 KB
		int bytesRead;

		while ((bytesRead = in.read(buffer)) != -1) 
		{
			zipOutputStream.write(buffer, 0, bytesRead);
		}
		in.close();
		zipOutputStream.closeEntry();

	}

	/**
	 * function which creates a zip file file
	 * 
	 * */ 
	private static File createZipFile (String outputPath, String docName, String docSpec, String docMetaData) 
	throws IOException
	{
		// The archive gets a random name inside outputPath, so concurrent exports do not clash on
		// the temporary file.
		File zipFile = File.createTempFile("zip", ".zip", new File(outputPath));
		ZipOutputStream zipOutputStream = new ZipOutputStream(zipFile);
		// Entry names are stored as UTF-8, which matters when the extension taken from the
		// document name holds non-ASCII characters.
		zipOutputStream.setEncoding("UTF-8");
		// The archive gets two entries in this order: the document, then its metadata named after
		// it with .xml appended, e.g. ID.pdf and ID.pdf.xml.
		addFileToZipFile (zipOutputStream, docName, docSpec);
		addFileToZipFile (zipOutputStream, docName+".xml", docMetaData);
		zipOutputStream.close();
		return zipFile;
	}
	/**
	 * function which creates a xml file will all doc meta data inside
	 * 
	 * */ 
	private static String UTF8_ENCODING = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Writes the buffer as UTF-8 to a new temp file whose name starts with the version ID and ends
	 * with .XML, creating the temp directory if needed, and returns its canonical path; a write
	 * failure is logged and rethrown.
	 */
	private static String createXMLFile (String docVersionID, StringBuffer stringBuffer) throws IOException
	{
		File file = null;
		try
		{
			File dir = new File (AppConfig.getInstance().getTempDir());
			if (!dir.exists())
				dir.mkdirs();
			file = File.createTempFile(docVersionID, ".XML", dir);

			// The explicit UTF-8 writer keeps the bytes in line with the encoding declared at the
			// top of the XML.
			BufferedWriter fw = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			fw.append(stringBuffer.toString());
			fw.close();
		}
		catch (IOException ex)
		{
			log.logp(Level.SEVERE, "ArchiveDocument", "createDocMetaData", ex.getMessage());
			throw ex;
		} 
		if (file != null)
			return file.getCanonicalPath();
		else
			return null;		
	}

	/**
	 * function which creates the meta data with the project general data
	 * 
	 * */ 
	private static String DOCUMENTINFO = "document_info";
	private static String PROJECTINFO = "project_info";
	/**
	 * Wraps the project's XML from ProjectXml in a project_info element.
	 */
	private static String getProjectGeneralMetaData(AppContext ctx, Project project) throws Exception
	{
		StringBuffer stringBuffer = new StringBuffer();
		ProjectXml projectXml= new ProjectXml();
		stringBuffer.append(Xml.getBeginTag(PROJECTINFO));
		stringBuffer.append(projectXml.getInXml(project));
		stringBuffer.append(Xml.getEndTag(PROJECTINFO));	

		return stringBuffer.toString();
	}

	/**
	 * function which creates the meta data with the document version and document general data
	 * 
	 * */ 
	private static String getDocumentGeneralMetaData(AppContext ctx, DocVersionView docVersionView) throws Exception
	{
		StringBuffer stringBuffer = new StringBuffer();

		// The author is loaded by ID and passed along with the view to DocVersionViewXml.
		User docAuthor = new User();
		UserDB userDB = new UserDB();
		userDB.load(ctx, docVersionView.getDocVersion().getAuthorID(), docAuthor);
		
		DocVersionViewXml docVersionViewXml = new DocVersionViewXml();
		stringBuffer.append(docVersionViewXml.getInXml (docVersionView, docAuthor));

		return stringBuffer.toString();
	}

	/** 
	 * function which returns meta data about an attribute
	 **/
	private static String DOCUMENTATTRIBUTES = "document_attributes";
	private static String PROJECTATTRIBUTES = "project_attributes";
	public static String ATTRIBUTES_LIST = "atts";
	public static String ATTRIBUTE = "att";
	public static String ATT_ID = "id";
	public static String ATT_AN = "an";
	public static String ATT_AV = "av";
	public static String ATT_AT = "at";
	public static String ATT_RSID = "rs";
	/**
	 * Returns one att element for the value, or an empty string when the attribute definition is
	 * missing or not loaded, so such values are skipped. As side effects it adds the attribute's
	 * restricted set ID to restrictedSetIDs and caches its unit in attrUnits; both belong to the
	 * caller and are read later by getRestrictedSetMetaData.
	 */
	private static String getAttributeMetaData (AppContext ctx, BaseAttrValue attrValue, Hashtable<String, AttributeUnit> attrUnits, Vector<String> restrictedSetIDs) 
	throws Exception
	{
		StringBuffer stringBuffer = new StringBuffer();

		String attributeID = attrValue.getAttributeID();

		Attribute attribute = AttributeDB.getAttribute(attrValue.getAttributeID());
		if (attribute != null && attribute.isLoaded())
		{
			String attrRSID = attribute.getRestrictedSetID();
			if (StringUtils.checkForValue(attrRSID))
			{
				// There is no duplicate check, so two attributes sharing one restricted set add
				// its ID twice.
				restrictedSetIDs.add(attrRSID);
			}

			// The element carries, in order, the attribute ID, its name, its value as a string,
			// its unit name and, only when set, its restricted set ID.
			stringBuffer.append(Xml.getBeginTag(ATTRIBUTE));
			stringBuffer.append(Xml.getFieldXml(ATT_ID, attributeID));
			stringBuffer.append(Xml.getFieldXml(ATT_AN, attribute.getName()));

			stringBuffer.append(Xml.getFieldXml(ATT_AV, attrValue.getValueAsString(true)));

			AttributeUnit attributeUnit;
			String unitId = attribute.getUnitTypeID();
			// Units are cached by unit type ID within one section, so ten attributes with the same
			// unit cause one database load instead of ten.
			if (attrUnits.containsKey(unitId))
			{
				attributeUnit = attrUnits.get(unitId);
			}
			else
			{
				AttributeUnitDB attributeUnitDB = new AttributeUnitDB();
				attributeUnit = new AttributeUnit();
				// The unit is cached whatever the load found, so the same unit ID is never loaded
				// twice in one section.
				attributeUnitDB.load(ctx, unitId, attributeUnit);
				attrUnits.put(unitId, attributeUnit);
			}
			stringBuffer.append(Xml.getFieldXml(ATT_AT, attributeUnit.getName()));

			if (StringUtils.checkForValue(attrRSID))
			{
				stringBuffer.append(Xml.getFieldXml(ATT_RSID, attribute.getRestrictedSetID()));
			}

			stringBuffer.append(Xml.getEndTag(ATTRIBUTE));
		}

		return stringBuffer.toString();
	}

	/** 
	 * function which returns meta data about all the restricted sets related to the 
	 * document attributes
	 **/
	private static String RESTRICTED_SET = "rs";
	private static String RS_ID = "id";
	private static String RS_N = "rsn";
	private static String RS_T = "rst";
	private static String RS_VALUE = "rsv";
	private static String RSV_ID = "id";
	private static String RSV_V = "rsn";
	
	/**
	 * Loads all collected restricted sets in one call and emits an rs element for each, holding
	 * its ID, name, type and values; if the loader returns false the result is an empty string.
	 */
	private static String getRestrictedSetMetaData (AppContext ctx, Vector<String> rsIDs, Hashtable<String, AttributeUnit> attrUnits) throws Exception
	{
		AttributeUnit attrUnit; 
		
		StringBuffer stringBuffer = new StringBuffer();

		Vector<RestrictedSet> rsList = new Vector<RestrictedSet>(rsIDs.size());
		RestrictedSetListDB rsListDB = new RestrictedSetListDB();
		if (rsListDB.loadSpecificList(ctx, rsIDs, rsList, true))
		{
			for (RestrictedSet rs: rsList)
			{
				stringBuffer.append(Xml.getBeginTag(RESTRICTED_SET));
				stringBuffer.append(Xml.getFieldXml(RS_ID, rs.getObjectID()));
				stringBuffer.append(Xml.getFieldXml(RS_N, rs.getName()));
				// The type name comes from the unit cache filled by getAttributeMetaData, keyed by
				// the set's attribute type ID; when that unit was never cached, the rst field is
				// left out.
				attrUnit = attrUnits.get(rs.getAttributeTypeID());
				if (attrUnit != null)
				{
					stringBuffer.append(Xml.getFieldXml(RS_T, attrUnit.getName()));
				}
				Vector<RestrictedSetValue> rsValues = rs.getValuesList();
				// Every value of the set is written, not only the values the exported attributes
				// use.
				for (RestrictedSetValue rsValue: rsValues )
				{
					stringBuffer.append(Xml.getBeginTag(RS_VALUE));
					stringBuffer.append(Xml.getFieldXml(RSV_ID, rsValue.getObjectID()));
					stringBuffer.append(Xml.getFieldXml(RSV_V, rsValue.getValueAsString()));
					stringBuffer.append(Xml.getEndTag(RS_VALUE));
				}				
				stringBuffer.append(Xml.getEndTag(RESTRICTED_SET));
			}
		} 


		return  stringBuffer.toString();
	}	

	/** 
	 * function which returns meta data about the attributes and restricted sets for a specific document
	 **/
	private static String getDocAttributeMetaData(AppContext ctx, DocVersionView docVersionView, Project project) 
	throws Exception
	{
		// A fresh cache and ID list are used for each section, so the document and project
		// sections each load their own units and list their own restricted sets.
		Hashtable<String, AttributeUnit> attrUnits = new Hashtable<String, AttributeUnit>();
		Vector<String> restrictedSetIDs = new Vector <String>();

		StringBuffer stringBuffer = new StringBuffer();

		DocVerAttrMgrDB docVerAttrMgrDB = new DocVerAttrMgrDB();
		Vector<DocVerAttrValue> attributeList = new Vector<DocVerAttrValue>();
		docVerAttrMgrDB.loadAllDocAttrValues(ctx, docVersionView.getDoc().getObjectID(), docVersionView.getDocVersion().getObjectID(),attributeList );
		// With no attributes the section is left out entirely, not written as an empty element.
		if (attributeList.size() ==0)
			return "";

		stringBuffer.append(Xml.getBeginTag(DOCUMENTATTRIBUTES));
		stringBuffer.append(Xml.getBeginTag(ATTRIBUTES_LIST));

		for (DocVerAttrValue docVerAttrValue: attributeList)
		{
			stringBuffer.append(getAttributeMetaData(ctx, docVerAttrValue, attrUnits, restrictedSetIDs));
		}

		// This must follow the loop, which is what fills restrictedSetIDs; the rs elements end up
		// inside atts, after the att elements.
		stringBuffer.append(getRestrictedSetMetaData(ctx, restrictedSetIDs, attrUnits));

		stringBuffer.append(Xml.getEndTag(ATTRIBUTES_LIST));
		stringBuffer.append(Xml.getEndTag(DOCUMENTATTRIBUTES));

		return stringBuffer.toString();
	}

	/** 
	 * function which returns meta data about the attributes and restricted sets for a specific project
	 * and tied to that project
	 **/
	private static String getProjectAttributeMetaData(AppContext ctx, Project project) 
	throws Exception
	{
		Hashtable<String, AttributeUnit> attrUnits = new Hashtable<String, AttributeUnit>();
		Vector<String> restrictedSetIDs = new Vector <String>();

		StringBuffer stringBuffer = new StringBuffer();

		ProjectAttributeMgrDB projAttrMgrDB= new ProjectAttributeMgrDB();
		Vector<ProjectAttribute> attributeList = new Vector<ProjectAttribute>();
		projAttrMgrDB.loadAttributes(ctx,project.getObjectID(),attributeList, null );
		// As with document attributes, no project attributes means no project_attributes element.
		if (attributeList.size() ==0)
			return "";

		stringBuffer.append(Xml.getBeginTag(PROJECTATTRIBUTES));
		stringBuffer.append(Xml.getBeginTag(ATTRIBUTES_LIST));

		for (ProjectAttribute projAttrValue: attributeList)
		{
			stringBuffer.append(getAttributeMetaData(ctx, projAttrValue, attrUnits, restrictedSetIDs));
		}

		// Uses the IDs and units gathered from the project attributes just above.
		stringBuffer.append(getRestrictedSetMetaData(ctx, restrictedSetIDs, attrUnits));

		stringBuffer.append(Xml.getEndTag(ATTRIBUTES_LIST));
		stringBuffer.append(Xml.getEndTag(PROJECTATTRIBUTES));

		return stringBuffer.toString();
	}
	/** 
	 * function which returns all the approval information
	 **/
	private static String getDocApprovalMetaData(AppContext ctx, DocVersionView docVersionView, Project project) 
	throws Exception
	{		
		String docVersionID = docVersionView.getDocVersion().getObjectID();
		String documentID = docVersionView.getDoc().getObjectID();
		
		StringBuffer stringBuffer = new StringBuffer();
		ProjectDocMgrDB projectDocMgrDB = new ProjectDocMgrDB();
		
		//for loading the ApprovalRule we need the projectdocument for the current doc
		Vector<ProjectDoc> projectDocList = new  Vector<ProjectDoc>();
		// The document can have several ProjectDoc rows; only the first one for the given project
		// is used to find the folder.
		projectDocMgrDB.loadByDocumentId(ctx, documentID, projectDocList);
		
		String folderID = null;
		Folder folder = null;
		for (ProjectDoc projectDoc: projectDocList)
		{
			if (!projectDoc.getProjectID().equals(project.getObjectID())) continue; //only for the current project
			
			folderID = projectDoc.getFolderID();
			// folderID stays null when no row matches and keeps its raw value when not well
			// formed, while the folder is loaded only for a well-formed ID, so either may reach
			// the rule lookup unset.
			if (IdGenerator.isIDFormat(folderID))
			{
				FolderDB folderDB = new FolderDB();
				folder = new Folder();
				folderDB.load(ctx, folderID, folder);
			}
			
			break;
		}
		
		ComplexApprovalRuleDB complexApprovalRuleDB = new ComplexApprovalRuleDB();
		// The rule is resolved from project, folder, document and version together; when none is
		// found the approval section is empty.
		ComplexApprovalRule cApprule = complexApprovalRuleDB.loadByProjectFolderDocumentDocVersionID (ctx, project.getObjectID(), folderID, documentID, docVersionID);
		if (cApprule != null)
		{
		
		 // check whether the document version is the  work-in-progress version (latest version), and
	    // it is pending approval in the workflow
		boolean isNewVersionUploadedWhileWaitingForWorkflow =	DocVersionApprovalInfoMgr.isNewVersionUploadedWhileWaitingForWorkflow(ctx, docVersionView.getDocVersion());
			String approvalXML = ComplexApprovalRuleXml.getApprovalRuleXML(ctx, cApprule, project, folder, docVersionView.getDoc(),
					docVersionView.getDocVersion(), false, new ElectronicSignatureSettings(SSOPasswordRecheckType.NONE), false,
			isNewVersionUploadedWhileWaitingForWorkflow);
			stringBuffer.append(approvalXML);
		}
		return stringBuffer.toString();
	}
	/**
	 * function which creates all the document meta data into an xml file
	 * 
	 * */ 
	private static String createDocMetaData (AppContext ctx, DocVersionView docVersionView, Project project) 
	throws Exception
	{		
		User docAuthor = new User();
		UserDB userDB = new UserDB();
		userDB.load(ctx, docVersionView.getDocVersion().getAuthorID(), docAuthor);

		StringBuffer stringBuffer = new StringBuffer();
		// The declaration must come first and names UTF-8 to match the writer in createXMLFile;
		// CRLF separates it from the root element.
		stringBuffer.append(UTF8_ENCODING+"\r\n");
		// Sections inside document_info follow this order: version and document data, approval
		// rule, document attributes, project_info, project attributes; empty sections add nothing.
		stringBuffer.append(Xml.getBeginTag(DOCUMENTINFO));
		stringBuffer.append(getDocumentGeneralMetaData(ctx, docVersionView));
		stringBuffer.append(getDocApprovalMetaData(ctx, docVersionView, project));
		stringBuffer.append(getDocAttributeMetaData(ctx, docVersionView, project));
		stringBuffer.append(getProjectGeneralMetaData(ctx, project));
		stringBuffer.append(getProjectAttributeMetaData(ctx, project));
		stringBuffer.append(Xml.getEndTag(DOCUMENTINFO));

		// The temp file name is prefixed with the ID of the loaded version.
		return createXMLFile(docVersionView.getDocVersion().getObjectID(), stringBuffer);	
	}
}
