package com.dorviza.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Builds a zip archive in a temporary file. The file is removed by delete or finalize.
 */
public class ZipFileUtils {

	protected File             _zipFile   = null;
	protected ZipOutputStream _zipStream = null;

	/**
	 * Construct a zip file in a temporary disk file.
	 * @param tmpFileMgr A manager for creating temporary disk files.
	 * @param encoding The encoding for entry names, or null/empty for the default.
	 * @throws IOException If a disk error occurs creating the Zip file.
	 */
	public ZipFileUtils(TempFileUtils tmpFileMgr, String encoding)

		throws IOException, FileNotFoundException {


		_zipFile   = tmpFileMgr.createTempFile("zip", ".zip", false);

		_zipStream = new ZipOutputStream(new FileOutputStream(_zipFile));

		if(encoding != null && encoding.length() > 0)
			_zipStream.setEncoding(encoding);
		}


	/**
	 * The name is re-encoded through the platform default charset. The input stream is closed
	 * after copying, so callers must not reuse it.
	 */
	public void addStream(String zipEntryName, InputStream in)

		throws IOException {


		// Add the given stream to the output as the given file name.

		ZipEntry zipEntry = new ZipEntry(new String(zipEntryName.getBytes()));

		_zipStream.putNextEntry(zipEntry);



		// Copy the input stream to the zip file output stream.

		byte[] buffer = new byte[65536];

		while(true) {

			int bytesRead = in.read(buffer);

			if(bytesRead == -1)

				break;

			_zipStream.write(buffer, 0, bytesRead);

			}

		in.close();

		_zipStream.closeEntry();

		}



	public void close()

		throws IOException {

		_zipStream.close();
		}



	/**
	 * The zip central directory is written only on close, so the file is a complete archive only
	 * after close or zipDir.
	 */
	public FileInputStream getInputStream()

		throws FileNotFoundException {

		return new FileInputStream(_zipFile);

		}



	public long getZipLength() {

		return _zipFile.length();

		}



	/**
	 * Close failures are rethrown unless ignoreEx is true. Failures deleting the file are always
	 * ignored.
	 */
	public void delete(boolean ignoreEx)

		throws IOException {

		// Close the zip file.

		try { close(); }

		catch(IOException ex) {

			if(ignoreEx == false)

				throw ex;

			}



		// Delete the temporary disk file.
		
		try {
			if (_zipFile != null && _zipFile.exists()) {
				_zipFile.delete();
			}	
		} catch( Exception e ) {
			// Failures while deleting the temporary file are ignored.
		}
	}



	@Override
	protected void finalize() {

		try { delete(true); }

		catch(IOException e) {}

		}


	/**
	 * Entry paths are relative to the directory's parent, so zipping /data/out gives "out/a.txt".
	 * The stream is closed afterwards, so no further entries can be added.
	 */
	public void zipDir(String dir) throws FileNotFoundException, IOException {
		
		if (dir == null || dir.length() == 0) {
			 throw new FileNotFoundException("Directory does not exist");
		}
		
		File zipFileDir = new File(dir);
		if (!zipFileDir.isDirectory()) {
			 throw new FileNotFoundException(dir + " is not a directory");
		}
		addDir(zipFileDir, _zipStream, zipFileDir.getAbsoluteFile().getParent());

		_zipStream.close();

	}
	
	private void addDir(File dirObj, ZipOutputStream zipOutStream, String parentPath)
	throws IOException {
		if (dirObj == null) {
		      return;
		}

		// Empty subdirectories produce no entries.
		File[] files = dirObj.listFiles();
		byte[] tmpBuf = new byte[65536];
		
		for (int i = 0; i < files.length; i++) {
			File curFile = files[i]; 
			if (curFile.isDirectory()) {
				addDir(curFile, zipOutStream, parentPath);
				continue;
			}
			else {
				String absolutePath = curFile.getAbsolutePath();
				String relativePath = curFile.getName(); 
				//Remove the parent prefix (dir on server)
				if (parentPath != null && absolutePath.startsWith(parentPath)) {
					int parentPathLen = parentPath.length();
					relativePath = absolutePath.substring(parentPathLen + 1, absolutePath.length());
				}
				
				FileInputStream fileInputStream = new FileInputStream(absolutePath);   
				zipOutStream.putNextEntry(new ZipEntry(relativePath));
				
				int len;   
	            while ((len = fileInputStream.read(tmpBuf)) > 0)   
	            {    
	                zipOutStream.write(tmpBuf, 0, len);   
	            }     
	            zipOutStream.closeEntry();   
	            fileInputStream.close();
			}
		}
	}

	}
