/*
 * Sorts document type IDs into capability groups (graphics, viewable, ArtiosCAD, 3D generation,
 * print modeling, editable, task status) by comparing them with fixed ID strings. Most checks
 * first require IdGenerator.isIDFormat and return false otherwise, and the viewability checks
 * build on each other: isGraphics calls isViewableGraphics, which calls isStandardGraphics, and
 * isViewableDocType adds the ArtiosCAD, 3D and configured "viewable other" checks. A few methods
 * also take a file name or extension, and two consult ConfigMgrUtil. Every method is static and
 * keeps no state.
 */
package com.dorviza.webcenter.jsp;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.config.ConfigMgrUtil;
import com.dorviza.webcenter.src.util.IdGenerator;

public class DocTypeIdUtils {
    public DocTypeIdUtils() {

    }


    /**
     * Returns false for the IDs ending 03, 10, 16 and 17. The ID ending 05 is excluded only when
     * pkgFileName is non-null and ConfigMgrUtil does not report it as viewable-other, so
     * ("00001_0000000005", null) gives true. There is no isIDFormat guard, so a null
     * shortDocTypeId throws NullPointerException.
     */
    public static boolean isDocTaskStatusInfoRequired(String shortDocTypeId, String pkgFileName)
    {
        return (!(shortDocTypeId.equalsIgnoreCase("00001_0000000003")||
                shortDocTypeId.equalsIgnoreCase("00001_0000000010")||
                shortDocTypeId.equalsIgnoreCase("00001_0000000017")||
                shortDocTypeId.equalsIgnoreCase("00001_0000000016")||
                (shortDocTypeId.equalsIgnoreCase("00001_0000000005") &&  pkgFileName != null && !ConfigMgrUtil.isViewableOther(shortDocTypeId, pkgFileName))));
    }
    /**
     * returns true if the given file type is a standard graphics type
     */
    public static boolean isStandardGraphics(String shortDocTypeId)
    {
        boolean isViewableType = false;
        // IDs that fail isIDFormat return false without any comparison; the comparisons themselves
        // ignore case.
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            isViewableType = (shortDocTypeId.equalsIgnoreCase("00001_0000000013") ||   //PDF
                    shortDocTypeId.equalsIgnoreCase("00001_0000000009") ||   //AdobeIllustrator
                    shortDocTypeId.equalsIgnoreCase("00001_0000000007") ||
                    shortDocTypeId.equalsIgnoreCase("00001_0000000004") ||   //AdobePhotoshop
                    shortDocTypeId.equalsIgnoreCase("00001_0000000006") ||
                    shortDocTypeId.equalsIgnoreCase("00001_0000000011") ||
                    shortDocTypeId.equalsIgnoreCase("00001_0000000012"));
        }
        return isViewableType;
    }

    /**
     * returns true if the given file type is a graphics type that is viewable
     */
    public static boolean isViewableGraphics(String shortDocTypeId)
    {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            // Adds only the ID ending 14 to the standard graphics set.
            isViewableType = isStandardGraphics(shortDocTypeId) ||
                    (shortDocTypeId.equalsIgnoreCase("00001_0000000014")); //EPS
        }
        return isViewableType;
    }

    /**
     * returns true if the given file type is a graphics type
     */
    public static boolean isGraphics(String shortDocTypeId)
    {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            // The ID ending 13 is already in isStandardGraphics, so this set matches the viewable
            // graphics set.
            isViewableType = isViewableGraphics(shortDocTypeId) ||
                    shortDocTypeId.equalsIgnoreCase("00001_0000000013"); //PDF
        }
        return isViewableType;
    }

    /**
     * returns true if the given file type is a 2d viewable ArtiosCAD type
     */
    public static boolean is2DViewableArtiosCADDocument(String shortDocTypeId)
    {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            // Matches the same IDs as isArtiosCADDocument except the one ending 03.
            isViewableType = shortDocTypeId.equals("00001_0000000001") ||
                    shortDocTypeId.equals("00001_0000000020") ||
                    shortDocTypeId.equals("00001_0000000002");
        }
        return isViewableType;
    }

    /**
     * returns true if the given file type is a viewable docType
     */
    public static boolean isViewableDocType(String shortDocTypeId, String fileName)
    {
        boolean isViewableType = false;
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            // Because || short-circuits, ConfigMgrUtil.isViewableOther is consulted with fileName
            // only when neither graphics nor 2D ArtiosCAD matched, and canGenerate3DFromDocType
            // only after that.
            isViewableType = isViewableGraphics(shortDocTypeId) || is2DViewableArtiosCADDocument(shortDocTypeId) ||
                    ConfigMgrUtil.isViewableOther(shortDocTypeId, fileName) || canGenerate3DFromDocType(shortDocTypeId);
        }

        return isViewableType;
    }

    //extra methods for ArtiosCAD

    public static boolean isArtiosCADDocument(String shortDocTypeId)
    {
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            // The ID ending 03 is also accepted by canGenerate3DFromDocType and isEditableDocType.
            return (shortDocTypeId.equalsIgnoreCase("00001_0000000001")
                    || shortDocTypeId.equalsIgnoreCase("00001_0000000002")
                    || shortDocTypeId.equalsIgnoreCase("00001_0000000020") //ArtiosDigitalCADSpecDocType
                    || shortDocTypeId.equalsIgnoreCase("00001_0000000003")); //prn
        } else

            return false;
    }

    public static boolean canGenerate3DFromDocType(String shortDocTypeId)
    {
        if (IdGenerator.isIDFormat(shortDocTypeId)) {
            return (shortDocTypeId.equalsIgnoreCase("00001_0000000016")    //ArtiosDesignCAD Prt
                    || shortDocTypeId.equalsIgnoreCase("00001_0000000017")  //ArtiosDesignCAD Int
                    || shortDocTypeId.equalsIgnoreCase("00001_0000000003")); //prn
        } else

            return false;
    }

    public static boolean isCadXSupportedGraphicsDocument(String shortDocTypeId, String fileExt)
    {
        // A null extension returns false before any string work is done.
        if (IdGenerator.isIDFormat(shortDocTypeId) && fileExt != null) {
            // Strips a single leading dot so that ".pdf" and "pdf" both match; "..pdf" becomes
            // ".pdf" and fails.
            if (fileExt.startsWith(".")) {
                fileExt = fileExt.substring(1);
            }
            // Only the IDs ending 04 and 09 qualify, and only with a pdf extension; for example
            // ("00001_0000000009", ".PDF") returns true.
            return ((shortDocTypeId.equalsIgnoreCase("00001_0000000004") || // AdobePhotoshop
                    shortDocTypeId.equalsIgnoreCase("00001_0000000009")) && // AdobeIllustrator
                    ("pdf".equalsIgnoreCase(fileExt)));
        } else

            return false;
    }

    public static boolean canBePrintModeled(String shortDocTypeId, String fileExt)
    {
        // The type must pass isGraphics and the extension must pass StringUtils.checkForValue.
        // Here the extension must include its dot: ".PDF" lowercases to ".pdf" and matches, while
        // "pdf" returns false.
        if ((isGraphics(shortDocTypeId)) && (StringUtils.checkForValue(fileExt))) {
            String lowerCaseExt = fileExt.toLowerCase();
            return (lowerCaseExt.equals(".pdf") || lowerCaseExt.equals(".ai") || lowerCaseExt.equals(".psd") || lowerCaseExt.equals(".tif"));
        }
        return false;
    }

    public static boolean isRomdFileSameAsDocFile(String shortDocTypeId)
    {
        // There is no isIDFormat guard, so a null ID throws NullPointerException.
        if (shortDocTypeId.equalsIgnoreCase("00001_0000000015") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000019")) {
            return true;
        }
        return false;

    }

    /**
     * isEditableDocType
     *
     * @param shortDocTypeId
     * @return boolean
     */
    public static boolean isEditableDocType(String shortDocTypeId,
                                            boolean hasChiliLicense,
                                            boolean hasPCMLicense)
    {
        // Eleven IDs are editable unconditionally; the ID ending 18 needs hasChiliLicense and the
        // one ending 19 needs hasPCMLicense. A null ID throws NullPointerException.
        if (shortDocTypeId.equalsIgnoreCase("00001_0000000008") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000001") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000004") ||  //Adobe Photoshop
                shortDocTypeId.equalsIgnoreCase("00001_0000000002") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000005") ||  //Other File type
                shortDocTypeId.equalsIgnoreCase("00001_0000000003") || //prn file
                shortDocTypeId.equalsIgnoreCase("00001_0000000020") || //ArtiosDigitalCADSpecDocType
                shortDocTypeId.equalsIgnoreCase("00001_0000000014") || //EPS
                shortDocTypeId.equalsIgnoreCase("00001_0000000015") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000017") ||
                shortDocTypeId.equalsIgnoreCase("00001_0000000021") ||
                (shortDocTypeId.equalsIgnoreCase("00001_0000000018") && hasChiliLicense) || //chilidoc
                (shortDocTypeId.equalsIgnoreCase("00001_0000000019") && hasPCMLicense)
                ) {
            return true;
        }
        return false;
    }
}
