package com.dorviza.webcenter.doctypes;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.cadxserver.CadXUFRepresentation;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDB;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectDocDB;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.UserfieldAttributeMapDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class implements access to the CAD-X interface for manufacturing
 * outputs.
 */
public class MFGPlugin implements DocTypePlugin
{
    /**
     * Class name passed to logp as the source class of every severe and warning entry this plugin
     * logs.
     */
    private static final String CLASSNAME = "MFGPlugin";
    /**
     * Perspective name for the plain 2D view; generatePerspective and isManagedPathNeeded compare
     * names against it ignoring case.
     */
    public static final String VIEW = "VIEW";
    /**
     * Used by isManagedPathNeeded; generatePerspective matches the same text through its own
     * literal.
     */
    public static final String ESVG = "ESVG";
    private static final Logger logger = LogMgr.getLogger(MFGPlugin.class);
    
    /**
     * Connection settings copied from the CadXServerConfig singleton when the instance is created.
     * This class never reassigns them, and every remote call rebuilds the lookup URL from them, so
     * there is one lookup per call and no cached stub.
     */
    String _host = CadXServerConfig.getInstance().getHost();
    String _port = CadXServerConfig.getInstance().getPort();
    String _object = CadXServerConfig.getInstance().getObjectName();

    /**
     * Keys for the text variables requested from the server. The same constants both seed the
     * request tables and read the returned ones, so the request side and the result side stay in
     * step by construction.
     */
    private static final String name = "DBREC.NAME$";
    private static final String description = "DBREC.DESC$";
    private static final String customer = "DBREC.CUST.NAME$";
    private static final String customerLoc = "DBREC.CUST.LOC$";
    private static final String owner = "DBREC.OWNER.NAME$";
    private static final String ownerLoc = "DBREC.OWNER.LOC$";
    private static final String designerFname = "DBREC.DSGNR.FNAME$";
    private static final String designerLname = "DBREC.DSGNR.LNAME$";
    private static final String salesrepFname = "DBREC.SLSPN.FNAME$";
    private static final String salesrepLname = "DBREC.SLSPN.LNAME$";
    private static final String authorization = "DBREC.AUTHR$";
    private static final String revDescr = "DBREC.RVSUM$";
    /**
     * The board keys carry no DBREC prefix and are requested only by generateROMD, not by
     * convertUserfieldToAttributes.
     */
    private static final String boardCode = "BRD$";
    private static final String boardDescr = "BDD$";
    private static final String boardFlute = "FLU$";
    private static final String savedDate = "DBREC.SVDAT$";
    private static final String revisionDate = "DBREC.RVDAT$";
    
    
    /**
     * Migration GUID copied into every MFG_ROMD that generateROMD builds. It is empty until
     * setROMDMigrationGUID is called and then applies to all later calls on this instance.
     */
    private String _romdMigrationGUID = "";
    
    /**
     * Keeps only the text after the last backslash and drops one trailing @, e.g. C:\out\Plan@
     * gives Plan. A null name is rejected with IllegalArgumentException.
     */
    private String getShortName(String fullName) 
    {
        if (null == fullName)
        {
            throw new IllegalArgumentException(
            "fullName parameter cannot be null");
        }
        StringBuffer retval = new StringBuffer();
        
        int slashPos = fullName.lastIndexOf('\\');

        if (slashPos >= 0) 
        {
            retval.append(fullName.substring(slashPos + 1));
        }

        // indexOf returns the first @, so only a name whose first @ is also its last character
        // loses it: "a@" becomes "a", while "a@b@" is kept whole because its first @ is not at the
        // end.
        int atPos = retval.indexOf("@");

        if (atPos >= 0 && atPos == retval.length() - 1) 
        {
            retval.setLength(retval.length() - 1);
        }

        return retval.toString();        
    }
    
    /**
     * Fills the given list with the perspectives available for this product type
     * @param plist list receiving the perspective names
     */
    @Override
    public void getPerspectiveList(Vector<PerspectiveName> plist)
    throws IllegalArgumentException, Exception 
    {
        if (null == plist)
        {
            throw new IllegalArgumentException(
            "list vector parameter cannot be null");
        }
        PerspectiveName pname = null;
        try
        {

            // A new lookup on every call; a lookup or remote failure falls through to the catch
            // below.
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            String[] perspectives = cadx.getPerspectiveList((short)4);
            logger.log(
                   Level.INFO,
                   "MFGPlugin found: " + perspectives.length + " perspectives.");
            // Each server name becomes a PerspectiveName with both its full and its shortened
            // form, appended to the caller's list. Entries added before a failure stay in plist
            // when the exception is rethrown.
            for (int i=0; i < perspectives.length; i++) 
            {
                pname = new PerspectiveName();
                pname.setFullName(perspectives[i]);
                pname.setShortName(getShortName(pname.getFullName()));
                plist.addElement(pname);
                logger.log(
                        Level.INFO,  "MFGPlugin perspective: " + perspectives[i]);
            }


        }
        catch (Exception ex)
        {
            // Every failure, including a failed lookup, is logged and rethrown unchanged so the
            // caller sees the original exception type.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "getPerspectiveList",
                    ex.getMessage());
            throw ex;
        }
    }

    /**
     * Fixed display name that does not depend on the server.
     */
    @Override
    public String getPluginName() 
    {
        return "ArtiosCAD MFG plugin";
    }

    /**
     * Chooses a generator by comparing perspectiveName against known names ignoring case, and
     * returns the path of the generated file. Sized thumbnail names take their pixel size from
     * ctx. ESVG writes into a per-version viewer directory and may reuse an ESVG already listed in
     * perspectives. Any name not matched here is treated as an output that the server itself
     * resolves by name.
     */
    @Override
    public String generatePerspective(AppContext ctx,
                                      String perspectiveName,
                                      String docVersionID,
                                      String projectID,
                                      String inputFileName,
                                      String outputDirectory,
                                      String managedPath,
                                      Hashtable<String, String> perspectives,
                                      HashMap<String, Object> options)
      throws IOException,
             FileNotFoundException,
             CadXNotLoadedException,
             IllegalArgumentException,
             CadXException,
             Exception
    {
        // Only ctx and perspectiveName are checked here; inputFileName and outputDirectory are
        // passed to the generators as given.
        if (null == ctx)
        {
             throw new IllegalArgumentException(
             "Application context parameter cannot be null");
        }
        if (null == perspectiveName)
        {
            throw new IllegalArgumentException(
            "perspectiveName parameter cannot be null");
        }
        String res = null;
        try
        {
            // VIEW and PREVIEW both produce the same PNG through generate2dView.
            if (VIEW.equalsIgnoreCase(perspectiveName))
            {
                res = generate2dView(ctx, inputFileName, outputDirectory);
            }
            else if ("THUMBNAIL".equalsIgnoreCase(perspectiveName))
            {
                // Plain THUMBNAIL names request a square image of one context size. The
                // five-argument overload sends 0 for both maximums.
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        ctx.getCadThumbnailSize(),
                                        ctx.getCadThumbnailSize());
            }
            else if ("THUMBNAIL_50".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        ctx.getExtraSmallThumbnailSize(),
                                        ctx.getExtraSmallThumbnailSize());
            }			
            else if ("THUMBNAIL_100".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        ctx.getSmallThumbnailSize(),
                                        ctx.getSmallThumbnailSize());
            }
            else if ("THUMBNAIL_200".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        ctx.getMediumThumbnailSize(),
                                        ctx.getMediumThumbnailSize());
            }
            else if ("THUMBNAIL_500".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        ctx.getLargeThumbnailSize(),
                                        ctx.getLargeThumbnailSize());
            }
            else if ("ROMD".equalsIgnoreCase(perspectiveName))
            {
                res = generateROMD(ctx, inputFileName, outputDirectory);
            }
            else if ("ESVG".equalsIgnoreCase(perspectiveName))
            {
                // The ESVG target directory is named after docVersionID and sits inside the viewer
                // data location for that version. outputDirectory is not used on this branch.
                res = generateESVG(ctx, inputFileName,
                                   new File(ctx.getViewerDataLocation(docVersionID), docVersionID),
                                   ctx.getDocumentPerspectivesDir(docVersionID),
                                   perspectives);
            }
            else if ("MAXHEIGHT_50".equalsIgnoreCase(perspectiveName))
            {
                // MAXHEIGHT names fix the width at 20, use the size as both height and maxHeight,
                // and allow three times the size as maxWidth. For a small size of 100 the call
                // gets 20, 100, 300, 100.
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                       ctx.getExtraSmallThumbnailSize(),
                                        (ctx.getExtraSmallThumbnailSize() * 3),
                                        ctx.getExtraSmallThumbnailSize());
            }
            else if ("MAXHEIGHT_100".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        ctx.getSmallThumbnailSize(),
                                        (ctx.getSmallThumbnailSize() * 3),
                                        ctx.getSmallThumbnailSize());
            }
            else if ("MAXHEIGHT_200".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        ctx.getMediumThumbnailSize(),
                                        (ctx.getMediumThumbnailSize() * 3),
                                       ctx.getMediumThumbnailSize());
            }
            else if ("MAXHEIGHT_500".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        ctx.getLargeThumbnailSize(),
                                        (ctx.getLargeThumbnailSize() * 3),
                                        ctx.getLargeThumbnailSize());
            }
            else if ("MAXDIM_50".equalsIgnoreCase(perspectiveName))
            {
                // MAXDIM names fix both width and height at 20 and cap both maximums at the size,
                // e.g. 20, 20, 200, 200 for a medium size of 200.
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        20,
                                        ctx.getExtraSmallThumbnailSize(),
                                        ctx.getExtraSmallThumbnailSize());
            }
            else if ("MAXDIM_100".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        20,
                                        ctx.getSmallThumbnailSize(),
                                        ctx.getSmallThumbnailSize());
            }
            else if ("MAXDIM_200".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        20,
                                        ctx.getMediumThumbnailSize(),
                                        ctx.getMediumThumbnailSize());
            }
            else if ("MAXDIM_500".equalsIgnoreCase(perspectiveName))
            {
                res = generateThumbnail(ctx,
                                        inputFileName,
                                        outputDirectory,
                                        20,
                                        20,
                                        ctx.getLargeThumbnailSize(),
                                        ctx.getLargeThumbnailSize());
            }
            else if ("PREVIEW".equalsIgnoreCase(perspectiveName))
            {
                res = generate2dView(ctx, inputFileName, outputDirectory);
            }
            else if (StringUtils.checkForValue(managedPath))
            {
                // Any other name is a server-defined output. When StringUtils.checkForValue
                // accepts managedPath, that path replaces inputFileName as the design to render.
                res = generateOutputView(ctx,
                                         managedPath,
                                         perspectiveName,
                                         outputDirectory);
            }
            else
            {
                res = generateOutputView(ctx,
                                         inputFileName,
                                         perspectiveName,
                                         outputDirectory);
            }
            return res;
        }
        catch (Exception e)
        {
            throw e;
        }
    }
    
    /**
     * Only null, empty, and the five names VIEW, THUMBNAIL, ROMD, ESVG and PREVIEW (in any case)
     * give false. Every other name gives true, including the sized THUMBNAIL_, MAXHEIGHT_ and
     * MAXDIM_ names that generatePerspective handles itself.
     */
    @Override
    public boolean isManagedPathNeeded(String perspectiveName) 
    {
        boolean managedPathNeeded = false;       

        if(perspectiveName != null && !perspectiveName.isEmpty()) 
        {
            if ((0 == perspectiveName.compareToIgnoreCase(VIEW)) ||
            (0 == perspectiveName.compareToIgnoreCase("THUMBNAIL")) ||
            (0 == perspectiveName.compareToIgnoreCase("ROMD")) ||
            (0 == perspectiveName.compareToIgnoreCase(ESVG)) ||          
            (0 == perspectiveName.compareToIgnoreCase("PREVIEW"))) 
            {
                managedPathNeeded = false;
            }
            else 
            {
                managedPathNeeded = true;
            }
        }
        return managedPathNeeded;
    }
    
    /**
     * Delegates with maxWidth and maxHeight of 0, the form that every THUMBNAIL perspective uses.
     */
    private String generateThumbnail(AppContext ctx,
                                     String inputFileName,
                                     String outputDir,
                                     int width,
                                     int height)
      throws CadXException,
             IOException
    {
        return generateThumbnail(ctx,
                                 inputFileName,
                                 outputDir,
                                 width,
                                 height,
                                 0,
                                 0);
    }
    
    /**
     * Has the server write a JPEG thumbnail into a new temp_*.jpg file in outputDir and returns
     * that file's path. The file is created on disk by createTempFile before the remote call is
     * made.
     */
    private String generateThumbnail(AppContext ctx,
                                     String inputFileName,
                                     String outputDir,
                                     int width,
                                     int height,
                                     int maxWidth,
                                     int maxHeight)
      throws CadXException,
             IOException
    {
        try
        {

            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            File outputDirFile = new File(outputDir);
            StringBuffer buf = new StringBuffer();
            // The temp file's path string is both the server's write target and the return value,
            // so the caller receives exactly the file the server wrote.
            buf.append(File.createTempFile("temp_", ".jpg", outputDirFile));
            
            cadx.generateMFGThumbnail(inputFileName,
                                      buf.toString(),
                                      width,
                                      height,
                                      maxWidth,
                                      maxHeight);
            return buf.toString();
        }
        catch (ConnectException e)
        {
            // Catch order matters. ConnectException and UnmarshalException are subclasses of
            // RemoteException, which is itself an IOException, so these handlers must come before
            // the broader ones for their specific messages to be reached.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateThumbnail",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running.  " +
                                "Cannot generate thumbnail.");
        }
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateThumbnail",
                    e.getMessage());
            throw new CadXException("Unable to complete the thumbnail generation.  " +
                                "The CadXServer may have timed out due to " +
                                "the complexity of the design");
        }
        catch (RemoteException e)
        {
            // Any other remote failure is reported with the design's bare file name rather than
            // its full path.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateThumbnail",
                    e.getMessage());            
            throw new CadXException("Unable to generate thumbnail for " +
                                    (new File(inputFileName)).getName());
        }
        catch (IOException e)
        {
            // IO failures that are not remote, such as a temp file that cannot be created in
            // outputDir, pass through unwrapped.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateThumbnail",
                    e.getMessage());            
            throw e;
        }
        catch (Exception e)
        {
            // Anything else is wrapped in a CadXException that keeps only the original message,
            // e.g. NotBoundException from the lookup or a ClassCastException on the stub.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateThumbnail",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        }
    }
    
    /**
     * Produces esvg.xml in outputDir. It first tries to move an ESVG that was already generated
     * out of docPerspectivesDir, and calls the server only when none is listed, the file is
     * missing, or the move fails. Either way it returns the absolute path of esvg.xml.
     */
    private String generateESVG(AppContext ctx,
    							String inputFileName,
    							File outputDir,
    							String docPerspectivesDir,
    							Hashtable<String, String> perspectives)
      throws CadXException,
             IOException
    {
        try
        {
            // The target directory must exist before renameTo can move a file into it.
            outputDir.mkdirs();
            if (PerspectiveUtil.hasPerspective(docPerspectivesDir, perspectives, "esvg"))
            {
                // The perspectives table maps the key esvg to a file name relative to
                // docPerspectivesDir.
                String EsvgFilename = perspectives.get("esvg");
                File esvg = new File(docPerspectivesDir, EsvgFilename);
                if (esvg.exists())
                {
                    File finalEsvg = new File(outputDir, "esvg.xml");
                    // renameTo moves the file rather than copying it, so after success the file is
                    // gone from docPerspectivesDir. When it returns false, control falls through
                    // to generation on the server.
                    if (esvg.renameTo(finalEsvg))
                    {
                        return finalEsvg.getAbsolutePath();
                    }
                }
            }

            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            outputDir.mkdirs();
            File esvg = new File(outputDir, "esvg.xml");
            
            // The second argument is passed as null; the server writes directly to the absolute
            // path of esvg.xml.
            cadx.generateESVGView(inputFileName,
                    			  null,
                    			  esvg.getAbsolutePath());
            return esvg.getAbsolutePath();
        }
        catch (ConnectException e)
        {
            // Same exception mapping as generateThumbnail, with messages specific to ESVG.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateESVG",
                    e.getMessage());            
            throw new CadXException("CAD-X server is not running: " + e.getMessage());
        }
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateESVG",
                    e.getMessage());            
            throw new CadXException("Unable to complete the ESVG view generation.  " +
                    				"The CadXServer may have timed out.");
        }
        catch (RemoteException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateESVG",
                    e.getMessage());            
            throw new CadXException("Unable to generate ESVG file for " +
                                   (new File(inputFileName)).getName());
        }
        catch (IOException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateESVG",
                    e.getMessage());            
            throw e;
        }
        catch (Exception e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateESVG",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        }
    }

    /**
     * Trims the ROMD file name, rejects a null or blank name, opens the file and hands it to the
     * stream overload, which closes the stream whether it finishes or fails.
     */
    @Override
    public String generateLuceneFile(String romdFileName,
                                     String transformFileName,
                                     String outputDirectory)
      throws IllegalArgumentException,
             Exception
    {
        if (null != romdFileName)
        {
            romdFileName = romdFileName.trim();
            if (0 == romdFileName.length())
            {
                 throw new IllegalArgumentException(
                 "romdFileName parameter cannot be null or blank");
            }
        }
        else
        {
           throw new IllegalArgumentException(
           "romdFileName parameter cannot be null or blank");
        }

        // A missing file raises FileNotFoundException here, before any parsing starts.
        FileInputStream fis = new FileInputStream(romdFileName);
        return this.generateLuceneFile(fis, transformFileName, outputDirectory);
    }

    /**
     * Parses ROMD XML from the stream into an MFG_ROMD, writes its index form as UTF-8 into a new
     * temp_*.doc file under outputDirectory, and returns that file's path.
     */
    @Override
    public String generateLuceneFile(InputStream romdFileInputStrem,
                                     String transformFileName,
                                     String outputDirectory)
      throws IllegalArgumentException,
             Exception
    {
        // A null stream and a stream that reports no available bytes are both rejected before
        // anything else is done.
        if (null == romdFileInputStrem || romdFileInputStrem.available() == 0)
        {
            throw new IllegalArgumentException(
            "outputDirectory parameter cannot be null");
        }

        if (null == outputDirectory)
        {
            throw new IllegalArgumentException(
            "outputDirectory parameter cannot be null");
        }

        StringBuffer buf = new StringBuffer();
        File outputFile = new File(outputDirectory);

        XMLParser xmlParser = new XMLParser();
        MFG_ROMDHandler handler = new MFG_ROMDHandler();

        MFG_ROMD romd = new MFG_ROMD();
        FileOutputStream fos = null;
        OutputStreamWriter fw = null;
        try
        {
            // The handler is given romd before parsing, and getInLuceneXml reads that same romd
            // once the parse has finished.
            handler.setROMD(romd);
            xmlParser.parse(romdFileInputStrem, handler, false);

            MFG_ROMDXml gen = new MFG_ROMDXml();
            buf.setLength(0);
            // buf is cleared and reused to carry the temp file path out of the try block as the
            // return value.
            buf.append(File.createTempFile("temp_", ".doc", outputFile));

            File file = new File(buf.toString());
            fos = new FileOutputStream(file);
            fw = new OutputStreamWriter(fos, "UTF-8");
            fw.write(gen.getInLuceneXml(romd));
            fw.flush();
        }
        catch (XMLParserException ex)
        {
            // Parser failures are logged under the name generatePerspective and rethrown; other
            // exceptions propagate without being logged here.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generatePerspective",
                    ex.getMessage());
            throw ex;
        }
        finally
        {
            // The input stream is closed on every outcome, including a failed parse. Closing fw
            // also closes fos, so the later fos.close() does no further work.
            if (null != romdFileInputStrem)
            {
                romdFileInputStrem.close();
            }
            if (null != fw)
            {
                fw.close();
            }
            if (null != fos)
            {
                fos.close();
            }
        }
        return buf.toString();
    }
    
    /**
     * Renders the design into a new persp_*.png file in outputDir and returns its path. It uses
     * the same exception mapping as generateThumbnail.
     */
    private String generate2dView(AppContext ctx,
                                  String inputFileName,
                                  String outputDir)
      throws CadXException,
             IOException
    {
        try
        {           
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            File outputDirFile = new File(outputDir);
            StringBuffer buf = new StringBuffer();
            // The file name is unique within outputDir, so repeated renders of one design never
            // overwrite each other.
            buf.append(File.createTempFile("persp_", ".png", outputDirFile));

            // no perspective: view the design as is
            cadx.generate2dView(inputFileName, null, (short)0, buf.toString());
            return buf.toString();
        }
        catch (ConnectException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generate2dview",
                    e.getMessage());            
            throw new CadXException("CAD-X server is not running: " + e.getMessage());
        }
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generate2dview",
                    e.getMessage());            
            throw new CadXException("Unable to complete 2d generation.  " +
                    "The CadXServer may have timed out.");
        }
        catch (RemoteException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generate2dView",
                    e.getMessage());            
            throw new CadXException("Unable to generate 2d image for " + (new File(inputFileName)).getName());
        }
        catch (IOException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generate2dView",
                    e.getMessage());            
            throw e;
        }
        catch (Exception e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generate2dView",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        }
    }
    
    /**
     * Renders an output defined on the server. The server supplies the file extension for
     * perspectiveName, a unique persp_ file with that extension is reserved in outputDir and then
     * deleted, and generateOutput writes the real file at that path.
     */
    private String generateOutputView(AppContext ctx,
                                      String inputFileName,
                                      String perspectiveName,
                                      String outputDir)
      throws CadXException,
             IOException
    {
        try
        {
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            // The extension becomes the suffix passed to createTempFile; a null suffix makes
            // createTempFile use .tmp.
            String defExt = cadx.GetOutputDefExt(perspectiveName, (short)0);
            StringBuffer buf = new StringBuffer();
            File outputDirFile = new File(outputDir);
            buf.append(File.createTempFile("persp_", defExt, outputDirFile));

            File file = new File(buf.toString());
            // createTempFile has just created the file, so the delete normally runs and leaves
            // only the unique name for the server to write.
            if (file.exists()) 
            { 
                file.delete(); 
            }
            cadx.generateOutput(inputFileName,
                                perspectiveName,
                                buf.toString());
            return buf.toString();
        }
        catch (ConnectException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateOutput",
                    e.getMessage());            
            throw new CadXException("CAD-X server is not running: " + e.getMessage());
        }
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateOutput",
                    e.getMessage());            
            throw new CadXException("Unable to complete output generation.  " +
                    "The CadXServer may have timed out.");
        }
        catch (RemoteException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateOutput",
                    e.getMessage());            
            // Unlike the other generators, this message includes both the output name and the full
            // input path.
            throw new CadXException("Unable to generate output " +
                                    perspectiveName + " for " + inputFileName);
        }
        catch (IOException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateOutput",
                    e.getMessage());            
            throw e;
        }
        catch (Exception e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateOutput",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        }
    }
    
    /**
     * Sets the GUID that generateROMD stamps on later ROMDs from this instance; the value is
     * stored as given, null included.
     */
    public void setROMDMigrationGUID(String migrationGUID) 
    {
        _romdMigrationGUID = migrationGUID;
    }

    /**
     * Builds an MFG_ROMD in three stages. It asks the server for a fixed set of variables, codes,
     * userfields and print items. It assembles them into ROMD fields, resolving print-item
     * references against projects and documents in the database. It then writes the ROMD's XML as
     * UTF-8 to a new temp_*.doc file in outputDir and returns that path.
     */
    private String generateROMD(AppContext ctx,
                                String inputFileName,
                                String outputDir)
      throws CadXException,
             IOException,
             SQLException,
             Exception
    {
        StringBuffer buf = new StringBuffer();
        try
        {           
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            
            // Each request table is seeded with the wanted keys and placeholder values. The
            // answers are read from the returned Vector, whose tables replace these local ones.
            Hashtable textVars = new Hashtable();
            textVars.put(MFGPlugin.name, "");
            textVars.put(MFGPlugin.description, "");
            textVars.put(MFGPlugin.customer, "");
            textVars.put(MFGPlugin.customerLoc, "");
            textVars.put(MFGPlugin.owner, "");
            textVars.put(MFGPlugin.ownerLoc, "");
            textVars.put(MFGPlugin.designerFname, "");
            textVars.put(MFGPlugin.designerLname, "");
            textVars.put(MFGPlugin.salesrepFname, "");
            textVars.put(MFGPlugin.salesrepLname, "");
            textVars.put(MFGPlugin.authorization, "");
            textVars.put(MFGPlugin.revDescr, "");
            textVars.put(MFGPlugin.savedDate, "");
            textVars.put(MFGPlugin.revisionDate, "");
            textVars.put(MFGPlugin.boardCode, "");
            textVars.put(MFGPlugin.boardDescr, "");
            textVars.put(MFGPlugin.boardFlute, "");
            
            // Numeric keys are seeded with Double 0, and the results are later cast back to
            // Double, so the server has to return Double values for them.
            Hashtable numVars = new Hashtable();
            String revision = "DBREC.REV";
            String runLength = "LAY.RUN";
            String grain = "GRAIN";
            String default_side = "SIDE";
            String die_side = "DSIDE";
            String caliper = "CAL";
            
            numVars.put(revision, new Double(0));
            numVars.put(runLength, new Double(0));
            numVars.put(grain, new Double(0));
            numVars.put(default_side, new Double(0));
            numVars.put(die_side, new Double(0));
            numVars.put(caliper, new Double(0));

            Hashtable textExprs = new Hashtable();
            String revString = "DBGET(DESIGN,REV$)";
            textExprs.put(revString, "");  
            // No numeric expressions are requested, yet element 4 of the result is still read back
            // into numExprs.
            Hashtable numExprs = null;

            Hashtable textCodes = new Hashtable();
            String printPress = "#PPRSNAME$";
            String diePress = "#DPRSNAME$";
            textCodes.put(printPress, "");
            textCodes.put(diePress, "");
            
            Hashtable numCodes = new Hashtable();
            String sheetSizeX = "#SHTSIZEX";
            String sheetSizeY = "#SHTSIZEY";
            numCodes.put(sheetSizeX, new Double(0));
            numCodes.put(sheetSizeY, new Double(0));

            // UFs and printItems start empty and are replaced by elements 7 and 8 of the result.
            Hashtable UFs = new Hashtable();
            
            Vector printItems = new Vector();
            Vector v = cadx.getMfgROMDValues(inputFileName,
                                             textVars,
                                             numVars,
                                             textExprs,
                                             numExprs,
                                             textCodes,
                                             numCodes,
                                             UFs,
                                             printItems);
            // The result is positional. Element 0 is a Short unit code, elements 1 to 7 are the
            // tables in request order, and element 8 is the flat print-item Vector. Changing the
            // order on either side breaks these casts.
            short unit = ((Short)v.elementAt(0)).shortValue();
            textVars = (Hashtable)v.elementAt(1);
            numVars = (Hashtable)v.elementAt(2);
            textExprs = (Hashtable)v.elementAt(3);
            numExprs = (Hashtable)v.elementAt(4);
            textCodes = (Hashtable)v.elementAt(5);
            numCodes = (Hashtable)v.elementAt(6);
            UFs = (Hashtable)v.elementAt(7);
            printItems = (Vector)v.elementAt(8);
            
            // Text fields are copied as returned; a key the server leaves out comes back as null.
            MFG_ROMD romd = new MFG_ROMD();
            romd.setMigrationGUID(_romdMigrationGUID);
            romd.setDescription((String)textVars.get(MFGPlugin.description));
            romd.setRevDesc((String)textVars.get(MFGPlugin.revDescr));
            romd.setAuthorization((String)textVars.get(MFGPlugin.authorization));
            romd.setSavedDate((String)textVars.get(MFGPlugin.savedDate));
            romd.setRevisionDate((String)textVars.get(MFGPlugin.revisionDate));

            // buf is shared by every composed field and is cleared before each one. Customer
            // becomes "name, location", e.g. A and B give "A, B". A location without a name is
            // dropped, and nothing is set when the name is empty.
            buf.setLength(0);
            String compName = (String)textVars.get(MFGPlugin.customer);
            String compLoc = (String)textVars.get(MFGPlugin.customerLoc);
            if (null != compName && compName.length() > 0)
            {
                buf.append(compName);
                if (null != compLoc && compLoc.length() > 0)
                {
                    buf.append(", ").append(compLoc);
                }
                if (buf.length() > 0)
                {
                    romd.setCustomer(buf.toString());
                }
            }
            
            // Owner follows the customer rule, so a location alone never reaches the ROMD.
            buf.setLength(0);
            String compName1 = (String)textVars.get(MFGPlugin.owner);
            String compLoc1 = (String)textVars.get(MFGPlugin.ownerLoc);
            if (null != compName1 && compName1.length() > 0)
            {
                buf.append(compName1);
                if (null != compLoc1 && compLoc1.length() > 0)
                {
                    buf.append(", ").append(compLoc1);
                }
                if (buf.length() > 0)
                {
                    romd.setOwner(buf.toString());
                }
            }
            
            // Salesperson is first and last name joined by a space, and either part may be empty:
            // F and L give "F L", while L alone gives " L" with a leading space.
            buf.setLength(0);
            String fName = (String)textVars.get(MFGPlugin.salesrepFname);
            String lName = (String)textVars.get(MFGPlugin.salesrepLname);

            if (null != fName && fName.length() > 0)
            {
                buf.append(fName);
            }
            if (null != lName && lName.length() > 0)
            {
                buf.append(" ").append(lName);
            }
            
            if (buf.length() > 0)
            {
                romd.setSalesperson(buf.toString());
            }
            
            // The designer name uses the same joining rule as the salesperson.
            buf.setLength(0);
            String fName1 = (String)textVars.get(MFGPlugin.designerFname);
            String lName1 = (String)textVars.get(MFGPlugin.designerLname);

            if (null != fName1 && fName1.length() > 0)
            {
                buf.append(fName1);
            }
            if (null != lName1 && lName1.length() > 0)
            {
                buf.append(" ").append(lName1);
            }
            
            if (buf.length() > 0)
            {
                romd.setDesigner(buf.toString());
            }
            
            // Lengths are scaled by 25.4 unless the unit code is 1, e.g. a sheet width of 40.0
            // becomes 1016.0. Only sheet size and caliper are scaled; run length and the grain and
            // side codes are not.
            double lenFactor = (unit == 1) ? 1.0 : 25.4;
            
            romd.setSheetWidth(((Double)numCodes.get(sheetSizeX)).doubleValue() * lenFactor);
            romd.setSheetLength(((Double)numCodes.get(sheetSizeY)).doubleValue() * lenFactor);
            // intValue and shortValue truncate toward zero, so a run length of 1500.9 becomes 1500
            // and a grain value of 1.7 becomes 1.
            romd.setRunLength(((Double)numVars.get(runLength)).intValue());
            romd.setPrintingPressName((String)textCodes.get(printPress));
            romd.setDiePressName((String)textCodes.get(diePress));
            romd.setGrainDirection(((Double)numVars.get(grain)).shortValue());
            romd.setDefaultSide(((Double)numVars.get(default_side)).shortValue());
            romd.setDieSide(((Double)numVars.get(die_side)).shortValue());
            romd.setBoardCode((String)textVars.get(MFGPlugin.boardCode));
            romd.setBoardDesc((String)textVars.get(MFGPlugin.boardDescr));
            romd.setBoardFlute((String)textVars.get(MFGPlugin.boardFlute));
            romd.setCaliper(((Double)numVars.get(caliper)).doubleValue() * lenFactor);


            // printItems is flat, with four entries per item: design name, print item name, an
            // Integer number-up, and a path. The step of 4 relies on the size being a multiple of
            // four.
            for (int i=0; i<printItems.size(); i+=4)
            {
                EmbeddedDesPrintItem printItem = new EmbeddedDesPrintItem();
                printItem.setDesignName((String)printItems.elementAt(i));
                printItem.setPrintItemName((String)printItems.elementAt(i+1));
                printItem.setNumberUp(((Integer)printItems.elementAt(i+2)).intValue());
                String path = (String)printItems.elementAt(i+3);
                // These defaults are kept when the path is not an @ reference or a lookup fails:
                // version 0 and an empty revision, document ID and project name.
                int version = 0;
                String rev = "";
                String documentID = "";
                String projectName="";
                // Only paths beginning with @ are parsed as project references. For
                // "@proj/sub:3:box" the @ is stripped, the first colon sits at 8 and the last at
                // 10, the slash at 4 ends the project name "proj", the version is 3, and the
                // document name is "box".
                if ( path.indexOf ("@") == 0 ) {
                    path = path.substring (1);
                    int firstColPos = path.indexOf (":");
                    int lastColPos = path.lastIndexOf (":");
                    // The project name ends at the first slash when one appears after position 0,
                    // and otherwise at the first colon.
                    int pos = path.indexOf ("/") > 0 ? path.indexOf ("/") : firstColPos;
                    projectName = path.substring (0, pos); 
                    // A single colon means there is no version field, so "@proj:box" gives project
                    // proj, version 0 and document box.
                    if (firstColPos == lastColPos) {
                        version = 0;
                    } else {
                        // The text between the first and last colon must parse as an integer;
                        // otherwise NumberFormatException reaches the outer handler and ends the
                        // whole generation.
                        version = Integer.valueOf (path.substring (firstColPos+1, lastColPos)).intValue();                                                                                    
                    }
                    String documentName = path.substring (lastColPos+1);
                    ProjectDB projectDB = new ProjectDB();
                    Project project = new Project();
                    // Each lookup runs only when the previous one matched. A missing project or
                    // document leaves the default document ID and revision, but the parsed project
                    // name and version are still stored.
                    if (projectDB.findByName (ctx, projectName, project)) {
                        ProjectDocDB projectDocDB = new ProjectDocDB();
                        ProjectDoc projectDoc = new ProjectDoc();
                        DocVersion docVer = new DocVersion();
                        DocVersionDB docVerDB = new DocVersionDB();
                        if (projectDocDB.loadByProjectIdAndName (ctx, project.getObjectID(), 
                                documentName, projectDoc)) {
                            documentID = projectDoc.getDocumentID();     
                            // documentID is kept even when no version with this counter exists;
                            // only rev then stays empty.
                            docVer = docVerDB.loadVersionByDocIDAndCounter (ctx, documentID, version);
                            if(docVer!=null) {
                                // A positive revision becomes a letter through
                                // DocVersion.getRevisionLetter; a revision of 0 or below is
                                // recorded as "0".
                                if (docVer.getRevision() > 0) {
                                    rev = DocVersion.getRevisionLetter (docVer.getRevision());
                                } else {
                                    rev = "0";
                                }
                            }
                        }
                    }  
                }                
                printItem.setProjectName (projectName);
                printItem.setPrintItemDocId(documentID);
                printItem.setDesignVersion (version);                 
                printItem.setDesignRevision (rev);
                romd.addPrintItem(printItem);
            }

            
            // The output file is created only after the ROMD is fully assembled, so a failure
            // above creates no temp_*.doc.
            File outputDirFile = new File(outputDir);

            FileOutputStream fos = null;
            OutputStreamWriter fw = null;
            try
            {
                buf.setLength(0);
                buf.append(File.createTempFile("temp_", ".doc", outputDirFile));

                // The writer names UTF-8 explicitly instead of relying on the platform default
                // encoding.
                fos = new FileOutputStream(buf.toString());
                fw = new OutputStreamWriter(fos, "UTF-8");
                MFG_ROMDXml romdXml = new MFG_ROMDXml();
                fw.write(romdXml.getInXml(romd));
                fw.flush();
            }
            catch (IOException e)
            {
                throw e;
            }
            finally
            {
                // Closing fw also closes fos, so the second close does no further work.
                if (null != fw)
                {
                    fw.close();
                }
                if (null != fos)
                {
                    fos.close();
                }
            }
        }
        catch (ConnectException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateROMD",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: " + e.getMessage());
        }
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateROMD",
                    e.getMessage());            
            throw new CadXException("Unable to complete ROMD generation.  " +
                    "The CadXServer may have timed out.");
        }
        catch (RemoteException e)
        {
            // Other remote errors keep only the server's message here, unlike the other
            // generators.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateROMD",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }
        catch (Exception e)
        {
            // Everything else, including an IOException from the file write and failures from the
            // database lookups, is logged and rethrown unchanged.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "generateROMD",
                    e.getMessage());
            throw e;
        }
        // Reached only on success, when buf holds the path of the written temp file.
        return buf.toString();
    }
    
    /**
     * Reads userfields and a set of text variables for the design, then stores the non-empty text
     * values in the userfield table under ARD_ROMD ids. For each userfield mapped to an attribute
     * of docTypeId, it converts the value to the attribute's unit type, inserts a DocVerAttrValue
     * for docVer, and records that value in attributes.
     */
    public void convertUserfieldToAttributes(AppContext ctx,
    										 String inputFileName,
                                             String locationId,
                                             String docTypeId,
                                             DocVersion docVer,
                                             AttrValuesContainer attributes)
      throws Exception
    {
        // The seeded keys match generateROMD's text variables except for the name and board keys.
        Hashtable UFs = new Hashtable();
        
        Hashtable textVars = new Hashtable();
        textVars.put(MFGPlugin.description, "");
        textVars.put(MFGPlugin.customer, "");
        textVars.put(MFGPlugin.customerLoc, "");
        textVars.put(MFGPlugin.owner, "");
        textVars.put(MFGPlugin.ownerLoc, "");
        textVars.put(MFGPlugin.designerFname, "");
        textVars.put(MFGPlugin.designerLname, "");
        textVars.put(MFGPlugin.salesrepFname, "");
        textVars.put(MFGPlugin.salesrepLname, "");
        textVars.put(MFGPlugin.authorization, "");
        textVars.put(MFGPlugin.revDescr, "");
        textVars.put(MFGPlugin.savedDate, "");
        textVars.put(MFGPlugin.revisionDate, "");
        
        
        try
        {
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            // Uses getArdROMDValues and passes null for every table except textVars and UFs. Only
            // elements 1 and 7 of the positional result are read.
            Vector v = cadx.getArdROMDValues (inputFileName, textVars, null, null, 
                    null, null, null, UFs, null, null);
            UFs = (Hashtable)v.elementAt(7);
            textVars = (Hashtable)v.elementAt(1);
        }
        catch (ConnectException e)
        {
            // The failure mapping follows the generators: connection lost, timeout, other remote
            // failures, IO passed through, and anything else wrapped.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "saveUserfield",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running.  " +
                        "Cannot generate thumbnail.");
        }            
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "saveUserfield",
                    e.getMessage());            
            throw new CadXException("Unable to get a real design type. " +
                    "The CadXServer may have timed out due to the complexity of the design");
        }            
        catch (RemoteException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "saveUserfield",
                    e.getMessage());            
            throw new CadXException("Unable to get a real design type for " +
                                    (new File(inputFileName)).getName());
        }    
        catch (IOException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "saveUserfield",
                    e.getMessage());            
            throw e;
        }    
        catch (Exception e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "saveUserfield",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        } 
        
        // Each non-empty text value replaces any userfield the server already returned under the
        // same ARD_ROMD id, because put overwrites the existing entry.
        if (textVars != null && textVars.size() > 0)
        {
            String metaValue;
            metaValue = (String)textVars.get(MFGPlugin.description);
            if (metaValue != null && !metaValue.isEmpty()) 
            {
                CadXUFRepresentation metaUF = new CadXUFRepresentation();
                metaUF.setVal(metaValue);
                UFs.put(ARD_ROMD.designDescriptionUFId, metaUF);
            }

            metaValue = (String)textVars.get(MFGPlugin.revDescr);
            if (metaValue != null && !metaValue.isEmpty()) 
            {
                CadXUFRepresentation metaUF = new CadXUFRepresentation();
                metaUF.setVal(metaValue);
                UFs.put(ARD_ROMD.designRevDescriptionUFId, metaUF);
            }

            metaValue = (String)textVars.get(MFGPlugin.authorization);
            if (metaValue != null && !metaValue.isEmpty()) 
            {
                CadXUFRepresentation metaUF = new CadXUFRepresentation();
                metaUF.setVal(metaValue);
                UFs.put(ARD_ROMD.designAuthorizationUFId, metaUF);
            }

            // A date is kept only when TimestampUtility turns it into a positive millisecond
            // value. A conversion failure is logged as a warning and skips that date without
            // failing the call. The stored userfield holds both the original text and the
            // milliseconds.
            metaValue = (String)textVars.get(MFGPlugin.savedDate);
            if (metaValue != null && !metaValue.isEmpty()) 
            {
                long dateInMills = 0;
                try 
                {
                    dateInMills = TimestampUtility.convertCadDateToMills(metaValue);
                }
                catch (Exception e)
                {
                    logger.logp(Level.WARNING,
                            CLASSNAME,
                            "getUserfields",
                            e.getMessage());
                    dateInMills = 0;
                }
                if (dateInMills > 0) 
                {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    metaUF.setVal(dateInMills);
                    UFs.put(ARD_ROMD.designSavedDateUFId, metaUF);
                }
            }

            metaValue = (String)textVars.get(MFGPlugin.revisionDate);
            if (metaValue != null && !metaValue.isEmpty()) 
            {
                long dateInMills = 0;
                try 
                {
                    dateInMills = TimestampUtility.convertCadDateToMills(metaValue);
                }
                catch (Exception e)
                {
                    logger.logp(Level.WARNING,
                            CLASSNAME,
                            "getUserfields",
                            e.getMessage());
                    dateInMills = 0;
                }
                if (dateInMills > 0) 
                {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    metaUF.setVal(dateInMills);
                    UFs.put(ARD_ROMD.designRevisionDateUFId, metaUF);
                }
            }

            // Customer, owner, salesperson and designer are composed with the same rules as in
            // generateROMD before being stored as userfields.
            StringBuffer buf = new StringBuffer();
            buf.setLength(0);
            String compName = (String)textVars.get(MFGPlugin.customer);
            String compLoc = (String)textVars.get(MFGPlugin.customerLoc);
            if (null != compName && compName.length() > 0)
            {
                buf.append(compName);
                if (null != compLoc && compLoc.length() > 0)
                {
                    buf.append(", ").append(compLoc);
                }
                if (buf.length() > 0)
                {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(buf.toString());
                    UFs.put(ARD_ROMD.designCustomerUFId, metaUF);
                }
            }
            
            buf.setLength(0);
            String compName1 = (String)textVars.get(MFGPlugin.owner);
            String compLoc1 = (String)textVars.get(MFGPlugin.ownerLoc);
            if (null != compName1 && compName1.length() > 0)
            {
                buf.append(compName1);
                if (null != compLoc1 && compLoc1.length() > 0)
                {
                    buf.append(", ").append(compLoc1);
                }
                if (buf.length() > 0)
                {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(buf.toString());
                    UFs.put(ARD_ROMD.designOwnerUFId, metaUF);
                }
            }

            buf.setLength(0);
            String fName = (String)textVars.get(MFGPlugin.salesrepFname);
            String lName = (String)textVars.get(MFGPlugin.salesrepLname);

            if (null != fName && fName.length() > 0)
            {
                buf.append(fName);
            }
            if (null != lName && lName.length() > 0)
            {
                buf.append(" ").append(lName);
            }
            
            if (buf.length() > 0)
            {
                CadXUFRepresentation metaUF = new CadXUFRepresentation();
                metaUF.setVal(buf.toString());
                UFs.put(ARD_ROMD.designSalespersonUFId, metaUF);
            }

            buf.setLength(0);
            String fName1 = (String)textVars.get(MFGPlugin.designerFname);
            String lName1 = (String)textVars.get(MFGPlugin.designerLname);

            if (null != fName1 && fName1.length() > 0)
            {
                buf.append(fName1);
            }
            if (null != lName1 && lName1.length() > 0)
            {
                buf.append(" ").append(lName1);
            }
            
            if (buf.length() > 0)
            {
                CadXUFRepresentation metaUF = new CadXUFRepresentation();
                metaUF.setVal(buf.toString());
                UFs.put(ARD_ROMD.designDesignerUFId, metaUF);
            }

        }                
        
        // Returns before any database work when the server returned no userfields and no text
        // variable was non-empty.
        if (UFs.size() == 0) 
        {
            // nothing to do
            return;
        }
        
        DocVerAttrValueDB docVerAttrValuDB = new DocVerAttrValueDB();
        AttributeUnitMgrDB attributUnitMgrDB = new AttributeUnitMgrDB();
        Vector attUnitList = new Vector();
        // Unit types and their conversions are loaded once, then searched by unitTypeId for each
        // userfield.
        attributUnitMgrDB.loadListWithConversions(ctx, attUnitList, null);

        // Hashtable enumeration order is unspecified, so attribute values are inserted in no
        // particular order.
        Enumeration keys = UFs.keys();
        while(keys.hasMoreElements()) 
        {
            Integer userfieldId = (Integer)keys.nextElement();
            CadXUFRepresentation ufVal = (CadXUFRepresentation)UFs.get(userfieldId);
            
            // Get the first matching attribute for this userfield
            UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();
            String attributeId = null;
            // Negative userfield ids are looked up with an empty location. Non-negative ids are
            // mapped only when locationId is non-empty; otherwise attributeId stays null and the
            // userfield is skipped.
            if (userfieldId.intValue() < 0)
            {
                attributeId = userfieldAttributeMapDB.findAttributeId(ctx, userfieldId, docTypeId, "");
            }
            else 
            {
                if (locationId != null && !locationId.isEmpty()) 
                {
                    attributeId = userfieldAttributeMapDB.findAttributeId(ctx, userfieldId, docTypeId, locationId);
                }
            }
            
            if (attributeId == null || attributeId.length() == 0) 
            {
                // no mapping for this userfield
                continue;
            }
            
            // get the attribute
            AttributeDB attributeDB = new AttributeDB();
            Attribute attribute = new Attribute();
            if (!attributeDB.load (ctx, attributeId, attribute))
            {
                // attribute not found, go to next mapping
                continue;
            }
            // The unit type id both selects the AttributeUnit below and triggers the integer rule
            // further down.
            String unitTypeId = attribute.getUnitTypeID();
            
            // find out the type of the attribute
            AttributeUnit attUnit = (AttributeUnit)VectorUtils.findObjectInList(attUnitList, unitTypeId );
            if (null == attUnit)
            {
                // no unit assigned to the attribute or the mapping of
                // the attribute failed
                continue;
            }
                        
            // need to convert the userfield to the type of the attribute
            String userfieldValue = null;
            // The unit's type code picks which representation of the userfield is read: getVal 0,
            // 1 or 2. Type 6 is never stored, and any type not listed reads representation 1.
            switch (attUnit.getType())
            {
                case 0 :
                    userfieldValue = ufVal.getVal((short)0);
                    break;
                case 3 :
                    userfieldValue = ufVal.getVal((short)1);
                    // Type 3 parses the value as a double, divides it by the imperial conversion
                    // factor when the unit has one, and formats the result with up to ten decimals
                    // and no trailing zeros, e.g. 10 with factor 4 gives "2.5". A value that is
                    // not numeric throws NumberFormatException out of the method.
                    double val = (new Double(userfieldValue)).doubleValue();
                    Conversion conversion = 
                        (Conversion)VectorUtils.findObjectInList(attUnit.getConversionList(), 
                                           attUnit.getImperialConversionId());
                    if (null != conversion) 
                    {
                        val /= conversion.getFactor();
                    }
                    DecimalFormat dFrmt = new DecimalFormat("#.##########");
                    userfieldValue = dFrmt.format(val);                    
                    break;
                case 4 :
                    userfieldValue = ufVal.getVal((short)2);
                    break;
                case 6 :
                    // values of this type are not copied
                    continue;                    
                default :
                    userfieldValue = ufVal.getVal((short)1);
                    break;
            }
            // For this unit type id the value is forced to an integer string: "12" stays "12",
            // while "7.9" fails the Integer parse and is truncated through Double to "7".
            if (unitTypeId.equalsIgnoreCase("00001_0000000002"))
            {
                try 
                {
                    Integer intVal = new Integer(userfieldValue);
                    userfieldValue = intVal.toString();
                }
                catch (NumberFormatException e)
                {
                    // try converting to a double then extracting the 
                    // integer portion to attempt conversion
                    Integer intVal = new Double(userfieldValue).intValue();
                    userfieldValue = intVal.toString();
                }
            }
            
            // for non-text types match a restricted set value
            if (attUnit.getType() != 0)
            {
                // matchRSetNumericValue receives the string that has already been converted, e.g.
                // the "2.5" or "7" produced above, and its answer replaces that string.
                String rsetId = attribute.getRestrictedSetID();
                if (rsetId != null && rsetId.length() > 0)
                {
                    userfieldValue = RestrictedSetDB.matchRSetNumericValue(ctx, rsetId, userfieldValue); 
                }
            }

            // now create the new doc ver attr value
            DocVerAttrValue newDocAttribute = new DocVerAttrValue();
            // Each value is inserted as soon as it is matched, so values already stored stay in
            // the database if a later userfield fails.
            newDocAttribute.setDocumentVersionID(docVer.getObjectID());
            newDocAttribute.setDocumentID(docVer.getDocumentID());
            newDocAttribute.setAttributeID(attributeId);
            newDocAttribute.setStringValue(userfieldValue);
            
            docVerAttrValuDB.insert(ctx, newDocAttribute);
            // The caller's container gets the same object that was inserted, keyed by attribute
            // id, so a second match on one attribute replaces the earlier entry there.
            attributes.setAttrValue(attributeId, newDocAttribute);
        }
    }

    /**
     * Collects the default expressions of the category's attributes and has the server evaluate
     * them against the design. ARDPlugin.getAttributes then uses the results and the design's unit
     * code to build attribute values for docVersion. Returns null when no attribute of a text or
     * number type has an expression.
     */
    @Override
    public AttrValuesContainer evaluateCalculatedAttributes(AppContext ctx,
                                               String inputFileName,
                                               DocVersion docVersion,
                                               Category category) 
      throws CadXException,
             IOException
    {
        Hashtable<String, String> textExprs = new Hashtable<String, String>();
        Hashtable<String, String> numExprs = new Hashtable<String, String>();
        Vector<Attribute> attrs = category.getAttributeList();
        if (null != attrs) {
            for (Attribute attr : attrs) {
                // Expressions are used as keys, so attributes that share an expression are
                // evaluated once; attributes whose type is neither text nor number are ignored.
                if (StringUtils.checkForValue(attr.getDefaultExpression())) {
                    if (AttributeUnit.isTextType(attr.getUnitTypeID())) {
                        textExprs.put(attr.getDefaultExpression(), "");
                    } else if (AttributeUnit.isNumberType(attr.getUnitTypeID())) {
                        numExprs.put(attr.getDefaultExpression(), "");
                    }
                }
            }
        }

        // Returning before the lookup means a category without expressions needs no server
        // connection.
        if (textExprs.size() <= 0 && numExprs.size() <= 0) {
            return null;
        }
        
        try
        {
            CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host +
                    ":" + _port + "/" + _object);
            // Only the expression tables are sent, and elements 0, 3 and 4 of the positional
            // result are read.
            Vector v = cadx.getMfgROMDValues(inputFileName, null, null, 
                    										textExprs,
                    										numExprs,
                    										null, null, null, null);
            short unit = ((Short)v.elementAt(0)).shortValue();
            textExprs = (Hashtable<String, String>)v.elementAt(3);
            numExprs = (Hashtable<String, String>)v.elementAt(4);
            return ARDPlugin.getAttributes(docVersion, attrs, unit, textExprs, numExprs);
        }
        catch (ConnectException e)
        {
            // Same exception mapping as the generators, with messages about calculated attributes.
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running.");
        }            
        catch (UnmarshalException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "evaluatedCalculatedAttributes",
                    e.getMessage());            
            throw new CadXException("The CadXServer may have timed out due to the complexity of the design");
        }            
        catch (RemoteException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "evaluatedCalculatedAttributes",
                    e.getMessage());            
            throw new CadXException("Unable to get calculated attributes for " +
                                    (new File(inputFileName)).getName());
        }    
        catch (IOException e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "evaluatedCalculatedAttributes",
                    e.getMessage());            
            throw e;
        }    
        catch (Exception e)
        {
            logger.logp(Level.SEVERE,
                    CLASSNAME,
                    "evaluatedCalculatedAttributes",
                    e.getMessage());            
            throw new CadXException(e.getMessage());            
        }
    }

    /**
     * Delegates to the download-format lookup shared with TransformPlugin, without contacting the
     * server.
     */
    @Override
    public boolean canPerspectiveBeBuffered(AppContext ctx, 
    										String perspectiveName,
                                            String docTypeID)
    throws SQLException, Exception 
    {
        return TransformPlugin.canPerspectiveBeBufferedDownloadFormatLookup(ctx, perspectiveName, docTypeID);
    }

    /**
     * Returns true for every perspective name, null included.
     */
    @Override
    public boolean isWorkingEnvironmentNeeded(String perspectiveName)
    {
    	// Even the ESVG generation in MFG plugin needs the working env.
        return true;
    }
}
