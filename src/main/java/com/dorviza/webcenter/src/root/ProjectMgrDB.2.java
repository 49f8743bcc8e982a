package com.dorviza.webcenter.src.root;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cache.CategoryCache;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.document.UploadDocProperties;
import com.dorviza.webcenter.exceptions.DocAlreadyExistsInProjectException;
import com.dorviza.webcenter.exceptions.DocNotLoadedException;
import com.dorviza.webcenter.exceptions.DocVersionNotLoadedException;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The purpose of this class is to manage projects in the database.
 *
 */
public class ProjectMgrDB
extends BaseMgr
{

	/**
	 * Get a logger object which can be used.
	 */
	private static final Logger _logger = LogMgr.getLogger(ProjectMgrDB.class);
	
	/**
	 * Interface to the document class.
	 */
	DocumentDB docDB = new DocumentDB();
	
	/**
	 * This function will remove a selected document from a project identified by the project id. If the
	 * document is not used by any other project, the doc is marked as deleted.
	 * 
	 * @param ctx
	 * @param projectID
	 * @param docID
	 * @throws SQLException
	 * @throws IllegalArgumentException
	 */
	public void removeDocFromProject(AppContext ctx, String projectID, String docID)
	throws SQLException,
	IllegalArgumentException,
	Exception
	{
		if(null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if(null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		
		projectID = projectID.trim();
		
		// IDs are trimmed first, so surrounding spaces are allowed. The trimmed length must be
		// exactly 16, for example "00001_0000000001".
		if(16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		
		if(null == docID) {
			throw new IllegalArgumentException("The document id parameter is invalid. It cannot be null.");
		}
		
		docID = docID.trim();
		
		if(16 != docID.length()) {
			throw new IllegalArgumentException("The document id parameter is invalid. It is an invalid length.");
		}
		
		ProjectDoc pd = new ProjectDoc();
		ProjectDocDB pdDB = new ProjectDocDB();
		// The link is loaded before the usage check because its object ID is needed for the final
		// delete.
		pdDB.load(ctx, projectID, docID, pd);
		
		/**
		 * Get a list of Project ID's that use this doc.
		 */
		Vector<String> projectIdList = new Vector<String>(5, 5);
		// The list is filled from the document's project links. It decides whether the document
		// itself must go, and it may still contain this project because the link is only marked
		// deleted at the end.
		loadIDsOfProjectsUsingDocument(ctx, docID, projectIdList);
		//If there are no entries in this list then we need to remove the doc.
		//OR
		//If there is one entry on the list and it is the project that this doc
		//is being removed from then we need to remove the doc.
		if(
				(null == projectIdList) || 
				(0 == projectIdList.size())
				||
				(
						(1 == projectIdList.size()) && 
						(projectIdList.elementAt(0).toString().equalsIgnoreCase(projectID))
				)
		)
		{
			DocumentDB docDB = new DocumentDB();
			docDB.markAsDeleted(ctx, docID);
		}
		
		// The project link is always marked deleted, whether or not the document itself was
		// deleted above.
		pdDB.markAsDeleted(ctx, pd.getObjectID());
	}
	//End of removeDocFromProject

	
	/**
	 * Look up a document by name in a project and return the ProjectDoc object that was loaded for it.
	 * 
	 * @param ctx
	 * @param projectID
	 * @param docName
	 * @return
	 * @throws IllegalArgumentException
	 * @throws SQLException
	 */
	public ProjectDoc doesDocAlreadyExistInProject(AppContext ctx, String projectID, String docName)
	throws  SQLException,
	Exception
	{
		if(null == ctx) {
			throw new IllegalArgumentException("The context parameter is invalid. It cannot be null.");
		}
		
		if(null == projectID) {
			throw new IllegalArgumentException("The project id parameter is invalid. It cannot be null.");
		}
		
		projectID = projectID.trim();
		
		if(16 != projectID.length()) {
			throw new IllegalArgumentException("The project id parameter is invalid. It is an invalid length.");
		}
		
		// Unlike projectID, docName is not trimmed and may be empty. It is used exactly as given
		// for the lookup.
		if(null == docName) {
			throw new IllegalArgumentException("The document name parameter is invalid. It cannot be null.");
		}
		
		ProjectDocDB pdDB = new ProjectDocDB();
		ProjectDoc pd = new ProjectDoc();
		
		pdDB.loadByProjectIdAndName(ctx, projectID, docName, pd);
		
		// A ProjectDoc is always returned, never null. Callers cannot test the result against null
		// to learn that no document has this name.
		return pd;
	}
	//End of doesDocAlreadyExistInProject
	
	
	/**
	 * This function checks to see if the version document has calculated attributes on its category.
	 * If the doc does have calculated attributes, then this function will evaluate the attributes and
	 * add them to the database the for docversion id.
	 *  
	 * @param ctx
	 * @param docVersion
	 * @throws Exception
	 */
	public void updateCalculatedAttributes(AppContext ctx, DocVersion docVersion) 
	throws Exception
	{
		String docTypeID = docVersion.getDocTypeID();

		// Only these three doc type IDs get calculated attributes evaluated. Any other type
		// returns without changing the version.
		boolean docTypeIsArtios = 

			docTypeID.equals("00001_0000000001") || 
			docTypeID.equals("00001_0000000002") ||
			docTypeID.equals("00001_0000000020") 
			;

		
		//If the doc type is artios
		//and if there is a category
		//and if this is a calculated doc type
		//then we need to evaluate the attributes and store the results back into the database.
		if( 
				docTypeIsArtios
		) 
		{
			String categoryID = docVersion.getAttributeCategoryID();
			// A missing or empty category skips evaluation, as does a category without calculated
			// attributes.
			if(StringUtils.checkForValue(categoryID)) 
			{
				Category category = null;
				//does this doc have calculated attributes?
				category = CategoryCache.get(ctx, categoryID);
				if(
					(category != null) && 
					category.hasCalculatedAttributes()
				)
				{
					//only generate the perspectives when calculated attributes need to be evaluated
					PerspectiveFileGenerator perspFileGenerator = null;
					// The finally block cleans the generator's working environment whenever the
					// generator was created, even if evaluation throws. Errors are logged and
					// rethrown unchanged.
					try{
					
						Document doc = new Document();
						DocumentDB docDB = new DocumentDB();
						docDB.load(ctx, docVersion.getDocumentID(),  doc);
						
						if(!doc.isLoaded()){
							ObjectDoesNotExistException ex =  new ObjectDoesNotExistException("document being loaded does not exist");
							_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
							throw ex;
						}
						
						DocTypePlugin plugin = null;
						
						// The plugin is looked up from the same doc type ID checked above and is
						// used both by the generator and for evaluation.
						plugin = DocTypeListDB.getDocTypePlugin(docTypeID);

						//what project is this document in?
						//only the first project the document is in is used
						String workingProjectId = null;
						ProjectDocMgrDB pdmdb = new ProjectDocMgrDB();
						Vector<ProjectDoc> projectList = new Vector<ProjectDoc>(5,5);
						pdmdb.loadByDocumentId(ctx, doc.getObjectID(), projectList);
						// Only the first linked project is used. A document in no project leaves
						// workingProjectId and managedPath null.
						if(projectList.size() > 0) {
							workingProjectId = projectList.elementAt(0).getProjectID();
						}
						
						String managedPath = null;
						if(workingProjectId != null) {
							
							//now find project name
							ProjectDB projDB = new ProjectDB();
							Project project = new Project();
							if(!projDB.load(ctx, workingProjectId, project)){
								ObjectDoesNotExistException ex =  new ObjectDoesNotExistException("The project requested could not be found in the database");
								_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
								throw ex;
							}
							
								
							managedPath = FileUtils.makeProjectContextPath(
									project.getName(),
									doc.getName(),
									null,
									docVersion.getVersionCounter() 
									);
						} 
							
						
						perspFileGenerator = new PerspectiveFileGenerator(ctx, plugin, doc, docVersion, workingProjectId);
	
						String inputFileName = perspFileGenerator.getWorkingFileForPerspective(null);//no variant
						// When the document is in a project, its managed project path replaces the
						// generator's working file as the evaluation input.
						if(managedPath != null) {
							inputFileName = managedPath;
						}
						
						AttrValuesContainer calcAttributes = plugin.evaluateCalculatedAttributes(
							ctx, 
							inputFileName, 
							docVersion, 
							category
						);
						
						//Now update the document version with these attributes.
						
						if(calcAttributes != null)
						{
							DocVerAttrMgrDB.setAttributesOnDocVersion(ctx, docVersion, calcAttributes);
						}
					}catch(Exception ex){
						
						_logger.logp(Level.SEVERE, "ProjectMgrDB", "updateCalculatedAttributesOnCheckin", ex.getMessage());
						throw ex;
					}finally{
						if(perspFileGenerator != null){
							perspFileGenerator.cleanWorkingEnv();
						}
					}
				}
			}
		}
		
	}
	//End of updateCalculatedAttributes
	
	
	/**
	 * Add a document to a project from an archive file.
	 * @param ctx
	 * @param projectID
	 * @param folderID
	 * @param zipFile
	 * @param docTypeID
	 * @param operator
	 * @param categoryID
	 * @param attributes
	 * @param useArchive
	 * @param uploadDocProps
	 * @param moveFile
	 * @return
	 * @throws SQLException
	 * @throws DocNotLoadedException
	 * @throws DocVersionNotLoadedException
	 * @throws DocAlreadyExistsInProjectException
	 * @throws IllegalArgumentException
	 * @throws NameConflictException
	 * @throws Exception
	 */
	public DocVersionPair addDocToProject(
		AppContext ctx, 
		String projectID, 
		String folderID,
		String zipFile, 
		String docTypeID, 
		Operator operator,
		String categoryID, 
		AttrValuesContainer attributes, 
		boolean useArchive,
		UploadDocProperties uploadDocProps,
		boolean moveFile
	)
	throws SQLException,
			DocNotLoadedException,
			DocVersionNotLoadedException,
			DocAlreadyExistsInProjectException,
			IllegalArgumentException,
			NameConflictException,
			Exception
	{
		// Only the archive is checked here. The other arguments go unchanged to the general
		// overload.
		if(null == zipFile) {
			throw new IllegalArgumentException("The archive parameter is invalid. It cannot be null.");
		}
		
		// No separate file argument is passed, the flag after categoryID is fixed to false, and
		// the following argument is null. This makes the archive the only source of the upload.
		return addDocToProject(ctx, projectID, folderID, zipFile, null, docTypeID, operator, categoryID, false, null, attributes, useArchive, uploadDocProps, moveFile);	
	}//End of addDocToProject
	
}
//End of ProjectMgrDB
