package com.dorviza.webcenter.src.util;

import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.FileFilter;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Utils for manipulating with Icons
 */
public class IconsUtils {
    private static final Logger log = LogMgr.getLogger(IconsUtils.class);
    private static final String _beanNameOnError = "IconsUtils";
    /**
     * Allowed extensions, compared in lower case. The getter returns this same set, so changes to
     * it change the filter.
     */
    private static final Set<String> allowedIconsExtensions = new HashSet<String>(){
        {
            add("jpg");
            add("jpeg");
            add("gif");
            add("png");
            add("bmp");
        }
    };
    private static final FileFilter iconFileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Directories are always rejected, so listings contain plain files only.
            if(pathname.isFile()){
                return isIconExtAllowed(pathname.getName());
            }
            return false;
        }
    };

    public static Set<String> getAllowedIconsExtensions(){
        return allowedIconsExtensions;
    }

    public static FileFilter getIconFileFilter() {
        return iconFileFilter;
    }

    /**
     * Returns list of icon files in file-store directory
     *
     *
     * @param ctx App context, used to get the statuses directory
     * @return list of icon files
     */
    public static File[] getFilesInFileStore(AppContext ctx){
        File fileStoreDir = new File(ctx.getWcstatusesDir());
       // File.listFiles returns null when the path is not a readable directory.
       return fileStoreDir.listFiles(iconFileFilter);
    }

    /**
     * Validates icon extension - if it is in allowed list - {@link com.dorviza.webcenter.src.util.IconsUtils#allowedIconsExtensions}
     *
     * @return true if file extension is permitted
     */
    public static boolean isIconExtAllowed(String fileName){
        String ext = null;
        if((ext = getExtension(fileName)) != null) {
            // Case-insensitive, so "logo.PNG" is accepted.
            if(allowedIconsExtensions.contains(ext.toLowerCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * Gets extension of given fileName (string after last '.')
     */
    public static String getExtension(String filename){
        if (filename == null)
            return null;

        int extension_index = filename.lastIndexOf("."); //now get the file extension

        // Index 0 is excluded, so a name like ".png" has no extension. A trailing dot gives an
        // empty extension, which is then rejected.
        if (extension_index > 0) {
            return filename.substring(extension_index + 1, filename.length());
        } else {
            return null;
        }

    }
}
