/*
 * Turns a Collada model into a zip for the 3D viewer. The converter writes scene data, a metadata
 * file and a texture folder into the output directory, and zipJSON packs whichever exist into a
 * new zip there. A second entry point returns the zip the texture generator makes from artwork and
 * a profile.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.doctypes.ColladaJsonConverter;
import com.dorviza.webcenter.doctypes.ColladaTextureGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the 3D viewer data made from a Collada file (the converted scene, its metadata and its
 * textures) into one zip.
 */
public class ColladaJsonZipUtils
{
	/**
	 * Converts a Collada file for the 3D viewer and zips the result.
	 * @return the path of the zip, in outputDir
	 */
	public static String createZippedJSon(File colladaFile, File outputDir) throws IOException
	{
		File json = ColladaJsonConverter.convertIn(colladaFile, outputDir);
		File metadata = ColladaJsonConverter.getMetadataFile(json);
		// The metadata file is passed only when it exists, so zipJSON leaves it out otherwise.
		return zipJSON(json, metadata.exists() ? metadata : null, ColladaJsonConverter.getTextureFolder(json), outputDir).getAbsolutePath();
	}

	/**
	 * Makes the materials of an artwork laid on a finishing profile, zipped.
	 * @return the path of the zip
	 */
	public static String createMaterialsZippedJSon(File inputFile, File profileFile, File outputDir, double width, double height) throws IOException
	{
		return ColladaTextureGenerator.createTextures(inputFile, profileFile, outputDir, width, height).getAbsolutePath();
	}

	/**
	 * Zips the data file, the metadata file (may be null) and the files of the texture folder (kept
	 * under its name) into a new zip in outputDir.
	 */
	public static File zipJSON(File jsonFile, File metadataFile, File textureDir, File outputDir) throws IOException
	{
		// createTempFile picks a unique name starting with persp_ and ending in .zip, so repeated
		// calls in one directory do not overwrite each other; nothing here deletes the file.
		File zip = File.createTempFile("persp_", ".zip", outputDir);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			add(out, jsonFile, jsonFile.getName());
			if (metadataFile != null)
			{
				add(out, metadataFile, metadataFile.getName());
			}
			// listFiles returns null for a missing folder or a path that is not a directory, so
			// that case adds no textures instead of failing.
			File[] textures = textureDir == null ? null : textureDir.listFiles();
			if (textures != null)
			{
				for (File texture : textures)
				{
					// A texture a.png in a folder named tex is stored as tex/a.png, one level
					// below the data file.
					add(out, texture, textureDir.getName() + "/" + texture.getName());
				}
			}
		}
		return zip;
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException
	{
		// An entry must be opened before its bytes are written and closed before the next one is
		// opened.
		out.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}
}
