/*
 * Converts a DAE, ZAE or ARD 3D file into a CBOR data file, plus an optional metadata JSON file,
 * by running the external WV3DConversion.exe from the native_wv3ds folder. convertIn first applies
 * checkFile's size limits, then renames the input to a fixed name so that the converter's output
 * names are known. It then runs the process, restores the input name and maps a nonzero exit code
 * to a message. The outputs are renamed to data.cbor and metadata.json in the destination folder,
 * and getMetadataFile and getTextureFolder build paths beside that data file. convertIn is
 * synchronized on the class, so calls through it run one at a time and never share the fixed names
 * at once.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.ProcessUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;

public class ColladaJsonConverter  {

    public static Logger logger = LogMgr.getLogger(ColladaJsonConverter.class);

    /**
     * Limits come from system properties given in megabytes and are kept in bytes; the default of
     * 100 gives 100 * 1024 * 1024 = 104857600.
     */
    public static int MAX_FILE_SIZE_DAE = Integer.getInteger("esko.webcenter.collada.max_dae_size_mb", 100 ) * 1024 * 1024;
    public static int MAX_FILE_SIZE_ZAE = Integer.getInteger("esko.webcenter.collada.max_zae_size_mb", 25 ) * 1024 * 1024;
    public static int MAX_FILE_SIZE_ARD = Integer.getInteger("esko.webcenter.collada.max_ard_size_mb", 25 ) * 1024 * 1024;

    private static final String TEXTURES_FOLDER = "textures";
    private static final String COLLADA_INPUT_FILE = "colladainput";
    private static final String CBOREXT = ".cbor";
    private static final String JSONEXT = ".json";
    private static final String COLLADA_METADATA_PREFIX = "_eg_";
	private static final String COLLADA_METADATA_POSTFIX = "_metadata";
	/**
	 * Resolves to "_eg_colladainput_metadata"; the converter's metadata output carries this name
	 * plus ".json".
	 */
	private static final String COLLADA_METADATA_FILE = COLLADA_METADATA_PREFIX + COLLADA_INPUT_FILE + COLLADA_METADATA_POSTFIX;
    private static final String COLLADA_METADATA_RENAMED_FILE = "metadata" + JSONEXT;
    private static final String COLLADA_DATA_RENAMED_FILE = "data" + CBOREXT;


    /**
     * Returns the renamed data file in destinationDir, and throws WebCenterRemoteException when
     * the check, a rename or the converter fails.
     */
    public static synchronized File convertIn( File colladaFile, File destinationDir ) throws IOException {

         // Check the file before submitting it
        checkFile( colladaFile );

        // Rename the file to a fixed input name, keeping its extension
        String originalExtension = FilenameUtils.getExtension( colladaFile.getName() );
        // For "box.dae" the input becomes "colladainput.dae" in the same folder, which fixes the
        // names the converter writes: "colladainput.cbor" and the metadata file.
        String tempFileName = COLLADA_INPUT_FILE + "." + originalExtension;
        File tempFile = new File( colladaFile.getParent(), tempFileName );

        // After this rename, colladaFile no longer exists under its original name until the
        // converter has run; it is renamed back then.
        if( !colladaFile.renameTo( tempFile ) ) {
            throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize( colladaFile.getCanonicalPath() ) );
        }

        // Get the WV3DS command line
        File workDir = new File(destinationDir, "work");
        // Passed to the converter with -f; if it cannot be created, the exit code table below
        // lists the failure as -60.
        workDir.mkdir();
        // Resolved against the JVM's working directory, so the executable's folder must sit there.
        String programDir = new File( "native_wv3ds" ).getCanonicalPath();
        String command = programDir + "\\WV3DConversion.exe -o \"" + destinationDir.getCanonicalPath() +
                         "\" -i \"" + tempFile.getCanonicalPath() + "\" -f \"" + workDir.getCanonicalPath() + "\" -c 2 -m 1";

        logger.log( Level.INFO, "creating the collada json file: " + command );

        // Create and execute the process
        Runtime runTime = Runtime.getRuntime();

        long start = System.currentTimeMillis();
        Process process = runTime.exec( command );
        int exitState = ProcessUtils.waitForExitState( process );
        // Runs before the exit code is checked, so the original name comes back even when
        // conversion failed; its boolean result is not used.
        tempFile.renameTo( colladaFile );

        long stop = System.currentTimeMillis();
        long duration = stop-start;
        
        logger.log( Level.INFO, "Conversion of collada to json took: " + duration +" ms.");
        
        // Handle any error
        if( exitState != 0 ) {
            String errMsg = null;
            switch( exitState ) {
                case -42: errMsg = "Required argument input-file not provided to the executable";
                          break;
                case -41: errMsg = "Provided input-file is not a regular file!";
                          break;
                case -40: errMsg = "Provided input-file doesn't exist";
                          break;
                case -22: errMsg = "Required argument output-folder not provided to the executable";
                          break;
                case -21: errMsg = "Given output-folder exists but not a valid folder!";
                          break;
                case -20: errMsg = "Given output-folder doesn't exist and cannot be created either!";
                          break;
                case -60: errMsg = "Provided temp-folder doesn't exist and cannot be created either - it is not a valid folder";
                          break;
                case -4: errMsg = "Default log.txt (in the case of no provision of logfile-path argument) cannot be opened for writing!";
                          break;
                case -3: errMsg = "Provided logfile cannot be opened for writing!";
                          break;
                case -2: errMsg = "Provided logfile-path exists but not a valid file!";
                          break;
                case -1: errMsg = "Logfile-path provided but doesn't exist!";
                          break;
                case 10: errMsg = "Error saving cape output to a file";
                          break;
                case 11: errMsg = "CAPE invalid input file";
                          break;
                case 12: errMsg = "CAPE unknown error";
                          break;
                case 20: errMsg = "Exception during conversion process (handled)";
                          break;
                case 30: errMsg = "Cannot read input-file (by ThreeDIO)";
                          break;
                case 31: errMsg = "File extension not deducible from input-file";
                          break;
                case 32: errMsg = "Provided input-file not supported by this executable";
                          break;
                case 33: errMsg = "Importing of provided input-file failed (by ThreeDIO)";
                          break;
                case 50: errMsg = "Error when exporting the output file";
                          break;
                case 51: errMsg = "Error when exporting the scene list";
                          break;
                default: errMsg = "Undocumented error code.";
                          break;
            }

            throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize( errMsg ) );
        }

        // Get the produced file (and the metadatafile if available) and rename it
        File tmpOutputJson = new File( destinationDir, COLLADA_INPUT_FILE + CBOREXT );
        File outputJson = new File( destinationDir, COLLADA_DATA_RENAMED_FILE );

        if( !tmpOutputJson.renameTo( outputJson ) ) {
            throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize( tmpOutputJson.getCanonicalPath() ) );
        }

        File tmpMetadataJson = new File( destinationDir, COLLADA_METADATA_FILE + JSONEXT );

        // Metadata is optional; when present it becomes metadata.json next to data.cbor, the path
        // getMetadataFile gives.
        if( tmpMetadataJson.exists() ) {
            File metadataJson = getMetadataFile( outputJson );
            if( !tmpMetadataJson.renameTo( metadataJson ) ) {
                throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_RENAME_ERROR.parameterize( tmpMetadataJson.getCanonicalPath() ) );
            }
        }

        return outputJson;
    }

    /**
     * Picks a size and a limit by extension, ignoring case, and throws WebCenterRemoteException
     * for any other extension or when the size exceeds the limit. A DAE or an ARD is measured by
     * its file length.
     */
    public static void checkFile( File file ) {
        String extension = FilenameUtils.getExtension( file.getName() );
        long maxSize = Long.MAX_VALUE;
        long size = -1;

        if( extension.equalsIgnoreCase( "DAE" ) ) {
            maxSize = MAX_FILE_SIZE_DAE;
            size = file.length();
        }
        else if( extension.equalsIgnoreCase( "ZAE" ) ) {

            // For a ZAE, the uncompressed sizes of the .DAE entries are summed and held to the DAE
            // limit. With no such entry, an entry of unknown size (getSize gives -1) or a read
            // error, daeSize ends below zero, and the whole archive's length is held to the ZAE
            // limit instead.
            long daeSize = -1;
            try {
                ZipFile zaeFile = new ZipFile( file );
                Enumeration<? extends ZipEntry> zipEntries = zaeFile.entries();

                while( zipEntries.hasMoreElements() ) {
                    ZipEntry entry = zipEntries.nextElement();
                    // Uppercasing first lets both "scene.dae" and "Scene.DAE" count.
                    if( !entry.getName().toUpperCase().endsWith( ".DAE" ) ) continue;
                    long entrySize = entry.getSize();
                    if( entrySize == -1 ) {
                        daeSize = -1;
                        break;
                    }
                    else {
                        daeSize += entrySize;
                    }
                }

                zaeFile.close();
            }
            catch( IOException e ) {
                logger.log( Level.SEVERE, e.getMessage(), e );
                daeSize = -1;
            }

            if( daeSize < 0 ) {
                maxSize = MAX_FILE_SIZE_ZAE;
                size = file.length();
            }
            else {
                maxSize = MAX_FILE_SIZE_DAE;
                size = daeSize;
            }
        }
        else if( extension.equalsIgnoreCase( "ARD" ) ) {
            maxSize = MAX_FILE_SIZE_ARD;
            size = file.length();
        }
        else {
            String fileName = FilenameUtils.getName(file.getName());
            throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_WV3DS_INVALID_EXTENSION.parameterize( extension, fileName ) );
        }

        // Example: a 150 MB DAE has 157286400 bytes, which is above 104857600, and is reported as
        // "150" against "100".
        if( size > maxSize ) {
            String sizeString = bytesToMegaByte( size );
            String maxSizeString = bytesToMegaByte( maxSize );
            throw new WebCenterRemoteException( ColladaErrorTags.COLLADA_TO_JSON_WV3DS_LIMIT_SIZE_ERROR.parameterize( sizeString, maxSizeString ) );
        }           
    }

    /**
     * Both this path and the texture folder are siblings of the given file, in its parent folder.
     */
    public static File getMetadataFile( File jsonFile ) {
        return new File( jsonFile.getParent(), COLLADA_METADATA_RENAMED_FILE );
    }

    public static File getTextureFolder( File jsonFile ) {
        return new File( jsonFile.getParent(), TEXTURES_FOLDER );
    }

    private static String bytesToMegaByte( long bytes) {
        // Keeps at most two decimals: 1572864 bytes is 1.5 and formats as "1.5".
        double megaBytes = bytes / (1024.0 * 1024.0);
       return new DecimalFormat("#.##").format(megaBytes);
    }
}
