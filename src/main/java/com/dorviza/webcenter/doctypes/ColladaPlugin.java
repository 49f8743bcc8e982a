/*
 * Implements the document type plugin for Collada 3D files. generatePerspective checks its
 * arguments and dispatches by perspective name. ROMD parses the DAE file into ROMD XML,
 * 3DVIEWCOLLADA_CBOR builds a zipped 3D view through ColladaJsonZipUtils, and THUMBNAIL yields
 * nothing. The two generateLuceneFile overloads turn a ROMD document, given as a file name or as a
 * stream, into Lucene XML in a temp file and return its path. ROMD and Lucene results go into new
 * temp files in the given output folder, and the plugin keeps no state between calls.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ColladaManifestException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ColladaJsonZipUtils;
import com.dorviza.webcenter.src.util.XMLParser;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

public class ColladaPlugin implements DocTypePlugin {

    /**
     * Logs under the DocTypePlugin class's logger name.
     */
    public static Logger logger = LogMgr.getLogger(DocTypePlugin.class);

    @Override
    public String generateLuceneFile(String romdFileName,String transformFileName, String outputDirectory) throws IllegalArgumentException, Exception
    {
        if (romdFileName == null || romdFileName.trim().equals("")) {
            throw new IllegalArgumentException("romdFileName parameter cannot be null or blank");
        }
        if (null == outputDirectory) {
            throw new IllegalArgumentException("outputDirectory parameter cannot be null");
        }
        // The stream is closed by the overload it is passed to.
        FileInputStream fis = new FileInputStream(romdFileName);
        return generateLuceneFile(fis, transformFileName, outputDirectory);
    }

    /**
     * The ROMD is parsed into a Collada_ROMD, which the handler receives before parsing, then
     * rendered as Lucene XML in UTF-8 into a new "temp_…doc" file in outputDirectory, and the
     * absolute path is returned. The input stream is closed here, even on failure.
     */
    @Override
    public String generateLuceneFile(InputStream romdFileInputStrem,String transformFileName, String outputDirectory)
            throws IllegalArgumentException, Exception
    {
        File tempLuceneFile = null;
        XMLParser xmlParser = new XMLParser();
        Collada_ROMDHandler handler = new Collada_ROMDHandler();
        Collada_ROMD romd = new Collada_ROMD();
        FileOutputStream fos = null;
        OutputStreamWriter fw = null;

        try {
            handler.setROMD(romd);
            xmlParser.parse(romdFileInputStrem, handler, false);
            Collada_ROMDXml gen = new Collada_ROMDXml();
            tempLuceneFile = File.createTempFile("temp_", ".doc", new File(outputDirectory));
            fos = new FileOutputStream(tempLuceneFile);
            fw = new OutputStreamWriter(fos, "UTF-8");
            fw.write(gen.getInLuceneXml(romd));
            fw.flush();
        } catch (XMLParserException ex) {
            logger.log(Level.SEVERE, "generateLucenePerspective", ex);
            throw ex;
        } finally {
            if (null != romdFileInputStrem)
                romdFileInputStrem.close();
            // Closing the writer first flushes it and also closes fos, so the later close of fos
            // has no further effect.
            if (null != fw)
                fw.close();
            if (null != fos)
                fos.close();
        }

        // return file path we wrote XML in to
        return tempLuceneFile.getAbsolutePath();
    }

    @Override
    public boolean isWorkingEnvironmentNeeded(String perspectiveName) {
        return true;
    }

    @Override
    public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionID, String projectID, String inputFileName, String outputDirectory, String managedPath, Hashtable<String, String> perspectives, HashMap<String, Object> options) throws IOException, FileNotFoundException, IllegalArgumentException, Exception {

        if (null == ctx)
            throw new IllegalArgumentException("Application context parameter cannot be null");
        if (null == perspectiveName)
            throw new IllegalArgumentException("perspectiveName parameter cannot be null");
        if (inputFileName == null || inputFileName.trim().equals("")) {
            throw new IllegalArgumentException("romdFileName parameter cannot be null or blank");
        }
        if (null == outputDirectory) {
            throw new IllegalArgumentException("outputDirectory parameter cannot be null");
        }
        try {
            // Names match ignoring case; any other name falls through to a null result.
            if (0 == perspectiveName.compareToIgnoreCase("THUMBNAIL"))
                return generateThumbnail(ctx, inputFileName, outputDirectory);
            if (0 == perspectiveName.compareToIgnoreCase("ROMD"))
                return generateROMD(ctx, inputFileName, outputDirectory);
            if (0 == perspectiveName.compareToIgnoreCase("3DVIEWCOLLADA_CBOR"))
                return generateZippedColladaJSON(ctx, docVersionID, inputFileName, outputDirectory);
        }
        catch (Exception e) {
            // Only the message is logged, on the default logger, and the same exception is
            // rethrown.
            LogMgr.getLogger().logp(Level.SEVERE, "ColladaPlugin", "generatePerspective", e.getMessage());
            throw e;
        }
        return null;
    }

    @Override
    public boolean isManagedPathNeeded(String perspectiveName) {
        return false;
    }

    /**
     * Unlike the Lucene path, this parses the DAE file itself and writes the handler's ROMD as
     * ROMD XML. Any failure, including one during the write, is rethrown as
     * ColladaManifestException carrying only the message.
     */
    private String generateROMD(AppContext ctx,String inputFileName,String outputDir) throws Exception
    {
        InputStream parserInputStream = null;
        FileOutputStream fos = null;
        OutputStreamWriter fw = null;
        StringBuffer buf = new StringBuffer();

        try {
            Collada_ROMDHandler handler = new Collada_ROMDHandler();
            File daeFile = new File(inputFileName);
            parserInputStream = new FileInputStream(daeFile);
            XMLParser xmlParser = new XMLParser();
            xmlParser.parse(parserInputStream, handler, false);
            buf.setLength(0);
            // The result is the temp file's path as File prints it, so it is relative when
            // outputDir is.
            buf.append(File.createTempFile("temp_", ".doc", new File(outputDir)));
            fos = new FileOutputStream(buf.toString());
            fw = new OutputStreamWriter(fos, "UTF-8");
            Collada_ROMDXml romdXml = new Collada_ROMDXml();
            fw.write(romdXml.getInXml(handler.getROMD()));
            fw.flush();
        }
        catch (Exception ex) {
            throw new ColladaManifestException(ex.getMessage());
        }
        finally {

            if(parserInputStream != null)
                parserInputStream.close();
            if(fw != null)
                fw.close();
            if(fos != null)
                fos.close();
        }
        return buf.toString();
    }

    /**
     * Returns the name ColladaJsonZipUtils gives for the zipped output in outputDirPath, which is
     * created first if missing.
     */
    private static String generateZippedColladaJSON(AppContext ctx, String docVersionID, String inputFileName, String outputDirPath) throws Exception
    {
        File inputFile = new File(inputFileName);
        boolean renamedInputFile = false;
        File outputDir = new File(outputDirPath);
        outputDir.mkdirs();

        // The converter needs a file extension; take it from the original file name
        if( FilenameUtils.getExtension(inputFileName).equals("") ) {
            DocVersionDB docVerDB = new DocVersionDB();
            DocVersion docVersion = new DocVersion();
            docVerDB.load(ctx, docVersionID, docVersion);

            // A stored "abc123" whose original name was "box.zae" is converted as "abc123.zae";
            // when the original name is empty or has no extension, the file is converted under its
            // stored name.
            if (StringUtils.checkForValue(docVersion.getOrigFileName())) {
                String extension = FilenameUtils.getExtension(docVersion.getOrigFileName());
                if (!extension.equals("")) {
                    // Rename the input file
                    File newInputFile = new File( inputFile.getParent(), inputFile.getName() + "." + extension );
                    inputFile.renameTo(newInputFile);
                    inputFile = newInputFile;
                    renamedInputFile = true;
                }
            }
        }

        String outputFileName;
        try {
            // Anything this throws propagates after the finally step has restored the name.
            outputFileName = ColladaJsonZipUtils.createZippedJSon( inputFile, outputDir );
        } finally {
            // Restores the stored file's name after the conversion, even if it fails. The results of both
            // renames are not checked.
            if( renamedInputFile ) inputFile.renameTo( new File( inputFileName) );
        }

        return outputFileName;
    }

    /**
     * Always null, so a THUMBNAIL request yields no perspective.
     */
    private String generateThumbnail(AppContext ctx, String inputFileName, String outputDir) {
        return null;
    }

    @Override
    public void getPerspectiveList(Vector<PerspectiveName> plist)
            throws IllegalArgumentException, Exception {
        // Clearing the list reports no perspectives for this type.
        if (plist != null)
            plist.clear();
    }

    @Override
    public String getPluginName()
    {
        return "Collada plugin";
    }

    @Override
    public boolean canPerspectiveBeBuffered(AppContext ctx, String perspectiveName, String docTypeID) throws SQLException, Exception {
        return true;
    }
}
