/*
 * Builds a JSON job description for the external pmate.exe tool, writes it as config.json in the
 * destination directory, runs the tool and waits for it to exit. The artwork path, finishing
 * profile path and CAD width and height from the caller go into the job's single print area. The
 * output folder named in the job is where the tool's material.json and textures folder are then
 * read from. A nonzero exit code becomes a WebCenterRemoteException carrying a readable message,
 * and a zero code leads to zipping that output.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.ColladaJsonZipUtils;
import com.dorviza.webcenter.src.util.ProcessUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColladaTextureGenerator {
    public static Logger logger = LogMgr.getLogger(ColladaTextureGenerator.class);
    /**
     * Used both as the texture FolderName in the job and to find the textures afterwards, so the
     * two always agree.
     */
    public static final String TEXTURES_FOLDER = "textures";
    /**
     * Used both as the materials FileName in the job and to find the JSON afterwards.
     */
    public static final String MATERIALS_FILE = "material.json";

    public static final String PROPERTY_PROFILE_DOCVERSION = "profileDocVersion";
    public static final String PROPERTY_PMATE_HEIGHT = "height";
    public static final String PROPERTY_PMATE_WIDTH = "width";

    /**
     * Relative path, and the ProcessBuilder sets no working directory, so it resolves against the
     * server process's current directory.
     */
    public static final Path PMATE_EXE = Paths.get("native_wv3ds", "pmate", "pmate.exe");

    // Runs PMate on the artwork and zips the resulting material JSON and textures.
    // Calls are serialized, one PMate run at a time.
    public synchronized static File createTextures(final File graphicFile, final File inputProfile,
            final File destinationDir, final double profileWidth, final double profileHeight) throws IOException {

        // The folder is not created here; its path is only passed to the tool as FolderPath.
        File pmateOutput = new File(destinationDir, "out");
        // Appends one underscore per clash, e.g. with "out" and "out_" present the result is
        // "out__", so an earlier run's output is never reused.
        while (pmateOutput.exists()) {
            // In case the directory already exists, we create a different one.
            pmateOutput = new File(pmateOutput.getCanonicalPath() + "_");
        }

        final JSONObject jsonRoot = new JSONObject();
        jsonRoot.put("Type", "PrintModelAutomationEngineConfiguration");
        jsonRoot.put("Version", 1);

        final JSONObject jsonArtworks = new JSONObject();
        // Canonical paths give the tool absolute locations whatever directory it runs in.
        jsonArtworks.put("Path", graphicFile.getCanonicalPath());

        final JSONObject jsonPrintAreaData = new JSONObject();
        jsonPrintAreaData.put("PageNumber", 0);
        jsonPrintAreaData.put("FinishingProfile",
                new JSONObject().put("FilePath", inputProfile.getCanonicalPath()));
        // Width and height are passed through unchanged from the caller.
        jsonPrintAreaData.put("CADArea", new JSONObject().put("Width", profileWidth).put("Height", profileHeight));

        // Places the artwork's trim box centred on the CAD area, with no rotation and no offset.
        final JSONObject jsonTransfo = new JSONObject();
        jsonTransfo.put("ArtworkBox", new JSONObject().put("Type", "TrimBox"));
        jsonTransfo.put("ArtworkAnchor", new JSONObject().put("Type", "Center"));
        jsonTransfo.put("CADAnchor", new JSONObject().put("Type", "Center"));
        jsonTransfo.put("CADOrientation", new JSONObject().put("Angle", 0));
        jsonTransfo.put("CADOffset", new JSONObject().put("X", 0).put("Y", 0));
        jsonPrintAreaData.put("Transformation", jsonTransfo);

        final JSONObject jsonOutputMaterial = new JSONObject();
        jsonOutputMaterial.put("Recto", new JSONObject().put("Name", "front"));
        jsonOutputMaterial.put("Verso", new JSONObject().put("Name", "back"));

        jsonPrintAreaData.put("Output", new JSONObject().put("Materials", jsonOutputMaterial));

        // The job holds exactly one artwork with exactly one print area.
        jsonArtworks.put("PrintAreas", new JSONArray().put(new JSONObject().put("PrintModelArea", jsonPrintAreaData)));

        jsonRoot.put("Input", new JSONObject().put("Artworks", new JSONArray().put(jsonArtworks)));

        final JSONObject printModelObject = new JSONObject();
        printModelObject.put("FolderPath", pmateOutput.getCanonicalPath());

        final JSONObject materialObject = new JSONObject();
        materialObject.put("FileName", MATERIALS_FILE);
        materialObject.put("PrettyPrint", false);
        printModelObject.put("Materials", materialObject);

        final JSONObject textureObject = new JSONObject();
        textureObject.put("FolderName", TEXTURES_FOLDER);
        // Textures are capped at 2048 and not rounded to a power of two.
        textureObject.put("MaxTextureSize", 2048);
        textureObject.put("PowerOfTwo", false);
        printModelObject.put("Textures", textureObject);

        jsonRoot.put("Output", new JSONObject().put("PrintModel", printModelObject));

        // The job file sits in destinationDir, not in the output folder, and CREATE with
        // TRUNCATE_EXISTING overwrites a config.json left by an earlier call.
        final Path configFile = destinationDir.toPath().resolve("config.json");
        Files.write(configFile, jsonRoot.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING);

        ProcessBuilder pBuilder = new ProcessBuilder();
        pBuilder.command(PMATE_EXE.toString(), "-c", configFile.toString());

        long start = System.currentTimeMillis();
        final Process process = pBuilder.start();
        // Blocks until the tool exits, so the logged time covers the whole run.
        int exitState = ProcessUtils.waitForExitState(process);
        logger.log(Level.INFO, "PMate operation took: " + (System.currentTimeMillis() - start) + " ms.");

        // Maps the exit code to a message, e.g. 6 gives "Invalid Finishing Profile Path!", and any
        // code outside 1 to 8, negatives included, takes the default branch.
        if (exitState != 0) {
            String errMsg = null;

            switch (exitState) {
            case 1:
                errMsg = "Invalid Input File!";
                break;
            case 2:
                errMsg = "Invalid Output Folder!";
                break;
            case 3:
                errMsg = "BGCMS Initialization Has Failed!";
                break;
            case 4:
                errMsg = "Invalid Operation Stack Data Path!";
                break;
            case 5:
                errMsg = "Invalid Structural Substrate Path!";
                break;
            case 6:
                errMsg = "Invalid Finishing Profile Path!";
                break;
            case 7:
                errMsg = "Pmate API Error!";
                break;
            case 8:
                errMsg = "Unknown Error!";
                break;
            default:
                errMsg = "Undocumented error code.";
            }

            // Throwing here means nothing is zipped for a failed run.
            throw new WebCenterRemoteException(ColladaErrorTags.COLLADA_TO_JSON_WV3DS_ERROR.parameterize(errMsg));
        }

        // These paths match the FolderPath, FileName and FolderName written into the job above.
        final File jsonFile = new File(pmateOutput, MATERIALS_FILE);
        final File textureDir = new File(pmateOutput, TEXTURES_FOLDER);
        // The returned zip comes from the material JSON and the textures folder, with pmateOutput
        // as the last argument.
        final File result = ColladaJsonZipUtils.zipJSON(jsonFile, null, textureDir, pmateOutput);
        return result;
    }
}
