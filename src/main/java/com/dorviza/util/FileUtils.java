package com.dorviza.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppConfig;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class FileUtils {


	@Deprecated	
	public static final int NEW_WINCOPY = 666;
	public static final int NIO2COPY = 0;
	public static final int NIOCOPY = 1;
	public static final int IOSTREAMCOPY = 2;
	public static final String UTF8 = "UTF-8";
	public static final Charset UTF8_C = Charset.forName(UTF8);

	private static final Logger _logger = LogMgr.getLogger(FileUtils.class);
	private static int MAX_TRAILS = 100;
	private static Pattern REL_PATH_REGEX = Pattern.compile("[.][\\\\/]"); // pattern used to check for relative path sections
	/**
	 * Read once when the class loads. setCopyMode changes the default for every later
	 * copyFile(String, String) call in the process.
	 */
	private static int copyMode = AppConfig.getInstance().getCopyMode();
	
	public static int getCopyMode() {
		return copyMode;
	}
	
	public static void setCopyMode(int copyMode) {
		FileUtils.copyMode = copyMode;
	}
	
	/**
	 * Returns the extension for a requested filename including the "." sign.
	 * 
	 * @param filename
	 *            the filename including extension
	 * @return the extension including the "." sign
	 * @throws IllegalArgumentException
	 */
	public static String getFileExtension(String filename) throws IllegalArgumentException {
		if (!StringUtils.checkForValue(filename))
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");

		// Without an extension this returns just ".". Example: "x.tar.gz" gives ".gz" and "readme"
		// gives ".".
		return "." + FilenameUtils.getExtension(filename);
	}
	
	/**
	 * adds extension to name, avoiding duplicate dots in the filename
	 * @param name
	 * @param extension
	 * @return
	 */
	public static String safeExtensionConCat(String name,String extension){
		
		if (name == null)
			throw new IllegalArgumentException("name can not be null");
		
		if (extension == null){
			// nothing to add...
			return name;
		}
		
		// Surrounding spaces are ignored. A lone "." adds nothing. Example: ("a", "pdf") and ("a",
		// ".pdf") both give "a.pdf".
		extension = extension.trim();
		
		if(extension.isEmpty()){
			return name;
		}
		
		if(extension.startsWith(".")){
			// extension starts with a dot, so we have to assume it is part of the extension
			
			if(".".equals(extension)){
				// return the filename as it is
				return name;
			}
			
			return name + extension;
		}
		
		return name + "." + extension;
		
	}
	
	/**
	 * this method count and returns the number of files in a directory
	 * @param SourceLocation
	 * @return number of files in a directory
	 */
	public static int nrFilesInDirectory(String SourceLocation){
		
		_logger.entering("FileUtils", "nrFilesInDirectory");
		
		File directory = new File(SourceLocation);
		if (directory.exists() == false){
			return 0;
		}
	
		// Counts files and subfolders directly inside, without recursion. It is also 0 when the
		// path is a file or cannot be listed.
		File [] files  = directory.listFiles();
		if (files != null){
			return files.length;
		}
		else {
			return 0;
		}

	}
	
	
	/**
	 * Returns the file name of a requested filename without its path.
	 * 
	 * @param fullfilename
	 *            the filename, including path
	 * @return the filename sans path
	 * @throws IllegalArgumentException
	 */
	public static String getFileName(String fullfilename) throws IllegalArgumentException{
		
		if (!StringUtils.checkForValue(fullfilename))
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");

		return FilenameUtils.getName(fullfilename);
	}
	
	/**
	 * Returns the file name of a requested filename without its path
	 * and the extension .
	 * 
	 * @param fullfilename the filename, including path
	 * 
	 * @return the filename sans path and extension
	 * 
	 * @throws IllegalArgumentException
	 */
	public static String getFileShortName(String fullfilename) throws IllegalArgumentException {

		if (!StringUtils.checkForValue(fullfilename))
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");

		// Drops the path and only the last extension. Example: "C:\dir\a.b.txt" gives "a.b".
		return FilenameUtils.getBaseName(fullfilename);
	}


	/**
	 * concatenates path and filename for a full absolute filename This method
	 * makes sure the path is not null or blank and proper
	 * concatenation is done between path and filename
	 * 
	 * @param SourceLocation
	 * @param fileName
	 * @return the absolute filename
	 * @throws IllegalArgumentException
	 */
	public static String getFileAbsoluteName(String SourceLocation, String fileName) throws IllegalArgumentException {

		String fullFileName;
		if (null != SourceLocation) {
			SourceLocation = SourceLocation.trim();
			// first we check if SourceLocation is blank
			if ((0 == SourceLocation.length()))
				throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");

			else {
				// proper concatenation between path and filename and checking
				// for a slash sign
				boolean slashFlag = true;
				// Always joins with a backslash and adds none when the path already ends with one.
				// Example: "C:\data" with "a.txt" gives "C:\data\a.txt".
				if (SourceLocation.charAt(SourceLocation.length() - 1) == '\\')
					slashFlag = false;
				fullFileName = SourceLocation + (slashFlag ? "\\" : "") + fileName;
			}
		}
		else
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null or blank");

		return fullFileName;
	}

	/**
	 * 
	 * @param f
	 * @return
	 * @throws IllegalArgumentException
	 */
	public static String getFileExtension(File f) throws IllegalArgumentException {
		if (null == f)
			throw new IllegalArgumentException("The parameter is invalid. It cannot be null");

		return getFileExtension(f.getName());
	}

	/**
	 * Copy contents and subdirectories from one directory to another. If
	 * includeSubDirs is true and there are subdirs within the directory, the
	 * subdirectories will be copied recursively with the given includeSubDirs
	 * flag.
	 * 
	 * @param SourceLocation
	 *            The source directory's full name
	 * @param DestLocation
	 *            The destination directory's full name
	 * @param ExcludeExt
	 *            The file extensions that must not be copied ( i.e.
	 *            preview_thumb_*.* ). Use null to copy ALL files.
	 * @param includeSubDirs
	 * @return number of files copied directly from the source directory, -1
	 *         when the destination directory cannot be created
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static int copyDirectory(String SourceLocation, String DestLocation, String ExcludeExt, boolean includeSubDirs)
			throws FileNotFoundException, IOException, IllegalArgumentException {

		_logger.entering("FileUtils", "copyDirectory");
		int nr_files_copied = 0;
		File directory = new File(SourceLocation);
		File[] files = directory.listFiles();
		if (files != null) {
			// The destination is created only when the source has entries. An empty or missing
			// source gives 0 and creates nothing.
			if (files.length > 0) {
				File DestDataDir = new File(DestLocation);
				if (!DestDataDir.exists()) {
					// create data folder if it does not exist
					boolean dirs_exist = DestDataDir.mkdirs();
					if (!dirs_exist) {
						_logger.severe("Error : cannot create the output directory for the view data files "
								+ SourceLocation);
						return -1;
					}
				}
			}
		}
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// including sub directories ( recursively )
					if (includeSubDirs) {
						String dirname = files[i].getName();
						// Counts returned by the recursive call are ignored, so the result covers
						// only files directly in SourceLocation. A -1 from a subfolder is also
						// dropped.
						copyDirectory(SourceLocation + "\\" + dirname, DestLocation + "\\" + dirname,
								ExcludeExt, includeSubDirs);
					}
				} else {
					// copy the file unless it ends with the excluded extension
					String filename = files[i].getName();
					// The exclusion is a case-insensitive suffix test on the file name. A null
					// ExcludeExt copies every file.
					if ((ExcludeExt != null && !filename.toLowerCase().endsWith(ExcludeExt.toLowerCase()))
							|| ExcludeExt == null) {
						String sourceFile = SourceLocation + "\\" + filename;
						String destFile = DestLocation + "\\" + filename;
						copyFile(sourceFile, destFile);
						nr_files_copied++;
					}
				}
			}
		}
		return nr_files_copied;
	}

	public static boolean deleteDirectory(String dirToBeDeleted, boolean deleteSubDirs) {

		if (dirToBeDeleted == null || dirToBeDeleted.length() == 0) {
			_logger.severe("DeleteDirectory - invalid directory name!!");
			return false;
		}

		File directoryToBeDeleted = new File(dirToBeDeleted);
		if (directoryToBeDeleted != null && directoryToBeDeleted.exists() && directoryToBeDeleted.isDirectory()) {
			File[] fileList = directoryToBeDeleted.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory() == false) {
					_logger.finest("DeleteDirectory - deleting file " + fileList[i].getAbsolutePath());
					if (fileList[i].delete() == false) {
						_logger.warning("DeleteDirectory - deleting file failed " + fileList[i].getAbsolutePath());
					}
				} else if (deleteSubDirs) {
					deleteDirectory(fileList[i].getAbsolutePath(), deleteSubDirs);
				}
			}
			// The outcome of this delete is not checked. With deleteSubDirs false and subfolders
			// present, the folder stays, yet true is returned.
			directoryToBeDeleted.delete();
		} else {
			_logger.warning("DeleteDirectory " + dirToBeDeleted + " does not exists or is not a directory");
			return false;
		}

		return true;
	}
	
	public static void copyFile(String input, String output) throws FileNotFoundException, IOException, IllegalArgumentException { 
		copyFile(input, output,copyMode);
	}
		
	/**
	 * Copies a file using the given copy mode; when a copy attempt fails the
	 * next mode is tried, finally falling back to java.io.FileInputStream
	 * 
	 * @param input full file path to the input file
	 * @param output full file path to the output file
	 * @param copyMode indicated which copymode to use: NEW_WINCOPY, NIO2COPY, NIOCOPY, IOSTREAMCOPY
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	@Deprecated
	public static void copyFile(String input, String output, int copyMode) throws FileNotFoundException, IOException, IllegalArgumentException { 
		_logger.entering("FileUtils", "copyFile");

		if (null != input) {
			input = input.trim();
			if (0 == input.length())
				throw new IllegalArgumentException("FileUtils: copyFile: The input parameter is invalid. It cannot be null or blank");
			if (null != output) {
				output = output.trim();
				if (0 == output.length())
					throw new IllegalArgumentException("FileUtils: copyFile: The output parameter is invalid. It cannot be null or blank");
			} else
				throw new IllegalArgumentException("FileUtils: copyFile: The output parameter is invalid. It cannot be null or blank");

			// Canonical paths resolve relative segments before the existence and read checks. The
			// log messages still show the paths as given.
			File inputFile = (new File(input)).getCanonicalFile();
			File outputFile = (new File(output)).getCanonicalFile();

			if (!inputFile.exists())
				throw new FileNotFoundException(inputFile.getPath());

			if (!inputFile.canRead())
				throw new FileNotFoundException("cannot read " + inputFile.getPath());

			String fromTo = input + " -> " + output;

			// Case order matters: each case falls through to the next unless it breaks on success.
			// NEW_WINCOPY becomes NIO2COPY, a failed NIO2COPY tries NIOCOPY, and a failed NIOCOPY
			// tries the stream copy. Any mode not listed goes straight to the stream copy.
			switch (copyMode) {
				case NEW_WINCOPY:

					_logger.log(Level.WARNING, "found WCR12 WINCOPY using NIO2COPY ");

				case NIO2COPY:

					//first we try the new NIO2 method when stated or found
					_logger.log(Level.INFO, "attempting NIO2COPY: " + fromTo);

					try {

						try {
							// Without REPLACE_EXISTING this throws FileAlreadyExistsException if
							// the target exists. The handler below then retries with overwrite, so
							// an existing target is always replaced.
							Files.copy(inputFile.toPath(), outputFile.toPath());

						} catch (FileAlreadyExistsException e) {
							String extraInfo = fromTo;
							if (e.getMessage() != null && e.getMessage().length() > 0) {
								extraInfo = e.getMessage();
							}
							_logger.log(Level.WARNING, "" + e.getClass() + ": " + extraInfo);
							_logger.log(Level.INFO, "will copy file with overwrite mode: " + fromTo);
							Files.copy(inputFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
						//when still here we have successfully been able to copy the file
						//make sure the copied file is writable
						if (!outputFile.canWrite()) {
							outputFile.setWritable(true);
						}
						// Leaves the switch only after a successful NIO2 copy. Any exception in
						// the outer catch is logged and swallowed, and control falls into NIOCOPY.
						break;

					} catch (Exception e) {

						String extraInfo = fromTo;
						if (e.getMessage() != null && e.getMessage().length() > 0) {
							extraInfo = e.getMessage();
						}

						_logger.log(Level.SEVERE, "" + e.getClass() + ": " + extraInfo);
					}
				
				case NIOCOPY:
					
					// when previous fails we try NIO
					_logger.log(Level.INFO, "attempting NIOCOPY: " + fromTo);

					FileChannel in = null;
					FileChannel out = null;
					boolean nioCopyFailed = false;

					try {
						
						in = (new FileInputStream(inputFile)).getChannel();
						// Opening a FileOutputStream truncates an existing output file, so a
						// partial earlier attempt is overwritten rather than appended to.
						out = (new FileOutputStream(outputFile)).getChannel();
						long size = in.size();
						long position = 0;
						while (position < size) {
							position += in.transferTo(position, size - position, out);
						}
						//enforce writing to file
						out.force(true);
		
					} catch (Exception e) {
		
						String extraInfo = fromTo;
						if (e.getMessage() != null && e.getMessage().length() > 0) {
							extraInfo = e.getMessage();
						}
						_logger.log(Level.SEVERE, "" + e.getClass() + ": " + extraInfo);
						nioCopyFailed = true;
		
					} finally {
		
						if (null != in) {
							try {
								in.close();
							} catch (Exception e) {
								String extraInfo = fromTo;
								if (e.getMessage() != null && e.getMessage().length() > 0) {
									extraInfo = e.getMessage();
								}
								_logger.log(Level.SEVERE, "Even failed to close in FileChannel: " + e.getClass() + ": " + extraInfo);
							}
						}
						if (null != out) {
							try {
								out.close();
							} catch (Exception e) {
								String extraInfo = fromTo;
								if (e.getMessage() != null && e.getMessage().length() > 0) {
									extraInfo = e.getMessage();
								}
								_logger.log(Level.SEVERE, "Even failed to close out FileChannel: " + e.getClass() + ": " + extraInfo);
							}
						}
					}
					// Breaks only when the channel copy succeeded. Otherwise control falls through
					// to the stream copy. Exceptions from that last step are not caught, so they
					// reach the caller.
					if (!nioCopyFailed) {
						break;
					}
					// when NIO fails we fall back to the stream copy

				case IOSTREAMCOPY: //Default
				default:
		
					_logger.log(Level.INFO, "attempting IOSTREAMCOPY: " + fromTo);
		
					FileInputStream fis = null;
					try {
		
						fis = new FileInputStream(inputFile);
		
						copyFile(fis, outputFile.getPath());
		
					} finally {
		
						if (null != fis) {
							fis.close();
						}
					}
					break;
			}	
			_logger.exiting("FileUtils", "copyFile");
		}else
				throw new IllegalArgumentException("FileUtils: copyFile: The input parameter is invalid. It cannot be null or blank");
	}

	public static void copyFile(InputStream is, String output) throws IOException, IllegalArgumentException { 
		
		_logger.entering("FileUtils", "copyFile");

		if (null == is)
			throw new IllegalArgumentException("The input stream parameter is invalid. It cannot be null");
		if (null == output || 0 == output.length())
			throw new IllegalArgumentException("The output parameter is invalid. It cannot be null or blank");

		_logger.logp(Level.INFO, null, "copyFile", "output file name is : " + output);
		// Replaces an existing target. The stream is left open for the caller to close.
		Files.copy(is, Paths.get(output), StandardCopyOption.REPLACE_EXISTING);

		_logger.exiting("FileUtils", "copyFile");
	}
	
	public static void deleteDirectory(File dir) throws IOException {
		if ((dir == null) || (!dir.isDirectory())) {
			throw new IllegalArgumentException("Argument " + dir + " is not a directory. ");
		}

		File[] entries = dir.listFiles();
		int sz = entries.length;

		for (int j = 0; j < sz; j++) {
			if (entries[j].isDirectory()) {
				deleteDirectory(entries[j]);
			} else {
				entries[j].delete();
			}
		}
		dir.delete();
	}

	public static void emptyDirectory(File dir) throws IOException {
		if ((dir == null) || (!dir.isDirectory())) {
			throw new IllegalArgumentException("Argument " + dir + " is not a directory. ");
		}

		File[] entries = dir.listFiles();
		int sz = entries.length;

		for (int j = 0; j < sz; j++) {
			if (entries[j].isDirectory()) {
				// Subfolders are removed completely, but dir itself is kept.
				deleteDirectory(entries[j]);
			} else {
				entries[j].delete();
			}
		}
	}

	public static void emptyDirectory(String dir) throws IOException {
		File directory = new File(dir);
		emptyDirectory(directory);
	}

	public static String[] tokenizeFilename(String filename, boolean toLowerCase) 
	{
		if (toLowerCase) {
			filename = filename.toLowerCase();
		}
		
		String[] tokens = { filename, "" };
		// Splits at the last dot. Examples: "a.tar.gz" gives {"a.tar", "gz"}, "name." gives
		// {"name", ""}, and a name without a dot gives {name, ""}.
		int index = filename.lastIndexOf('.');
		
		if (index > -1) {			
			
			tokens[0] = filename.substring(0, index);

			if (index + 1 < filename.length()) {
				tokens[1] = filename.substring(index + 1);
			}
		}
		
		return tokens;
	}

	public static long getFileSize(String filename) 
	{
		File file = new File(filename);
		if (file != null) {
			if (file.exists() && file.isFile()) {
				// A missing file or a directory gives 0, the same as an empty file.
				return file.length();
			}
		}
		return 0;
	}

	/**
	 * check the accessibility of a folder for writing ( tests UNC's )
	 * 
	 * @param folderUNC
	 *            the full UNC of the destination folder
	 * @param createIfNotExists
	 *            when true it will create the folder and all its non-existing
	 *            parent folder(s) when the folder does not exist
	 * @return true when the folder is accessible. false when the folder is not
	 *         accessible( within UNC ) or the folder could not be created (
	 *         when requested )
	 */
	public static boolean checkDestinationUNCsAccessibility(String folderUNC, boolean createIfNotExists) {
		
		boolean folderIsAccessible = false;

		// URLs starting with "http:" are reported accessible without any check.
		if (folderUNC != null && folderUNC.toLowerCase().startsWith("http:"))
			return true; // indicates that all is fine; we cannot check for http dir
		
		try {
			File destinationUNC = new File(folderUNC);
			if (destinationUNC != null) {
				if (destinationUNC.exists()) {
					//ensure valid path used for test file
					File testFile = File.createTempFile("wctest", null, destinationUNC);
					folderIsAccessible = true;
					testFile.delete();
				} else if (createIfNotExists) {
					//ensure folderUNC folders exist before creating test file
					destinationUNC.mkdirs();
					File testFile = File.createTempFile("wctest", null, destinationUNC);
					folderIsAccessible = true;
					testFile.delete();
				}
			}
		} catch (IOException e) {
			folderIsAccessible = false;
		}
		return folderIsAccessible;
	}

	public static Vector<String> locateFile(String fileLocation, final String fileName) {
		File dir = new File(fileLocation);
		if (dir.exists() == false) {
			return null;
		}

		String[] files = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Compares base names case-insensitively. Example: "report" matches "Report.pdf"
				// and "report.txt". A missing folder gives null, not an empty vector.
				if (FilenameUtils.getBaseName(name).equalsIgnoreCase(fileName)) {
					return true;
				}
				return false;
			}
		});

		if (files != null) {
			Vector<String> result = new Vector<String>(files.length);
			for (int i = 0; i < files.length; i++) {
				result.add(i, fileLocation + File.separator + files[i]);
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * 
	 * @param viewLocation
	 * @param extension
	 *            - The searched extension including the dot ( i.e. ".wml" )
	 * @param includeSubdirs
	 *            - when true, sub directories are included
	 * @return
	 */
	public static String locateFileWithExtension(String viewLocation, String extension, boolean includeSubdirs) {
		return locateFileWithExtension(viewLocation,extension,false,includeSubdirs);
	}
	
	/**
	 * 
	 * @param viewLocation
	 * @param ext
	 *            - The searched extension including the dot ( i.e. ".wml" )
	 * @param excludeExt
	 * 			  - excludes any extensions from matching with the extension being searched
	 * @param findLargest
	 * 			  - when true, the file can be searched as the largest file
	 * @param includeSubdirs
	 *            - when true, sub directories are included
	 * @return
	 * 
	 * 
	 */
	public static String locateFileWithExtension(String viewLocation, String ext, String[] excludeExt, boolean findLargest, boolean includeSubdirs) {
		_logger.logp(Level.FINEST, null, "locateFileWithExtension", "Finding a file in " + viewLocation + " with extension " + ext);

		File file = FileUtils.findFileWithExtension(viewLocation, ext, excludeExt, findLargest, includeSubdirs);

		if (file == null) {
			_logger.logp(Level.FINEST, null, "locateFileWithExtension", "File with extension " + ext + " not found in " + viewLocation);
			return null;
		}

		return file.getPath();
	}
	
	public static String locateFileWithExtension(String viewLocation, String ext, boolean findLargest, boolean includeSubdirs){
		return FileUtils.locateFileWithExtension(viewLocation, ext, null, findLargest, includeSubdirs);
	}
	
	private static File findFileWithExtension(String viewLocation, final String extension, 
			final String[] excludeExt, boolean findLargest, final boolean includeSubdirs) {
		
		File fileFound = null;

		File dir = new File(viewLocation);
		File[] files = dir.listFiles(new FileFilter() {		
			
			@Override
			public boolean accept(File pathname) 
			{
				//if doing sub directories check for directories
				if (includeSubdirs && pathname.isDirectory()) {
					return true;
				}
				
				//if the name does not end with the extension
				//then the file is not of the type we are looking for
				if(!pathname.getName().toLowerCase().endsWith(extension.toLowerCase())) {
					return false;						
				}
				
				//are we excluding extensions
				if(excludeExt != null) {
					//if the file ends with any of the excluded extensions
					//then the file can't be accepted
					for (String exclude : excludeExt) {						
						if(pathname.getName().toLowerCase().endsWith(exclude.toLowerCase())) {
							return false;
						}				
					}
				}
				
				//if we got here then the file matched the extension
				//and did not match any excluded extensions
				return true;
			}
		});

		if (files == null) return fileFound; // nothing found to return

		long maxSize = 0;
		for (int j = 0; j < files.length; j++) {
			File file = files[j];

			//when search through subdirectories is on, and it is a subdirectory then do
			//a recursive call
			if (includeSubdirs && file.isDirectory()) {
				//ensure that file refers to any file being searched for
				//if it doesn't we wrongly assume that the filefound is at a 
				//deeper level in the file structure
				file = findFileWithExtension(file.getPath(), extension, excludeExt, findLargest, includeSubdirs);
				if(file == null) {
					continue;
				}
			}

			//not to find the largest of all the items matching?
			if (findLargest == false) {
				//When we do not care for finding the largest, then the first
				//one will do.
				fileFound = file;
				break;
			} else {
				//when looking for the largest file the check the sizes of the file
				//and see which one is the largest
				long size = file.length();

				// The strict comparison starting from 0 means an empty file is never picked as
				// largest, and the first of equally sized files is kept.
				if (maxSize < size) {
					maxSize = size;
					fileFound = file;
				}
			}
		}

		return fileFound;
	}

	/**
	 * @return the paths of all files in viewLocation whose name ends with the extension
	 */
	public static Vector<String> locateAllFilesWithExtension(String viewLocation, final String extension) {
		_logger.logp(Level.FINEST, null, "locateAllFilesWithExtension", "Finding files in " + viewLocation + " with extension " + extension);

		File dir = new File(viewLocation);
		if (dir.exists() == false) {
			return null;
		}

		String[] filenames = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only the file name is lower-cased, so extension must be given in lower case to
				// match anything.
				return name.toLowerCase().endsWith(extension);
			}
		});

		if (filenames != null) {
			Vector<String> result = new Vector<String>(filenames.length);
			for (int i = 0; i < filenames.length; i++) {
				result.add(i, viewLocation + File.separator + filenames[i]);
			}
			return result;
		} else {
			return null;
		}
	}
	
	/**
	 * @param viewLocation
	 * @param extension
	 * @return the java.io.File list all files matching the extension
	 */
	public static Vector<File> locateAllFilesWithExtensionRecursive(String viewLocation, final String extension) {
		_logger.logp(Level.FINEST, null, "locateAllFilesWithExtension", "Finding files in " + viewLocation + " with extension "
				+ extension + " recursively");

		File dir = new File(viewLocation);
		if (dir.exists() == false) {
			return null;
		}

		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory()) {
					return true;
				}
				// As above, extension must be lower case. Subfolders always pass the filter so
				// they can be searched recursively.
				return pathname.getName().toLowerCase().endsWith(extension);
			}
		});

		if (files != null) {
			Vector<File> result = new Vector<File>();
			for (File file : files) {
				if (file.isDirectory()) {
					Vector<File> f = locateAllFilesWithExtensionRecursive(file.getPath(), extension);
					if (VectorUtils.isEmptyOrNull(f) == false) {
						result.addAll(f);
					}
				} else {
					result.add(file);
				}
			}
			return result;
		} else {
			return null;
		}
	}

	/**
	 * custom NIO 2 visitor to find all Files matching certain extension 
	 * only to be called and executed by a generic java.nio.file#walkFileTree method 
	 * 
	 */
	private final static class LocateFileByExtension extends SimpleFileVisitor<Path> {
		
		private String extension = "";
		private List<Path> result = new ArrayList<Path>();
		
	    // collect each file ending with the extension
	    @Override
	    public FileVisitResult visitFile(Path aFile, BasicFileAttributes aAttrs) throws IOException
	    {
			// Matches against the whole path string and is case-sensitive, unlike the File-based
			// searches.
			if(aFile.toString().endsWith(extension))
				this.result.add(aFile);
			
	      return FileVisitResult.CONTINUE;
	    }	 
	    
	    // visit every directory
	    @Override
	    public FileVisitResult preVisitDirectory(Path aDir, BasicFileAttributes aAttrs) throws IOException
	    {
	    	return FileVisitResult.CONTINUE;
	    }

		public LocateFileByExtension(String extension) {
				super();
				this.extension = extension;
		}

		public List<Path> getResult() {
				return this.result;
		}
		
	}

	/**
	 * @return the List of Path objects (java 7 id of java.io.File
	 */
	public static List<Path> locateAllFilesWithExtensionRecursiveNIO(String viewLocation, final String extension) {
		
		_logger.logp(Level.FINEST, null, "locateAllFilesWithExtension2", "Finding files in " + viewLocation + " with extension "
				+ extension + " recursively");

		LocateFileByExtension fileProcessor = new LocateFileByExtension(extension);
		
		try {
			
			Path viewLocationPath = Paths.get(viewLocation);
			if(!Files.exists(viewLocationPath))
				return null;
			
			// SimpleFileVisitor rethrows a failure to visit a file. One unreadable entry ends the
			// walk, and the method then returns null.
			Files.walkFileTree(viewLocationPath, fileProcessor);
			return fileProcessor.getResult();
			
		} catch (IOException e) { 
			_logger.log(Level.SEVERE, "locateAllFilesWithExtensionRecursive2 failed during Files.walkFileTree", e);
		}
		return null;
	}

	/**
	 * Translates a URL to a Windows UNC path
	 *
	 * @param urlSpec
	 *            the URL to transform
	 * @return The UNC path
	 */
	public static String urlToUnc(String urlSpec) {
		String UNC = urlSpec;
		if (null != urlSpec && urlSpec.length() > 0) {
			boolean isURL = urlSpec.toLowerCase().startsWith("file:");
			String tempString = "";
			if (isURL) {
				tempString = urlSpec.substring(5);
			}
			
			if (tempString.toLowerCase().startsWith("//")) {
				// we got a windows path
				UNC = "\\\\";
				tempString = tempString.substring(2);
				int index = 0;
				do {
					index = tempString.indexOf('/');
					if (index >= 0) {
						UNC = UNC + tempString.substring(0, index);
						UNC = UNC + "\\";
						tempString = tempString.substring(index + 1);
					}
				} while (index >= 0);
				UNC = UNC + tempString;
			} else if (isURL) {
				// a local file URL: its path is the folder
				UNC = tempString;
			}
			
			// need to translate URL character encoding (%20 etc)
			try {
				// Decoding also turns '+' into a space, as URLDecoder does for form encoding.
				UNC = URLDecoder.decode(UNC, UTF8);
			} catch (UnsupportedEncodingException e) {
				_logger.severe("FileUtils.urlToUnc: unsupported encoding. " + e.getLocalizedMessage());
				_logger.severe("FileUtils.urlToUnc: stacktrace " + e.getStackTrace());
			}
		}
		return UNC;
	}

	/**
	 * Translates a Windows UNC path to a URL
	 *
	 * @param pUNC
	 * @return The URL
	 */
	public static String uncToURL(String pUNC) {

		String lReturn = pUNC.replaceAll("\\\\", "/");
		lReturn = "file:///" + lReturn;
		return lReturn;
	}

	public static String createUniqueFolder(String pBaseFolder, String pBaseName) throws MalformedURLException, RemoteException {
		String lBaseFolderURL = FileUtils.uncToURL(pBaseFolder);

		// The base path goes through a file URL and back, so the folder is built from URL.getPath.
		File lBaseFolder = new File(new URL(lBaseFolderURL).getPath());

		File lFolder = new File(lBaseFolder, pBaseName);
		
		int lTrials = 1;
		
		// mkdir is not recursive, so the base folder must already exist. Names tried are
		// pBaseName, then pBaseName-1, pBaseName-2 and so on, up to MAX_TRAILS attempts. mkdir
		// also fails when a name is taken.
		while (!lFolder.mkdir() && lTrials < MAX_TRAILS) {
			_logger.info("createUniqueFolder " + lFolder.getAbsolutePath() + " failed, nr attempts: " + lTrials);
			lFolder = new File(lBaseFolder, pBaseName + "-" + lTrials);
			lTrials++;
		}

		if( lTrials == MAX_TRAILS ) {
			String msgDetails = "Creation of folder" + lFolder.getAbsolutePath() + " failed, after maximum number of attempts ("+ lTrials +")";
			_logger.severe(msgDetails);
			throw new RemoteException(msgDetails);	
		}
		// Returns the created folder in UNC form.
		return FileUtils.urlToUnc(lFolder.toURL().toString().replace("%", "%25").replace("+", "%2B"));
	}
	
	/**
	 * extracts all the files from sourceFile (a compressed zip file) to a destination folder
	 * 
	 * @param sourceFile
	 *            compressed zip file as the source for extraction
	 * @param destinationFolder
	 *            the output location for the extracted files
	 * @param createSubDirs
	 *            when true the folder structure of the zip file is kept
	 * @return the list of the files that have been extracted in this method, an
	 *         empty string-array when a zip file has no files inside, null when
	 *         any of the input params are invalid or when the destination
	 *         folder can not be created
	 */
	public static String[] extractFiles(String sourceFile, String destinationFolder, boolean createSubDirs) throws IOException {
		
		_logger.finest("FileUtils.extractFiles (" + sourceFile + " , " + destinationFolder + ")");
		
		if (sourceFile == null || sourceFile.length() == 0 || destinationFolder == null || destinationFolder.length() == 0) {
			_logger.severe("FileUtils.extractFiles: one of the input params is invalid (" + sourceFile + " , " + destinationFolder + ")");
			return null;
		}
		
		Vector<String> fileNamesList = new Vector<String>();
		
		ZipFile zipFile = null;

		try {
			
			zipFile = new ZipFile(sourceFile);
			
			File destinationDir = new File(destinationFolder);
			if (!destinationDir.exists()) {
				destinationDir.mkdirs();
			}
			
			if (!destinationDir.exists()) {
				_logger.severe("FileUtils.extractFiles: fail to create the destination folder ");
				return null;
			}
			
			// The trailing separator stops a sibling folder from passing the prefix test. Example:
			// for destination C:\out, entry "../out2/x" resolves to C:\out2\x. That path starts
			// with "C:\out" but not with "C:\out\", so it is skipped.
			String destinationPrefix = destinationDir.getCanonicalPath() + File.separator;
			
			Enumeration entries = zipFile.entries();
			if (entries != null) {
				
				while (entries.hasMoreElements()) {
					
					ZipEntry entry = (ZipEntry) entries.nextElement();

					String fileName = entry.getName();
					
					// Skips macOS metadata entries. The comparison is case-insensitive.
					if (fileName.toLowerCase().startsWith("__macosx/") || fileName.toLowerCase().endsWith(".ds_store")) {
						continue;
					}
					
					// When folders are not kept, the name is sanitized, so every '/' or '\'
					// becomes '_' and the entry lands directly in the destination. The name is
					// also made unique among the names already extracted.
					if (!createSubDirs) {
						fileName = createValidFilename(fileName, fileNamesList);
					}
					
					//some zip files have an extra space before a '/' when
					//using folders
					while(fileName.contains(" /")) {
						fileName = fileName.replace(" /", "/");
					}

					File outputFile = new File(destinationFolder, fileName);

					//skip entries that would end up outside the destination folder
					if (!outputFile.getCanonicalPath().startsWith(destinationPrefix)) {
						_logger.warning("FileUtils.extractFiles: skipping entry outside the destination folder: " + fileName);
						continue;
					}

					File parent = outputFile.getParentFile();
					// Creates missing parent folders even when the zip has no directory entry for
					// them.
					parent.mkdirs();

					if (entry.isDirectory()) {
						//when we are supposed to create the sub folders then also do it.
						if(createSubDirs) {
							outputFile.mkdirs();
						}
						continue;
					}

					//the unzipped file may already exist as a folder
					if (outputFile.isDirectory()) {
						continue;
					}

					InputStream in = zipFile.getInputStream(entry);
					if (in == null) {
						throw new IOException(
								" Error while reading the files from the zip file. One of the files in the zip file might contain an illegal character in its filename.");
					}

					outputFile.createNewFile();
					OutputStream out = new FileOutputStream(outputFile);

					// Copies in 64 KiB chunks.
					byte[] buffer = new byte[65536];
					int len;
					try {
						while ((len = in.read(buffer)) >= 0) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
						out.close();
						out.flush();
					}
					// The list holds names after sanitizing and after the " /" cleanup.
					// createValidFilename checks later entries against it, so flattened entries
					// that share a base name get unique names.
					fileNamesList.add(fileName);
				}
			}
		} finally {
			if (zipFile != null)
				zipFile.close();
		}

		return fileNamesList.toArray(new String[0]);

	}

	/**
	 * Creates a filename that is free of characters that are invalid in
	 * file names and unique within fileNamesList
	 * 
	 * @param fileName
	 * @param fileNamesList
	 * @return
	 */
	public static String createValidFilename(String fileName, Vector<String> fileNamesList) {
		return createValidFilename(fileName, fileNamesList, false);	
	}
	
	/**
	 * Creates a filename that is free of characters that are invalid in
	 * file names and unique within fileNamesList
	 * 
	 * @param fileName
	 * @param fileNamesList
	 * @param asciiOnly
	 * 			conversion to simple ascii charset
	 * @return
	 */
	public static String createValidFilename(String fileName, Vector<String> fileNamesList, boolean asciiOnly) {

		_logger.logp (Level.INFO, null, "createValidFilename", "input filename :" + fileName);
		
		if (fileName != null && fileName.length() > 0) {
			// Each character in this set becomes '_'. Example: "a:b?.pdf" becomes "a_b_.pdf".
			char[] illegalCharacters = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
			for (int i = 0; i < illegalCharacters.length; i++) {
				fileName = fileName.replace(illegalCharacters[i], '_');
			}
			if (asciiOnly) {
				// reduce charset to simple ascii
				fileName = fileName.replaceAll("[^\\x20-\\x7F]", "_"); // only allow chars \x20-\x7F
			}
			int fileNumber = 1;
			StringBuffer newFilename = new StringBuffer(fileName);
			int indexOfDot = newFilename.lastIndexOf(".");

			if (fileNamesList != null) {
				// indexOfDot is fixed before the loop, and each suffix is inserted into the same
				// buffer, so suffixes stack in front of the original last dot. Example: with
				// "a.txt" and "a_1.txt" taken, the names tried are "a_1.txt" then "a_2_1.txt". A
				// name without a dot grows at the end: "a_1", then "a_1_2".
				while (fileNamesList.contains(fileName)) {
					if (indexOfDot != -1)
						fileName = newFilename.insert(indexOfDot, "_" + new Integer(fileNumber).toString()).toString();
					else
						fileName = newFilename.append("_" + new Integer(fileNumber).toString()).toString();
					fileNumber++;
				}
			}
			return fileName;
		} else {
			return null;
		}
	}

	public static void createFile(byte[] inputBytes, String output) throws IOException, IllegalArgumentException {
		_logger.entering("FileUtils", "createFile");

		if (null == inputBytes)
			throw new IllegalArgumentException("The input byte array parameter is invalid. It cannot be null");
		if (null == output || 0 == output.length())
			throw new IllegalArgumentException("The output parameter is invalid. It cannot be null or blank");
		_logger.logp(Level.INFO, "FileUtils", "createFile", "output file name is : " + output);
		FileOutputStream out = new FileOutputStream(output);
		out.write(inputBytes);
		out.close();
		_logger.exiting("FileUtils", "copyFile");
	}

	public static void createFile(String inputString, String output) throws IOException, IllegalArgumentException {
		createFile(inputString, output, null);
	}

	public static void createFile(String inputString, String output, String encoding) throws IOException,
			IllegalArgumentException {
		_logger.entering("FileUtils", "createFile");

		if (null == inputString)
			throw new IllegalArgumentException("The input string parameter is invalid. It cannot be null");
		if (null == output || 0 == output.length())
			throw new IllegalArgumentException("The output parameter is invalid. It cannot be null or blank");

		_logger.logp(Level.INFO, null, "createFile", "output file name is : " + output);

		BufferedWriter out = null;

		if (StringUtils.checkForValue(encoding)) {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), encoding));
		} else {

			// Without an encoding, FileWriter uses the platform default charset.
			out = new BufferedWriter(new FileWriter(output));
		}

		try {
			out.write(inputString);
		} finally {
			out.close();
		}

		_logger.exiting("FileUtils", "copyFile");
		
	}

	public static String readFileAsString(String filePath) throws IOException {
		return readFileAsString(new File(filePath));
	}
	
	public static String readFileAsString(File file) throws IOException {
		try (FileInputStream fin = new FileInputStream(file)) {
			// Always decodes as UTF-8, whatever the file's actual encoding.
			return IOUtils.toString(fin, UTF8_C);
		}
	}

	public static boolean fileContainsString(File f, String s, String encoding) {
		boolean result = false;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(f);
			result = streamContainsString(fin, s, encoding);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "", e);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					_logger.log(Level.SEVERE, "", e);
				}
			}
		}
		return result;
	}

	public static boolean streamContainsString(InputStream in, String s, String encoding) {
		boolean result = false;
		try {
			InputStreamReader reader = new InputStreamReader(in, encoding);
			result = readerContainsString(reader, s);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "", e);
		} finally {
			// Closes the caller's stream in every case. An unknown encoding is logged and gives
			// false.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					_logger.log(Level.SEVERE, "", e);
				}
			}
		}
		return result;
	}
	
	public static boolean readerContainsString(InputStreamReader reader, String s) {
		boolean result = false;
		try {
			int length = s.length();
			// An empty search string always gives false without reading the reader.
			if (length == 0) {
				return false;
			}
			// create pattern
			ArrayList<Character> pattern = new ArrayList<Character>();
			for (char c : s.toCharArray()) {
				pattern.add(Character.valueOf(c));
			}
			// read stream
			Character ch;
			LinkedList<Character> rollingBuffer = new LinkedList<Character>();
			char[] buffer = new char[1];
			// Reads one character at a time into a window of at most pattern-length characters. It
			// matches when the window equals the pattern. Example: pattern "abc" in "xabc" matches
			// after the 4th character, once "x" has been dropped.
			while (reader.read(buffer) == 1) {
				ch = Character.valueOf(buffer[0]);
				rollingBuffer.addLast(ch);
				if (rollingBuffer.size() == length) {
					if (pattern.equals(rollingBuffer)) {
						return true;
					}
					rollingBuffer.pollFirst(); // maintain max list size of length of the pattern
				}
			}
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "", e);
		} finally {
			// The reader is always closed here, which also closes the stream under it.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					_logger.log(Level.SEVERE, "", e);
				}
			}
		}
		return result;
	}

	/**
	 * Existence results can be up to one minute old. A path first seen as missing stays false for
	 * up to a minute after it is created. At most 20000 paths are kept.
	 */
	private static final LoadingCache<String, Boolean> lazyFileExistsCache = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES)
			.concurrencyLevel(100)
			.maximumSize(20000)
			.build(
					new CacheLoader<String, Boolean>() {
						@Override
						public Boolean load(String key) throws Exception {
							return new File(key).exists();
						}
					});

	public static boolean lazyFileExist(String path) {
		return lazyFileExistsCache.getUnchecked(path);
	}
	
	public static boolean lazyFileExist(File file) {
		return lazyFileExist(file.getPath());
	}

	/**
	 * Values can be up to one minute old. For a missing file the loaded value is 0, as
	 * File.lastModified returns.
	 */
	private static final LoadingCache<String, Long> lazyFileLastModified = CacheBuilder.newBuilder()
			.expireAfterWrite(1, TimeUnit.MINUTES)
			.concurrencyLevel(100)
			.maximumSize(20000)
			.build(
					new CacheLoader<String, Long>() {
						@Override
						public Long load(String key) throws Exception {
							return new File(key).lastModified();
						}
					});
	
	public static Long lazyFileLastModified(String path) {
		return lazyFileLastModified.getUnchecked(path);
	}
	
	public static Long lazyFileLastModified(File file) {
		return lazyFileLastModified(file.getPath());
	}

	/**
	 * replaces characters that are invalid in windows file names with '_'
	 * @param fileName
	 * @return
	 */
	public static String replaceInvalidCharacters(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			char[] illegalCharacters = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };
			for (int i = 0; i < illegalCharacters.length; i++) {
				fileName = fileName.replace(illegalCharacters[i], '_');
			}
		} else {
			return null;
		}
		return fileName;
	}

	/**
	 * replaces + with _
	 * @param fileName
	 * @return
	 */
	public static String replaceInvalidCharacterPlus(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			fileName = fileName.replace('+', '_');
		} else {
			return null;
		}
		return fileName;
	}
	
	/**
	 * replaces invalid file name characters, characters outside Latin and '+'
	 * @param fileName
	 * @return
	 */
	public static String replaceInvalidCharacterWeb(String fileName) {
		
		if (StringUtils.checkForValue(fileName)) {
			
			fileName = replaceInvalidCharacters(fileName);

			// replace characters outside Basic Latin and Latin-1 Supplement with a space
			fileName = fileName.replaceAll("[\\P{InBasic_Latin}&&\\P{InLatin-1Supplement}]+", " ");
			
			fileName = replaceInvalidCharacterPlus(fileName);
		}
		return fileName;
	}
	
	/**
	 * percent-encodes characters that are invalid in file names,
	 * used for context paths containing the project name
	 * @param fileName
	 * @return
	 */
	private static String EncodeNameHex(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			StringBuilder result = new StringBuilder();
			char[] illegalCharacters = { '<', '>', '\\', ':', '/', '*', '?', '"', '|' };
			for (int i = 0; i < fileName.length(); i++) {
				String nextStr = ""+fileName.charAt(i);
				for (int j = 0; j < illegalCharacters.length; j++) {
					if (fileName.charAt(i) == illegalCharacters[j]) {
						// Each listed character becomes '%' plus two uppercase hex digits.
						// Example: ':' becomes "%3A" and '/' becomes "%2F". All other characters
						// pass unchanged.
						nextStr = String.format("%%%02X", (int)illegalCharacters[j]);
						break;
					}
				}
				result.append(nextStr);
			}
			return result.toString();
		}
		return null;
	}
	
	/**
	 * builds a project context path of the form
	 * @project[/folder]:[version:]document with encoded names
	 * 
	 * @param projectName the project in which the file is stored
	 * @param docName the document name
	 * @param folderName the folderpath from the project
	 * @param docVersionNum the particular version number to target
	 * @return
	 */
	public static String makeProjectContextPath(String projectName, String docName, String folderName, short docVersionNum) {
		// Example: project "P:1", folder "f", document "d.pdf" and version 3 give
		// "@P%3A1/f:3:d.pdf". A version of 0 or less leaves out the version and its colon. A '/'
		// inside folderName is encoded, so it does not add a path level.
		String path = "@";
		// the project name is encoded as well
		path += EncodeNameHex(projectName);
		if(folderName!=null&&folderName.length()>0) {
			path += '/';
			path += EncodeNameHex(folderName);
		}
		path += ':';
		if(docVersionNum>0) {
			path += docVersionNum;
			path += ':';
		}
		path += EncodeNameHex(docName);
		return path;
	}

	
	/**
	 * waits for the file to appear, for at most the given time in the given TimeUnit
	 * @param file
	 * @param unit
	 * @param wait
	 * @return
	 */
	public static boolean waitForFileToAppear(final File file, TimeUnit unit, long wait){
		return FileUtilsHelper.waitForFileToAppear(file, unit, wait);
	}
	
	/**
	 * waits for the file to appear, for at most the given time in the given TimeUnit
	 * @param file
	 * @param unit
	 * @param wait
	 * @return
	 */
	public static boolean waitForFileToAppear(final Path file, TimeUnit unit, long wait){
		return FileUtilsHelper.waitForFileToAppear(file, unit, wait);
	}

	/**
	 * checks whether the path is or contains a relative section ( . or .. )
	 * @param path
	 * @return
	 */
	public static boolean pathContainsRelativeSection(String path) {
		path = path.trim();
		// True for "." or ".." alone, or for a dot directly followed by '/' or '\'. Examples:
		// "./a", "a/../b" and "a\.\b".
		return 
		".".equals(path) || "..".equals(path) || REL_PATH_REGEX.matcher(path).find();
	}
	
	/**
	 * resolves the user path against the base directory and makes sure it does not escape it
	 *
	 * @param baseDirPath base directory path
	 * @param userPath path defined by the user
	 */
	public static Path checkPathTraversal(Path baseDirPath, Path userPath) {
		if(!baseDirPath.isAbsolute()) {
			throw new IllegalArgumentException("Base path must be absolute");
		}
		if (userPath.isAbsolute()) {
			throw new IllegalArgumentException("User path must be relative");
		}
		// Example: base /data with user path "../etc/x" resolves to /etc/x and is rejected. With
		// "a/../b" it resolves to /data/b and is accepted.
		Path resolvedPath = baseDirPath.resolve(userPath).normalize();
		// Path.startsWith compares whole name elements, so base /data does not accept /data2.
		// baseDirPath is not normalized here: a base containing "." or ".." segments must be
		// normalized by the caller, or every user path is rejected.
		if (!resolvedPath.startsWith(baseDirPath)) {
			throw new IllegalArgumentException("User path escapes the base path");
		}
		return resolvedPath;
	}
	
	/**
	 * helper method to convert invalid filename characters to a _ char
	 * @param name
	 * @return
	 */
	public static String convertToValidFileName(String name) {
		String filename = name.replace('/', '_');
		filename = filename.replace("\\", "_");
		filename = filename.replace(':', '_');
		filename = filename.replace('*', '_');
		filename = filename.replace('?', '_');
		filename = filename.replace('"', '_');
		filename = filename.replace('<', '_');
		filename = filename.replace('>', '_');
		filename = filename.replace('|', '_');
		// Unlike replaceInvalidCharacters, this also replaces ';'.
		filename = filename.replace(';', '_');
		return filename;		
	}


	/**
	 * merges the file content of the source files into the output file
	 * note that we DELETE the source file 'blocks' during this method
	 * 
	 * @param output
	 * @param sourceFiles
	 * @throws IOException
	 */
	public static void mergeFiles(File output, List<File> sourceFiles) throws IOException 
	{
		//default single file input
		if (sourceFiles.size() == 1) 
		{
			File sourceFile = sourceFiles.get(0);
			// The rename result is not checked. If it fails, output is not created and the source
			// stays in place.
			sourceFile.renameTo(output);				
		}
		else
		{
			// use a stream to write all files into the same output.
			try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(output, true))) 
			{
				for (File sourceFile : sourceFiles) 
				{
					try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile))) 
					{
						IOUtils.copy(in,out);
					}
					// the source block is deleted once it has been merged
					sourceFile.delete();
				}
			}
		}
	}
}
