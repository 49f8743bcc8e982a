package com.dorviza.webcenter.src.util;

import java.util.Hashtable;

/**
 * Holds a document and its named perspectives, as text content keyed by perspective name.
 */
public class DocArchive implements Cloneable {
	public static final String DATADOC_NAME = "datadoc";
	public static final String ROMD_NAME = "romd";
	public static final String ESVG_NAME = "esvg";
	public static final String THUMBNAIL_NAME = "thumbnail";
	public static final String TICKET_NAME = "ticket";
	public static final String PREVIEW_NAME = "preview";

	private Hashtable<String, String> _perspectives = new Hashtable<String, String>();
	private String _docName = null;
	private String _originalDiskFilename = null;
	private boolean _fromUrl = false;

	public void clear() {
		_docName = null;
		// Only the name and the perspectives are reset.
		_perspectives.clear();
	}

	/**
	 * Returns the content of the data document perspective of the archive.
	 *
	 * @return data document content.
	 */
	public String getDataDoc() {
		return _perspectives.get(DATADOC_NAME);
	}

	/**
	 * Returns the content of the ticket document perspective of the archive.
	 *
	 * @return ticket document content.
	 */
	public String getTicketDoc() {
		return _perspectives.get(TICKET_NAME);
	}

	/**
	 * Returns the name of the data document.
	 */
	public String getDataDocName() {
		return _docName;
	}

	/**
	 * Get the original disk filename. When none was set, this is identical to {@link #getDataDocName()}.
	 * @return original filename.
	 */
	public String getOriginalDiskName() {
		if (_originalDiskFilename != null)
			return _originalDiskFilename;
		// Falls back to the data document name, which may itself be null.
		return getDataDocName();
	}

	/**
	 * Returns the content of the romd document perspective of the archive.
	 *
	 * @return romd document content.
	 */
	public String getRomdDoc() {
		return _perspectives.get(ROMD_NAME);
	}

	/**
	 * Returns the content of the esvg document perspective of the archive.
	 *
	 * @return esvg document content.
	 */
	public String getEsvgDoc() {
		return _perspectives.get(ESVG_NAME);
	}

	/**
	 * Returns the content of the thumbnail document perspective of the archive.
	 *
	 * @return thumbnail document content.
	 */
	public String getThumbnailDoc() {
		return _perspectives.get(THUMBNAIL_NAME);
	}

	/**
	 * Returns the content of the document preview in the archive.
	 *
	 * @return preview content.
	 */
	public String getPreview() {
		return _perspectives.get(PREVIEW_NAME);
	}

	/**
	 * Sets the content and name of the data document.
	 *
	 * @param dataDoc document to store in the data document perspective.
	 * @param docName name of the data document.
	 */
	public void setDataDoc(String dataDoc, String docName) {
		// Hashtable rejects null values, so null content throws NullPointerException here and in
		// the other setters.
		_perspectives.put(DATADOC_NAME, dataDoc);
		_docName = docName;
	}

	/**
	 * Sets the content of the romd document.
	 *
	 * @param romdDoc document to store in the romd perspective.
	 */
	public void setRomdDoc(String romdDoc) {
		_perspectives.put(ROMD_NAME, romdDoc);
	}

	/**
	 * Sets the content of the thumbnail document.
	 *
	 * @param thumbnailDoc document to store in the thumbnail perspective.
	 */
	public void setThumbnailDoc(String thumbnailDoc) {
		_perspectives.put(THUMBNAIL_NAME, thumbnailDoc);
	}

	/**
	 * Sets the content of the document preview.
	 *
	 * @param previewDoc document to store in the preview perspective.
	 */
	public void setPreview(String previewDoc) {
		_perspectives.put(PREVIEW_NAME, previewDoc);
	}

	/**
	 * Sets the content of the esvg document.
	 *
	 * @param esvgDoc document to store in the esvg perspective.
	 */
	public void setEsvg(String esvgDoc) {
		_perspectives.put(ESVG_NAME, esvgDoc);
	}

	/**
	 * Sets the content of the ticket document.
	 *
	 * @param ticketDoc document to store in the ticket perspective.
	 */
	public void setTicketDoc(String ticketDoc) {
		_perspectives.put(TICKET_NAME, ticketDoc);
	}

	/**
	 * Add a perspective with the given name and content; empty content is ignored.
	 */
	public void addPerspective(String name, String doc) {
		// Unlike the fixed setters, null or empty content is skipped rather than stored or
		// rejected.
		if (null == doc || 0 == doc.length())
			return;
		_perspectives.put(name, doc);
	}

	/**
	 * Return an hashtable of all named perspectives and their content.
	 * @return Hashtable, perspective name => content.
	 */
	public Hashtable<String, String> getPerspectives() {
		// Returns the live table, so changes by the caller alter this archive.
		return _perspectives;
	}

	/**
	 * Set the name of the data document within the archive.
	 *
	 * @param name name of the document within the archive.
	 */
	public void setDocName(String name) {
		_docName = name;
	}

	/**
	 * Indicate if the archive is an archive retrieved from URL.
	 * @return the _fromUrl
	 */
	public boolean isFromUrl() {
		return _fromUrl;
	}

	/**
	 * Set whether the file was retrieved from URL.
	 * @param fromUrl the _fromUrl flag to set
	 */
	public void setIsFromUrl(boolean fromUrl) {
		this._fromUrl = fromUrl;
	}

	/**
	 * Set the original filename of the document on disk.
	 *
	 * @param origDiskFilename the original filename
	 */
	public void setOriginalDiskName(String origDiskFilename) {
		_originalDiskFilename = origDiskFilename;
	}

	/**
	 * Clone this object. Only shallow clone will be produced.
	 */
	@Override
	public DocArchive clone() {
		DocArchive out = new DocArchive();
		out._docName = _docName;
		out._originalDiskFilename = _originalDiskFilename;
		// The clone gets its own table, so adding or removing perspectives does not affect the
		// source. The content strings themselves are shared.
		out._perspectives.putAll(_perspectives);
		return out;
	}

	/**
	 * Method that checks if Document Archive Contains just DATADOC
	 */
	public boolean archiveContainsOnlyDataDoc() {
		// True only when the data document is the single perspective present.
		if (_perspectives.size() == 1 && _perspectives.containsKey(DATADOC_NAME)) {
			return true;
		}
		return false;
	}
}
