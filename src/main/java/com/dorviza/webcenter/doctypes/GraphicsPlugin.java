/*
 * Produces viewable outputs ("perspectives") for graphics documents: JPEG thumbnails made by a
 * native executable, and a 3D Collada view that overlays the graphic onto a linked CAD design.
 * generatePerspective picks a generator from the perspective name. The Collada path finds the
 * linked CAD version, either through a document-reference attribute or through a link in the
 * document's ROMD metadata. It then converts the stored offsets and orientation into CAD space
 * with transformCadFromRomdToCADSpace and calls a remote CadXInterface object over RMI. The four
 * CAD attribute definitions are cached in static fields shared by all instances once all four are
 * found.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.exceptions.GraphicsPluginErrorTags;
import com.dorviza.webcenter.exceptions.InvalidFilterParameter;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVerAttrMgrDB;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocVersionMgrDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphicsPlugin extends TransformPlugin implements DocTypePlugin {

	/**
	 * The first four names are the attribute names that hasCadReferenceAttributes looks up by name
	 * in the attribute database.
	 */
	public static final String CAD_REFERENCE = "CAD_REFERENCE";
	public static final String CAD_ORGX = "CAD_OFFSET_X";
	public static final String CAD_ORGY = "CAD_OFFSET_Y";
	public static final String CAD_ORIENTATION = "CAD_ORIENTATION";
	public static final String CAD_PRINTABLE_PART = "CAD_PRINTABLE_PART";
	public static final String CAD_PRINTABLE_PART_SIDE = "CAD_PRINTABLE_PART_SIDE";
	public static final String CAD_FINISHING_PROFILE = "CAD_FINISHING_PROFILE";
	public static final String CAD_REF_SIDE_VALUE_FRONT = "front";
	public static final String CAD_REF_SIDE_VALUE_BACK = "back";
	
	public static final String CAD_ALIGNMENT = "CAD_ALIGNMENT";
	public static final String CAD_ARTWORKANCHOR = "CAD_ARTWORKANCHOR";
	public static final String CAD_ARTWORKBOX = "CAD_ARTWORKBOX";
	
	private static final String CLASSNAME = "GraphicsPlugin";
	private static final Logger logger = LogMgr.getLogger(GraphicsPlugin.class);
	/**
	 * Time in milliseconds to wait before a new attempt
	 */
	private static final int NR_SECONDS_TO_WAIT = 1000;
	/**
	 * Maximum number of attempts
	 */
	private static final int NR_ATTEMPTS = 60;
	
	String _host = CadXServerConfig.getInstance().getHost();
	String _port = CadXServerConfig.getInstance().getPort();
	String _object = CadXServerConfig.getInstance().getObjectName();

	/**
	 * A static cache filled by hasCadReferenceAttributes only when all four attributes load;
	 * generateColladaPerspectiveFromCAD reads their object IDs only after that method returns
	 * true.
	 */
	private static Attribute	_cadRefAttr = null;
	private static Attribute	_cadOrgXAttr = null;
	private static Attribute	_cadOrgYAttr = null;
	private static Attribute	_cadOrientationAttr = null;
	
	// see: com.dorviza.webcenter.doctypes.DocTypePlugin
	////////////////////////////////////////////
	// implements
	// com.dorviza.webcenter.doctypes.DocTypePlugin
	////////////////////////////////////////////

	@Override
	public boolean isWorkingEnvironmentNeeded(String perspectiveName) {		
		//for Graphics doctype, don't need a working environment for thumbnails.
		//all other perspectives need a working environment.

		//all thumbnails
		if( perspectiveName.equalsIgnoreCase("THUMBNAIL_50") ||
				perspectiveName.equalsIgnoreCase("THUMBNAIL_100") ||
				perspectiveName.equalsIgnoreCase("THUMBNAIL_200") ||
				perspectiveName.equalsIgnoreCase("THUMBNAIL_500") ||
				perspectiveName.equalsIgnoreCase("MAXHEIGHT_50") ||
				perspectiveName.equalsIgnoreCase("MAXHEIGHT_100") ||
				perspectiveName.equalsIgnoreCase("MAXHEIGHT_200") ||
				perspectiveName.equalsIgnoreCase("MAXHEIGHT_500") ||
				perspectiveName.equalsIgnoreCase("MAXDIM_50") ||
				perspectiveName.equalsIgnoreCase("MAXDIM_100") ||
				perspectiveName.equalsIgnoreCase("MAXDIM_200") ||
				perspectiveName.equalsIgnoreCase("MAXDIM_500"))
		{
			// These twelve names, compared case-insensitively, are exactly the ones
			// generatePerspective serves through generateDocVersionThumbnail, which reads the
			// viewer data folder rather than a working file.
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns false for "3DVIEWCOLLADA_CBOR" (case-insensitive) and for names that start with the
	 * case-sensitive prefix "3DVIEW_TEXTURES_"; every other name, and null, gives true.
	 */
	@Override
	public boolean copyFileWithOriginalFilename(String perspectiveName) {
		if (perspectiveName != null) {
			if (perspectiveName.equalsIgnoreCase("3DVIEWCOLLADA_CBOR")
					|| perspectiveName.startsWith("3DVIEW_TEXTURES_"))
			{
				return false; 
			}
		}
		return true;
	}
	
	/**
	 * generate perspective for graphics asset
	 *
	 * @see: DocTypePlugin.generatePerspective
	 */
	@Override
	public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionId, 
			String projectId, String inputFileName, String outputDirectory, String managedPath, Hashtable<String, String> perspectives, HashMap<String, Object> options)
			throws IOException, FileNotFoundException, CadXNotLoadedException, IllegalArgumentException, CadXException, Exception 	{
		// Dispatches on the perspective name and returns the path of the produced file, or null
		// when nothing could be made. All name checks except the "3DVIEW_TEXTURES_" prefix are
		// case-insensitive.
		if (null == ctx)
			throw new IllegalArgumentException("Application context parameter cannot be null");

		if (null == perspectiveName)
			throw new IllegalArgumentException("perspectiveName parameter cannot be null");

		// Stays null for an unrecognised perspective name, so the caller gets null instead of an
		// exception.
		String perspectiveFilePath = null;

		if (perspectiveName.equalsIgnoreCase("3DVIEWCOLLADA"))
		{
			perspectiveFilePath = generateColladaPerspectiveFromCAD(ctx, inputFileName, docVersionId, projectId, outputDirectory);
		}
		else if (perspectiveName.equalsIgnoreCase("3DVIEWCOLLADA_CBOR"))
		{
			// The CBOR and texture perspectives are handled by helpers that are not defined in
			// this class; only the plain Collada view is built here.
			perspectiveFilePath = generateZippedColladaJSON(ctx, docVersionId, projectId, inputFileName, outputDirectory, perspectives);
		}
		else if (perspectiveName.startsWith("3DVIEW_TEXTURES_"))
		{
			perspectiveFilePath = generateZippedMaterialsJSON(ctx, inputFileName, outputDirectory, options);
		}
		////////////////////////////////////////////////////
		// jpeg
		////////////////////////////////////////////////////

		// jpeg thumbnail extraction
		else if (perspectiveName.equalsIgnoreCase("THUMBNAIL_50"))
		{
			// The THUMBNAIL_ variants pass 0 for maxWidth and maxHeight, so only the first
			// dimension reaches the command line. THUMBNAIL_200 uses the bare ".JPG" suffix,
			// unlike the other sizes.
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_50.JPG", ctx
					.getExtraSmallThumbnailSize(), ctx.getExtraSmallThumbnailSize(), 0, 0);
		}
		else if (perspectiveName.equalsIgnoreCase("THUMBNAIL_100"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_100.JPG", ctx
					.getSmallThumbnailSize(), ctx.getSmallThumbnailSize(), 0, 0);
		}
		else if (perspectiveName.equalsIgnoreCase("THUMBNAIL_200"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, ".JPG", ctx
					.getMediumThumbnailSize(), ctx.getMediumThumbnailSize(), 0, 0);
		}
		else if (perspectiveName.equalsIgnoreCase("THUMBNAIL_500"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_500.JPG", ctx
					.getLargeThumbnailSize(), ctx.getLargeThumbnailSize(), 0, 0);
		}

		else if (perspectiveName.equalsIgnoreCase("MAXHEIGHT_50"))
		{
			// MAXHEIGHT_ passes 20, the size, three times the size, and the size. For a small size
			// of 100 the executable gets the extra arguments "20 100 300 100".
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_H50.JPG", 20, ctx.getExtraSmallThumbnailSize(), ctx.getExtraSmallThumbnailSize()*3, ctx.getExtraSmallThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXHEIGHT_100"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_H100.JPG", 20, ctx.getSmallThumbnailSize(), ctx.getSmallThumbnailSize()*3, ctx.getSmallThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXHEIGHT_200"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_H200.JPG", 20, ctx.getMediumThumbnailSize(), ctx.getMediumThumbnailSize()*3, ctx.getMediumThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXHEIGHT_500"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_H500.JPG", 20, ctx.getLargeThumbnailSize(), ctx.getLargeThumbnailSize()*3, ctx.getLargeThumbnailSize());
		}

		else if (perspectiveName.equalsIgnoreCase("MAXDIM_50"))
		{
			// MAXDIM_ passes 20, 20, and the size twice, so width and height share the same limit.
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_M50.JPG", 20, 20, ctx.getExtraSmallThumbnailSize(), ctx.getExtraSmallThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXDIM_100"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_M100.JPG", 20, 20, ctx.getSmallThumbnailSize(), ctx.getSmallThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXDIM_200"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_M200.JPG", 20, 20, ctx.getMediumThumbnailSize(), ctx.getMediumThumbnailSize());
		}
		else if (perspectiveName.equalsIgnoreCase("MAXDIM_500"))
		{
			perspectiveFilePath = generateDocVersionThumbnail(ctx, docVersionId, "_M500.JPG", 20, 20, ctx.getLargeThumbnailSize(), ctx.getLargeThumbnailSize());
		}

		// The result is either a path from a generator or null.
		return perspectiveFilePath;
	}

	/**
	 * Generate a thumbnail file using the ImageList.exe program.
	 *
	 * @param docVersionId
	 * @param thumbnailExtension
	 * @param dimensionx
	 * @param dimensiony
	 * @param maxWidth
	 * @param maxHeight
	 * @return The fully qualified path to the new thumbnail file
	 * @throws java.io.IOException
	 */
	private String generateDocVersionThumbnail(AppContext ctx, String docVersionId, String thumbnailExtension, int dimensionx,
			int dimensiony, int maxWidth, int maxHeight) throws java.io.IOException
	{
		// Looks in the docVersionId subfolder of the viewer data location. It returns null when
		// that folder is missing, or when neither a finished thumbnail nor a ".0" view file is
		// there.
		File viewFolder = new File(ctx.getViewerDataLocation(docVersionId), docVersionId);
		if (viewFolder.exists())
		{
			// A thumbnail that already exists with this suffix is reused, so a repeated call does
			// not run the executable again.
			String jpgFilePath = GraphicFileAssets.FindFileWithExtension(null, viewFolder.getAbsolutePath(), thumbnailExtension, true);
			if (!StringUtils.checkForValue(jpgFilePath))
			{
				// The ".0" file is the source image for the executable. Without it nothing is
				// generated and the method falls through to return null.
				String viewFile = GraphicFileAssets.FindFileWithExtension(null, viewFolder.getAbsolutePath(), ".0", true);
				if (StringUtils.checkForValue(viewFile))
				{
					String executable = new File("native", "ImageList.exe").getCanonicalPath();
					// Replaces the two-character ".0" ending with the suffix. For example, "a.0"
					// with "_H100.JPG" gives "a_H100.JPG", next to the source.
					String thumbnailFile = viewFile.substring(0, viewFile.length() - 2) + thumbnailExtension;
					String command = executable + " \"" + viewFile+"\" \"" + thumbnailFile+"\" "+ dimensionx;
					// The extra three arguments are added only when a maximum is non-zero.
					// THUMBNAIL_ calls pass zeros and so send just the first dimension.
					if ((maxWidth != 0) || (maxHeight != 0))
					{
						command += (" " + dimensiony + " " + maxWidth + " " + maxHeight);
					}
					logger.log(Level.INFO, "Creating thumbnail file: " + command);
					Runtime runTime = Runtime.getRuntime();
					long start = System.currentTimeMillis();
					// The command is one string split on spaces by Runtime.exec. The quotes are
					// passed to the program as literal characters; they are not parsed as a shell
					// would parse them.
					Process process = runTime.exec(command);
					boolean finished = false;
					int exitState = 0;
					// waitFor is called again after an interruption, so the method always blocks
					// until the process exits and the exit code is known.
					while (!finished)
					{
						try
						{
							exitState = process.waitFor();
							finished = true;
						}
						catch (InterruptedException ie)
						{
							// retry if Interrupted...
						}
					}
					long stop = System.currentTimeMillis();
					long duration = stop - start;
					logger.log(Level.INFO, "Creation of thumnail file took: " + duration + " ms." );
					// A non-zero exit code becomes an IllegalArgumentException whose message is
					// chosen from the four known codes -1 to -4; any other code gives a generic
					// message.
					if (exitState != 0)
					{
						// There was an error in the exitCode, throw IllegalArgumentException
						String errMsg = null;
						switch (exitState)
						{
						case -1:
							errMsg = "Illegal command line syntax";
							break;
						case -2:
							errMsg = "Input file not found";
							break;
						case -3:
							errMsg = "Dimension out of range";
							break;
						case -4:
							errMsg = "Creation of thumbnail failed";
							break;
						default:
							errMsg = "Unknown error code.";
						}
						throw new IllegalArgumentException(errMsg);
					}
					return thumbnailFile;
				}
			}
			else
			{
				return jpgFilePath;
			}
		}
		// Reached when the folder is missing or when no ".0" file was found.
		return null;
	}
	
	/**
	 * Resolves the CAD version linked to docVersionId and gets its working file. It converts the
	 * stored offsets and orientation to CAD space and asks the remote server for a .zae Collada
	 * overlay written into outputDir. A FileNotFoundException is retried; any other exception is
	 * logged and rethrown.
	 */
	public String generateColladaPerspectiveFromCAD(AppContext ctx, String inputFileName, String docVersionId, String projectId, String outputDir) throws Exception 
	{
		int nrAttempts = 0;
		String colladaFilePath = null;
		PerspectiveFileGenerator pfg = null;
		// Each pass redoes every lookup from the start. Only a FileNotFoundException leads to
		// another pass, after a 1000 ms sleep. If 60 attempts all fail this way, the loop ends and
		// the method returns null.
		do
		{
			try
			{		
				String cadFileName = null;
				String cadDocVersionId = null;
				String cadFileOrgX = null;
				String cadFileOrgY = null;
				String cadFileOrientation = null;

				DocVersionDB docVerDB = new DocVersionDB();
				DocVersion docVersion = new DocVersion();
				// The same DocVersionDB instance is used again later to load the CAD version.
				if(!docVerDB.load(ctx, docVersionId, docVersion)) {
					throw new IllegalArgumentException("failed to load CAD document version");
				}
				
				DocVerAttrMgrDB docVerAttrMgr = new DocVerAttrMgrDB();
				// The reference attribute is used only when all four CAD attributes are defined.
				// Otherwise the ROMD link below is the only source.
				if (hasCadReferenceAttributes(ctx))
				{
					DocVerAttrValue attrValue = docVerAttrMgr.findDocAttributeValue(
							ctx, 
							docVersion.getDocumentID(), 
							docVersion.getObjectID(), 
							_cadRefAttr.getObjectID(), 
							true);
					
					if (attrValue != null && attrValue.hasDocReferences())
					{
						Vector<DocumentReferenceAttributeView> drefs = attrValue.getDocReferences();
						// Only the first document reference is used; any further references are
						// ignored.
						DocumentReferenceAttributeView dref = drefs.get(0);
						String cadDocVerID = dref.getDocVersionID();
						if(StringUtils.checkForValue(cadDocVerID))
						{
							cadDocVersionId = cadDocVerID;
							Vector<DocumentRefAttrProperty> docRefProps = dref.getDocRefProperties();
							if (docRefProps != null)
							{
								for (DocumentRefAttrProperty docRefProp : docRefProps)
								{
									String val = docRefProp.getValueAsString();
									// Reference properties are matched to the cached attributes by
									// object ID. A value is kept only if it parses as a double;
									// otherwise it is logged and left null, which later triggers
									// the missing-alignment error.
									if (_cadOrgXAttr.getObjectID().equals(docRefProp.getAttributeID()))
									{
										try {
											Double.valueOf(val);
											cadFileOrgX = val;
										} catch (NumberFormatException ex) {
											logger.warning("generateColladaPerspectiveFromCAD: illegal number format for " 
												+ _cadOrgXAttr.getName() + ": " + val);
										}
									} 
									else if (_cadOrgYAttr.getObjectID().equals(docRefProp.getAttributeID())) 
									{
										try {
											Double.valueOf(val);
											cadFileOrgY = val;
										} catch (NumberFormatException ex)	{
											logger.warning("generateColladaPerspectiveFromCAD: illegal number format for " 
												+ _cadOrgYAttr.getName() + ": " + val);
										}
									}
									else if (_cadOrientationAttr.getObjectID().equals(docRefProp.getAttributeID()))
									{
										try {
											// The orientation is rounded to the nearest integer,
											// so "2.6" becomes "3", because the later
											// Integer.parseInt and the switch in
											// transformCadFromRomdToCADSpace need a whole number.
											double d = Double.valueOf(val);
											cadFileOrientation = Integer.toString((int)Math.round(d));
										} catch (NumberFormatException ex) {
											logger.warning("generateColladaPerspectiveFromCAD: illegal number format for " 
												+ _cadOrientationAttr.getName() + ": " + val);
										}
									}
								}
							}
						}
					}
				}

				// No reference attribute set
				// See if there is an attached CAD file
				
				DocVersionMgrDB docVerMgr = new DocVersionMgrDB();
				// The ROMD string is fetched even when a reference was found, because
				// transformCadFromRomdToCADSpace reads the graphic size from it.
				String romd = docVerMgr.getRomdDataString(ctx, docVersion);
					
				// The ROMD link is consulted only when no reference attribute supplied a CAD
				// version, so a reference always takes precedence along with its offsets.
				if(!StringUtils.checkForValue(cadDocVersionId)) {
					if (StringUtils.checkForValue(romd)) {
						
						cadFileName = getElementValue(romd, "egCadReg:instanceID");
						if (StringUtils.checkForValue(cadFileName)) {
							int n;
							// Keeps the text after the first ':' and then after the last '/'. For
							// example, "id:dir/box.ard" becomes "box.ard". An empty remainder is
							// rejected as malformed.
							n = cadFileName.indexOf(':');
							if (n != -1) {
								cadFileName = cadFileName.substring(n + 1);
							}
							n = cadFileName.lastIndexOf('/');
							if (n != -1) {
								cadFileName = cadFileName.substring(n + 1);
							}
							if (!StringUtils.checkForValue(cadFileName)) {
								throw new IllegalArgumentException("CAD link formatting not as expected");
							}
							// The name is URL-decoded, so "%20" becomes a space, before it is used
							// as a project document name.
							cadFileName = URLDecoder.decode(cadFileName, "UTF-8");
							// Unlike the reference path, these ROMD values are not checked here. A
							// non-numeric value fails later in parseDouble or parseInt and is
							// rethrown by the general catch.
							cadFileOrgX = getElementValue(romd, "egCadReg:orgX");
							cadFileOrgY = getElementValue(romd, "egCadReg:orgY");
							cadFileOrientation = getElementValue(romd, "egCadReg:orientation");
							
							ProjectDoc object = new ProjectDoc();
							ProjectDocDB projDocDB = new ProjectDocDB();
							// Finds the CAD document by its decoded file name within the same
							// project and takes its current version ID.
							projDocDB.loadByProjectIdAndName(ctx, projectId, cadFileName, object);
							if(!object.isLoaded()) {
								throw new IllegalArgumentException("linked CAD document " + cadFileName + "not found in project");
							} else {
								cadDocVersionId = object.getVersionID();
							}
						}
					}
				}
				
				if(!StringUtils.checkForValue(cadDocVersionId)) {
					throw new IllegalArgumentException("no CAD link found");
				}
				
				// All three alignment values must be present whichever path found them. A missing
				// one raises the tagged remote exception, not an IllegalArgumentException.
				if(!StringUtils.checkForValue(cadFileOrgX) || !StringUtils.checkForValue(cadFileOrgY) || !StringUtils.checkForValue(cadFileOrientation)) {
					throw new WebCenterRemoteException(GraphicsPluginErrorTags.MISSING_CAD_ALIGNMENT_PROPERTIES);
				}
				
				DocVersion docVersionCad = new DocVersion();
				if(!docVerDB.load(ctx, cadDocVersionId, docVersionCad)) {
					throw new IllegalArgumentException("failed to load CAD document version");
				}

				Document docCAD = new Document();
				DocumentDB docDB = new DocumentDB();
				if(!docDB.load(ctx, docVersionCad.getDocumentID(), docCAD)) {
					throw new IllegalArgumentException("failed to load CAD document");
				}

				// The generator's working file replaces the bare CAD file name. That path is what
				// the remote server is given to open.
				pfg = new PerspectiveFileGenerator(ctx, this, docCAD, docVersionCad, projectId);
				cadFileName = pfg.getWorkingFileForPerspective(null);
				
				double orgX = Double.parseDouble(cadFileOrgX);
				double orgY = Double.parseDouble(cadFileOrgY);
				int orientation = Integer.parseInt(cadFileOrientation);
				
				System.out.println("generateArd3dViewCollada: BEFORE transform. orientation: " + orientation+"; org(X,Y): (" + orgX + ", " + orgY + ")");
				
				// The values pass to the transform inside a Properties object, which it updates in
				// place. Margins are disabled by the false argument.
				Properties p = new Properties();
				p.setProperty("CAD_orientation", Integer.toString(orientation));
				p.setProperty("CAD_orgX", Double.toString(orgX));
				p.setProperty("CAD_orgY", Double.toString(orgY));
				
				// The return value is ignored and the Properties object is read back. If the ROMD
				// string is empty, the transform returns null without touching p, so the
				// untransformed values are used.
				transformCadFromRomdToCADSpace(romd, p, false);
				orgX = Double.parseDouble(p.getProperty("CAD_orgX"));
				orgY = Double.parseDouble(p.getProperty("CAD_orgY"));
				orientation = Integer.parseInt(p.getProperty("CAD_orientation"));
				
				System.out.println("generateArd3dViewCollada: AFTER transform. orientation: " + orientation+"; org(X,Y): (" + orgX + ", " + orgY + ")");				

				String graphicsFileName = inputFileName;
				// The input graphics file is overlaid as-is; only the CAD placement values were
				// converted.
				colladaFilePath = generate3dViewColladaWithGraphics(ctx, cadFileName, graphicsFileName, orgX, orgY, orientation, outputDir);
				
				return colladaFilePath;	
			}
			catch (FileNotFoundException e)
			{
				// This is reached when the remote server reports that it cannot open the design;
				// generate3dViewColladaWithGraphics converts that error into a
				// FileNotFoundException.
				nrAttempts ++;
				if (nrAttempts > NR_ATTEMPTS)
					throw e;
				java.lang.Thread.sleep(NR_SECONDS_TO_WAIT);
			}
			catch (Exception e)
			{
				// create the exception string to be returned by this tool
				logger.logp(Level.SEVERE, "ARDPlugin", "generatePerspective", "Exception generated when creating perspective : " + e.toString());
				// All other failures end the method at once with no retry.
				throw e;
			}
			finally
			{
				// Runs on every attempt, including a successful return, so each working
				// environment is cleaned up before the method leaves or retries.
				if (pfg != null)
					pfg.cleanWorkingEnv();
			}
		}
		while ((nrAttempts < NR_ATTEMPTS) && (colladaFilePath == null));
		
		// Only reached after the retries run out, and then it returns null.
		return colladaFilePath;
	}
	
	/**
	 * Converts a ROMD-space origin and orientation code 0–7 in p into CAD space and writes them
	 * back into the same object. It returns null without changes when the metadata string is empty
	 * or p is null, and throws for any other orientation code.
	 */
	public static Properties transformCadFromRomdToCADSpace(String XMPDataString, Properties p, boolean margingRelative) throws NumberFormatException, InvalidParameterException {
        if (!StringUtils.checkForValue(XMPDataString))
            return null;

        if(p == null)
        	return null;
        
        String CAD_orientation = p.getProperty("CAD_orientation");
        String CAD_orgX = p.getProperty("CAD_orgX");
        String CAD_orgY = p.getProperty("CAD_orgY");

        // Margins are read only when margingRelative is true; otherwise they stay 0 and drop out
        // of every formula.
        String marginTopString     = margingRelative ? getElementValue(XMPDataString, "egGr:margtop")   : null;
        String marginBottomString  = margingRelative ? getElementValue(XMPDataString, "egGr:margbot")   : null;
        String marginLeftString    = margingRelative ? getElementValue(XMPDataString, "egGr:margleft")  : null;
        String marginRightString   = margingRelative ? getElementValue(XMPDataString, "egGr:margright") : null;
        String graphic_heightString     = getElementValue(XMPDataString, "egGr:vsize");
        String graphic_widthString      = getElementValue(XMPDataString, "egGr:hsize");

        // Width and height are required because every orientation except 0 uses at least one of
        // them.
        if (!StringUtils.checkForValue(graphic_heightString) || !StringUtils.checkForValue(graphic_widthString))	{
        	throw new InvalidParameterException("3D data cannot be created because document meta-data does not contain the document size");
        }
        
        double marginTop     = StringUtils.checkForValue(marginTopString)    ? Double.parseDouble(marginTopString)    : 0;
        double marginBottom  = StringUtils.checkForValue(marginBottomString) ? Double.parseDouble(marginBottomString) : 0;
        double marginLeft    = StringUtils.checkForValue(marginLeftString)   ? Double.parseDouble(marginLeftString)   : 0;
        double marginRight   = StringUtils.checkForValue(marginRightString)  ? Double.parseDouble(marginRightString)  : 0;
        double graphic_width = Double.parseDouble(graphic_widthString);
        double graphic_height = Double.parseDouble(graphic_heightString);

        double orgX = Double.parseDouble(CAD_orgX);
        double orgY = Double.parseDouble(CAD_orgY);
        int orientation = Integer.parseInt(CAD_orientation);

        // Translate orgX and orgY from the ROMD space to the CAD space,
        // taking the margins into account
        double temp;
        // Even codes keep their orientation; odd codes swap 1↔3 and 5↔7 as the origin axes are
        // exchanged.
        switch (orientation) {
        // With zero margins, orgX=10 and orgY=20 become orgX=-10 and orgY=20.
        case 0: // unaltered
            orgY  = + marginTop + orgY;
            orgX  = - ( marginLeft + orgX );
            break;
        case 2: // rotated  180 deg
            orgY  = + graphic_height - orgY + marginBottom;
            orgX  = + orgX - graphic_width - marginRight;
            break;
        case 4: // mirrored vertical
            orgY  = + marginTop + orgY;
            orgX  = - ( graphic_width - orgX + marginRight );
            break;
        case 6: // mirrored along y axis
            orgY  = graphic_height - orgY + marginBottom;
            orgX  = -( orgX + marginLeft );
            break;
        // With zero margins, width 100, orgX=10 and orgY=20 become orgX=-20 and orgY=100-10=90,
        // and the orientation becomes 3.
        case 1: // rotated  90 deg
            orientation = 3;
            temp = orgX;
            orgX  = -orgY - marginTop;
            orgY  = + graphic_width - temp + marginRight;
            break;
        case 3: // rotated  270 deg
            orientation = 1;
            temp = orgX;
            orgX  = - marginBottom - ( graphic_height - orgY );
            orgY  = temp + marginLeft;
            break;
        case 5: // rotated  90 deg + mirrored Y axis
            orientation = 7;
            temp = orgX;
            orgX  = -( graphic_height - orgY + marginBottom );
            orgY  = + graphic_width - temp + marginRight;
            break;
        case 7: // rotated  270 deg + mirrored Y axis
            orientation = 5;
            temp = orgX;
            orgX  = -( orgY + marginTop );
            orgY  = temp + marginLeft;
            break;
            default:
        		logger.severe("Orientation value " + CAD_orientation +" is not supported");
        		throw new InvalidParameterException("Orientation value " + CAD_orientation + " is not supported");
        }      
        
        // The results overwrite the inputs, so the caller reads the converted values from the same
        // keys.
        p.setProperty("CAD_orientation", Integer.toString(orientation));
        p.setProperty("CAD_orgX", Double.toString(orgX));
        p.setProperty("CAD_orgY", Double.toString(orgY));

        return p;
	}	


	/**
	 * Looks up the remote server by its RMI name on each call and has it write the overlay into a
	 * new uniquely named "persp_*.zae" temp file in outputDir. It maps remote failures to
	 * CadXException, except the "unable to open design" case.
	 */
	private String generate3dViewColladaWithGraphics(AppContext ctx, String cadFileName, String graphicsFileName, double orgX, double orgY,
			int orientation, String outputDir) throws CadXException, IOException 
	{
		try
		{
			// Naming.lookup may throw NotBoundException or MalformedURLException; these are
			// handled by the last catch and wrapped as CadXException.
			CadXInterface cadx =
					(CadXInterface)
					Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);

			// create the outputfile
			File outputDirFile = new File(outputDir);
			// createTempFile creates an empty file, so the name is reserved before the remote call
			// fills it. The file may be left behind if the call fails.
			String viewFileName = File.createTempFile("persp_", ".zae", outputDirFile).toString();

			cadx.generateArd3dViewColladaGraphicsOverlay(cadFileName, graphicsFileName, orgX, orgY, orientation, viewFileName);

			return viewFileName;

		}
		catch (ConnectException e)
		{
			// ConnectException and UnmarshalException are subclasses of RemoteException, so their
			// handlers must come before the general RemoteException handler to be reached.
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewColladaWithGraphics", e.getMessage());
			throw new CadXException("CAD-X server is not running: " + e.getMessage());
		}
		catch (UnmarshalException e)
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewColladaWithGraphics", e.getMessage());
			// something went wrong on the server and we can't determine what, so just re-throw as CadXException
			throw new CadXException("Unable to complete the 2d view generation.  The CadXServer may have timed out.");
		}
		catch (RemoteException e)
		{
			// This message check turns the server's open failure into a FileNotFoundException, the
			// only exception that generateColladaPerspectiveFromCAD retries.
			if (e.getMessage().toLowerCase().contains("unable to open design"))
			{
				throw new FileNotFoundException("Unable to open input file " + cadFileName);
			}
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewColladaWithGraphics", e.getMessage());
			throw new CadXException("Unable to generate 3D Collada for " + new File(cadFileName).getName());
		}
		catch (IOException e)
		{
			// RemoteException is itself an IOException, so this handler only sees local I/O
			// errors, such as the temp file creation failing.
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewColladaWithGraphics", e.getMessage());
			// a FileNotFound will be sent as an IOException
			throw e;
		}
		catch (Exception e)
		{
			// Anything else is logged and wrapped, keeping only the message.
			logger.logp(Level.SEVERE, CLASSNAME,  "generate3dViewColladaWithGraphics", e.getMessage());
			throw new CadXException(e.getMessage());
		}
	}

	/**
	 * Get the content of a single specified XMLTag
	 *
	 * @param xml (the XML document to be searched)
	 * @param tag (The XMLTag to search for)
	 * @return (String value that is found between the opening and closing tags)
	 */
	private static String getElementValue(String xml, String tag)
	{
		String value = null;
		String beginTag = "<"+tag+">";
		String endTag = "</"+tag+">";

		// A plain text search, not an XML parse. It uses the first occurrence of each tag, so an
		// opening tag with attributes, such as "<tag a='1'>", is not found.
		int start_index = xml.indexOf(beginTag);
		int end_index = xml.indexOf(endTag);

		// Returns null unless the opening tag is found after position 0 and the closing tag comes
		// after it. The value between them is trimmed.
		if (start_index > 0 && end_index > start_index)
		{
			value = xml.substring(start_index + beginTag.length(), end_index).trim();
		}

		return value;
	}

	/**
	 * Check if the CAD_REFERENCE, CAD_OFFSET_X, CAD_OFFSET_Y and CAD_ORIENTATION attributes
	 * exist in the project database.  
	 * Caching is used to prevent querying the database for each document.
	 * 
	 * @param ctx
	 * @return true if all four attributes exist in the project database, otherwise false
	 * @throws IOException
	 * @throws InvalidFilterParameter
	 * @throws SQLException
	 */
	private static boolean hasCadReferenceAttributes(AppContext ctx) throws IOException, InvalidFilterParameter, SQLException {
		
		// A cache hit needs all four fields set. Since they are set together only on success, a
		// false result queries the database again on the next call.
		if((_cadRefAttr != null) && (_cadOrgXAttr != null) && (_cadOrgYAttr != null) && (_cadOrientationAttr != null)) {
			return true;
		}
		
		Attribute cadRefAttr = null;
		Attribute cadOrgXAttr = null;
		Attribute cadOrgYAttr = null;
		Attribute cadOrientationAttr = null;

		AttributeDB attrDB = new AttributeDB();
		Attribute attribute = new Attribute();

		attrDB.loadByName(ctx, CAD_REFERENCE, attribute, true);
		// The offset and orientation attributes are looked up only if CAD_REFERENCE exists and is
		// a document-reference type. Otherwise they stay null and the method returns false.
		if (attribute.isLoaded() && attribute.isDocReferenceType()) {
			cadRefAttr = attribute;
			attribute = new Attribute();
			attrDB.loadByName(ctx, CAD_ORGX, attribute, true);
			if (attribute.isLoaded())
				cadOrgXAttr = attribute;
			attribute = new Attribute();
			attrDB.loadByName(ctx, CAD_ORGY, attribute, true);
			if (attribute.isLoaded())
				cadOrgYAttr = attribute;
			attribute = new Attribute();
			attrDB.loadByName(ctx, CAD_ORIENTATION, attribute, true);
			if (attribute.isLoaded())
				cadOrientationAttr = attribute;
		}

		// The locals are published to the static fields only when all four loaded, so the cache
		// never holds a partial set.
		if ((cadRefAttr != null) && (cadOrgXAttr != null) && (cadOrgYAttr != null) && (cadOrientationAttr != null))
		{
			_cadRefAttr = cadRefAttr;
			_cadOrgXAttr = cadOrgXAttr;
			_cadOrgYAttr = cadOrgYAttr;
			_cadOrientationAttr = cadOrientationAttr;
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Finds a file with the given extension in the view location while skipping the generated
	 * thumbnail suffixes, so a thumbnail is never returned as the source image.
	 */
	public static String locateFileWithExtension(String viewLocation, String extension) {
		// excluded images...
		String[] excludeExt = new String[] {
				"_50.JPG", "_H50.JPG", "_M50.JPG", "_100.JPG", "_H100.JPG", "_M100.JPG", "_H200.JPG", "_M200.JPG", "_500.JPG", "_H500.JPG", "_M500.JPG"
		};
		// For "jpg" or ".jpg" in any case, FileUtils is asked for the largest match; other
		// extensions use its default choice.
		boolean isJPEG = extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase(".jpg");
		boolean findLargest = isJPEG;
		
		return FileUtils.locateFileWithExtension(viewLocation, extension, excludeExt, findLargest, false);
	}
	

}
