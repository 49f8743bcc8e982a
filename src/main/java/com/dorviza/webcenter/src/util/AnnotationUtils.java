/*
 * Locates the user annotation file of a document version in the viewer data area, treating any
 * .xfdf file whose name ends in one of the listed suffixes as a non-user annotation.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

public class AnnotationUtils {
	
	public static final String[] suffixList = { "-barcode","-braille","-spelling","-text","-artwork","-critical","-style","-editor","-acrobat","-ext" };
	public static final String defaultAnnotationFileExtension = ".xfdf";
	
	public static boolean hasAnnotationsBackendOnly(final String docVersionID, int pageNr){
		return StringUtils.checkForValue(AnnotationUtils.getAnnotationFileSpecBackendOnly(docVersionID, pageNr));
	}
	
	
	public static String getAnnotationFileSpecBackendOnly(String docVersionId, int pageNr){

		if (docVersionId == null || docVersionId.length() == 0){
			return null;
		}

		String viewDataDir = AppConfig.getInstance().getViewerDataLocation(docVersionId);
		String directory = viewDataDir + File.separator + docVersionId;

		Iterable<String> files = null;
		// A positive page number searches only that page's subdirectory, e.g. docVersionId abc
		// with page 3 looks in the viewer data location plus abc/3; zero or negative searches the
		// whole version directory recursively.
		if (pageNr > 0){
			directory += File.separator + pageNr;
			files = FileUtils.locateAllFilesWithExtension(directory, defaultAnnotationFileExtension);
		}else{
			final List<Path> paths = FileUtils.locateAllFilesWithExtensionRecursiveNIO(directory, defaultAnnotationFileExtension);

			if (paths != null){			
				files = paths.stream().map(path -> path.toAbsolutePath().toString()).collect(Collectors.toList());
			}
		}
		// Matching is on the lower-cased name, so notes.xfdf is returned while 2-Barcode.xfdf is
		// skipped; null comes back when no file qualifies.
		if(files != null){
			// the first annotation file without a known suffix is the user annotation file
			for (String file: files){
				boolean userAnnotation = true;
				for(String suffix :suffixList){
					if (file.toLowerCase().endsWith(suffix+ defaultAnnotationFileExtension)){
						userAnnotation = false;
						break;
					}
				}
				
				if(userAnnotation)
					return file;
			}
		}
		return null;
	}
	
	
	/**
	 * Checks the name without the .xfdf extension, case-insensitively, and returns the first
	 * listed suffix that matches, or null.
	 */
	public static String getSuffix(final String fileName){
		String suffix = null;
		for (String suf :suffixList){
			if (fileName.toLowerCase().endsWith(suf)){
				suffix = suf;
				break;
			}
		}
		return suffix;
	}
	
	
}
