package com.dorviza.webcenter.src.root;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.discussions.DiscussionThreadMgrDB;
import com.dorviza.webcenter.doctypes.DocTypePlugin;
import com.dorviza.webcenter.doctypes.PerspectiveFileGenerator;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.JdbcUtility;
import com.dorviza.webcenter.src.util.Statement;
import com.dorviza.webcenter.src.util.sqlformatter.SqlSelectFormatter;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectMgrDB extends BaseMgr
{
  private static final Logger _logger = LogMgr.getLogger (ProjectMgrDB.class);
  
  ProjectDB projectDB = new ProjectDB ( );

  /**
   * Replaces each project document's version with its document's latest version. Only documents
   * whose version id actually changed (ignoring case) are reported; unchanged ones are still
   * passed through updateProjectDocToVersion.
   */
  public Vector<UpdateResult> updateProjectDocsToLatest(AppContext ctx, String projectId, Vector<String> documentIDList)
  throws SQLException, Exception
  {
    Vector<String>             idList       = documentIDList;
    Vector<UpdateResult>       resultsList  = new Vector<UpdateResult> (5,5);
    Vector<ProjectDoc>         pdList       = new Vector<ProjectDoc> (5,5);

    // A null or empty id list means every document of the project.
    if (null == documentIDList || 0 == documentIDList.size ( ))
    {
      idList = new Vector<String> (5,5);
      ProjectDB pDB  = new ProjectDB ( );
      pDB.loadDocumentIds (ctx,projectId,idList);
    }

    ProjectDocMgrDB pdmDB = new ProjectDocMgrDB ( );
    DocVersionDB    dvDB  = new DocVersionDB ( );

    pdmDB.loadProjDocGivenProjIdDocId (ctx,projectId,idList,pdList);

    DocVersion version = new DocVersion ( );
    DocumentDB docDB   = new DocumentDB  ( );

    for (int i=0; i < pdList.size ( ); i++)
    {
      UpdateResult   ur  = new UpdateResult ( );
      ProjectDoc     pd  = pdList.elementAt (i);

      String         oldVersionID = pd.getVersionID ( );

      // One DocVersion instance is reused for both loads, so it must be cleared before each load
      // to avoid leftovers from the previous document.
      version.clear (  );
      dvDB.load (ctx,pd.getVersionID ( ),version);

      ur.setProjectId    (projectId);
      ur.setDocId        (pd.getDocumentID ( ));
      ur.setFromVersionId(oldVersionID);
      // The "from" data is taken before the object is reloaded with the latest version below.
      ur.setFromIndex    (version.getVersionCounter());

      version.clear ( );
      docDB.loadLatestVersion (ctx,pd.getDocumentID ( ),version);

      // If no latest version can be loaded, the document is skipped and gets no result entry.
      if (version.isLoaded ( ))
      {
        updateProjectDocToVersion (ctx,projectId,pd.getDocumentID ( ), oldVersionID, version.getObjectID ( ));

        ur.setToVersionId (version.getObjectID ( ));
        ur.setToIndex     (version.getVersionCounter ( ));

        if (0 != ur.getFromVersionId ( ).compareToIgnoreCase (ur.getToVersionId ( )))
          resultsList.addElement (ur);
      }
    }

    return resultsList;

  }

  /** loads all the non-deleted projects with the given ids
   * @param projectIdList ids of the projects to load
   * @param projectList Array to populate
   * @return boolean returns true if executed without error
   */
  public boolean loadProjectsWithIds (AppContext ctx, Vector<String> projectIdList, Vector<Project> projectList)
  throws SQLException, Exception
  {
    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;
    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
      formatter.clear();
      formatter.setView("Projects");
      formatter.setDistinct (true);
      formatter.addIdSetWhereField (projectIdList, "ID");
      formatter.addBooleanWhereField(false, "Deleted");
      statementString = formatter.getStatement();

      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      ProjectDB pdb = new ProjectDB();
      Project project = null;
      // The caller's list is emptied first, so it holds only this query's rows afterwards.
      projectList.removeAllElements();

      while (rs.next())
      {
        project = new Project();
        pdb.loadData( rs, project );
        project.successfulUpdate();
        projectList.addElement(project);
      }
      retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadProjectsFromWithIds", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        // Close failures are ignored so that they cannot hide the outcome of the query.
        if ( rs != null) rs.close();
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return retval;

  }

  /**
   * Throws ObjectDoesNotExistException if the document or the version is not found. Returns
   * without doing anything if the version's doc type has no plugin or the plugin is not one of the
   * names listed below.
   */
  public void recreateThumbnail( AppContext ctx, String projectId, String docId, String docVersionId ) throws Exception, SQLException
  {
    DocumentDB docDB = new DocumentDB ( );
    DocVersionDB dvDB = new DocVersionDB ( );
    Document doc = new Document ( );
    DocVersion dv = new DocVersion ( );
    docDB.load (ctx, docId, doc);
    if (!doc.isLoaded()) {
      throw new ObjectDoesNotExistException( "the specified document is cannot be found in the database" );
    }
    dvDB.load (ctx, docVersionId, dv);
    if (!dv.isLoaded()) {
      throw new ObjectDoesNotExistException( "the specified version is cannot be found in the database" );
    }
    DocTypePlugin plugin = DocTypeListDB.getDocTypePlugin( dv.getDocTypeID() );

    if ( null == plugin )
    {
      return;
    }

    // Thumbnails are only recreated for these plugin types
    if (!(plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD ARD plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD A3D plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "ArtiosCAD MFG plugin" ) ||
        plugin.getPluginName().equalsIgnoreCase( "Text Content plugin" ))) {
      return;
    }
    try
    {
    // Accept an empty or invalid projectID: fall back to the first project holding the document
    String workingProjectId = projectId;
    // A project id that is null or not 16 characters long is replaced by the first project holding
    // the document; if there is none, the given value is kept.
    if ( null == projectId || 16 != projectId.length() )
    {

      ProjectDocMgrDB pdmdb = new ProjectDocMgrDB ();
      Vector<ProjectDoc> projectDocList = new Vector<ProjectDoc> ( 5, 5 );
      pdmdb.loadByDocumentId (ctx, doc.getObjectID(), projectDocList);

      if ( projectDocList.size( ) > 0 )
      {
        workingProjectId = projectDocList.elementAt( 0 ).getProjectID();
      }
    }
    PerspectiveFileGenerator perspFileGen =
      new PerspectiveFileGenerator( ctx, plugin, doc, dv, workingProjectId );
    String thumbnailFilePath = perspFileGen.generateThumbnail(true);


    // Runs after generateThumbnail, which needs the working environment.
    perspFileGen.cleanWorkingEnv();

    // Nothing new created? Stop processing
    // Otherwise update the modify dates to keep information synchronized with the new thumbnail.
    if ( StringUtils.checkForValue( thumbnailFilePath ) )
    {
      // The document is reloaded to get its current modification timestamp, which is then copied
      // to the version, project and project document rows.
      if( docDB.load( ctx, doc.getObjectID(), doc) )
      {
        // actual update of timestamp in DocVersion row
        dvDB.updateRecordTimestamp( ctx, "Doc_Version", docVersionId, doc.getModTimeStamp() );

        //update timestamp in Project row
        ProjectDB projectDB = new ProjectDB ();
        projectDB.updateRecordTimestamp( ctx, projectId, doc.getModTimeStamp() );

        //update timestamp in ProjectDoc
        ProjectDocDB projectDocDB       = new ProjectDocDB  ();
        ProjectDoc   projectDoc         = new ProjectDoc    ();

        projectDocDB.loadByProjectIdAndVersionId( ctx, projectId, docVersionId, projectDoc );

        if ( projectDoc != null )
        {
          projectDocDB.updateRecordTimestamp( ctx, "Project_Docs", projectDoc.getObjectID(), doc.getModTimeStamp() );
        }
      }
    }
    } // end try block
    catch (SQLException ex)
    {
      _logger.log( Level.SEVERE, ex.getMessage() );
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.log( Level.SEVERE, ex.getMessage() );
      throw ex;
    }
  }

  /** cleans up project related records older than a given age, while running is set */
  public static void cleanup( AppContext ctx, int age, AtomicBoolean running) throws SQLException, Exception
  {
    if ( running.get() )   { ProjectRelationMgrDB.cleanup( ctx, age, running ); }
    if ( running.get() )   { DiscussionThreadMgrDB.cleanup( ctx, age, running ); }

    if ( running.get() )   { cleanup( ctx, age, running, "WC_Reports_Output_Setup", new WcReportOutputSetupDB()); }
    if ( running.get() )   { cleanup( ctx, age, running, "Projects", new ProjectDB () ); }

    if ( running.get() )   { ProjectTaskUserPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectTaskGroupPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectUserPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectGroupPermissionMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectUserMemberMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectGroupMemberMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectCharacteristicMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectAttributeMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectThreadMessageMgrDB.cleanup( ctx, age, running  ); }
    if ( running.get() )   { ProjectThreadMgrDB.cleanup( ctx, age, running  ); }
  }

  /**
   * Deletes files and directories that the database no longer refers to. running is checked once
   * per subdirectory, not per file, and not in the temp directory loop.
   */
  public void fileCleanup ( AppContext ctx, AtomicBoolean running ) throws SQLException, IOException {

    // Temp directory: delete all files older than an hour
    File tempDir = new File(ctx.getTempDir());
    Date start = new Date();
    if (tempDir.exists()) {
      for (File file : tempDir.listFiles()) {
        if (file.exists()) {
          long fileAge = start.getTime() - file.lastModified();
          // 1 * 60 * 60 * 1000 = 3,600,000 ms. Files exactly one hour old are kept.
          if (fileAge > 1 * 60 * 60 * 1000) {
            delete(file);
          }
        }
      }
    }

    // Document directory: remove any files that are not being used
    // Everything is expected to be six digits numerical folders.
    File docDir = new File(ctx.getDocumentDir(null));
    if(docDir.exists()) {
      File[] subDirs = docDir.listFiles();
      for (File subDir: subDirs) {
        if (!running.get()) return;
        if(subDir.exists()) {
          if (!subDir.isDirectory() ) {
            // Senseless files must be deleted
            delete(subDir);
          } else {
            String dirName = subDir.getName();
            // matches() must match the whole name, so "000123" qualifies but "0001234" and
            // "tempUploadDocs2" do not.
            if (!dirName.matches ("\\d{6}") && !dirName.matches("tempUploadDocs")) {
              // Senseless files must be deleted. Except tempUploadDocs
              delete ( subDir );
            } else {
              // Directory is either all numerical or "tempUploadDocs"
              File[] contentFiles = subDir.listFiles();
              if ( contentFiles.length == 0 ) {
                // Delete empty directories
                delete(subDir);
              } else {
                // Directory is not empty: check each file against the files in use.
                // Filter string: first six characters of an id of this site, followed by the directory name
                Set<String> docFilesInUse = new TreeSet<>();
                // The trailing "*" makes this a prefix filter. If the first six characters of the
                // site's id were "ABCDEF" and the directory "000123", the filter would be
                // "ABCDEF000123*".
                String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                // Thumbnails and perspectives stored in the document directory are added to the
                // in-use set; otherwise they would be deleted as unused files here.
                if (ctx.getDocumentThumbnailsDir(null).equals (ctx.getDocumentDir(null))) {
                  // Thumbnails are in doc directory: need to search thumbnails
                  docFilesInUse.addAll (DocumentMgrDB.filesInUse (ctx, filterString));
                }
                docFilesInUse.addAll (DocVersionMgrDB.filesInUse (ctx, filterString));

                if (ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentDir(null))) {
                  // Perspectives are in doc directory: need to search perspectives
                  docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );
                }
                // Check against all the content files
                for ( File contentFile : contentFiles ) {
                  if(!docFilesInUse.contains(contentFile.getName())) {
                    delete(contentFile);
                  }
                }
              }
            }
          }
        }
      }
    }

    // Document thumbnails: only if thumbnails are not already taken care of
    if (!ctx.getDocumentThumbnailsDir(null).equals (ctx.getDocumentDir(null))) {
      File docThumbnailsDir = new File(ctx.getDocumentThumbnailsDir(null));
      if(docThumbnailsDir.exists()) {
        File[] subDirs = docThumbnailsDir.listFiles();
        for (File subDir: subDirs) {
          if (!running.get()) return;
          if(subDir.exists()) {
            if (!subDir.isDirectory() ) {
              // Senseless files must be deleted
              delete(subDir);
            }
            else {
              String dirName = subDir.getName();
              if (!dirName.matches ("\\d{6}")) {
                // Senseless files must be deleted
                delete(subDir);
              }
              else {
                // Directory is all numerical
                File[] contentFiles = subDir.listFiles();
                if ( contentFiles.length == 0 ) {
                  // Delete empty directories
                  delete(subDir);
                }
                else {
                  // Directory is not empty: check each file against the thumbnails in use.
                  // Filter string: first six characters of an id of this site, followed by the directory name
                  Set<String> docFilesInUse = new TreeSet<>();
                  String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                  docFilesInUse.addAll( DocumentMgrDB.filesInUse(ctx, filterString ));
                  // Perspectives stored with the thumbnails must count as in use here, or this
                  // pass would delete them.
                  if (ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentThumbnailsDir(null))) {
                    // Perspectives are in thumbnails directory: need to search perspectives
                    docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );
                  }

                  // Check against all the content thumbnails
                  for ( File contentFile : contentFiles ) {
                    if(!docFilesInUse.contains(contentFile.getName())) {
                      delete(contentFile);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    // Document perspectives: only if perspectives are not already taken care of
    if (!ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentDir(null)) ) {
      // Runs only when perspectives have their own directory, separate from both passes above.
      if (!ctx.getDocumentPerspectivesDir(null).equals (ctx.getDocumentThumbnailsDir(null)) ) {
        File docPerspectivesDir = new File(ctx.getDocumentPerspectivesDir(null));
        if(docPerspectivesDir.exists()) {
          File[] subDirs = docPerspectivesDir.listFiles();
          for (File subDir: subDirs) {
            if (!running.get()) return;
            if(subDir.exists()) {
              if (!subDir.isDirectory() ) {
                // Senseless files must be deleted
                delete(subDir);
              }
              else {
                String dirName = subDir.getName();
                if (!dirName.matches ("\\d{6}")) {
                  // Senseless files must be deleted
                  delete(subDir);
                }
                else {
                  // Directory is all numerical
                  File[] contentFiles = subDir.listFiles();
                  if ( contentFiles.length == 0 ) {
                    // Delete empty directories
                    delete(subDir);
                  }
                  else {
                    // Directory is not empty: check each file against the perspectives in use.
                    // Filter string: first six characters of an id of this site, followed by the directory name
                    Set<String> docFilesInUse = new TreeSet<>();
                    String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                    docFilesInUse.addAll( PerspectiveMgrDB.filesInUse(ctx, filterString) );

                    // Check against all the content perspectives
                    for ( File contentFile : contentFiles ) {
                      if(!docFilesInUse.contains(contentFile.getName())) {
                        delete(contentFile);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    if (!running.get()) return;

    // Thumbnail directory. No subfolders are expected here. Check if each file is still in use.
    File thumbDir = new File(ctx.getThumbnailDir());
    if(thumbDir.exists()) {
      File[] thumbnails = thumbDir.listFiles();
      Set <String> thumbFilesInUse = new TreeSet<>();
      // Project and folder thumbnails share this directory, so a file is kept if either refers to
      // it by name.
      thumbFilesInUse.addAll(ProjectMgrDB.thumbnailFilesInUse (ctx));
      thumbFilesInUse.addAll(FolderMgrDB.thumbnailFilesInUse (ctx));
      for (File thumbnail: thumbnails) {
        if(!thumbFilesInUse.contains(thumbnail.getName())) {
          delete(thumbnail);
        }
      }
    }

    // Viewer directory. Contains folders per document version which need to be checked.
    File viewDir = new File(ctx.getViewerDataLocation( "" ));
    if (viewDir.exists()) {
      File[] subDirs = viewDir.listFiles();
      for (File subDir : subDirs) {
        if (!running.get()) return;
        if (subDir.exists()) {
          if (!subDir.isDirectory()) {
            // Senseless files must be deleted
            delete (subDir);
          } else {
            String dirName = subDir.getName();
            // Style and bitmap are directories which must be left alone
            if (!dirName.matches("style") && !dirName.matches("bitmap")) {
              // style and bitmap are excluded above, so they never reach this deletion.
              if (!dirName.matches("\\d{6}")) {
                // Senseless files must be deleted
                delete (subDir);
              } else {
                // Directory is all numerical
                File[] contentFolders = subDir.listFiles();
                if (contentFolders.length == 0) {
                  // Delete empty directories
                  delete ( subDir );
                } else {
                  // Directory is not empty: check each folder against the versions in use.
                  // Filter string: first six characters of an id of this site, followed by the directory name
                  Set<String> versionsInUse = new TreeSet<>();
                  String filterString = IdGenerator.buildId(ctx.getSiteID(), 0).substring(0,6) + dirName + "*";
                  versionsInUse.addAll (DocVersionMgrDB.versionsInUse (ctx, filterString));
                  // Check against all the content folders
                  for (File contentFolder : contentFolders) {
                    // An "_inProgress" suffix is ignored: "<versionId>_inProgress" is kept as long
                    // as <versionId> is in use.
                    if (!versionsInUse.contains(contentFolder.getName().replace("_inProgress", ""))) {
                      delete(contentFolder);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * A failure to delete is logged and not rethrown, so one failed file does not stop the rest of
   * the cleanup.
   */
  private static void delete(File toDelete) {
    _logger.logp ( Level.INFO, "ProjectMgrDB", "delete", "Will delete " + toDelete.getPath() );
    try {
      if ( toDelete.isDirectory() ) {
        FileUtils.deleteDirectory( toDelete );
      } else {
        toDelete.delete();
      }
      _logger.logp ( Level.INFO, "ProjectMgrDB", "delete", "Deleted " + toDelete.getPath() );
    } catch (IOException e) {
      _logger.logp(Level.SEVERE, "DocumentMgrDB", "filesInUse", "Failed to delete " + toDelete.getPath(), e );
    }
  }

  //*****************************************************************************************************************
  /**
   * Finds all thumbnail file names in the database in use
   * @return Set of thumbnail file names in use
   * @throws SQLException
   */
  public static Set<String> thumbnailFilesInUse(AppContext ctx)
  throws SQLException
  {
    TreeSet<String> out = new TreeSet<> ();
    SqlSelectFormatter formatter = ctx.getSqlSelectFormatter();
    formatter.clear();
    formatter.addResultField( "Thumbnail_Url" );
    formatter.setView( "Projects" );
    String statementString;
    statementString = formatter.getStatement();
    Statement s = null;
    ResultSet rs = null;
    try
    {
      s = ctx.getConnection().createStatement();
      rs = s.executeQuery(statementString);
      while (rs.next())
      {
        String line = rs.getString(1);
        if ( null != line && 0 != line.length())
        {
          out.add (line);
        }
      }
    }
    catch (SQLException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectMgrDB", "thumbnailFilesInUse", statementString, ex);
      throw ex;
    }
    catch (RuntimeException ex)
    {
      _logger.logp(Level.SEVERE, "ProjectMgrDB", "thumbnailFilesInUse", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if ( rs != null) rs.close();
      }
      catch (SQLException e)
      {}
      // Closed in a separate try so the statement is still closed if closing the result set fails.
      try
      {
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return out;
  }

  /** Get a list of total # of Docs in each folder in a project */
  public boolean loadTotalDocsInFolders(AppContext ctx,
      Vector<Folder> list, String projectID)
  throws SQLException, Exception
  {

    String statementString = "";
    Statement s = null;
    ResultSet rs = null;
    boolean retval = false;

    try
    {
      SqlSelectFormatter formatter = ctx.getSqlSelectFormatter ( );
      formatter.clear();
      formatter.setView("Project_Docs");
      formatter.addResultField( "Project_Id" );
      formatter.addResultField( "Folder_Id" );
      formatter.addResultField( "Version_Id", (short)9 );
      formatter.addBooleanWhereField (false, "Deleted");
      formatter.addStringWhereField(projectID,
          "Project_Id",
          (short)1,
          (short)-1);

      statementString = formatter.getStatement();
      // GROUP BY and ORDER BY are appended to the generated SQL text, so the formatter's output
      // must end where these clauses may follow. Rows come sorted by project id, then folder id.
      statementString = statementString
      + " GROUP BY project_id, folder_id ORDER BY 1,2";

      s = ctx.getConnection().createStatement();

      rs = s.executeQuery(statementString);

      Folder folder = null;
      String projectIDVal = null;
      String folderIDVal = null;
      int totalDocs = 0;

      while (rs.next())
      {
        folder = new Folder();
        projectIDVal = JdbcUtility.getString( rs,1 );
        folderIDVal  = JdbcUtility.getString( rs,2 );
        if ( null == folderIDVal )
        {
          // A null folder id becomes the literal two-character string '' so that every Folder has
          // an object id.
          folderIDVal = "''";
        }
        totalDocs = JdbcUtility.getInt( rs,3 );
        folder.setObjectID  (folderIDVal);
        folder.setProjectID (projectIDVal);
        folder.setTotalDocs (totalDocs);

        list.addElement (folder);
      }
      if (list.size() > 0)
        retval = true;
    }
    catch (SQLException ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
      throw ex;
    }
    catch (Exception ex)
    {
      _logger.logp( Level.SEVERE, "ProjectMgrDB", "loadTotalDocsInFolders", statementString, ex);
      throw ex;
    }
    finally
    {
      try
      {
        if ( rs != null) rs.close();
        if ( s != null) s.close();
      }
      catch (SQLException e)
      {}
    }
    return retval;
  }
}
