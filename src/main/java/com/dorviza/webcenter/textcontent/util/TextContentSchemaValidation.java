/*
 * Checks text-content and table-content XML against XSD schemas. The string variant tries the
 * text-content schema and then the table-content schema and reports pass or fail. The file variant
 * picks one schema from the file extension and throws on failure.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XmlValidator;
import com.dorviza.webcenter.src.util.XmlValidatorException;
import com.dorviza.webcenter.textcontent.TextContentErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * This class will validate TextContent Data with the given schema.
 *
 */
public class TextContentSchemaValidation {

    private static final Logger logger = LogMgr.getLogger(TextContentSchemaValidation.class);
    /**
     * Both schema paths are relative, so they resolve against the working directory of the running
     * process.
     */
    private static final String TEXTCONTENT_XSD_PATH = "./assets/pcm/TextContent.xsd";
    private static final String TABLECONTENT_XSD_PATH = "./assets/pcm/TableContent.xsd";

	/**
	 * Validate the TextContent XML with the given schema.
	 * 
	 * @param textContent
	 * @return boolean
	 */
	public static boolean validateTextContentAsBoolean(String textContent) {
		// Returns true if the XML matches either schema. Only an XmlValidatorException from the
		// first schema leads to the table-content attempt; any other exception returns false at
		// once. Failures are logged at INFO level, not thrown.
		boolean result = false;
		File textContentSchema = new File(TEXTCONTENT_XSD_PATH);
		try {
			XmlValidator.validateXMLAgainstSchema(textContent, textContentSchema);
			result = true;
		} catch (XmlValidatorException ex) {
			try {
				File tableContentSchema = new File(TABLECONTENT_XSD_PATH);
				XmlValidator.validateXMLAgainstSchema(textContent, tableContentSchema);
				result = true;
			} catch (Exception e) {
				logger.log(Level.INFO, "Error while validating Text Content", e);
				result = false;
			}
		} catch (Exception e) {
			logger.log(Level.INFO, "Error while validating Text Content", e);
			result = false;
		}
		return result;
	}

	   /**
     * Validate Adore-in Content File(wcc & wtc) against respective Schema files and Throws exception for Validation error 
     * @param textContent 
     * @param extension
     * @throws WebCenterRemoteException
     */
    public static void validateTextContentAsError(File textContent, String extension) throws WebCenterRemoteException {
        // The extension is matched ignoring case: wcc uses the text-content schema, wtc uses the
        // table-content schema, and any other extension returns without validating.
        File textContentSchema = null;
        if (extension.equalsIgnoreCase("wcc")) {
            textContentSchema = new File(TEXTCONTENT_XSD_PATH);
        } else if (extension.equalsIgnoreCase("wtc")) {
            textContentSchema = new File(TABLECONTENT_XSD_PATH);
        } else {
            return;
        }
        try {
            XmlValidator.validateXMLAgainstSchema(textContent, textContentSchema);
        } catch (Exception ex) {
            // Any validation failure is rethrown as WebCenterRemoteException with
            // ERR_TEXT_VALIDATION, keeping the cause and its message.
            throw new WebCenterRemoteException(TextContentErrorTags.ERR_TEXT_VALIDATION, ex.getMessage(), ex);
        }
    }
}
