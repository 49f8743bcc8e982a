package com.dorviza.webcenter.src.dam;

import java.io.Serializable;
import java.util.Properties;

/**
 * Implementations are Serializable, so any fields they hold must be serializable too.
 */
public interface DAMProvider extends Serializable
{
	public String DOC_SOURCE_CONFIG_HTML = "docSourceConfigXHTML";
	public String DOC_SOURCE_CONFIG_JS = "docSourceConfigJS";
	public String DOC_SOURCE_IFRAME_JS = "docSourceIframeJS";
	public String WF_NODE_CONFIG_JS = "wfConfigJS";
	/**
	 * This constant is typed Object, unlike the others, so it needs a cast wherever a String is
	 * expected.
	 */
	public Object WF_NODE_CONFIG_HTML = "wfConfigHTML";

	/**
	 *  Returns the the XHTML for the configuration form of the implementing class.
	 * @return
	 */
	public String getConfigXHTML() throws Exception;

	/**
	 *
	 * Returns the XHTML for the configuration form, with the form pre-filled with
	 * the values from the passed-in DAMConnection
	 *
	 * @param params
	 * @return
	 * @throws Exception
	 */
	public String getConfigXHTML(DAMConnection params) throws Exception;

	/**
	 * Process the incoming request form information and set the url and provider data as needed.
    	 * @param formData contains all form fields required by this specific DAM provider
    	 * @param conn
    	 * @return updated DAMConnection
    	 * @throws Exception
    	 */
    	public DAMConnection processConfigForm(Properties formData, DAMConnection conn) throws Exception;


	/**
	 *
	 * Tests the connection to the DAM system.
	 *
	 * @return the test results
	 * @throws Exception
	 */
	public String testConnection(String Id, Properties config, DAMConnection conn) throws Exception;

     public String getDocumentSourceHandlerConfigurationXHTML(DAMConnection  conn) throws Exception;
     public String getDocumentSourceHandlerConfigurationJS(DAMConnection  conn) throws Exception;
     public String getDocumentSourceIframeHandlerJS(DAMConnection  conn) throws Exception;
     
     public String getWorkflowNodeConfigurationJS(DAMConnection conn) throws Exception;
     public String getWorkflowNodeConfigurationHTML(DAMConnection conn) throws Exception;


     /**
      * The connection is passed in on every call, so the provider itself keeps no per-connection
      * state through this interface.
      */
     public Properties getActions(DAMConnection conn) throws Exception;
     
     /**
      * No checked exception is declared here. Implementations must handle their own errors and
      * return a value.
      */
     public String generateDownloadUrl(DAMConnection conn, String externalDocumentId);
     
     public String getROMDFromDAMSystem(DAMConnection conn, String externalIdUrl) throws Exception;

     /**
      * Like the URL methods around it, this declares no checked exception, so errors have to be
      * handled inside the implementation.
      */
     public String getViewerVideoData(DAMConnection conn, String externalDocumentId, boolean isEditorSourceFormat);

     public String getVideoFrameUrlForPage(DAMConnection conn, String externalId);

     /**
      * MB urls differ. Must support GET parameters for timestamps.
      * @param conn 
      * @param externalId 
      * @param time 
     * @return
     */
     public String getVideoFrameUrlForTime(DAMConnection conn, String externalId, String time);
     
     /**
      * Transform the thumbnail url if necessary
      * @param conn The DAM connection.
      * @param thumbUrl The Thumbnail Url.
      * @return The Thumbnail Url.
    */
     public String transformThumbnailURL(DAMConnection conn, String thumbUrl);
     
     public String getVideoUrlForMime(DAMConnection conn, String mimeType);

     /**
      * The supported DAM provider types.
      */
    final class DAMProviderTypes
    {
        /**
         * These are candidate values for DAMConnection's provider string. setProvider accepts any
         * non-null string, so these values are not enforced there.
         */
        public static final String MEDIA_BEACON = "MediaBeacon";
        public static final String WEBCENTER = "WebCenter";
        
        public static final String ESKO_CLOUD_GENERIC = "EskoCloud";
        public static final String ESKO_CLOUD_COLOR = "EskoCloud-Color";
        public static final String ESKO_CLOUD_ARCHIVE = "EskoCloud-Archiving";
    }
}
