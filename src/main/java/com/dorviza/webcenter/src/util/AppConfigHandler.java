/*
 * Turns the application's configuration XML into settings on the shared AppConfig singleton,
 * working as a SAX ContentHandler whose real work happens in startElement and endElement.
 * startElement matches each element name case-insensitively and reads its attributes. It converts
 * them to strings, ints, shorts or booleans and calls the matching AppConfig setter; directory
 * values first pass through pathCheck, which collapses runs of backslashes. Three flags are set on
 * an opening tag and cleared on the closing one, tracking whether parsing is inside the
 * configuration root, the overlay setup block or the email languages block, so events must arrive
 * in document order. Text content and the other SAX callbacks are ignored.
 */
package com.dorviza.webcenter.src.util;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * SAX handler that reads the application configuration XML and stores the values in AppConfig.
 */
public class AppConfigHandler implements ContentHandler {

	/**
	 * Name of the root element; almost every child setting is applied only between its opening and
	 * closing tags.
	 */
	private static String CONFIGURATIONS_TAG =  "WebCenter4_0-Config" ;
	
	/**
	 * Element names for single settings; each is compared with qName ignoring case, and most carry
	 * their setting in a value attribute.
	 */
	public static final String DB_TYPE="db_type";
	public static final String DB_NAME="db_name";
	public static final String DB_CHARSET="charset";
	public static final String SITE_ID="site_id";
	public static final String DATASOURCE_NAME="ds_name";
	public static final String THUMBNAIL_DIR="thumbnail_dir";
	public static final String DOC_DIR="document_dir";
	public static final String DOC_THUMBNAILS_DIR="document_thumbnails_dir";
	public static final String DOC_PERSPECTIVES_DIR="document_perspectives_dir";
	public static final String TEMP_DIR="temp_dir";
	public static final String TABLE_PREVIEW_DIR="table_preview_dir";
	public static final String DOC_TYPE_DIR="doctype_dir";
	public static final String MIGRATION_DIR="migration_dir";
	public static final String WCSTATUSES_DIR="wcstatuses_dir";
	public static final String AVATAR_DIR="avatar_dir";	
	public static final String VIEWER_DATA_DIR="viewer_data_dir";
	public static final String VIEWDIR_ON_BACKSTAGE="webcenterviews_from_backstage";
	public static final String CLEANUPCONFIG_FILENAME="cleanupconfig_filename";
	public static final String CADXCONFIG_FILENAME="cadxconfig_filename";
	public static final String BACKSTAGE_TRANSPORT_URI="backstage_uri";
	public static final String BACKSTAGE_ARCHIVE_OUTJDF="backstage_archive_outgoingjdf";
	public static final String EMAIL_NOTIFICATIONS_DIR_TAG="email_notifications_dir";
	
	/**
	 * The languages block holds language elements whose key attribute names one email language.
	 */
	public static final String EMAIL_LANGUAGES_TAG="email_languages";
	public static final String EMAIL_LANGUAGE_TAG="language";
	public static final String KEY_ATTRIBUTE="key";
	
	
	/**
	 * Search index settings; all but the directory and language are parsed as ints.
	 */
	public static final String INDEX_DIR="index_dir";
	public static final String INDEX_LANG="index_lang";			
	public static final String INDEX_OPTIMIZEINT = "index_optimizeInt";
	public static final String INDEX_POOLSEARCHERS="index_poolSearchers";	
	public static final String INDEX_MERGE_FACTOR_REBUILD="index_merge_factor_rebuild";
	public static final String INDEX_MERGE_FACTOR_REPLACE="index_merge_factor_replace";
	public static final String INDEX_MERGE_FACTOR_UPDATE="index_merge_factor_update";
	public static final String INDEX_RAM_BUFFER_SIZE_MB="index_ram_buffer_size_mb";
	public static final String INDEX_PROJECT_PRIORITY="index_project_priority";
	
	/**
	 * The overlay setup block holds overlay children, each with an id and a state attribute parsed
	 * as shorts.
	 */
	public static final String CADX_OVERLAY_SETUP_TAG="cadx_overlay_setup";
	public static final String OVERLAY_TAG="overlay";
	public static final String ID_ATTRTAG="id";
	public static final String STATE_ATTRTAG="state";
	/**
	 * Attribute names read from the index_project_priority element in place of a value attribute.
	 */
	public static final String INDEX_CONNTIMEOUT_ATTRTAG="clientConnectTimeout";
	public static final String INDEX_UPDATETHRESHOLD_ATTRTAG = "indexUpdateThreshold";
	
	public static final String CADX_2D_VIEW_PRINT_SIDE_TAG="cadx_2d_view_print_side";
	public static final String SIDE_ATTRTAG="side";
	
	/**
	 * Flags and sizes read from the value attribute; a flag becomes true only for the text true in
	 * any letter case.
	 */
	public static final String ALLOW_DUPLICATE_DOC_NAME="allow_duplicate_document_name";
	public static final String VALIDATE_HOST_URL="validate_host_url";
	public static final String STORE_FILES_IN_BLOB="store_files_in_blob";
	public static final String VALUE_ATTR_TAG="value";
	public static final String USE_ATTRTAG="use";

	public static final String ALLOWSUBVERSION_ATTR="allow_subversion";
	public static final String COPY_MODE_TAG="copy_mode";
	public static final String LUCENE_MAX_CLAUSE_COUNT="lucene_max_clause_count";
	public static final String CONTENT_CACHE_SIZE="content_cache_size";	
	private static final String CONTENT_CACHE_USER_SIZE ="content_cache_user_size";
	
	/**
	 * Nesting flags shared by startElement and endElement; they carry state between callbacks, so
	 * one instance follows one event stream at a time.
	 */
	private boolean _inConfigurations=false;
	private boolean _inOverlaySetup=false;
	private boolean _inLanguages=false;
	
	/**
	 * Splits on single backslashes, drops the empty pieces that runs of separators leave, and
	 * rejoins the rest with one backslash each. Example: \\\\srv\\share (four, then two
	 * backslashes) starts with a backslash, so the result opens with two; the pieces srv and share
	 * give srv\share\, and with no trailing backslash in the input the last one is cut, giving
	 * \\srv\share. An empty path throws StringIndexOutOfBoundsException at the length cut.
	 */
	public static String pathCheck(String path) {
		// collapse repeated backslashes, keeping a leading UNC prefix and a trailing separator if present
		StringBuilder sb = new StringBuilder();
		// Any leading backslash, even a single one, yields exactly a two-backslash prefix.
		if (path.startsWith("\\")) {
			sb.append("\\\\");
		}
		// String.split takes a regex, so this pattern is one literal backslash; split itself drops
		// trailing empty pieces, and the inner empties are skipped below. Example: C:\\A\B splits
		// to C:, an empty piece, A and B.
		for(String s: path.split("\\\\")) {
			if(s.length()>0) {
				sb.append(s).append("\\");
			}
		}				
		if(!path.endsWith("\\")) {
			// Every kept piece appended a backslash, so only that last one is removed; a path with
			// no backslash, such as abc, becomes abc\ and is cut back to abc.
			sb.setLength(sb.length()-1); // remove the last one
		}
		return(sb.toString());
	}	
	public static final String NDL_SERVER_TAG="ndlserver";
	public static final String NDL_FONT_DIR_TAG="font_dir";
	/**
	 * No set-up happens here: the flags start false from their initialisers and values go straight
	 * into the AppConfig singleton, whose overlay and email language lists are only appended to by
	 * this handler.
	 */
	@Override
	public void startDocument() {

	}

	@Override
	public void endDocument() {
	}

	
	
	/**
	 * Reads the element's attributes and stores the values in AppConfig.
	 */
	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		
		// The root element carries no settings itself, so it only opens the scope and stops.
		if (qName.equalsIgnoreCase(CONFIGURATIONS_TAG)) {
			_inConfigurations=true;			
			return;		
		}
		
		// A missing attribute makes getValue return null and trim throw NullPointerException, and
		// a non-numeric value makes parseInt or parseShort throw NumberFormatException; either
		// propagates out of startElement, leaving settings from earlier elements already stored.
		if(qName.equalsIgnoreCase(DB_TYPE) && _inConfigurations){
			// db_type needs both a value and a charset attribute; the type is stored before the
			// charset is read, so a missing charset still leaves the type set.
			AppConfig.getInstance().setDatabaseType(atts.getValue("value").trim());
			AppConfig.getInstance().setDatabaseCharset(atts.getValue(DB_CHARSET).trim());
		}
		else if(qName.equalsIgnoreCase(SITE_ID) && _inConfigurations){
			// The site id must be a decimal int; for example value=" 12 " is trimmed and stored as
			// 12.
			AppConfig.getInstance().setSiteId(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(DATASOURCE_NAME) && _inConfigurations){
			AppConfig.getInstance().setDatasourceName(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(DB_NAME) && _inConfigurations){
			AppConfig.getInstance().setDatabaseName(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(THUMBNAIL_DIR) && _inConfigurations){
			// Directory settings are trimmed and then normalised by pathCheck; the backstage view
			// directory, transport URI and cadx config filename are kept as written.
			AppConfig.getInstance().setThumbnailDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(DOC_DIR) && _inConfigurations){
			AppConfig.getInstance().setDocumentDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(DOC_THUMBNAILS_DIR) && _inConfigurations){
			AppConfig.getInstance().setDocumentThumbnailsDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(DOC_PERSPECTIVES_DIR) && _inConfigurations){
			AppConfig.getInstance().setDocumentPerspectivesDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(VIEWER_DATA_DIR) && _inConfigurations){
			AppConfig.getInstance().setViewerDataLocation(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(VIEWDIR_ON_BACKSTAGE) && _inConfigurations){
			AppConfig.getInstance().setViewerDirOnBackstage(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(BACKSTAGE_TRANSPORT_URI) && _inConfigurations){
			AppConfig.getInstance().setBackstageTransportURI(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(BACKSTAGE_ARCHIVE_OUTJDF) && _inConfigurations){
			String value = atts.getValue("value").trim(); 
			// new Boolean(String) is true only for true in any letter case; yes, 1 or any other
			// text gives false.
			boolean archive = new Boolean(value).booleanValue();
			AppConfig.getInstance().setArchivingJDF(archive);
		}
		else if(qName.equalsIgnoreCase(TEMP_DIR) && _inConfigurations){
			AppConfig.getInstance().setTempDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(TABLE_PREVIEW_DIR) && _inConfigurations){
			AppConfig.getInstance().setTablePreviewDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(DOC_TYPE_DIR) && _inConfigurations){
			AppConfig.getInstance().setDoctypeDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(MIGRATION_DIR) && _inConfigurations){
			AppConfig.getInstance().setMigrationDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(WCSTATUSES_DIR) && _inConfigurations){
			AppConfig.getInstance().setWcstatusesDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(AVATAR_DIR) && _inConfigurations){
			AppConfig.getInstance().setAvatarDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(CLEANUPCONFIG_FILENAME) && _inConfigurations){
			AppConfig.getInstance().setCleanupconfigFilename(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(CADXCONFIG_FILENAME) && _inConfigurations){
			AppConfig.getInstance().setCadxconfigFilename(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(CADXCONFIG_FILENAME) && _inConfigurations){
			AppConfig.getInstance().setCadxconfigFilename(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(INDEX_DIR) && _inConfigurations){
			AppConfig.getInstance().setIndexDir(pathCheck(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_LANG) && _inConfigurations){
			AppConfig.getInstance().setIndexLang(atts.getValue("value").trim());
		}
		else if(qName.equalsIgnoreCase(INDEX_PROJECT_PRIORITY) && _inConfigurations){
			// This element has no value attribute: clientConnectTimeout and indexUpdateThreshold
			// are both required ints, read and stored in that order.
			String value = atts.getValue(INDEX_CONNTIMEOUT_ATTRTAG).trim();
			AppConfig.getInstance().setIndexProjPriorityUpdateConnectTimeout(Integer.parseInt(value));
			value = atts.getValue(INDEX_UPDATETHRESHOLD_ATTRTAG).trim();
			AppConfig.getInstance().setIndexProjPriorityUpdateThreshold(Integer.parseInt(value));
		}
		else if(qName.equalsIgnoreCase(INDEX_OPTIMIZEINT) && _inConfigurations){
			AppConfig.getInstance().setIndexOptimizeInt(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_POOLSEARCHERS) && _inConfigurations){
			AppConfig.getInstance().setNumIndexPoolSearchers(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_MERGE_FACTOR_REBUILD) && _inConfigurations){
			AppConfig.getInstance().setIndexMergeFactorRebuild(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_MERGE_FACTOR_REPLACE) && _inConfigurations){
			AppConfig.getInstance().setIndexMergeFactorReplace(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_MERGE_FACTOR_UPDATE) && _inConfigurations){
			AppConfig.getInstance().setIndexMergeFactorUpdate(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(INDEX_RAM_BUFFER_SIZE_MB) && _inConfigurations){
			AppConfig.getInstance().setIndexRamBufferSizeMb(Integer.parseInt(atts.getValue("value").trim()));
		}
		else if(qName.equalsIgnoreCase(CADX_OVERLAY_SETUP_TAG) && _inConfigurations){
			_inOverlaySetup=true;			
		}
		else if(qName.equalsIgnoreCase(OVERLAY_TAG) && _inOverlaySetup){
			// id goes into _name and state into _value, each a short from -32768 to 32767; each
			// overlay is appended, so a repeated id adds a second entry.
			OverlayNameValuePair onvp = new OverlayNameValuePair();
			onvp._name=Short.parseShort(atts.getValue(ID_ATTRTAG).trim());
			onvp._value=Short.parseShort(atts.getValue(STATE_ATTRTAG).trim());
			AppConfig.getInstance().getCadxOverlays().addElement(onvp);
		}
		else if(qName.equalsIgnoreCase(CADX_2D_VIEW_PRINT_SIDE_TAG) && _inConfigurations){
			// The print side is a short read from the side attribute rather than a value
			// attribute.
			AppConfig.getInstance().set2DViewPrintSide(Short.parseShort(atts.getValue(SIDE_ATTRTAG).trim()));
		}	
		else if(qName.equalsIgnoreCase(COPY_MODE_TAG) && _inConfigurations){
			AppConfig.getInstance().setCopyMode(Short.parseShort(atts.getValue(VALUE_ATTR_TAG).trim()));
		}
		else if(qName.equalsIgnoreCase(EMAIL_NOTIFICATIONS_DIR_TAG) && _inConfigurations){
			AppConfig.getInstance().setEmailnotificationsDir(pathCheck(atts.getValue(VALUE_ATTR_TAG).trim()));
		}
		else if(qName.equalsIgnoreCase(EMAIL_LANGUAGES_TAG)){
			_inLanguages=true;
		}
		else if(qName.equalsIgnoreCase(EMAIL_LANGUAGE_TAG) && _inLanguages){
			// Keys are trimmed before the duplicate check, so " en " and "en" count as one
			// language.
			String langKeyValue = atts.getValue(KEY_ATTRIBUTE).trim();
			// add each language only once
			if(!AppConfig.getInstance().getEmailLanguages().contains(langKeyValue)) {
				AppConfig.getInstance().getEmailLanguages().add(langKeyValue);
			}
		}
		else if(qName.equalsIgnoreCase(ALLOW_DUPLICATE_DOC_NAME) && _inConfigurations){
			// The boolean settings here follow one pattern; for example value="TRUE" stores true
			// and value="on" stores false.
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				boolean dupName = new Boolean(value).booleanValue();
				AppConfig.getInstance().setAllowDuplicateDocName(dupName);
			}
		}
		else if(qName.equalsIgnoreCase(VALIDATE_HOST_URL) && _inConfigurations){
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				boolean dupName = new Boolean(value).booleanValue();
				AppConfig.getInstance().setValidateHostUrl(dupName);
			}
		}
		else if(qName.equalsIgnoreCase(ALLOWSUBVERSION_ATTR) && _inConfigurations){
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				boolean isSubversion = new Boolean(value).booleanValue();
				AppConfig.getInstance().setAllowSubversion(isSubversion);
			}
		}		
		else if(qName.equalsIgnoreCase(STORE_FILES_IN_BLOB) && _inConfigurations){
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				boolean useBlob = new Boolean(value).booleanValue();
				AppConfig.getInstance().setStoreFilesInBlob(useBlob);
			}
		}		
		else if(qName.equalsIgnoreCase(LUCENE_MAX_CLAUSE_COUNT) && _inConfigurations) {
			// The Lucene clause limit and the two content cache sizes are ints; for example
			// value="1024" stores 1024.
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				int intValue = Integer.parseInt(value);
				AppConfig.getInstance().setLuceneMaxClauseCount(intValue);
			}
		}
		else if(qName.equalsIgnoreCase(CONTENT_CACHE_SIZE) && _inConfigurations) {
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				int intValue = Integer.parseInt(value);
				AppConfig.getInstance().setContentCacheSize(intValue);
			}
		}
		else if(qName.equalsIgnoreCase(CONTENT_CACHE_USER_SIZE) && _inConfigurations) {
			String value = atts.getValue(VALUE_ATTR_TAG).trim();
			if(value != null){
				int intValue = Integer.parseInt(value);
				AppConfig.getInstance().setContentCacheUserSize(intValue);
			}
		}
		else if(qName.equalsIgnoreCase(NDL_SERVER_TAG) && _inConfigurations) {			
			// The server connection string is stored trimmed but otherwise unchanged, without
			// pathCheck.
			String ndlURL = atts.getValue(VALUE_ATTR_TAG).trim();			
			AppConfig.getInstance().setNDLServerConnection(ndlURL);
		}
		else if(qName.equalsIgnoreCase(NDL_FONT_DIR_TAG) && _inConfigurations) {					
			// the font directory value is stored as given, without validation
			String ndlFontDirVal = atts.getValue(VALUE_ATTR_TAG).trim();			
			AppConfig.getInstance().setNDLFontDirUNCPath(ndlFontDirVal);
		}
		
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// Closing the root clears only the root flag; the overlay flag is cleared only while still
		// inside the root, and the languages flag whenever its block closes.
		if (qName.equalsIgnoreCase(CONFIGURATIONS_TAG)) {
			_inConfigurations=false;
		}
		else if(qName.equalsIgnoreCase(CADX_OVERLAY_SETUP_TAG) && _inConfigurations){
			_inOverlaySetup=false;
		}
		else if(qName.equalsIgnoreCase(EMAIL_LANGUAGES_TAG) && _inLanguages){
			_inLanguages=false;
		}
	}

	/**
	 * All settings come from attributes, so element text is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {
	}

	@Override
	public void endPrefixMapping(String prefix) {
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {
	}

	@Override
	public void processingInstruction(String target, String data) {
	}

	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void skippedEntity(String name) {

	}
	/**
	 * Prints each sample path before and after pathCheck; the Java literals double every
	 * backslash, so the third entry holds runs of two real backslashes that collapse to one.
	 */
	public static void main(String[] args) {
		List<String> list = new ArrayList<>();				
		list.add("C:\\Vendor\\Suite\\WebCenter\\FileStore\\thumbnails");
		list.add("C:\\Vendor\\Suite\\WebCenter\\ApplicationServer\\XSLTransforms\\");
		list.add("C:\\\\Vendor\\\\Suite\\\\WebCenter\\\\FileStore\\\\thumbnails");
		list.add("C:\\\\Vendor\\\\Suite\\\\WebCenter\\\\ApplicationServer\\\\XSLTransforms\\\\");
		// Starts with four real backslashes and ends with one, so the output keeps a two-backslash
		// prefix and the single trailing backslash.
		list.add("\\\\\\\\fileserver.example\\\\share\\\\SQL2008R2FileStore\\\\documents\\");
		list.add("\\\\\\\\fileserver.example\\\\share\\\\SQL2008R2FileStore\\\\documents");
		// Starts with only two backslashes yet gives the same prefix as the four-backslash entry
		// above it.
		list.add("\\\\fileserver.example\\\\share\\\\SQL2008R2FileStore\\\\documents");
		
		for(String s:list){
			System.out.println("from: "+s);
			System.out.println("to: "+pathCheck(s));
		}
	}
}
