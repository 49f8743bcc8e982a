/*
 * Produces perspectives for Cape documents, which come either as a zip holding a .clf, an .xml and
 * a .jpg or .pdf report, or as a single unzipped file. generatePerspective copies the first zip
 * entry with the wanted extension into a new temporary file in the output directory, or wraps an
 * unzipped input in a new zip, and returns the resulting path or null. Static helpers reuse the
 * same extraction to measure the .clf and to open a stream over it.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class CapePlugin extends TransformPlugin
{
	private static final Logger log = LogMgr.getLogger(CapePlugin.class);
	
	public static final String CLF = ".clf";
	/**
	 * Each entry written by makeZippedCapeFromIndividual is named this, followed by the source
	 * file's extension as FileUtils returns it.
	 */
	public static final String NAMEINZIP = "capedoc";
	
	@Override
	public void getPerspectiveList(Vector<PerspectiveName> plist)
	throws IllegalArgumentException, Exception 
	{
	}
		
	@Override
	public String getPluginName()
	{
		return "Cape plugin";
	}

	

	@Override
	public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionId, String projectID,String inputFileName, String outputDirectory, String managedPath, Hashtable <String,String> perspectives, HashMap<String, Object> options)
	{
		// Only IOException is caught, logged and turned into null, so the IllegalArgumentException
		// checks below still reach the caller.
		try
		{
			if (null == ctx) throw new IllegalArgumentException ("Application context parameter cannot be null");
			if (null == perspectiveName) throw new IllegalArgumentException ("perspectiveName parameter cannot be null");
			if (inputFileName == null || inputFileName.trim().equals("")) throw new IllegalArgumentException ("romdFileName parameter cannot be null or blank");
			if (null == outputDirectory) throw new IllegalArgumentException ("outputDirectory parameter cannot be null");
	
			if (0 == perspectiveName.compareToIgnoreCase("ROMD"))
			{
				return unzipSpecificFile(inputFileName, outputDirectory, ".xml");
			}
			else if (0 == perspectiveName.compareToIgnoreCase("CAPE_CLF"))
			{
				// For an input that is not a zip, unzipSpecificFile returns null, so CAPE_CLF
				// falls back to the input path itself.
				String clf = unzipSpecificFile(inputFileName, outputDirectory, ".clf");
				if (clf==null) return inputFileName;
				return clf;
			}
			else if (0 == perspectiveName.compareToIgnoreCase("CAPE_REPORT"))
			{				
				// A .jpg entry is preferred, a .pdf is looked for only when no .jpg exists, and
				// the result is null when neither does.
				String report= unzipSpecificFile(inputFileName, outputDirectory, ".jpg") ;
				if (report==null)
					report=unzipSpecificFile(inputFileName, outputDirectory, ".pdf");
				
				return report;
			}			
			else if (0 == perspectiveName.compareToIgnoreCase("CAPE_ZCP"))
			{	
				// if it isn't a zip file, make it one.
				boolean isZip = isZcpFile(new File(inputFileName));
				// A real zip is returned untouched; otherwise the single input goes into the .clf
				// slot, though its entry name follows its own extension.
				if(isZip){
					return inputFileName;
				}
				else{
					return makeZippedCapeFromIndividual (new File(outputDirectory), NAMEINZIP, inputFileName, null, null);
				}
			}
			else
				return null;
		}
		catch (java.io.IOException e) {
			log.log(Level.WARNING, "Could not read information from Zipped Cape File.");
			return null;
		}		
	}

	/**
	 * A ZipException from ZipFile means the data is not a zip and gives false; other IOExceptions,
	 * such as for a missing file, propagate and make generatePerspective return null.
	 */
	private static boolean isZcpFile(File f) throws IOException{
		boolean isZip = false;
		try {
			ZipFile zipf = new ZipFile(f);
			isZip = true;
			zipf.close();
		} catch (ZipException e) {
			// not a zip archive
		}
		return isZip;
	}

	/**
	 * @param tempDir make zip here
	 * @param nameOfFiles entries in zip are named nameOfFiles + extension of local file
	 * @param clfPath
	 * @param xmlPath
	 * @param reportPath
	 * @return path of the zip file; null or missing paths are skipped.
	 * @throws IOException 
	 */
	public static String makeZippedCapeFromIndividual(File tempDir, String nameOfFiles,String clfPath, String xmlPath, String reportPath) throws IOException{
		// Null paths and paths to missing files are skipped, so the zip may be empty. Two inputs
		// with the same extension would produce a duplicate entry name, which ZipOutputStream
		// rejects with ZipException.
		File zipFile = File.createTempFile("cape_", ".zcp", tempDir);
		ZipOutputStream zos= new ZipOutputStream(new FileOutputStream(zipFile));
		String[] files = {clfPath,xmlPath,reportPath};
		try{
			for (String inputPath: files){
				if(inputPath!=null){
					File inputFile = new File(inputPath);
					if(inputFile.exists()){
						FileInputStream fis = new FileInputStream(inputFile);
						try{
							ArchiveUtils.addEntry( nameOfFiles+FileUtils.getFileExtension(inputFile.getName()), fis, zos);
						}finally{
							fis.close();
						}	
					}
				}
			}
			zos.finish();
		}finally{
			zos.close();
		}
		return zipFile.getAbsolutePath();
	}
	
	private static void writeToFile(File outputFile, InputStream inputStream) throws IOException
	{
		// A null stream returns before the output file is opened.
		if (inputStream == null) return;
		OutputStream outputStream = new FileOutputStream(outputFile);

		try {
			int read = 0;
			byte[] bytes = new byte[1024];

			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
		} finally {
			// Both streams are closed here with close failures ignored, so the caller's stream is
			// consumed and closed.
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			try {
				outputStream.close();
			} catch (IOException e) {
			}
		}
	}

	private static String unzipSpecificFile(String inputFileName, String outputDirectory, String extension) {
		try {
			ZipFile zip = new ZipFile(inputFileName);
			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();
				String name = entry.getName();
				// Entry names are lowercased before the test, so the extension argument must be
				// lowercase; the first matching entry in archive order wins.
				if (name.toLowerCase().endsWith(extension)) {

					InputStream entryStream = zip.getInputStream(entry);
					try
					{
						File f = File.createTempFile("persp_", extension, new File(outputDirectory));
						writeToFile(f, entryStream);
						return f.toString();
					}
					finally
					{
						// On a match, the entry stream and the archive are both closed before the
						// path is returned.
						try { entryStream.close(); } catch (Exception ignore) { }
						try { zip.close(); } catch (Exception ignore) { }
					}
				}                        				
			}
			zip.close();
		} catch (IOException e1) {
		}
		// Reached when no entry matches or the input cannot be opened as a zip; each IOException
		// is swallowed and becomes null.
		return null;
	}

	/**
	 *  Returns the size of the .clf file within the cape file (the extracted copy is deleted).
	 *  If the file can't be found, it returns the size of the cape file.
	 */
	public static long getCapeFileSize(AppContext ctx, File mainFile) {
		// The .clf is copied into ctx's temp directory only to measure it and is deleted right
		// after; without a .clf, or for a non-zip file, the whole file's length is returned.
		String clfFileName = unzipSpecificFile(mainFile.getAbsolutePath(), ctx.getTempDir(), CLF);
		if (clfFileName != null) {
			File clfFile = new File(clfFileName);
			long length = clfFile.length();
			clfFile.delete();
			return length;
		} else {
			return mainFile.length();
		}
	}
		
	public static interface InputStreamProvider
	{
		/**
		 * Must give a fresh stream on each call, because getDirectNativeClfStream may call it
		 * twice and closes the first stream.
		 */
		public abstract InputStream stream(AppContext ctx) throws IOException, SQLException;
	}
	
	/**
	 * If zipped Cape file, return CLF stream,
	 * else return CAP file's stream.
	 * The caller must close the returned inputStream.
	 * @throws SQLException 
	 */
   public static InputStream getDirectNativeClfStream(AppContext ctx, InputStreamProvider storedDocumentStream) throws IOException, SQLException {
	  
      // `in` is kept open only when the CLF entry stream is returned;
      // otherwise it is closed and the stored document is opened again
	  boolean close = true; 
	  InputStream in = storedDocumentStream.stream(ctx);
	  try
   	  {
	      BufferedInputStream bin = new BufferedInputStream(in);
	      ZipInputStream zin = new ZipInputStream(bin);
	      ZipEntry ze = null;
	      while ((ze = zin.getNextEntry()) != null) {
	          // Unlike unzipSpecificFile, this match is case-sensitive, so an entry ending in .CLF
	          // is not found.
	          if (ze.getName().endsWith(CapePlugin.CLF)) {
	              close = false;
	        	  // The returned ZipInputStream is positioned at the start of the .clf data and
	        	  // wraps `in`, so closing it closes the stored stream.
	        	  return zin;
	          }
	      }
   	  }
   	  finally
   	  {
	      if(close)
	          in.close();
   	  }
      // When no entry ends in .clf, including data that yields no zip entries at all, the document
      // is read again from the start as the native file.
      return storedDocumentStream.stream(ctx);
   }
}
