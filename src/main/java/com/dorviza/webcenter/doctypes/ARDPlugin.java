package com.dorviza.webcenter.doctypes;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.cadxserver.CadXUFRepresentation;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.exceptions.DocumentErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrDB;
import com.dorviza.webcenter.src.root.Board;
import com.dorviza.webcenter.src.root.BoardMgrDB;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CharacteristicsMapDB;
import com.dorviza.webcenter.src.root.Conversion;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVerAttrValueDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentCharacteristic;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.ProfileDefaultDB;
import com.dorviza.webcenter.src.root.RestrictedSetDB;
import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.root.UserProfileDB;
import com.dorviza.webcenter.src.root.UserfieldAttributeMapDB;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.AttrValuesContainer;
import com.dorviza.webcenter.src.util.AttributeUtil;
import com.dorviza.webcenter.src.util.OverlayNameValuePair;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

/**
 * ARD plugin class.
 */
public class ARDPlugin extends TransformPlugin implements DocTypePlugin {

    /**
     * Used as the source-class argument of the logp calls in generateMenus, runStandard and
     * getUserfields; the other methods pass the literal "ARDPlugin" instead.
     */
    private static final String CLASSNAME = "ARDPlugin";
    /**
     * Perspective names that generatePerspective compares with equalsIgnoreCase and
     * isManagedPathNeeded with compareToIgnoreCase, so "2dview" or "Esvg" select the same branch
     * as the upper-case constants.
     */
    public static final String VIEW2D = "2DVIEW";
    public static final String VIEW3D = "3DVIEW";
    public static final String ESVG = "ESVG";
    public static final String MENUS = "MENUS";
    /**
     * Property key that runStandard tries first for the board code before falling back to a
     * case-insensitive "board" prefix search over all property keys.
     */
    public static final String BOARD = "Board";
    public static final String ISSTANDARD = "ISSTANDARD";
    /**
     * Serves both as the value compared against the ISCORRUGATED property and as that property's
     * default, so a missing property counts as corrugated and only a different value such as "no"
     * turns it off.
     */
    public static final String ISSTANDARD_YES = "yes";

    /**
     * Keys of design text variables. generateROMD and getUserfields both seed all twenty of them
     * with empty strings into the textVars map they send to getArdROMDValues, then read the filled
     * map back from index 1 of the reply with the same keys.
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
    private static final String shortDesc1 = "DBREC.SDSC1$";
    private static final String shortDesc2 = "DBREC.SDSC2$";
    private static final String shortDesc3 = "DBREC.SDSC3$";
    private static final String revDescr = "DBREC.RVSUM$";
    /**
     * The three board keys are copied into the ROMD's board code, description and flute in
     * generateROMD; getUserfields seeds them but maps no value from them.
     */
    private static final String boardCode = "BRD$";
    private static final String boardDescr = "BDD$";
    private static final String boardFlute = "FLU$";
    /**
     * These date texts are stored as plain strings in generateROMD, while getUserfields converts
     * them to milliseconds and keeps them only when the conversion yields a positive number.
     */
    private static final String savedDate = "DBREC.SVDAT$";
    private static final String revisionDate = "DBREC.RVDAT$";

    private static final Logger logger = LogMgr.getLogger(ARDPlugin.class);

    /**
     * Passed to Thread.sleep, which counts milliseconds, so each retry in generatePerspective
     * waits 1000 ms; together with NR_ATTEMPTS of 60, an input file that keeps failing to open is
     * retried for about a minute before the FileNotFoundException escapes.
     */
    private static final int NR_SECONDS_TO_WAIT = 1000;
    private static final int NR_ATTEMPTS = 60;

    /**
     * Read once when the instance is created and never refreshed, so a later configuration change
     * does not reach an existing instance. Each method rebuilds the RMI URL from these three
     * strings and performs a fresh Naming.lookup, so no remote reference is held between calls.
     */
    String _host = CadXServerConfig.getInstance().getHost();
    String _port = CadXServerConfig.getInstance().getPort();
    String _object = CadXServerConfig.getInstance().getObjectName();

    /**
     * Stays empty until setROMDMigrationGUID is called; generateROMD copies it into every ROMD it
     * builds from design values, and it remains set for all later calls on the same instance.
     */
    private String _romdMigrationGUID = "";

    /**
     * Get a short file name from a full file name
     *
     * @param fullName full file name
     * @return short file name
     */
    private String getShortName(String fullName) {

        // A null name is rejected up front; any other string, including an empty one, goes through
        // without error.
        if (null == fullName) {
            throw new IllegalArgumentException(
                    "fullName parameter cannot be null");
        }

        StringBuffer retval = new StringBuffer();

        // Only the text after the last backslash is kept. A name with no backslash appends
        // nothing, so the result is the empty string; for example "dir\\Plot@" gives "Plot@" at
        // this point.
        int slashPos = fullName.lastIndexOf('\\');

        if (slashPos >= 0) {
            retval.append(fullName.substring(slashPos + 1));
        }

        // indexOf finds the first '@', so the strip happens only when that first '@' is also the
        // last character: "Plot@" becomes "Plot", while "A@B" and "A@B@" come back unchanged.
        int atPos = retval.indexOf("@");

        // strip a trailing '@'
        if (atPos >= 0 && atPos == retval.length() - 1) {
            retval.setLength(retval.length() - 1);
        }
        return retval.toString();
    }

    /**
     * Fills the given vector with PerspectiveName objects with two
     * properties: short name and full name. Short name is used for user
     * display.
     */
    @Override
    public void getPerspectiveList(Vector<PerspectiveName> plist)
            throws IllegalArgumentException, Exception {

        // A null vector is rejected; the found names are appended, so elements already in the
        // vector are kept in front of them.
        if (null == plist) {
            throw new IllegalArgumentException(
                    "list vector parameter cannot be null");
        }

        PerspectiveName pname = null;

        try {

            // The remote object is asked for its perspective names with the fixed argument (short)
            // 4; the returned array is walked in its own order.
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://"
                    + _host + ":" + _port + "/" + _object);
            String[] perspectives = cadx.getPerspectiveList((short) 4);

            logger.log(Level.INFO, "ARDPlugin found: " + perspectives.length
                    + " perspectives.");

            for (int i = 0; i < perspectives.length; i++) {

                // Each remote name becomes one PerspectiveName: the full name is kept for later
                // generation calls and the getShortName result is what users see.
                pname = new PerspectiveName();
                pname.setFullName(perspectives[i]);
                pname.setShortName(getShortName(pname.getFullName()));
                plist.addElement(pname);

                logger.log(Level.INFO, "ARDPlugin perspective: "
                        + perspectives[i]);

            }

        } catch (ConnectException e) {
            // ConnectException is turned into a plain Exception carrying the cause's message,
            // UnmarshalException into a CadXException, and anything else is logged and rethrown
            // unchanged. The two RMI subclasses must be caught before the general Exception
            // clause.
            logger.log(Level.SEVERE, "ARDPlugin::getPerspectiveList", e);
            throw new Exception("CAD-X server is not running: " + e.getMessage());
        } catch (UnmarshalException e) {
            logger.log(Level.SEVERE, "ARDPlugin::getPerspectiveList", e);
            throw new CadXException(
                    "Unable to complete the perspective list generation.  The CadXServer may have timed out.");
        } catch (Exception e) {
            logger.log(Level.SEVERE, "ARDPlugin::getPerspectiveList", e);
            throw e;
        }
    }

    /**
     * Get the name of the plug-in. Name is used to build a list of perspectives
     */
    @Override
    public String getPluginName() {

        return "ArtiosCAD ARD plugin";

    }

    /**
     * Generate a 2d perspective representation
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generate2dView(AppContext ctx, String inputFileName,
            String outputDir) throws CadXException, IOException {

        // The returned path names a temp file in outputDir that the remote generate2dView call
        // writes; the same lookup, reserve and fill pattern is used by every generator below.
        try {

            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            File outputDirFile = new File(outputDir);
            StringBuffer buf = new StringBuffer();

            // createTempFile both picks a unique "persp_<random>.png" name and creates the empty
            // file, so concurrent calls writing into the same directory never share a path; the
            // remote server then writes its image to that path.
            buf.append(File.createTempFile("persp_", ".png", outputDirFile));

            // The overlay pairs from the context become a table of Short keys to Short values;
            // when ctx or its overlay vector is null, an empty table is sent.
            Hashtable overlays = new Hashtable();
            if (null != ctx && null != ctx.getCadxOverlays()) {

                for (int i = 0; i < ctx.getCadxOverlays().size(); i++) {

                    OverlayNameValuePair onvp = (OverlayNameValuePair) ctx
                            .getCadxOverlays().elementAt(i);
                    overlays.put(new Short(onvp._name), new Short(onvp._value));
                }
            }

            // ctx is dereferenced here without a check, so a null ctx reaching this method raises
            // NullPointerException despite the guard above; generatePerspective rejects a null ctx
            // before calling.
            cadx.generate2dView(inputFileName, overlays,
                    ctx.get2DViewPrintSide(), buf.toString());

            return buf.toString();

        } catch (ConnectException e) {
            // ConnectException and UnmarshalException extend RemoteException, which in turn
            // extends IOException, so these clauses must stay in this order; putting a superclass
            // first would make the later clauses unreachable and the code would not compile.
            logger.logp(Level.SEVERE, "ARDPlugin", "generate2dview",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate2dview",
                    e.getMessage());
            throw new CadXException(
                    "Unable to complete the 2d view generation.  The CadXServer may have timed out.");
        } catch (RemoteException e) {

            // A remote message containing "unable to open design" in any case becomes a
            // FileNotFoundException, which generatePerspective treats as retryable; every other
            // remote failure becomes a CadXException naming only the file's base name.
            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            logger.logp(Level.SEVERE, "ARDPlugin", "generate2dView",
                    e.getMessage());
            throw new CadXException("Unable to generate 2d image for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate2dView",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate2dView",
                    e.getMessage());
            // Any other failure is wrapped in a CadXException that keeps only the original
            // message, not the cause.
            throw new CadXException(e.getMessage());
        }

    }

    /**
     * Returns the absolute path of esvg.xml inside outputDir, either by moving an ESVG delivered
     * with the upload into place or by having the remote object generate it there.
     */
    private String generateESVG(AppContext ctx, String inputFileName,
            File outputDir, String docPerspectivesDir,
            Hashtable<String, String> perspectives)
            throws CadXException, IOException {

        try {
            // Make sure we have an esvg folder structure
            outputDir.mkdirs();

            // First, let's check if we need to just reuse the existing ESVG
            if (PerspectiveUtil.hasPerspective(docPerspectivesDir, perspectives,
                    "esvg")) {
                // The perspectives table maps perspective keys to file names; the "esvg" entry is
                // resolved relative to docPerspectivesDir.
                String EsvgFilename = perspectives.get("esvg");
                File esvg = new File(docPerspectivesDir, EsvgFilename);

                if (esvg.exists()) {
                    File finalEsvg = new File(outputDir, "esvg.xml");

                    // renameTo moves the uploaded file, so after success it no longer sits in the
                    // perspectives directory. renameTo reports failure by returning false rather
                    // than throwing, and in that case the code falls through to regeneration.
                    if (esvg.renameTo(finalEsvg)) {
                        logger.logp(Level.INFO, "ARDPlugin", "generateESVG",
                                "ESVG file was delivered with the upload");
                        return finalEsvg.getAbsolutePath();
                    }
                }
            }

            // Fallback path: the remote generateESVGView receives null as its second argument and
            // writes straight to esvg.xml, replacing any file of that name.
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);
            File esvg = new File(outputDir, "esvg.xml");
            logger.logp(Level.INFO, "ARDPlugin", "generateESVG",
                    "CADX will create the ESVG file ");
            cadx.generateESVGView(inputFileName, null, esvg.getAbsolutePath());
            return esvg.getAbsolutePath();
        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateESVG",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateESVG",
                    e.getMessage());
            throw new CadXException(
                    "Unable to complete the ESVG.  The CadXServer may have timed out.");
        } catch (RemoteException e) {
            // Unlike generate2dView, the remote error is logged before the "unable to open design"
            // check, so every retried attempt leaves a SEVERE log line.
            logger.logp(Level.SEVERE, "ARDPlugin", "generateESVG",
                    e.getMessage());

            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            throw new CadXException("Unable to generate ESVG file for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateESVG",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateESVG",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Generate a 3d perspective representation
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generate3dView(AppContext ctx, String inputFileName,
            String outputDir) throws CadXException, IOException {
        // Has the remote object write a VRML file under a temp name, then packs it together with
        // any companion files sharing its base name into a new temp zip, whose path is returned.
        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            String output_extension = ".wrl";
            // The input's short name becomes the archive entry name, so the zip shows the design's
            // name rather than the generated temp name.
            String shortName = FileUtils.getFileShortName(inputFileName);
            File outputDirFile = new File(outputDir);
            // The reserved temp file is deleted right away so the remote server creates it fresh
            // at the reserved path.
            File wrmlFile = File.createTempFile("generate_", output_extension,
                    outputDirFile);
            File fileToOutput = null;

            if (wrmlFile.exists()) {
                wrmlFile.delete();
            }

            cadx.generateArd3dView(inputFileName, wrmlFile.getAbsolutePath());
            FileOutputStream fos = null;
            FileInputStream fis = null;
            ZipOutputStream zos = null;

            fileToOutput = wrmlFile;

            StringBuffer buf = new StringBuffer();

            /* now add them to the zip for final output... */
            try {

                // A second temp file "wrmlfinal_<random>.zip" is reserved; the FileOutputStream
                // below truncates it and the zip is written into it.
                buf.setLength(0);
                buf.append(File.createTempFile("wrmlfinal_", ".zip",
                        outputDirFile));

                fos = new FileOutputStream(buf.toString());
                zos = new ZipOutputStream(fos);

                fis = null;
                fis = new FileInputStream(fileToOutput);

                // The VRML file is always the first entry.
                ArchiveUtils.addEntry(shortName + ".wrl", fis, zos);

                fis.close();

                // Every file in outputDir whose name contains the temp file's short name anywhere
                // (indexOf, not startsWith) is a candidate. The .wrl itself matches this prefix,
                // which is why files with the .wrl extension, compared case-insensitively, are
                // skipped; all other matches are added under their own names.
                String prefix = FileUtils.getFileShortName(wrmlFile
                        .getAbsolutePath());
                File[] entries = outputDirFile.listFiles();
                int sz = entries.length;

                for (int j = 0; j < sz; j++) {

                    boolean add = false;

                    int pos = entries[j].getName().indexOf(prefix);

                    if (-1 == pos) {
                        ; /* this one doesn't match prefix */
                    } else if (0 == output_extension.compareToIgnoreCase(FileUtils
                            .getFileExtension(entries[j]))) {
                        ; /* we already added this one */
                    } else {
                        add = true;
                    }

                    if (add) {

                        fis = new FileInputStream(entries[j]);

                        ArchiveUtils.addEntry(entries[j].getName(), fis, zos);

                        fis.close();
                        fis = null;
                    }
                }

            } finally {
                // finish writes the zip's central directory before close; fos is closed as well,
                // and fis is closed here when a failure left it open in the middle of an entry.
                if (null != zos) {
                    zos.finish();
                    zos.close();
                }

                if (null != fos) {
                    fos.close();
                }

                if (null != fis) {
                    fis.close();
                }
            }

            // The zip path is returned; the .wrl and its companion files stay behind in outputDir.
            return buf.toString();

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dView",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dview",
                    e.getMessage());
            // UnmarshalException is mapped to a timeout message, while other remote failures below
            // get a message asking about fold angles.
            throw new CadXException(
                    "Unable to complete the 3d view generation.  The CadXServer may have timed out due to the complexity of the design.");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dView",
                    e.getMessage());

            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            throw new CadXException("Unable to generate VRML for "
                    + new File(inputFileName).getName() + ".  Does it have fold angles?");
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dView",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dView",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Generate a 3d perspective representation in COLLADA format
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generate3dViewCollada(AppContext ctx, String inputFileName,
            String outputDir) throws CadXException, IOException {

        // One temp "persp_<random>.zae" file is reserved and handed to the remote call as its
        // output; unlike generate3dView, the empty file is not deleted first, so the server writes
        // over it.
        try {

            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            File outputDirFile = new File(outputDir);
            String viewFileName = File.createTempFile("persp_", ".zae",
                    outputDirFile).toString();

            cadx.generateArd3dViewCollada(inputFileName, viewFileName);

            return viewFileName;

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dViewCollada",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dViewCollada",
                    e.getMessage());
            throw new CadXException(
                    "Unable to complete the 2d view generation.  The CadXServer may have timed out.");
        } catch (RemoteException e) {

            // The "unable to open design" check runs before logging, so retried attempts leave no
            // log line here.
            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dViewCollada",
                    e.getMessage());
            throw new CadXException("Unable to generate 3D Collada for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dViewCollada",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generate3dViewCollada",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }

    }

    /**
     * Generate a perspective representation from the output files. These files
     * are specific to the perspectives returned by the getPerspectiveList()
     * call.
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param perspectiveName perspective name
     * @param outputDir output dir name
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generateOutputView(AppContext ctx, String inputFileName,
            String perspectiveName, String outputDir)
            throws CadXException, IOException {
        // The file extension comes from the remote GetOutputDefExt for this perspective, called
        // with (short) 0, and is used as the temp file suffix, for example ".pdf" gives
        // "persp_<random>.pdf"; a null extension makes createTempFile fall back to ".tmp".
        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);
            String defExt = cadx.GetOutputDefExt(perspectiveName,
                    (short) 0);

            StringBuffer buf = new StringBuffer();
            File outputDirFile = new File(outputDir);

            buf.append(File.createTempFile("persp_", defExt, outputDirFile));

            File file = new File(buf.toString());

            // The reserved file is removed so the remote generateOutput creates it at this path.
            if (file.exists()) {
                file.delete();
            }

            // inputFileName may be the managed path chosen by generatePerspective rather than the
            // local working file.
            cadx.generateOutput(inputFileName, perspectiveName, buf.toString());

            return buf.toString();

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateOutputView",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateOutputView",
                    e.getMessage());
            throw new CadXException(
                    "Unable to complete the output generation.  The CadXServer may have timed out.");

        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateOutputView",
                    e.getMessage());

            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            // This message carries the full input path and the perspective name, unlike the other
            // generators, which name only the base file name.
            throw new CadXException("Unable to generate output "
                    + perspectiveName + " for " + inputFileName);

        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateOutputView",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateOutputView",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Generate a dimensioned thumbnail image of the design with specified
     * maximum size of the side
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @param width max thumbnail width
     * @param height max thumbnail height
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generateThumbnail(AppContext ctx,
            String inputFileName,
            String outputDir,
            int width,
            int height)
            throws CadXException, IOException {

        // Delegates with 0 for both maximum sizes.
        return generateThumbnail(ctx, inputFileName, outputDir, width, height, 0, 0);
    }

    /**
     * Generate a dimensioned thumbnail image of the design
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @param width thumbnail width
     * @param height thumbnail height
     * @param maxWidth maximum thumbnail width
     * @param maxHeight maximum thumbnail height
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    private String generateThumbnail(AppContext ctx,
            String inputFileName,
            String outputDir,
            int width,
            int height,
            int maxWidth,
            int maxHeight)
            throws CadXException, IOException {

        // All four sizes go to the remote call unchanged; the result is written to a fresh
        // "temp_<random>.jpg" in outputDir.
        try {

            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            String resultThumbnail = File.createTempFile("temp_", ".jpg",
                    new File(outputDir)
            ).getAbsolutePath();

            cadx.generateDimensionedThumbnail(
                    inputFileName,
                    resultThumbnail,
                    width,
                    height,
                    maxWidth,
                    maxHeight);

            return resultThumbnail;

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateThumbnail", e
                    .getMessage());
            // This mapping drops the cause's message, so the log line above is the only place it
            // appears.
            throw new CadXException("CAD-X server is not running");
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateThumbnail", e
                    .getMessage());
            throw new CadXException(
                    "Unable to complete the thumbnail generation.  The CadXServer may have timed out due to the complexity of the design");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateThumbnail", e
                    .getMessage());

            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            // The message uses the absolute path of the input, not only its base name.
            throw new CadXException("Unable to generate thumbnail for "
                    + new File(inputFileName).getAbsolutePath());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateThumbnail", e
                    .getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateThumbnail", e
                    .getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Set migration -- used to generate ROMD during migration
     *
     * @param migrationGUID migration GUID
     */
    public void setROMDMigrationGUID(String migrationGUID) {
        // Instance state: the GUID is read by generateROMD only on the path that builds the ROMD
        // from design values, and it stays in effect for every later call until it is replaced.
        this._romdMigrationGUID = migrationGUID;
    }

    /**
     * Generate a perspective representation of a ROMD file
     *
     * @param ctx Application context object
     * @param inputFileName input file name
     * @param outputDir output dir name
     * @return result file name
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     * @throws java.sql.SQLException
     * @throws java.lang.Exception
     */
    private String generateROMD(AppContext ctx, String inputFileName,
            String outputDir) throws CadXException, IOException, SQLException, Exception {

        try {
            // Only names ending in ".acd" (any case) ask the server for a ready ROMD; every other
            // file, and any .acd whose ROMD is unusable, falls through to building one from design
            // values.
            boolean useCadXROMD = inputFileName.toLowerCase().endsWith(".acd");
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            // First check if we have an ARD ROMD file
            String romdFromCadX = null;

            if (useCadXROMD) {
                romdFromCadX = cadx.GetDocROMDXml(inputFileName);

                // Extract the file we need. Having a non-xml header
                // or trailer makes our xml parser unhappy.
                if (StringUtils.checkForValue(romdFromCadX)) {
                    // The reply is trimmed to the first <metadata> through the first </metadata>,
                    // for example "hdr<metadata>x</metadata>tail" gives "<metadata>x</metadata>".
                    // When either tag is missing or the end tag comes before the start tag, the
                    // string is set to null and the build path runs instead.
                    final int beginIndex = romdFromCadX.indexOf("<metadata>");
                    final int endIndex = romdFromCadX.indexOf("</metadata>");

                    if (beginIndex >= 0 && endIndex > beginIndex) {
                        romdFromCadX = romdFromCadX.substring(beginIndex,
                                endIndex
                                + "</metadata>".length());
                    } else {
                        // The ROMD from CadXServer is there but it
                        // doesn't look complete, so don't use it.
                        romdFromCadX = null;
                    }
                }
            }

            String romdString = null;

            if (StringUtils.checkForValue(romdFromCadX)) {
                // The ARD ROMD was created. Use it instead of creating
                // one from scratch. Add the xml header ourselves.
                StringBuilder buf = new StringBuilder();
                // Only a bare declaration is prepended; the file is written as UTF-8 below, which
                // is the XML default encoding.
                buf.append("<?xml version=\"1.0\"?>");
                buf.append(romdFromCadX);
                romdString = buf.toString();
            } else {
                // we need to get the values for the properties using the Java Plugin layer
                Hashtable textVars = new Hashtable();
                // The empty values mark which text variables to fetch; the remote call fills them,
                // and the filled map is taken from index 1 of the reply.
                textVars.put(name, "");
                textVars.put(description, "");
                textVars.put(customer, "");
                textVars.put(customerLoc, "");
                textVars.put(owner, "");
                textVars.put(ownerLoc, "");
                textVars.put(designerFname, "");
                textVars.put(designerLname, "");
                textVars.put(salesrepFname, "");
                textVars.put(salesrepLname, "");
                textVars.put(authorization, "");
                textVars.put(shortDesc1, "");
                textVars.put(shortDesc2, "");
                textVars.put(shortDesc3, "");
                textVars.put(revDescr, "");
                textVars.put(savedDate, "");
                textVars.put(revisionDate, "");
                textVars.put(boardCode, "");
                textVars.put(boardDescr, "");
                textVars.put(boardFlute, "");

                Hashtable<String, Double> numVars = new Hashtable<String, Double>();
                String revision = "DBREC.REV";
                String length = "L";
                String width = "W";
                String depth = "D";
                String grain = "GRAIN";
                String caliper = "CAL";
                String default_side = "SIDE";

                // Each numeric key is seeded with 0.0 and later read with a Double cast and
                // doubleValue(), so the reply at index 2 must contain every seeded key or a
                // NullPointerException follows.
                numVars.put(revision, new Double(0));
                numVars.put(length, new Double(0));
                numVars.put(width, new Double(0));
                numVars.put(depth, new Double(0));
                numVars.put(grain, new Double(0));
                numVars.put(caliper, new Double(0));
                numVars.put(default_side, new Double(0));

                Hashtable<String, String> textExprs = new Hashtable<String, String>();
                String revString = "DBGET(DESIGN,REV$)";
                // A single text expression is sent; numExprs and textCodes go out as null.
                textExprs.put(revString, "");
                Hashtable numExprs = null;

                Hashtable textCodes = null;
                Hashtable<String, Double> numCodes = new Hashtable<String, Double>();
                String blankLength = "#MANSIZEX";
                String blankHeight = "#MANSIZEY";
                String ruleLength = "#LENRULE";
                String area = "#AREA";

                // The four codes give the blank size, rule length and area used below, all read
                // back from index 6 of the reply.
                numCodes.put(blankLength, new Double(0));
                numCodes.put(blankHeight, new Double(0));
                numCodes.put(ruleLength, new Double(0));
                numCodes.put(area, new Double(0));

                // Empty containers for user fields, characteristics and print items; only the
                // print items are used afterwards in this method.
                Hashtable UFs = new Hashtable();
                Hashtable characteristics = new Hashtable();
                Vector printItems = new Vector();

                Vector v = cadx.getArdROMDValues(inputFileName, textVars,
                        numVars, textExprs, numExprs, textCodes, numCodes, UFs,
                        characteristics, printItems);

                // The reply Vector is read by position: 0 unit as Short, 1 textVars, 2 numVars, 3
                // textExprs, 4 numExprs, 5 textCodes, 6 numCodes, 7 UFs, 8 characteristics, 9
                // printItems. The other getArdROMDValues callers in this class rely on the same
                // layout.
                short unit = ((Short) v.elementAt(0)).shortValue();
                textVars = (Hashtable) v.elementAt(1);
                numVars = (Hashtable) v.elementAt(2);
                textExprs = (Hashtable) v.elementAt(3);
                numExprs = (Hashtable) v.elementAt(4);
                textCodes = (Hashtable) v.elementAt(5);
                numCodes = (Hashtable) v.elementAt(6);
                UFs = (Hashtable) v.elementAt(7);
                characteristics = (Hashtable) v.elementAt(8);
                printItems = (Vector) v.elementAt(9);

                // A unit of 1 leaves values as they are; any other unit scales lengths by 25.4
                // (millimetres per inch) and areas by 645.16, which is 25.4 squared. With unit 0,
                // a length of 12 becomes 304.8 and an area of 2 becomes 1290.32.
                double lengthFactor = (unit == 1) ? 1.0
                        : 25.4;
                double areaFactor = (unit == 1) ? 1.0
                        : 645.16;

                ARD_ROMD romd = new ARD_ROMD();

                romd.setMigrationGUID(this._romdMigrationGUID);
                romd.setShortDesc1((String) textVars.get(shortDesc1));
                romd.setShortDesc2((String) textVars.get(shortDesc2));
                romd.setShortDesc3((String) textVars.get(shortDesc3));
                romd.setDescription((String) textVars.get(description));
                romd.setRevDescription((String) textVars.get(revDescr));
                romd.setAuthorization((String) textVars.get(authorization));
                romd.setSavedDate((String) textVars.get(savedDate));
                romd.setRevisionDate((String) textVars.get(revisionDate));

                // One buffer is reused for the four combined fields and cleared before each. A
                // customer name "N" with location "Lc" gives "N, Lc"; a location without a name is
                // dropped, and an empty name leaves the customer unset.
                StringBuilder buf = new StringBuilder();

                buf.setLength(0);
                String compName = (String) textVars.get(customer);
                String compLoc = (String) textVars.get(customerLoc);

                if (null != compName && compName.length() > 0) {
                    buf.append(compName);

                    if (null != compLoc && compLoc.length() > 0) {
                        buf.append(", ").append(compLoc);
                    }

                    if (buf.length() > 0) {
                        romd.setCustomer(buf.toString());
                    }
                }

                buf.setLength(0);
                String compName1 = (String) textVars.get(owner);
                String compLoc1 = (String) textVars.get(ownerLoc);

                if (null != compName1 && compName1.length() > 0) {
                    buf.append(compName1);

                    if (null != compLoc1 && compLoc1.length() > 0) {
                        buf.append(", ").append(compLoc1);
                    }

                    if (buf.length() > 0) {
                        romd.setOwner(buf.toString());
                    }
                }

                // Person names join first and last with a space. Only a last name "L" gives " L"
                // with a leading space, and neither name leaves the field unset; the designer
                // block below follows the same rule.
                buf.setLength(0);
                String fName = (String) textVars.get(salesrepFname);
                String lName = (String) textVars.get(salesrepLname);

                if (null != fName && fName.length() > 0) {
                    buf.append(fName);
                }

                if (null != lName && lName.length() > 0) {
                    buf.append(" ").append(lName);
                }

                if (buf.length() > 0) {
                    romd.setSalesperson(buf.toString());
                }

                buf.setLength(0);
                String fName1 = (String) textVars.get(designerFname);
                String lName1 = (String) textVars.get(designerLname);

                if (null != fName1 && fName1.length() > 0) {
                    buf.append(fName1);
                }

                if (null != lName1 && lName1.length() > 0) {
                    buf.append(" ").append(lName1);
                }

                if (buf.length() > 0) {
                    romd.setDesigner(buf.toString());
                }

                // Length, width, depth, blank size, rule length and caliper all get the length
                // factor, area gets the area factor; grain and default side are truncated to short
                // with no factor.
                romd.setLength(((Double) numVars.get(length)).doubleValue()
                        * lengthFactor);
                romd.setWidth(((Double) numVars.get(width)).doubleValue()
                        * lengthFactor);
                romd.setDepth(((Double) numVars.get(depth)).doubleValue()
                        * lengthFactor);
                romd.setBlankLength(((Double) numCodes.get(blankLength)).doubleValue()
                        * lengthFactor);
                romd.setBlankHeight(((Double) numCodes.get(blankHeight)).doubleValue()
                        * lengthFactor);
                romd.setRuleLength(((Double) numCodes.get(ruleLength)).doubleValue()
                        * lengthFactor);
                romd.setArea(((Double) numCodes.get(area)).doubleValue()
                        * areaFactor);
                romd.setGrainDirection(((Double) numVars.get(grain)).shortValue());
                romd.setBoardCode((String) textVars.get(boardCode));
                romd.setBoardDesc((String) textVars.get(boardDescr));
                romd.setBoardFlute((String) textVars.get(boardFlute));
                romd.setCaliper(((Double) numVars.get(caliper)).doubleValue()
                        * lengthFactor);
                romd.setDefaultSide(((Double) numVars.get(default_side)).shortValue());

                // Print items arrive as a flat list of name and Integer ID pairs, hence the step
                // of 2: ["Top", 3, "Bottom", 7] yields two DesPrintItem objects. An odd-length
                // list makes elementAt(i + 1) throw ArrayIndexOutOfBoundsException.
                for (int i = 0; i < printItems.size(); i += 2) {
                    DesPrintItem printItem = new DesPrintItem();
                    printItem.setPrintItemName((String) printItems.elementAt(i));
                    printItem.setPrintItemID(((Integer) printItems.elementAt(i + 1)).intValue());
                    romd.addPrintItem(printItem);
                }

                ARD_ROMDXml romdXml = new ARD_ROMDXml();

                // The populated ROMD is serialised to XML text by ARD_ROMDXml.getInXml.
                romdString = romdXml.getInXml(romd);
            }

            // Write the ROMD to a temporary .doc file
            String romdFile = null;

            // When neither path produced text, no file is written and the method returns null, so
            // callers receive a null path.
            if (StringUtils.checkForValue(romdString)) {
                File outputDirFile = new File(outputDir);
                FileOutputStream fos = null;
                OutputStreamWriter fw = null;

                try {

                    // The ROMD goes to a fresh "temp_<random>.doc" encoded as UTF-8; the writer is
                    // closed before the underlying stream, and both closes run even when the write
                    // fails.
                    romdFile = File.createTempFile("temp_", ".doc",
                            outputDirFile).toString();
                    fos = new FileOutputStream(romdFile);
                    fw = new OutputStreamWriter(fos, "UTF-8");
                    fw.write(romdString);
                    fw.flush();
                } catch (IOException e) {
                    throw e;
                } finally {
                    if (null != fw) {
                        fw.close();
                    }

                    if (null != fos) {
                        fos.close();
                    }
                }
            }

            return romdFile;

        } catch (ConnectException e) {
            // There is no separate IOException clause here: the final clause rethrows every
            // non-RMI failure unchanged, including IOException and SQLException.
            logger.logp(Level.SEVERE, "ARDPlugin", "generateROMD", e
                    .getMessage());
            throw new CadXException("CAD-X server is not running: "
                    + e.getMessage());
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateROMD", e
                    .getMessage());
            throw new CadXException(
                    "Unable to complete the ROMD generation.  The CadXServer may have timed out.");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateROMD", e
                    .getMessage());

            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file "
                        + inputFileName);
            }

            throw new CadXException("Unable to generate ROMD for "
                    + new File(inputFileName).getName());
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "generateROMD", e
                    .getMessage());
            throw e;
        }
    }

    /**
     * Asks the remote object for standard menus packed into a zip created in the application temp
     * directory, not in a perspective output directory, and returns that zip's path.
     */
    private String generateMenus(AppContext ctx, String inputFile)
            throws IOException, FileNotFoundException, CadXNotLoadedException, IllegalArgumentException,
            CadXException, Exception {
        String methodName = "generateMenus";
        // props is a fresh, empty Properties that nothing fills, so the ISCORRUGATED lookup below
        // always yields its default and isCorrugated is true.
        Properties props = new Properties();

        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);

            String tempDir = AppConfig.getInstance().getTempDir();

            String boardID = "0";

            boolean isCorrugated = ISSTANDARD_YES.equalsIgnoreCase(
                    props.getProperty("ISCORRUGATED", ISSTANDARD_YES));

            // Output zip for the menus
            File returnedZIPFile = File.createTempFile(
                    "temp_", ".zip",
                    new File(tempDir)
            );

            // The settings text goes only to the log; the remote call receives its own fixed
            // arguments: 1, board "0", true, (short) 1000 twice, and the output path.
            String settings = "Units 1\n";
            settings += "boardID " + boardID + "\n";
            settings += "isCorrugated " + isCorrugated + "\n";
            settings += "Properties " + "\n" + getProprtiesInfo(props) + "\n";

            logger.logp(Level.INFO, CLASSNAME, methodName, "Settings for creating the menu : " + settings);

            cadx.getStandardMenus(inputFile, 1, boardID, true, (short) 1000, (short) 1000,
                    returnedZIPFile.getAbsolutePath());

            return returnedZIPFile.getAbsolutePath();
        } catch (IOException e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());

            // Any non-IO failure whose message contains "unable to open design" becomes a
            // FileNotFoundException that generatePerspective retries; the rest become
            // CadXException carrying the original message.
            if (e.getMessage().toLowerCase().contains("unable to open design")) {
                throw new FileNotFoundException("Unable to open input file " + inputFile);
            }

            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Loads the document's attribute values into properties converted to the user's unit system,
     * resolves the board, and has the remote runStandard write a new .ard file, whose path is
     * returned.
     */
    public String runStandard(AppContext ctx, DocVersion docVersion, Document doc,
            AttrValuesContainer keyValues) throws IOException,
            FileNotFoundException, CadXNotLoadedException,
            CadXException, Exception {
        String methodName = "runStandard";
        Properties props = new Properties();

        // Created before the try so the finally clause can always remove its working files; the
        // fifth constructor argument is null.
        PerspectiveFileGenerator pfg
                = new PerspectiveFileGenerator(ctx, this, doc, docVersion, null);
        try {
            // need to lookup the attribute for all the present keyValues
            // so we can get the values and which unit they belong to
            AttributeDB attributeDB = new AttributeDB();
            Map<String, Attribute> attributeMap = new HashMap<>();
            Attribute propsAttribute = null;
            // Every attribute in keyValues is loaded by ID and kept in attributeMap for the second
            // loop. An attribute named exactly "UNITS" (case-sensitive) with a non-blank value
            // decides the unit system.
            for (String attributeID : keyValues.getAttrValuesKeySet()) {
                Attribute attribute = new Attribute();
                attributeDB.load(ctx, attributeID, attribute);
                if (Objects.equals("UNITS", attribute.getName())
                        && StringUtils.checkForValue(keyValues.getAttrStringValue(attributeID))) {
                    propsAttribute = attribute;
                }
                attributeMap.put(attributeID, attribute);
            }
            // try to get the units from the attributes
            String userUnit = "metric";
            // From the UNITS attribute only the value "in" (any case) switches to imperial; any
            // other text keeps metric.
            if (propsAttribute != null) {
                String unitString = keyValues.getAttrStringValue(propsAttribute.getObjectID());
                if ("in".equalsIgnoreCase(unitString)) {
                    userUnit = "imperial";
                }
            } else {
                // else check the user profile and set according to that.
                UserProfileDB userProfileDB = new UserProfileDB();
                ProfileDefaultDB profileDefaultDB = new ProfileDefaultDB();

                UserProfile userProfile = new UserProfile();
                String unitString = null;
                if (userProfileDB.load(ctx, keyValues.getProperty("userid"), userProfile)) {
                    unitString = userProfile.getValue("WC_UNIT");
                }
                if (unitString == null) {
                    unitString = profileDefaultDB.loadKey(ctx, "WC_UNIT");
                }
                if (unitString != null && unitString.equalsIgnoreCase("imperial")) {
                    userUnit = "imperial";
                }
            }
            AttributeUtil util = new AttributeUtil(ctx);
            Enumeration<String> keys = keyValues.getAttrValuesKeys();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                Attribute attribute = attributeMap.get(key);
                // Attributes that failed to load are skipped; the lookup assumes getAttrValuesKeys
                // yields the same IDs as the key set used in the first loop.
                if (attribute.isLoaded()) {
                    String value = keyValues.getAttrStringValue(key);
                    // manual conversion for 'Length'
                    if (Objects.equals(attribute.getUnitTypeID(), "00001_0000000008")
                            && Objects.equals(userUnit, "metric")) {
                        // length to mm
                        Double result = Double.parseDouble(value) * 1000;
                        // For unit type 00001_0000000008 in metric mode the value is multiplied by
                        // 1000 before conversion: "0.25" becomes 250.0 and then the text "250.0".
                        // Non-numeric text makes parseDouble throw NumberFormatException, which
                        // the last catch wraps in CadXException.
                        value = result.toString();
                    }
                    // The converted value is stored under the upper-cased attribute name, so an
                    // attribute "Board" becomes key "BOARD".
                    String convertedValue = util.convertAttributeValueToUserSettings(
                            ctx, value, attribute.getUnitTypeID(), userUnit, 0, false);
                    props.put(attribute.getName().toUpperCase(), convertedValue);
                }
            }

            // All keys put above are upper-case, so after the exact "Board" lookup, the loop
            // lower-cases each key and takes the first one starting with "board", such as BOARD or
            // BOARDCODE, in the Properties' unsorted enumeration order.
            String boardCode = props.getProperty(ARDPlugin.BOARD);

            if (boardCode == null) {
                Enumeration<Object> propKeys = props.keys();
                while (propKeys.hasMoreElements()) {
                    String key = (String) propKeys.nextElement();

                    if (key.toLowerCase().startsWith(BOARD.toLowerCase())) {
                        boardCode = props.getProperty(key);
                        break;
                    }
                }
            }

            // A missing board code, or one not found in the database below, raises
            // WebCenterRemoteException with the board-missing tag, and its own catch clause
            // rethrows it unwrapped.
            if (boardCode == null) {
                throw new WebCenterRemoteException(
                        DocumentErrorTags.RUN_STANDARD_ERROR_BOARD_MISSING,
                        "The board code must be specified");
            }

            BoardMgrDB boardMgrDB = new BoardMgrDB();
            // The code is resolved to a Board record, and its object ID, not the code, is what the
            // remote runStandard receives.
            Board board = boardMgrDB.loadBoardByCode(ctx, boardCode);

            if (board == null) {
                throw new WebCenterRemoteException(
                        DocumentErrorTags.RUN_STANDARD_ERROR_BOARD_MISSING,
                        "A board with the board code " + boardCode
                        + " cannot be found in the database.");
            }

            String boardID = board.getObjectID();
            // An absent ISCORRUGATED property counts as "yes"; any other value, in any case, gives
            // false.
            boolean isCorrugated = ISSTANDARD_YES.equalsIgnoreCase(
                    props.getProperty("ISCORRUGATED", ISSTANDARD_YES));

            // Input temp .ard file
            String tempDesignFile = pfg.getWorkingFileForPerspective(null);
            // The input is the generator's working copy, which cleanUpWorkingEnv in finally
            // removes; the output .ard is reserved in the application temp directory instead, so
            // it survives that cleanup and can be returned.
            String tempDir = AppConfig.getInstance().getTempDir();

            // Output .ard file
            File returnedFile = File.createTempFile("temp_", ".ard",
                    new File(tempDir)
            );
            // unitsM is 0 for imperial and 1 for metric.
            int unitsM = Objects.equals(userUnit, "imperial") ? 0 : 1; // 0: imperial, 1: metric

            // The settings text is built only for the log line that follows.
            String settings = "Input file : " + tempDesignFile;
            settings += "Units " + unitsM + "\n";
            settings += "boardID " + boardID + "\n";
            settings += "isCorrugated " + isCorrugated + "\n";
            settings += "Properties " + "\n" + getProprtiesInfo(props) + "\n";

            logger.logp(Level.INFO, CLASSNAME, methodName, "Settings for running the standard : " + settings);

            // The duration is logged in whole seconds through integer division, so 2500 ms shows
            // as "2 s".
            long begin_time = System.currentTimeMillis();
            CadXInterface cadx = (CadXInterface) Naming.lookup(
                    "rmi://" + _host + ":" + _port + "/" + _object
            );
            // The remote call receives the working file, the unit flag, the board ID, the
            // corrugated flag, all properties and the output path, followed by null and (short) 0
            // twice.
            cadx.runStandard(tempDesignFile, unitsM, boardID,
                    isCorrugated, props, returnedFile.getAbsolutePath(),
                    null, (short) 0,
                    (short) 0);

            long end_time = System.currentTimeMillis();
            logger.logp(Level.INFO, CLASSNAME, methodName, "Time to run the standard: "
                    + (end_time - begin_time) / 1000 + " s.");

            // Waits up to 30 seconds through FileUtils.waitForFileToAppear; on false the
            // CadXException thrown here is caught by the final clause and rewrapped with the same
            // message.
            if (!FileUtils.waitForFileToAppear(returnedFile, TimeUnit.SECONDS, 30L)) {
                throw new CadXException("No output file became available");
            }

            return returnedFile.getAbsolutePath();
        } catch (IOException e) {
            // IOException, which includes RMI failures, and WebCenterRemoteException pass through
            // unchanged; every other failure becomes CadXException carrying only its message.
            logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());
            throw e;
        } catch (WebCenterRemoteException e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, CLASSNAME, methodName, e.getMessage());

            throw new CadXException(e.getMessage());
        } finally {
            // clean the temporary folder for other perspectives
            if (pfg != null) {
                // Runs whether or not the run succeeded, so the working copy never outlives the
                // call.
                pfg.cleanWorkingEnv();
            }
        }

    }

    /**
     * Build a printable list of the given properties, one "key: value" per line
     *
     * @param props properties to list
     * @return the properties as text
     */
    private String getProprtiesInfo(Properties props) {
        // Produces one "key: value" line per entry in the Properties' unsorted enumeration order,
        // for example {UNITS=mm} gives "UNITS: mm\n"; null or empty properties give the empty
        // string.
        String propertiesInfo = "";

        if (props != null) {
            Enumeration keys = props.keys();

            while (keys.hasMoreElements()) {
                // Keys are cast to String, and getProperty returns null for non-String values,
                // which is then printed as "null".
                String key = (String) keys.nextElement();
                String value = props.getProperty(key);

                propertiesInfo += key + ": " + value + "\n";
            }
        }

        return propertiesInfo;
    }

    /**
     * Generate perspective
     *
     * @param ctx Application context object
     * @param perspectiveName name of the perspective
     * @param docVersionID document version unique ID
     * @param projectID Project unique ID
     * @param inputFileName Input file name
     * @param outputDirectory temp Output Directory name
     * @param managedPath managed path of the design, if any
     * @param options Optional parameters used to create a perspective.
     * @throws java.io.IOException
     * @throws java.io.FileNotFoundException
     * @throws com.dorviza.webcenter.exceptions.CadXNotLoadedException
     * @throws java.lang.IllegalArgumentException
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.lang.Exception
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
            throws IOException, FileNotFoundException, CadXNotLoadedException,
            IllegalArgumentException, CadXException, Exception {

        // Only ctx, perspectiveName, inputFileName and outputDirectory are validated;
        // whitespace-only input names are rejected by the trim check. docVersionID, projectID,
        // managedPath and perspectives are passed on unchecked.
        if (null == ctx) {
            throw new IllegalArgumentException(
                    "Application context parameter cannot be null");
        }

        if (null == perspectiveName) {
            throw new IllegalArgumentException(
                    "perspectiveName parameter cannot be null");
        }

        if (!StringUtils.checkForValue(inputFileName)
                || 0 == inputFileName.trim().length()) {
            throw new IllegalArgumentException(
                    "inputFileName parameter cannot be null or blank");
        }

        if (null == outputDirectory) {
            throw new IllegalArgumentException(
                    "outputDirectory parameter cannot be null");
        }

        // Retry state: nrAttempts counts FileNotFoundException failures, and perspectiveGenerated
        // ends the loop after the first successful generator call.
        String res = null;
        int nrAttempts = 0;
        boolean perspectiveGenerated = false;
        do {
            try {

                // Names are matched case-insensitively in this order; any name not listed goes to
                // generateOutputView.
                if (VIEW2D.equalsIgnoreCase(perspectiveName)) {
                    res = generate2dView(ctx, inputFileName, outputDirectory);
                } else if (VIEW3D.equalsIgnoreCase(perspectiveName)) {
                    res = generate3dView(ctx, inputFileName, outputDirectory);
                } else if ("3DVIEWCOLLADA".equalsIgnoreCase(perspectiveName)) {
                    res = generate3dViewCollada(ctx, inputFileName, outputDirectory);
                } else if ("3DVIEWCOLLADA_CBOR".equalsIgnoreCase(perspectiveName)) {
                    // The CBOR variant is the only branch that receives the document version,
                    // project ID and perspectives table.
                    res = generateZippedColladaJSON(ctx, docVersionID, projectID,
                            inputFileName, outputDirectory, perspectives);
                } else if ("THUMBNAIL".equalsIgnoreCase(perspectiveName)) {
                    // The plain and sized THUMBNAIL names request a square image from the matching
                    // context size through the overload that passes 0 for both maxima.
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            ctx.getCadThumbnailSize(),
                            ctx.getCadThumbnailSize());
                } else if ("THUMBNAIL_50".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            ctx.getExtraSmallThumbnailSize(),
                            ctx.getExtraSmallThumbnailSize());
                } else if ("THUMBNAIL_100".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            ctx.getSmallThumbnailSize(),
                            ctx.getSmallThumbnailSize());
                } else if ("THUMBNAIL_200".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            ctx.getMediumThumbnailSize(),
                            ctx.getMediumThumbnailSize());
                } else if ("THUMBNAIL_500".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            ctx.getLargeThumbnailSize(),
                            ctx.getLargeThumbnailSize());
                } else if ("MAXHEIGHT_50".equalsIgnoreCase(perspectiveName)) {
                    // The MAXHEIGHT names pass width 20, height equal to the size, maximum width
                    // three times the size and maximum height equal to the size; if
                    // getSmallThumbnailSize returns 100, MAXHEIGHT_100 sends 20, 100, 300, 100.
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            ctx.getExtraSmallThumbnailSize(),
                            ctx.getExtraSmallThumbnailSize() * 3,
                            ctx.getExtraSmallThumbnailSize());
                } else if ("MAXHEIGHT_100".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            ctx.getSmallThumbnailSize(),
                            ctx.getSmallThumbnailSize() * 3,
                            ctx.getSmallThumbnailSize());
                } else if ("MAXHEIGHT_200".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            ctx.getMediumThumbnailSize(),
                            ctx.getMediumThumbnailSize() * 3,
                            ctx.getMediumThumbnailSize());
                } else if ("MAXHEIGHT_500".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            ctx.getLargeThumbnailSize(),
                            ctx.getLargeThumbnailSize() * 3,
                            ctx.getLargeThumbnailSize());
                } else if ("MAXDIM_50".equalsIgnoreCase(perspectiveName)) {
                    // The MAXDIM names pass 20 for width and height and the context size for both
                    // maxima.
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            20,
                            ctx.getExtraSmallThumbnailSize(),
                            ctx.getExtraSmallThumbnailSize());
                } else if ("MAXDIM_100".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            20,
                            ctx.getSmallThumbnailSize(),
                            ctx.getSmallThumbnailSize());
                } else if ("MAXDIM_200".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            20,
                            ctx.getMediumThumbnailSize(),
                            ctx.getMediumThumbnailSize());
                } else if ("MAXDIM_500".equalsIgnoreCase(perspectiveName)) {
                    res = generateThumbnail(
                            ctx,
                            inputFileName,
                            outputDirectory,
                            20,
                            20,
                            ctx.getLargeThumbnailSize(),
                            ctx.getLargeThumbnailSize());
                } else if ("PREVIEW".equalsIgnoreCase(perspectiveName)) {
                    // PREVIEW produces the same output as VIEW2D.
                    res = generate2dView(ctx, inputFileName, outputDirectory);
                } else if ("ROMD".equalsIgnoreCase(perspectiveName)) {
                    res = generateROMD(ctx, inputFileName, outputDirectory);
                } else if (ESVG.equalsIgnoreCase(perspectiveName)) {
                    // ESVG writes under the viewer data location for the document version, in a
                    // subfolder named by docVersionID, and ignores outputDirectory; an ESVG
                    // already in the version's perspectives directory may be moved in instead.
                    res = generateESVG(ctx, inputFileName,
                            new File(ctx.getViewerDataLocation(docVersionID), docVersionID),
                            ctx.getDocumentPerspectivesDir(docVersionID), perspectives);
                } else if (MENUS.equalsIgnoreCase(perspectiveName)) {
                    // MENUS also ignores outputDirectory; its zip lands in the application temp
                    // directory.
                    res = generateMenus(ctx, inputFileName);
                } else {
                    // For output perspectives, a non-empty managed path is preferred over the
                    // local input file.
                    if (StringUtils.checkForValue(managedPath)) {
                        res = generateOutputView(ctx, managedPath, perspectiveName, outputDirectory);
                    } else {
                        res = generateOutputView(ctx, inputFileName, perspectiveName, outputDirectory);
                    }
                }

                // Set only after a generator returns, which ends the loop.
                perspectiveGenerated = true;
            } catch (FileNotFoundException e) {
                // Retry while the input file cannot be opened yet
                ++nrAttempts;

                // The sixtieth failure rethrows; for example, 59 failures followed by a success
                // return normally after 59 sleeps.
                if (nrAttempts >= NR_ATTEMPTS) {
                    throw e;
                }

                // An InterruptedException from this sleep is raised inside a catch clause, so it
                // is not caught by the next clause and leaves the method, ending the retries.
                Thread.sleep(NR_SECONDS_TO_WAIT);
            } catch (Exception e) {
                // Every other failure is logged with its toString and rethrown without retrying.
                logger.logp(Level.SEVERE, "ARDPlugin", "generatePerspective",
                        "Exception generated when creating perspective : " + e.toString());
                throw e;
            }
        } while (nrAttempts < NR_ATTEMPTS && !perspectiveGenerated);

        // res can be null even after success, because generateROMD returns null when it produced
        // no ROMD text.
        return res;
    }

    /**
     * Check if a managed path is needed for processing
     *
     * @param perspectiveName perspective to evaluate
     * @return true if managed path is required
     */
    @Override
    public boolean isManagedPathNeeded(String perspectiveName) {

        // Only the listed names, plus a null or empty name, return false; every other name returns
        // true, including the sized THUMBNAIL_, MAXHEIGHT_ and MAXDIM_ names and
        // 3DVIEWCOLLADA_CBOR.
        boolean managedPathNeeded = false;

        if (null == perspectiveName || perspectiveName.isEmpty()) {
            // no perspective to verify
        } else if ((0 == perspectiveName.compareToIgnoreCase(VIEW2D))
                || (0 == perspectiveName.compareToIgnoreCase(VIEW3D))
                || (0 == perspectiveName.compareToIgnoreCase("3DVIEWCOLLADA"))
                || (0 == perspectiveName.compareToIgnoreCase("THUMBNAIL"))
                || (0 == perspectiveName.compareToIgnoreCase("PREVIEW"))
                || (0 == perspectiveName.compareToIgnoreCase("ROMD"))
                || (0 == perspectiveName.compareToIgnoreCase(ESVG)
                || (0 == perspectiveName.compareToIgnoreCase(MENUS)))) {
            // Perspectives that do not require a managed path
        } else {

            managedPathNeeded = true;
        }
        return managedPathNeeded;
    }

    /**
     * Generate a Lucene file used for full text search
     *
     * @param romdFileName name of the romd file that contains the meta data
     * @param transformFileName optional transformation file name
     * @param outputDirectory final output directory
     * @return full path lucene file name in output directory
     * @throws java.lang.IllegalArgumentException
     * @throws java.lang.Exception
     */
    @Override
    public String generateLuceneFile(String romdFileName,
            String transformFileName,
            String outputDirectory)
            throws IllegalArgumentException, Exception {

        // The name is rejected when null or when it is blank after trimming; a missing file makes
        // FileInputStream throw FileNotFoundException. The opened stream is handed to the stream
        // overload, which closes it.
        if (null == romdFileName) {
            throw new IllegalArgumentException(
                    "romdFileName parameter cannot be null or blank");
        }

        romdFileName = romdFileName.trim();

        if (0 == romdFileName.length()) {
            throw new IllegalArgumentException(
                    "romdFileName parameter cannot be null or blank");
        }

        FileInputStream fis = new FileInputStream(romdFileName);

        return generateLuceneFile(fis, transformFileName, outputDirectory);

    }

    /**
     * Generate a Lucene file used for full text search
     *
     * @param romdFileInputStrem input stream of the romd file that contains the
     * meta data
     * @param transformFileName optional transformation file name
     * @param outputDirectory final output directory
     * @return full path lucene file name in output directory
     * @throws java.lang.IllegalArgumentException
     * @throws java.lang.Exception
     */
    @Override
    public String generateLuceneFile(InputStream romdFileInputStrem,
            String transformFileName,
            String outputDirectory)
            throws IllegalArgumentException, Exception {

        // available() reports the bytes readable without blocking, so an empty stream, or one that
        // cannot report pending bytes yet, is rejected as blank.
        if (null == romdFileInputStrem
                || romdFileInputStrem.available() == 0) {
            throw new IllegalArgumentException(
                    "romdFileInputStrem parameter cannot be null or blank");
        }

        if (null == outputDirectory) {
            throw new IllegalArgumentException(
                    "outputDirectory parameter cannot be null");
        }

        StringBuffer buf = new StringBuffer();
        File outputFile = new File(outputDirectory);

        XMLParser xmlParser = new XMLParser();
        ARD_ROMDHandler handler = new ARD_ROMDHandler();
        ARD_ROMD romd = new ARD_ROMD();
        FileOutputStream fos = null;
        OutputStreamWriter fw = null;

        try {

            // The handler fills romd while the parser reads the stream; the ROMD is then rewritten
            // as Lucene XML into a UTF-8 "temp_<random>.doc" in outputDirectory.
            handler.setROMD(romd);
            xmlParser.parse(romdFileInputStrem, handler, false);

            ARD_ROMDXml gen = new ARD_ROMDXml();

            buf.setLength(0);
            buf.append(File.createTempFile("temp_", ".doc", outputFile));

            File file = new File(buf.toString());

            fos = new FileOutputStream(file);
            fw = new OutputStreamWriter(fos, "UTF-8");
            fw.write(gen.getInLuceneXml(romd));
            fw.flush();

        } catch (XMLParserException ex) {
            // Only parser failures are logged here, under the method name "generatePerspective";
            // other exceptions pass through without a log line.
            logger.logp(Level.SEVERE, "ARDPlugin", "generatePerspective",
                    ex.getMessage());
            throw ex;
        } finally {
            // The caller's input stream is always closed, including on failure, so it cannot be
            // reused after this call.
            if (null != romdFileInputStrem) {
                romdFileInputStrem.close();
            }

            if (null != fw) {
                fw.close();
            }

            if (null != fos) {
                fos.close();
            }
        }

        // Returns the absolute or relative path of the new file, matching the form of
        // outputDirectory.
        return buf.toString();
    }

    /**
     * Queries a CADX document for user fields, and returns any that have
     * values
     *
     * @param ctx Application context
     * @param inputFileName design file name
     * @return user field values by user field id
     * @throws CadXException
     * @throws Exception
     */
    private Hashtable<Integer, CadXUFRepresentation> getUserfields(
            AppContext ctx,
            String inputFileName) throws CadXException, Exception {

        // Collects the design's user fields and adds the selected text variables as extra entries
        // keyed by the ARD_ROMD user field IDs, so that convertUserfieldToAttributes can map them
        // like user fields.
        Hashtable<Integer, CadXUFRepresentation> UFs
                = new Hashtable<Integer, CadXUFRepresentation>();
        Hashtable<String, String> textVars = new Hashtable<String, String>();
        textVars.put(name, "");
        textVars.put(description, "");
        textVars.put(customer, "");
        textVars.put(customerLoc, "");
        textVars.put(owner, "");
        textVars.put(ownerLoc, "");
        textVars.put(designerFname, "");
        textVars.put(designerLname, "");
        textVars.put(salesrepFname, "");
        textVars.put(salesrepLname, "");
        textVars.put(authorization, "");
        textVars.put(shortDesc1, "");
        textVars.put(shortDesc2, "");
        textVars.put(shortDesc3, "");
        textVars.put(revDescr, "");
        textVars.put(boardCode, "");
        textVars.put(boardDescr, "");
        textVars.put(boardFlute, "");
        textVars.put(savedDate, "");
        textVars.put(revisionDate, "");

        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            // Only text variables and user fields are requested; every other argument is null, and
            // only indices 7 and 1 of the reply are read.
            Vector v = cadx.getArdROMDValues(inputFileName, textVars, null,
                    null, null, null, null, UFs, null, null);

            UFs = (Hashtable<Integer, CadXUFRepresentation>) v.elementAt(7);
            textVars = (Hashtable<String, String>) v.elementAt(1);

            // Each non-empty text value is added under its ARD_ROMD ID, replacing any entry the
            // server returned under the same ID; empty or missing values add nothing.
            if (textVars != null && textVars.size() > 0) {
                String metaValue = null;

                // Add desc 1-3, design description, rev-description, authorization, save date & rev date.
                metaValue = textVars.get(shortDesc1);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designShortDesc1UFId, metaUF);
                }
                metaValue = textVars.get(shortDesc2);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designShortDesc2UFId, metaUF);
                }
                metaValue = textVars.get(shortDesc3);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designShortDesc3UFId, metaUF);
                }
                metaValue = textVars.get(description);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designDescriptionUFId, metaUF);
                }
                metaValue = textVars.get(revDescr);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designRevDescriptionUFId, metaUF);
                }
                metaValue = textVars.get(authorization);
                if (metaValue != null && !metaValue.isEmpty()) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(metaValue);
                    UFs.put(ARD_ROMD.designAuthorizationUFId, metaUF);
                }
                metaValue = textVars.get(savedDate);
                if (metaValue != null && !metaValue.isEmpty()) {
                    // Dates are converted with TimestampUtility; a failure is logged as a warning
                    // and treated as 0, and only a positive result adds an entry. setVal is called
                    // first with the text and then with the millisecond value.
                    long dateInMills = 0;
                    try {
                        dateInMills = TimestampUtility.convertCadDateToMills(metaValue);
                    } catch (Exception e) {
                        logger.logp(Level.WARNING, CLASSNAME, "getUserfields", e.getMessage());
                        dateInMills = 0;
                    }
                    if (dateInMills > 0) {
                        CadXUFRepresentation metaUF = new CadXUFRepresentation();
                        metaUF.setVal(metaValue);
                        metaUF.setVal(dateInMills);
                        UFs.put(ARD_ROMD.designSavedDateUFId, metaUF);
                    }
                }
                metaValue = textVars.get(revisionDate);
                if (metaValue != null && !metaValue.isEmpty()) {
                    long dateInMills = 0;
                    try {
                        dateInMills = TimestampUtility.convertCadDateToMills(metaValue);
                    } catch (Exception e) {
                        logger.logp(Level.WARNING, CLASSNAME, "getUserfields", e.getMessage());
                        dateInMills = 0;
                    }
                    if (dateInMills > 0) {
                        CadXUFRepresentation metaUF = new CadXUFRepresentation();
                        metaUF.setVal(metaValue);
                        metaUF.setVal(dateInMills);
                        UFs.put(ARD_ROMD.designRevisionDateUFId, metaUF);
                    }
                }

                // The customer, owner, salesperson and designer entries follow the same joining
                // rules as in generateROMD, for example "N, Lc" for a name and location.
                StringBuffer buf = new StringBuffer();

                buf.setLength(0);
                String compName = (String) textVars.get(customer);
                String compLoc = (String) textVars.get(customerLoc);

                if (null != compName && compName.length() > 0) {
                    buf.append(compName);

                    if (null != compLoc && compLoc.length() > 0) {
                        buf.append(", ").append(compLoc);
                    }

                    if (buf.length() > 0) {
                        CadXUFRepresentation metaUF = new CadXUFRepresentation();
                        metaUF.setVal(buf.toString());
                        UFs.put(ARD_ROMD.designCustomerUFId, metaUF);
                    }
                }

                buf.setLength(0);
                String compName1 = (String) textVars.get(owner);
                String compLoc1 = (String) textVars.get(ownerLoc);

                if (null != compName1 && compName1.length() > 0) {
                    buf.append(compName1);

                    if (null != compLoc1 && compLoc1.length() > 0) {
                        buf.append(", ").append(compLoc1);
                    }

                    if (buf.length() > 0) {
                        CadXUFRepresentation metaUF = new CadXUFRepresentation();
                        metaUF.setVal(buf.toString());
                        UFs.put(ARD_ROMD.designOwnerUFId, metaUF);
                    }
                }

                buf.setLength(0);
                String fName = (String) textVars.get(salesrepFname);
                String lName = (String) textVars.get(salesrepLname);

                if (null != fName && fName.length() > 0) {
                    buf.append(fName);
                }

                if (null != lName && lName.length() > 0) {
                    buf.append(" ").append(lName);
                }

                if (buf.length() > 0) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(buf.toString());
                    UFs.put(ARD_ROMD.designSalespersonUFId, metaUF);
                }

                buf.setLength(0);
                String fName1 = (String) textVars.get(designerFname);
                String lName1 = (String) textVars.get(designerLname);

                if (null != fName1 && fName1.length() > 0) {
                    buf.append(fName1);
                }

                if (null != lName1 && lName1.length() > 0) {
                    buf.append(" ").append(lName1);
                }

                if (buf.length() > 0) {
                    CadXUFRepresentation metaUF = new CadXUFRepresentation();
                    metaUF.setVal(buf.toString());
                    UFs.put(ARD_ROMD.designDesignerUFId, metaUF);
                }

            }

            // The table may be empty, in which case convertUserfieldToAttributes returns before
            // touching the database.
            return UFs;

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getUserfields",
                    e.getMessage());
            // RMI failures become CadXException; any other exception is logged and rethrown
            // unchanged.
            throw new CadXException("CAD-X server is not running");
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getUserfields",
                    e.getMessage());
            throw new CadXException(
                    "Unable to get a real design type.  The CadXServer may have timed out due to the complexity of the design");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getUserfields",
                    e.getMessage());
            throw new CadXException("Unable to get a real design type for "
                    + new File(inputFileName).getName());
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getUserfields",
                    e.getMessage());
            throw e;
        }
    }

    /**
     * Get the real design type of a design file
     *
     * @param ctx Application context
     * @param inputFileName design file name
     * @return design type
     * @throws com.dorviza.webcenter.exceptions.CadXException
     * @throws java.io.IOException
     */
    public long getDesignType(AppContext ctx, String inputFileName)
            throws CadXException, IOException {

        // The name is trimmed and blank names are rejected before the try, so this
        // IllegalArgumentException is never wrapped in CadXException.
        if (null != inputFileName) {
            inputFileName = inputFileName.trim();

            if (0 == inputFileName.length()) {
                throw new IllegalArgumentException(
                        "inputFileName parameter cannot be null or blank");
            }
        } else {
            throw new IllegalArgumentException(
                    "inputFileName parameter cannot be null or blank");
        }

        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            // The remote design type is returned unchanged.
            return cadx.returnDesignType(inputFileName);

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getDesignType", e
                    .getMessage());
            throw new CadXException("CAD-X server is not running");
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getDesignType", e
                    .getMessage());
            throw new CadXException(
                    "Unable to get a real design type.  The CadXServer may have timed out due to the complexity of the design");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getDesignType", e
                    .getMessage());
            throw new CadXException("Unable to get a real design type for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getDesignType", e
                    .getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "getDesignType", e
                    .getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Convert the values of userfields of a document to corresponding
     * attributes
     *
     * @param ctx Application context
     * @param inputFileName The file name
     * @param locationId The location Id
     * @param docTypeId document type id
     * @param docVer the document version
     * @param attributes container that receives the new attribute values
     * @exception Exception
     */
    public void convertUserfieldToAttributes(AppContext ctx,
            String inputFileName,
            String locationId,
            String docTypeId,
            DocVersion docVer,
            AttrValuesContainer attributes) throws Exception {

        // get userfield values
        Hashtable<Integer, CadXUFRepresentation> UFs
                = getUserfields(ctx, inputFileName);

        // With no user fields, no database objects are created.
        if (UFs.size() == 0) {
            return;
        }

        // One DocVerAttrValueDB serves all inserts below, and each insert takes effect at once, so
        // a failure on a later field leaves the earlier rows stored.
        DocVerAttrValueDB docVerAttrValuDB = new DocVerAttrValueDB();

        // get list of attribute units with conversions
        AttributeUnitMgrDB attributUnitMgrDB = new AttributeUnitMgrDB();
        Vector attUnitList = new Vector();
        // The unit list with conversions is loaded once, with a null filter, and reused for every
        // field.
        attributUnitMgrDB.loadListWithConversions(ctx, attUnitList, null);

        UserfieldAttributeMapDB userfieldAttributeMapDB = new UserfieldAttributeMapDB();

        Enumeration<Integer> keys = UFs.keys();

        while (keys.hasMoreElements()) {
            Integer userfieldId = keys.nextElement();
            CadXUFRepresentation ufVal = UFs.get(userfieldId);

            // lookup user field to attribute map
            String attributeId = null;
            // A negative ID is mapped with an empty location. Zero and positive IDs are mapped
            // only when locationId is non-empty; otherwise attributeId stays null and the field is
            // skipped below.
            if (userfieldId < 0) {
                //if type is -ve then it's a system userfield
                attributeId = userfieldAttributeMapDB.findAttributeId(ctx,
                        userfieldId,
                        docTypeId,
                        "");
            } else {
                //if type is +ve then it's a user userfield
                if (locationId != null && !locationId.isEmpty()) {
                    attributeId = userfieldAttributeMapDB.findAttributeId(ctx,
                            userfieldId,
                            docTypeId,
                            locationId);
                }
            }

            if (attributeId == null || attributeId.length() == 0) {
                // corresponding attribute id cannot be found
                continue;
            }
            // get the attribute
            AttributeDB attributeDB = new AttributeDB();
            Attribute attribute = new Attribute();
            boolean loaded
                    = attributeDB.load(ctx, attributeId, attribute);

            // An attribute that fails to load, or whose unit type is absent from the unit list, is
            // skipped without error.
            if (loaded == true) {
                String unitTypeId = attribute.getUnitTypeID();

                //find unit type in unit list
                AttributeUnit attUnit
                        = (AttributeUnit) VectorUtils.findObjectInList(attUnitList, unitTypeId);

                if (null == attUnit) {
                    // skip units that are not in the list
                    continue;
                } else {
                    String userfieldValue = null;
                    /* get value and convert if needed */
                    switch (attUnit.getType()) {
                        // The attribute unit's type decides which value slot is read: type 0 reads
                        // slot 0, type 3 reads slot 1 and converts it, type 4 reads slot 2, type 6
                        // skips the field, and any other type reads slot 1.
                        case 0:
                            userfieldValue = ufVal.getVal((short) 0);
                            break;

                        case 3:
                            userfieldValue = ufVal.getVal((short) 1);
                            // new Double(String) parses the text; non-numeric text throws
                            // NumberFormatException, which stops the whole conversion with earlier
                            // rows already inserted.
                            double val = new Double(userfieldValue);

                            // get the imperial conversion of the unit and apply it if there is one
                            Conversion conversion
                                    = (Conversion) VectorUtils.findObjectInList(
                                            attUnit.getConversionList(), attUnit.getImperialConversionId());

                            if (null != conversion) {
                                // When the unit has an imperial conversion the value is divided by
                                // its factor, for example 10 with factor 4 gives 2.5.
                                val /= conversion.getFactor();
                            }
                            // remove thousand separator, keep up to 10 digits after decimal place
                            DecimalFormat dFrmt
                                    = new DecimalFormat("#.##########");
                            userfieldValue = dFrmt.format(val);
                            break;

                        case 4:
                            userfieldValue = ufVal.getVal((short) 2);
                            break;

                        case 6:
                            // This continue applies to the enclosing while loop, so the field is
                            // skipped entirely.
                            continue;
                        default:
                            userfieldValue = ufVal.getVal((short) 1);
                            break;
                    }

                    // changing point value to whole number
                    if (unitTypeId.equalsIgnoreCase("00001_0000000002")) {
                        // For unit type 00001_0000000002 the value becomes a whole number: integer
                        // text is kept, otherwise the double is truncated toward zero, so "12.9"
                        // gives "12" and "-3.7" gives "-3".
                        try {
                            Integer intVal = new Integer(userfieldValue);
                            userfieldValue = intVal.toString();
                        } catch (NumberFormatException e) {
                            Integer intVal = new Double(userfieldValue).intValue();
                            userfieldValue = intVal.toString();
                        }
                    }

                    // if it's not a text type and has a restricted set
                    if (attUnit.getType() != 0) {
                        // For every type except 0, a restricted set on the attribute replaces the
                        // value with the result of matchRSetNumericValue.
                        String rsetId = attribute.getRestrictedSetID();
                        if (rsetId != null && rsetId.length() > 0) {
                            // match the value against the restricted set
                            userfieldValue = RestrictedSetDB.matchRSetNumericValue(ctx,
                                    rsetId, userfieldValue);
                        }
                    }

                    // The new value is inserted for this document version and also placed in the
                    // caller's container under the attribute ID.
                    DocVerAttrValue newDocAttribute = new DocVerAttrValue();
                    newDocAttribute.setDocumentVersionID(docVer.getObjectID());
                    newDocAttribute.setDocumentID(docVer.getDocumentID());

                    newDocAttribute.setAttributeID(attributeId);
                    newDocAttribute.setStringValue(userfieldValue);
                    docVerAttrValuDB.insert(ctx, newDocAttribute);
                    attributes.setAttrValue(attributeId, newDocAttribute);
                }
            }
        }
    }

    /**
     * Convert design characteristics to document characteristics
     *
     * @param ctx Application context
     * @param inputFileName File name
     * @param locationId The location id
     * @param documentId the Document id
     * @exception Exception
     */
    public void convertDesCharsToChars(AppContext ctx,
            String inputFileName,
            String locationId,
            String documentId)
            throws Exception {

        // Only characteristics are requested from the server; index 8 of the reply holds them,
        // keyed by design characteristic code.
        Hashtable characteristics = new Hashtable();
        try {
            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);

            Vector v = cadx.getArdROMDValues(inputFileName,
                    null, null, null, null, null, null, null, characteristics,
                    null);

            characteristics = (Hashtable) v.elementAt(8);

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    e.getMessage());
            // Remote failures become CadXException before any database work starts.
            throw new CadXException("CAD-X server is not running");
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    e.getMessage());
            throw new CadXException(
                    "Unable to get a real design type.  The CadXServer may have timed out due to the complexity of the design");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    e.getMessage());
            throw new CadXException("Unable to get a real design type for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }

        // No characteristics means no database work.
        if (characteristics.size() == 0) {
            return;
        }

        // for each design characteristics there may be multiple document characteristics
        DocumentCharacteristic newDocCharacteristic;
        CharacteristicsMapDB characteristicMapDB
                = new CharacteristicsMapDB();
        List<String> characteristicIDs;
        Vector<DocumentCharacteristic> charList = new Vector<DocumentCharacteristic>();

        try {
            // Each design code can map to several characteristic IDs for the location, and each ID
            // becomes one DocumentCharacteristic; IDs reached from different codes are not
            // deduplicated.
            Enumeration keys = characteristics.keys();

            while (keys.hasMoreElements()) {
                String code = (String) keys.nextElement();

                characteristicIDs
                        = characteristicMapDB.findCharacteristicIdList(ctx, code, locationId);

                for (String characteristicID : characteristicIDs) {
                    newDocCharacteristic = new DocumentCharacteristic();
                    newDocCharacteristic.setCharacteristicID(characteristicID);
                    newDocCharacteristic.setDocumentID(documentId);
                    charList.addElement(newDocCharacteristic);
                }

            }

            // The collected list is set on the loaded document and saved with the modified flag;
            // if the document cannot be loaded, or the list is empty, nothing is updated.
            if (charList.size() > 0) {
                DocumentDB docDB = new DocumentDB();
                Document doc = new Document();

                if (docDB.load(ctx, documentId, doc)) {
                    doc.setDocCharList(charList);
                    doc.setModified(true);
                    docDB.update(ctx, doc);
                }
            }

        } catch (SQLException ex) {
            // Both clauses log and rethrow unchanged.
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    ex.getMessage());
            throw ex;
        } catch (Exception ex) {
            logger.logp(Level.SEVERE, "ARDPlugin", "convertDesCharsToChars",
                    ex.getMessage());
            throw ex;
        }
    }

    /**
     * Evaluate calculated attributes.
     *
     * @param ctx Application context
     * @param inputFileName design file name
     * @param docVersion the document version
     * @param category the category
     * @return the attributes
     */
    @Override
    public AttrValuesContainer evaluateCalculatedAttributes(AppContext ctx,
            String inputFileName,
            DocVersion docVersion,
            Category category)
            throws CadXException, IOException {

        // Default expressions are collected as keys with empty values, split into text and number
        // by the attribute's unit type; attributes sharing an expression collapse into one key,
        // and attributes of neither type are left out.
        Hashtable<String, String> textExprs = new Hashtable<String, String>();
        Hashtable<String, String> numExprs = new Hashtable<String, String>();
        Vector<Attribute> attrs = category.getAttributeList();

        if (attrs != null) {

            for (Attribute attr : attrs) {
                if (StringUtils.checkForValue(attr.getDefaultExpression())) {
                    if (AttributeUnit.isTextType(attr.getUnitTypeID())) {
                        textExprs.put(attr.getDefaultExpression(), "");
                    } else if (AttributeUnit.isNumberType(attr.getUnitTypeID())) {
                        numExprs.put(attr.getDefaultExpression(), "");
                    }
                }
            }
        }
        /* see if we have anything to get... */

        if (textExprs.size() <= 0 && numExprs.size() <= 0) {
            // null, not an empty container, is returned when there is nothing to evaluate, which
            // includes a category with no attribute list; callers must handle null.
            return null;
        }

        try {

            CadXInterface cadx = (CadXInterface) Naming.lookup("rmi://" + _host
                    + ":" + _port + "/" + _object);
            // Only the two expression maps are sent; the unit is read from index 0 and the
            // evaluated maps from indices 3 and 4.
            Vector v = cadx.getArdROMDValues(inputFileName, null, null,
                    textExprs, numExprs, null, null, null, null, null);
            short unit = ((Short) v.elementAt(0)).shortValue();
            textExprs = (Hashtable) v.elementAt(3);
            numExprs = (Hashtable) v.elementAt(4);

            // getAttributes builds the values in memory only; nothing is inserted into the
            // database here.
            return getAttributes(docVersion, attrs, unit, textExprs, numExprs);

        } catch (ConnectException e) {
            logger.logp(Level.SEVERE, "ARDPlugin",
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw new CadXException("CAD-X server is not running.");
        } catch (UnmarshalException e) {
            logger.logp(Level.SEVERE, "ARDPlugin",
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw new CadXException(
                    "The CadXServer may have timed out due to the complexity of the design");
        } catch (RemoteException e) {
            logger.logp(Level.SEVERE, "ARDPlugin",
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw new CadXException("Unable to get calculated attributes for "
                    + new File(inputFileName).getName());
        } catch (IOException e) {
            logger.logp(Level.SEVERE, "ARDPlugin",
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw e;
        } catch (Exception e) {
            logger.logp(Level.SEVERE, "ARDPlugin",
                    "evaluatedCalculatedAttributes",
                    e.getMessage());
            throw new CadXException(e.getMessage());
        }
    }

    /**
     * Can the perspective be served from the buffer
     *
     *
     * @param ctx Application context
     * @param perspectiveName perspective to check
     * @param docTypeID the document type id
     * @return true if perspective does not need to be regenerated
     */
    @Override
    public boolean canPerspectiveBeBuffered(AppContext ctx,
            String perspectiveName,
            String docTypeID)
            throws SQLException, Exception {

        // The lookup and any exception come from the TransformPlugin helper unchanged.
        return TransformPlugin.canPerspectiveBeBufferedDownloadFormatLookup(
                ctx,
                perspectiveName,
                docTypeID);
    }

    /**
     * Does the perspective need to be mapped to another perspective
     *
     * @param ctx Application context
     * @param perspectiveName perspective to validate
     * @param docTypeID the document type id
     * @return mapped perspective or same as passed if no mapping needed
     */
    @Override
    public String mapPerspectiveName(AppContext ctx,
            String perspectiveName,
            String docTypeID) {

        // The mapping depends only on the perspective name; ctx and docTypeID are not passed on.
        return TransformPlugin.defaultArtiosThumbnailPerspectiveMapping(
                perspectiveName
        );
    }

    /**
     * Build attribute values from the evaluated default expressions
     *
     * @param docVersion the document version
     * @param attrs attributes with default expressions
     * @param unit CAD-X unit system of the evaluated values
     * @param textExprs evaluated text expressions
     * @param numExprs evaluated numeric expressions
     * @return the attribute values
     */
    public static AttrValuesContainer getAttributes(DocVersion docVersion,
            Vector<Attribute> attrs,
            short unit,
            Hashtable<String, String> textExprs,
            Hashtable<String, String> numExprs) {
        // attrs must be non-null. Text values are taken as they are; numeric values are read as
        // Object because the remote reply holds Double values despite the String generic type, and
        // any non-Double result gives no value.
        AttrValuesContainer attributes = new AttrValuesContainer();

        for (Attribute attr : attrs) {
            if (StringUtils.checkForValue(attr.getDefaultExpression())) {
                String value = null;

                if (AttributeUnit.isTextType(attr.getUnitTypeID())) {
                    value = (String) textExprs.get(attr.getDefaultExpression());
                } else if (AttributeUnit.isNumberType(attr.getUnitTypeID())) {
                    Object val = numExprs.get(attr.getDefaultExpression());

                    if (val instanceof Double) {
                        // Integer unit types are truncated, so 3.7 gives "3"; other numeric types
                        // use Double.toString, so 3.7 gives "3.7".
                        if (AttributeUnit.isIntegerType(attr.getUnitTypeID())) {
                            value = Integer.toString(((Double) val).intValue());
                        } else {
                            value = Double.toString(((Double) val).doubleValue());
                        }
                    }
                }

                // Blank results are skipped, so attributes whose expression produced nothing get
                // no entry in the container.
                if (StringUtils.checkForValue(value)) {
                    String attrID = attr.getObjectID();
                    DocVerAttrValue newDocAttribute = new DocVerAttrValue();
                    newDocAttribute.setDocumentVersionID(docVersion.getObjectID());
                    newDocAttribute.setDocumentID(docVersion.getDocumentID());
                    newDocAttribute.setAttributeID(attrID);
                    // The text is converted from the server's unit system into the attribute's
                    // stored unit before it is kept.
                    value = convertCadXToAttributeUnits(value, unit, attr.getUnitTypeID());
                    newDocAttribute.setStringValue(value);
                    attributes.setAttrValue(attrID, newDocAttribute);
                }
            }
        }

        return attributes;
    }

    /**
     * Text and integer unit types come back unchanged; other numeric types are parsed, scaled in
     * two steps and returned through Double.toString, which switches to exponent form for very
     * small or large values such as 1.0E-4. Non-numeric text throws NumberFormatException.
     */
    public static String convertCadXToAttributeUnits(String value, int unit, String unitID) {
        // if it's a number type and a non-integer type
        if (AttributeUnit.isNumberType(unitID) && !AttributeUnit.isIntegerType(unitID)) {
            double dval = Double.parseDouble(value);

            // When unit is not 1, the value is first multiplied by 25.4, 645.16 (25.4 squared),
            // 16387.064 (25.4 cubed) or 453.59237, depending on the group its unit ID belongs to;
            // IDs outside these groups are not scaled in this step.
            if (unit != 1) {
                //convert the value if the attribute unit belongs to the list of unit conversion
                double lengthFactor = 25.4;
                double areaFactor = 645.16;
                double volumeFactor = 16387.064;
                double weightFactor = 453.59237;

                if (unitID.equals("00001_0000000004")
                        || unitID.equals("00001_0000000008")) {
                    dval *= lengthFactor;
                } else if (unitID.equals("00001_0000000005")
                        || unitID.equals("00001_0000000009")
                        || unitID.equals("00001_0000000010")) {
                    dval *= areaFactor;
                } else if (unitID.equals("00001_0000000006")
                        || unitID.equals("00001_0000000011")
                        || unitID.equals("00001_0000000012")) {
                    dval *= volumeFactor;
                } else if (unitID.equals("00001_0000000007")
                        || unitID.equals("00001_0000000013")) {
                    dval *= weightFactor;
                }
            }

            // The second step divides by a power of ten chosen by unit ID whatever the unit was:
            // with unit 0 and ID 00001_0000000008, "10" becomes 254 and then "0.254"; with unit 1
            // and ID 00001_0000000005, "250" becomes "2.5".
            if (unitID.equals("00001_0000000008")) {
                dval /= 1000.0; // Length
            } else if (unitID.equals("00001_0000000005")) {
                dval /= 100.0; // Area
            } else if (unitID.equals("00001_0000000010")) {
                dval /= 1.0e6; // Plane Area
            } else if (unitID.equals("00001_0000000006")) {
                dval /= 1000.0; // Volume
            } else if (unitID.equals("00001_0000000011")) {
                dval /= 1.0e6; // Box Volume
            } else if (unitID.equals("00001_0000000012")) {
                dval /= 1.0e9; // Ream Volume
            } else if (unitID.equals("00001_0000000013")) {
                dval /= 1000.0; // Weight
            }

            value = Double.toString(dval);
        }
        return value;
    }

}
