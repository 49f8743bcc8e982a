/*
 * A doc type plugin whose real work is XSL transformation, plus two collada JSON helpers for
 * subclasses. Its DocTypePlugin answers are fixed: no perspective list, a null generated
 * perspective, no managed path, a working environment, and buffering always allowed.
 * generateLuceneFile applies a given stylesheet to a RomD XML stream and writes the result to a
 * fresh temp file; the file-name overload only opens that stream. The protected helpers either
 * find or create a 3DVIEWCOLLADA perspective, copy it and zip it as JSON, or combine an input file
 * with a profile document version into a materials JSON zip. Two static helpers cover the download
 * format caching lookup and thumbnail name mapping.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.downloadformats.DownloadFormat;
import com.dorviza.webcenter.downloadformats.DownloadFormatDB;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.exceptions.ColladaErrorTags;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.PerspectiveDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.ColladaJsonZipUtils;
import com.dorviza.webcenter.src.util.XMLParserException;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FilenameUtils;

public class TransformPlugin implements DocTypePlugin {

	public TransformPlugin() {
	}

	/**
	 * Leaves plist unchanged, so this plugin contributes no perspectives.
	 */
	@Override
	public void getPerspectiveList(Vector<PerspectiveName> plist) throws IllegalArgumentException, Exception {
	}

	@Override
	public String getPluginName() {
		return "Transform plugin";
	}

	/**
	 * Always returns null. findOrGenerateColladaPerspective reaches this method through
	 * this.generatePerspective, so an overriding subclass decides what gets generated there.
	 */
	@Override
	public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionId, String projectId, String inputFileName,
			String outputDirectory, String managedPath, Hashtable<String, String> existingPerspectives, HashMap<String, Object> options) throws IOException,
			FileNotFoundException, CadXNotLoadedException, IllegalArgumentException, CadXException, Exception {

		return null;

	}

	@Override
	public boolean isManagedPathNeeded(String perspectiveName) {
		return false;
	}

	@Override
	public boolean isWorkingEnvironmentNeeded(String perspectiveName) {
		return true;
	}

	/*
	 * @see com.dorviza.webcenter.doctypes.DocTypePlugin#generateLuceneFile(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public String generateLuceneFile(String romdFileName, String transformFileName, String outputDirectory) throws IllegalArgumentException, Exception {

		// The try-with-resources closes the input only after the stream overload has finished
		// writing the output file.
		try (FileInputStream f = new FileInputStream(romdFileName)) {
			return generateLuceneFile(f, transformFileName, outputDirectory);
		}
	}
	
	/**
	 * Does not extract any Lucene data for this plugin.
	 * @param ctx	Database context
	 * @param romdFileName 		RomD file name
	 * @param docVersionID		Document version ID
	 * @throws IllegalArgumentException
	 * @throws FileNotFoundException
	 * @throws XMLParserException
	 * @throws Exception
	 */
	public void generateLuceneDBData(AppContext ctx, String romdFileName, String docVersionID ) throws IllegalArgumentException, FileNotFoundException,
												XMLParserException, Exception{
	}


	/*
	 * @see com.dorviza.webcenter.doctypes.DocTypePlugin#generateLuceneFile(java.io.InputStream, java.lang.String, java.lang.String)
	 */
	@Override
	public String generateLuceneFile(InputStream romdFileInputStrem, String transformFileName, String outputDirectory) throws IllegalArgumentException, Exception {
		// The stylesheet is read from disk and compiled anew on every call.
		TransformerFactory tFactory = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
		Source xslSource = new StreamSource(new File(transformFileName));
		Transformer transformer = tFactory.newTransformer(xslSource);

		// createTempFile needs outputDirectory to exist already. It produces a unique name of the
		// form temp_…doc, and the caller owns that file.
		File output = File.createTempFile("temp_", ".doc", new File(outputDirectory));

		// The input is wrapped by the secure provider before the surrogate-character workaround
		// transform runs. The output stream is closed before the path is returned, so the caller
		// sees a complete file.
		try (FileOutputStream fos = new FileOutputStream(output)) {
			XMLUtils.transformWithSurrogateCharactersWorkaround(transformer, SecureXmlProcessingFactoryProvider.getSecureTransformSource(romdFileInputStrem), new StreamResult(fos));
		}

		return output.getAbsolutePath();
	}

	
	/*
	 * Creates a zipped JSON file from the collada perspective of the document
	 */
	protected String generateZippedColladaJSON(AppContext ctx, String docVersionId, String projectId, String inputFilePath, String outputDirPath,
			Hashtable<String, String> perspectives)
			throws CadXException, IOException, SQLException, Exception {
		File outputDir = new File(outputDirPath);
		// The mkdirs result is ignored, since the directory may already exist.
		outputDir.mkdirs();

		File inputColladaFile = findOrGenerateColladaPerspective(ctx, docVersionId, projectId, inputFilePath, outputDirPath, perspectives);
		// A null or missing collada file becomes the no-collada-perspective error, parameterized
		// with the input path.
		if (inputColladaFile != null && inputColladaFile.exists()) {
			String returnFileName = ColladaJsonZipUtils.createZippedJSon(inputColladaFile, outputDir);
			return returnFileName;
		} else {
			throw new WebCenterRemoteException(ColladaErrorTags.NO_COLLADA_PERSPECTIVE_AVAILABLE.parameterize(inputFilePath));
		}
	}
	
	/*
	 * Creates a zipped materials JSON file from the input file and the profile document version given in the options
	 */
	protected String generateZippedMaterialsJSON(AppContext ctx, String inputFilePath, String outputDirPath, HashMap<String, Object> options)
			throws CadXException, IOException, SQLException, Exception {
		
		String profileDocVerId = null;
		// options may be null; profileDocVerId then stays null and the check below throws the
		// no-profile error.
		if (options != null) {
			if (options.containsKey("profileDocVersion"))
				profileDocVerId = (String) options.get("profileDocVersion");			
		}
		
		if (!StringUtils.checkForValue(profileDocVerId)) {
			throw new WebCenterRemoteException(ColladaErrorTags.PRINT_MODELING_NO_PROFILE_ERROR);
		}

		File outputDir = new File(outputDirPath);
		outputDir.mkdirs();
		
		DocVersion profileDocVer = new DocVersion();
		DocVersionDB dvdb = new DocVersionDB();
		// load fills profileDocVer in place. When isLoaded is false, the id matched nothing and
		// the same no-profile error is raised as for a missing option.
		dvdb.load(ctx, profileDocVerId, profileDocVer);
		if (profileDocVer.isLoaded() == false) {
			throw new WebCenterRemoteException(ColladaErrorTags.PRINT_MODELING_NO_PROFILE_ERROR);
		}

		File inputFile = new File(inputFilePath);
		File profileFile = new File(ctx.getDocVersionFileString(profileDocVer));
		
		// Both the input file and the profile's stored file must exist; otherwise the no-collada
		// error is thrown with the input path.
		if (inputFile != null && inputFile.exists() && profileFile != null && profileFile.exists()) {
			// The cast unboxes Objects stored as Double: an Integer entry raises
			// ClassCastException and a missing one a NullPointerException. Note that width goes
			// first and height second in the call below.
			double height = (double) options.get("height");
			double width = (double) options.get("width");
			
			String returnFileName = ColladaJsonZipUtils.createMaterialsZippedJSon(inputFile, profileFile, outputDir, width, height);
			return returnFileName;
		} else {
			throw new WebCenterRemoteException(ColladaErrorTags.NO_COLLADA_PERSPECTIVE_AVAILABLE.parameterize(inputFilePath));
		}
	}	
	
	

	/**
	 * If a collada  perspective already exist just copy it in a temporary file and return that file name. Otherwise no perspective
	 * exist in database yet so generate it
	 * with the connected doctype plugin.
	 */
	protected File findOrGenerateColladaPerspective(AppContext ctx, String docVersionId, String projectId, String inputFilePath, String outputDirPath,
			Hashtable<String, String> perspectives)
			throws SQLException, IOException, Exception {
		File perspectiveFile = null;

		// check if there is a "collada" perspective that is already linked to the document:
		// if perspectives are provided use them, otherwise check in database whether perspective exists
		if (perspectives != null) {
			// A supplied table is the only source consulted. If it has no 3DVIEWCOLLADA entry, the
			// database is skipped and generation runs.
			String perspectiveFilePath = perspectives.get("3DVIEWCOLLADA");
			if (perspectiveFilePath != null) {
				perspectiveFile = new File(perspectiveFilePath);
			}
		}
		else {
			com.dorviza.webcenter.src.root.Perspective perspective = new com.dorviza.webcenter.src.root.Perspective();
			PerspectiveDB perspectiveDB = new PerspectiveDB();
			// Looks up the perspective by version id and name; a deleted or unloaded record counts
			// as absent.
			perspectiveDB.findByVersionIdAndName(ctx, docVersionId, "3DVIEWCOLLADA", perspective, false);
			if (perspective.isLoaded() && perspective.isDeleted() == false) {
				perspectiveFile = new File(ctx.getDocumentPerspectivesDir(docVersionId), perspective.getFileName());
			}
		}

		if (perspectiveFile != null) {
			// return a temporary copy instead of the perspective file itself
			File finalFile = File.createTempFile("temp_", "." + FilenameUtils.getExtension(perspectiveFile.getName()), new File(outputDirPath));
			FileUtils.copyFile(perspectiveFile.getAbsolutePath(), finalFile.getAbsolutePath());
			return finalFile;
		} else {
			// Passes null for both managedPath and options.
			String colladaFilePath = this.generatePerspective(ctx, "3DVIEWCOLLADA", docVersionId, projectId, inputFilePath, outputDirPath, null, perspectives, null);
			return new File(colladaFilePath);
		}
	}
	
	@Override
	public boolean canPerspectiveBeBuffered(AppContext ctx, String perspectiveName, String docTypeID) throws SQLException, Exception {
		// Always true; this override does not consult the download format lookup below.
		return true;
	}
	
	static boolean canPerspectiveBeBufferedDownloadFormatLookup(AppContext ctx, String perspectiveName, String docTypeID) throws SQLException, Exception {
		
	    DownloadFormatDB dfDb = new DownloadFormatDB();
	    
	    DownloadFormat df = dfDb.findFormat(ctx, docTypeID, perspectiveName, true);
	    
		// When a format exists, its caching flag decides; when there is none, the perspective is
		// treated as cacheable.
		if (df != null)
			return df.isCachingEnabled();
		else
			// if there is no download format defined we will assume it can be cached
			return true;
	}
	
	/**
	 * Maps the thumbnail, max-height and max-dimension perspective names of one size to the thumbnail perspective of that size.
	 * Other names are returned unchanged.
	 */
	static String defaultArtiosThumbnailPerspectiveMapping(String perspectiveName) {
		// Comparisons ignore case, so maxdim_200 maps to THUMBNAIL_200, while THUMBNAIL_300 or
		// null come back unchanged.
		if("THUMBNAIL_50".equalsIgnoreCase(perspectiveName) || "MAXHEIGHT_50".equalsIgnoreCase(perspectiveName) || "MAXDIM_50".equalsIgnoreCase(perspectiveName))
			return "THUMBNAIL_50";
		else if("THUMBNAIL_100".equalsIgnoreCase(perspectiveName) || "MAXHEIGHT_100".equalsIgnoreCase(perspectiveName) || "MAXDIM_100".equalsIgnoreCase(perspectiveName))
			return "THUMBNAIL_100";
		else if("THUMBNAIL_200".equalsIgnoreCase(perspectiveName) || "MAXHEIGHT_200".equalsIgnoreCase(perspectiveName) || "MAXDIM_200".equalsIgnoreCase(perspectiveName))
			return "THUMBNAIL_200";	
		else if("THUMBNAIL_500".equalsIgnoreCase(perspectiveName) || "MAXHEIGHT_500".equalsIgnoreCase(perspectiveName) || "MAXDIM_500".equalsIgnoreCase(perspectiveName))
			return "THUMBNAIL_500";			
		else
			return perspectiveName;
	}
}
