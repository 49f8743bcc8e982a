/*
 * Turns a 3D CAD document into viewable perspective files by asking a remote CAD-X server, reached
 * over RMI, to write them into the caller's output directory, and returns the path of the file
 * produced. generatePerspective checks its arguments and picks a generator from the perspective
 * name, compared without regard to case. Each generator looks up the server from the host, port
 * and object name read when the plugin is constructed, reserves a temporary file name in the
 * output directory and passes that path to the server. Remote failures become CadXException with a
 * message that tells refusal, unmarshalling and other remote errors apart, while local I/O errors
 * pass through unchanged.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.ArchiveUtils;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.cadxserver.CadXInterface;
import com.dorviza.webcenter.exceptions.CadXException;
import com.dorviza.webcenter.exceptions.CadXNotLoadedException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.XMLParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipOutputStream;

/**
 * ArtiosCAD A3D plugin for WebCenter
 * 
 */
public class A3DPlugin extends TransformPlugin implements DocTypePlugin
{
	private static final Logger logger = LogMgr.getLogger(A3DPlugin.class);
	private static final String CLASSNAME = "A3DPlugin";

	public static final String VIEW3D = "VIEW3D";
	String _host = CadXServerConfig.getInstance().getHost();
	String _port = CadXServerConfig.getInstance().getPort();
	String _object = CadXServerConfig.getInstance().getObjectName();
	
	@Override
	public void getPerspectiveList(Vector<PerspectiveName> plist) throws IllegalArgumentException, Exception
	{
		// Only a null list is rejected; otherwise the vector comes back with nothing added, so
		// this plugin lists no perspectives.
		if (null == plist) throw new IllegalArgumentException("list vector parameter cannot be null");
	}
	/**
	 * For user-friendly display
	 */
	@Override
	public String getPluginName()
	{
		return "ArtiosCAD A3D plugin";
	}
	@Override
	public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionID, 
									  String projectID, String inputFileName, 
									  String outputDirectory, String managedPath,
									  Hashtable<String, String> perspectives, HashMap<String,Object> options)
		throws IOException, FileNotFoundException, CadXNotLoadedException, IllegalArgumentException, CadXException, Exception
	{
		if (null == ctx) throw new IllegalArgumentException ("Application context parameter cannot be null");
		if (null == perspectiveName) throw new IllegalArgumentException ("perspectiveName parameter cannot be null");
		// A name of only spaces fails the trimmed length test even if checkForValue accepts it.
		if (!StringUtils.checkForValue(inputFileName) || inputFileName.trim().length() == 0) throw new IllegalArgumentException ("inputFileName parameter cannot be null or blank");
		if (null == outputDirectory) throw new IllegalArgumentException ("outputDirectory parameter cannot be null");
		String res = null;
		try
		{
			// Names match without regard to case, so "view3d" selects the VRML zip; docVersionID,
			// projectID and perspectives are passed on only for 3DVIEWCOLLADA_CBOR.
			if (perspectiveName.equalsIgnoreCase(VIEW3D))
			{
				res = generateVRML(ctx, inputFileName, outputDirectory);	
			}
			else
				if (perspectiveName.equalsIgnoreCase("3DVIEWCOLLADA"))
				{
					res = generate3dViewCollada(ctx, inputFileName, outputDirectory);	
				}
				else
					if (perspectiveName.equalsIgnoreCase("3DVIEWCOLLADA_CBOR"))
					{
						res = generateZippedColladaJSON(ctx, docVersionID, projectID, inputFileName, outputDirectory, perspectives);	
					}
					else
					if (perspectiveName.equalsIgnoreCase("THUMBNAIL"))
					{
						// Every thumbnail is square because the same AppContext size is passed as
						// width and height: THUMBNAIL uses the CAD size, and the numbered names
						// use the extra-small to large sizes.
						res = generateThumbnail(ctx,inputFileName, outputDirectory, ctx.getCadThumbnailSize(), ctx.getCadThumbnailSize());
					}
					else if ("THUMBNAIL_50".equalsIgnoreCase(perspectiveName))
					{
						res = generateThumbnail(ctx,inputFileName, outputDirectory, ctx.getExtraSmallThumbnailSize(), ctx.getExtraSmallThumbnailSize());
					}
					else if ("THUMBNAIL_100".equalsIgnoreCase(perspectiveName))
					{
						res = generateThumbnail(ctx,inputFileName, outputDirectory, ctx.getSmallThumbnailSize(), ctx.getSmallThumbnailSize());
					}
					else if ("THUMBNAIL_200".equalsIgnoreCase(perspectiveName))
					{
						res = generateThumbnail(ctx,inputFileName, outputDirectory, ctx.getMediumThumbnailSize(), ctx.getMediumThumbnailSize());
					}
					else if ("THUMBNAIL_500".equalsIgnoreCase(perspectiveName))
					{
						res = generateThumbnail(ctx,inputFileName, outputDirectory, ctx.getLargeThumbnailSize(), ctx.getLargeThumbnailSize());
					}
					else if(perspectiveName.equalsIgnoreCase("PREVIEW"))
					{
						res = generatePreview(ctx,inputFileName, outputDirectory);
					}
					else
					{
						// An unknown name is only logged, so the method returns null instead of
						// throwing, and callers must read null as no output.
						logger.logp(Level.WARNING, CLASSNAME, "generatePerspective", "Unsupported perspective: " + perspectiveName);
					}
		}
		catch (Exception e)
		{
			throw e;
		}
		return res;
	}
	/**
     * @param perspectiveName - perspective name
     * @return false if there is no need to have a managedPath when generating the perspective
     */
	@Override
    public boolean isManagedPathNeeded(String perspectiveName)
    {
		return false;
    }
	
	/**
	 * Get the XML for the Lucene Index
	 * @param romdFileName
	 * @param transformFileName - not used by this plugin but is required
	 */
	@Override
	public String generateLuceneFile(String romdFileName,
		String transformFileName, String outputDirectory)
			throws IllegalArgumentException, Exception
	{
		// The trimmed name is written back to the parameter before the length check, so a name of
		// only spaces is rejected; a valid call gets an empty string.
		if (null == romdFileName || 0 == (romdFileName = romdFileName.trim()).length()) throw new IllegalArgumentException ("romdFileName parameter cannot be null or blank");
		if (null == outputDirectory) throw new IllegalArgumentException ("outputDirectory parameter cannot be null");
		StringBuffer buf = new StringBuffer ();
		return buf.toString();
	}
	/**
	 * Get the XML for the Lucene Index
	 * @param romdFileInputStrem
	 * @param transformFileName - not used by this plugin but is required
	 */
	@Override
	public String generateLuceneFile(InputStream romdFileInputStrem,
		String transformFileName, String outputDirectory)
			throws IllegalArgumentException, Exception
	{
		// The stream is checked but neither read nor closed, so the caller keeps ownership of it;
		// the result is an empty string.
		if (null == romdFileInputStrem) throw new IllegalArgumentException ("romdFileInputStrem parameter cannot be null or blank");
		if (null == outputDirectory) throw new IllegalArgumentException ("outputDirectory parameter cannot be null");
		StringBuffer buf = new StringBuffer ();		
		return buf.toString();
	}
	
	
	/**
	 * Asks the server for a VRML file, then packs it and every file the server wrote beside it
	 * into a new zip in outputDir and returns the zip's path. The loose .wrl and side files stay
	 * in the directory.
	 */
	private String generateVRML(AppContext ctx, String inputFileName, String outputDir) throws CadXException, IOException, Exception
	{
		try
		{
			// A malformed URL raises an IOException subclass that is rethrown as is, while a
			// refused connection is mapped by the ConnectException clause below.
			CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);

			String output_extension = ".wrl";

			String shortName = FileUtils.getFileShortName(inputFileName);
			File outputDirFile = new File(outputDir);
			File wrmlFile = null;
			File fileToOutput = null;
			
			// createTempFile both picks a unique name and creates an empty file; deleting it keeps
			// only the name, so the server creates the .wrl itself at that path.
			wrmlFile = File.createTempFile("generate_", output_extension, outputDirFile);
			if (wrmlFile.exists()) wrmlFile.delete();

			cadx.generateA3dView(inputFileName, wrmlFile.getAbsolutePath());

			FileOutputStream fout = null;
			FileInputStream fis = null;

			fileToOutput = wrmlFile;

			ZipOutputStream zos = null;
			try
			{
				StringBuffer buf = new StringBuffer();
				// The zip path also comes from createTempFile, so an empty file already exists
				// there and FileOutputStream overwrites it.
				buf.append(File.createTempFile("wrmlfinal_", ".zip", outputDirFile));
				
				fout= new FileOutputStream(buf.toString());
				zos = new ZipOutputStream(fout);
				fis = null;
				fis = new FileInputStream(fileToOutput);
				// The main entry is named after the input file's short name plus .wrl, not after
				// the temporary name.
				ArchiveUtils.addEntry( shortName + ".wrl", fis, zos);
				fis.close();

				String prefix = FileUtils.getFileShortName(wrmlFile.getAbsolutePath());

				File [] entries = outputDirFile.listFiles();

				int sz = entries.length;

				// add the side files generated next to the .wrl file (same prefix, other extension)
				for (int j = 0; j < sz; j++)
				{
					boolean add = false;

					int pos = entries[j].getName().indexOf(prefix);

					// A side file is any name in outputDir that contains the temporary .wrl's
					// short name anywhere and whose extension is not .wrl (case ignored); the .wrl
					// is excluded because it is already in the zip under the input's name.
					if (-1 != pos && 0 != output_extension.compareToIgnoreCase(FileUtils.getFileExtension(entries[j])))
					{	
						add = true;
					}

					if (add)
					{
						fis = new FileInputStream(entries[j]);
						ArchiveUtils.addEntry(entries[j].getName(), fis, zos);
						fis.close();
					}
				}			

				return buf.toString();
			}
			catch (IOException ex)
			{
				logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", ex.getMessage());
				throw ex;
			}
			catch (Exception ex)
			{
				logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", ex.getMessage());
				throw ex;
			}
			finally
			{
				// finish writes the zip's central directory before close, and these closes run
				// even when adding an entry fails.
				if (null != zos)
				{
					zos.finish();
					zos.close();
				}
				
				if (null != fout)
				{
					fout.close();
				}
				
				if(null != fis)
				{
					fis.close();
				}				
			}
		}
		catch (ConnectException e) 
		{
			// Catch order matters: ConnectException and UnmarshalException extend RemoteException,
			// which is an IOException, so each must come before the broader clause that would
			// otherwise take it.
			logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", e.getMessage());
			throw new CadXException("CAD-X server is not running: " + e.getMessage());
		}
		catch (UnmarshalException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", e.getMessage());
			throw new CadXException("Unable to complete VRML generation.  The CadXServer may have timed out.");
		}
		catch (RemoteException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", e.getMessage());
			throw new CadXException("Unable to generate VRML for " + new File(inputFileName).getName());
		}
		catch (IOException e) 
		{
			// Reached by local file errors such as createTempFile failing on a missing output
			// directory; these pass through unwrapped.
			logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", e.getMessage());
			throw e;
		}		
		catch (Exception e) 
		{
			// Anything else, such as NotBoundException when the object name is not registered,
			// becomes a CadXException carrying the original message.
			logger.logp(Level.SEVERE, CLASSNAME, "generateVRML", e.getMessage());
			throw new CadXException(e.getMessage());
		}
	}
	
	/**
	 * Follows the same steps as the start of generateVRML, but the server renders a width by
	 * height JPEG straight to the reserved path, which is returned without packing.
	 */
	private String generateThumbnail(AppContext ctx, String inputFileName, String outputDir, int width, int height) throws CadXException, IOException, Exception
	{
		try
		{
			CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);
			StringBuffer buf = new StringBuffer();
			File outputDirFile = new File(outputDir);
			buf.append(File.createTempFile("temp_", ".jpg", outputDirFile));
			File tempFile = new File(buf.toString());
			// The empty temp file is removed so only its unique name is used, and the server
			// writes the image there.
			if (tempFile.exists()) tempFile.delete();
			cadx.generateDimensionedA3dThumbnail(inputFileName, buf.toString(), width, height);
			return buf.toString();
		}
		catch (ConnectException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw new CadXException("CAD-X server is not running: " + e.getMessage());
		}
		catch (UnmarshalException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw new CadXException("Unable to complete thumbnail generation.  The CadXServer may have timed out.");
		}
		catch (RemoteException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw new CadXException("Unable to generate thumbnail for " + new File(inputFileName).getName());
		}
		catch (IOException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw e;
		}		
		catch (Exception e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw new CadXException(e.getMessage());
		}
	}
	
	@Override
	public void generateLuceneDBData(AppContext ctx,
		String romdFileName, String docVersionID)
			throws IllegalArgumentException, FileNotFoundException,	XMLParserException, Exception
	{
	}

	/**
	 * Looks up the server, reserves a unique .jpg name in outputDir, removes the empty file and
	 * returns the path; a failed lookup still ends in CadXException.
	 */
	private String generatePreview(AppContext ctx, String inputFileName, String outputDir) throws CadXException, IOException, Exception
	{
		try
		{
			CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);
			StringBuffer buf = new StringBuffer();
			File outputDirFile = new File(outputDir);
			buf.append(File.createTempFile("temp_", ".jpg", outputDirFile));
			File tempFile = new File(buf.toString());
			if (tempFile.exists()) tempFile.delete();
			return buf.toString();
		}
		catch (ConnectException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generatePreview", e.getMessage());
			throw new CadXException("CAD-X server is not running: " + e.getMessage());
		}
		catch (UnmarshalException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generatePreview", e.getMessage());
			throw new CadXException("Unable to complete preview generation.  The CadXServer may have timed out.");
		}
		catch (RemoteException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generatePreview", e.getMessage());
			throw new CadXException("Unable to generate preview for " + new File(inputFileName).getName());
		}
		catch (IOException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generatePreview", e.getMessage());
			throw e;
		}		
		catch (Exception e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generateThumbnail", e.getMessage());
			throw new CadXException(e.getMessage());
		}
	}
	
	/**
	 * generate 3d collada output, and return temporary file name
	 * 
	 * @param ctx
	 * @param inputFileName
	 * @param outputDir
	 * @return temporary file name for major perspective file (collada zip file)
	 * @throws CadXException 
	 * @throws IOException 
	 */
	private String generate3dViewCollada(AppContext ctx, String inputFileName, String outputDir) throws CadXException, IOException
	{
		try
		{
			CadXInterface cadx = (CadXInterface)Naming.lookup("rmi://" + _host + ":" + _port + "/" + _object);

			File outputDirFile = new File(outputDir);
			
			// Unlike the other generators, this one leaves the empty .zae temp file in place, so
			// the server is given an existing path to write to.
			String viewFileName = File.createTempFile("persp_", ".zae", outputDirFile).toString();

			cadx.generateA3dViewCollada(inputFileName, viewFileName);

			return viewFileName;
		}
		catch (ConnectException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewCollada", e.getMessage());
			throw new CadXException("CAD-X server is not running: " + e.getMessage());
		}
		catch (UnmarshalException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewCollada", e.getMessage());
			throw new CadXException("Unable to complete the 3d Collada generation.  The CadXServer may have timed out.");
		}
		catch (RemoteException e) 
		{
			// A remote error whose message contains "unable to open design", in any case, is
			// reported as FileNotFoundException for the input and is not logged; other remote
			// errors become CadXException.
			if (e.getMessage().toLowerCase().contains("unable to open design"))
				throw new FileNotFoundException("Unable to open input file "+inputFileName);
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewCollada", e.getMessage());
			throw new CadXException("Unable to generate 3D Collada for " + new File(inputFileName).getName());
		}
		catch (IOException e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewCollada", e.getMessage());
			throw e;
		}		
		catch (Exception e) 
		{
			logger.logp(Level.SEVERE, CLASSNAME, "generate3dViewCollada", e.getMessage());
			// Only CadXException and IOException are declared, so every other failure is wrapped
			// here.
			throw new CadXException(e.getMessage());
		}
	}
	
	/**
	 * Direct perspective mapping
	 */
	@Override
	public String mapPerspectiveName(AppContext ctx, String perspectiveName, String docTypeID)
	{
		// ctx and docTypeID are not consulted; the mapping depends on the perspective name alone.
		return defaultArtiosThumbnailPerspectiveMapping(perspectiveName);
	}
}
