/*
 * Serializes a ProjectDoc as a project_doc element carrying its id attribute, base fields, the
 * project, folder, document and version ids, and the push-through status. getInXml supplies the
 * wrapper, and dumpFieldsInXml supplies the inner fields. Because dumpFieldsInXml is protected,
 * subclasses and code in the same package can reuse the field list inside another wrapper.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class ProjectDocXml extends BaseObjectXml {

	public static final String XMLTAG = "project_doc";

	public static final String XMLPROJECTIDTAG = "project_id";
	public static final String XMLFOLDERIDTAG = "folder_id";
	public static final String XMLDOCIDTAG = "doc_id";
	public static final String XMLVERSIONIDTAG = "version_id";
	public static final String XMLPUSHTAG = "push_through_status";

	Xml xmlUtility = new Xml();

	public ProjectDocXml() {
	}

	protected String dumpFieldsInXml(ProjectDoc projDoc) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(super.getFieldsInXml(projDoc));
		xmlBuffer.append(Xml.getFieldXml(XMLPROJECTIDTAG, projDoc.getProjectID()));
		xmlBuffer.append(Xml.getFieldXml(XMLFOLDERIDTAG, projDoc.getFolderID()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOCIDTAG, projDoc.getDocumentID()));
		xmlBuffer.append(Xml.getFieldXml(XMLVERSIONIDTAG, projDoc.getVersionID()));
		xmlBuffer.append(Xml.getFieldXml(XMLPUSHTAG, projDoc.getPushThroughStatus()));

		// The field block ends with its own CRLF, so getInXml output has a line break before the
		// end tag and another after it.
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

	public String getInXml(ProjectDoc projDoc) throws com.dorviza.webcenter.src.util.XmlException, com.dorviza.webcenter.src.util.InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG,(projDoc.getObjectID())));

		xmlBuffer.append(dumpFieldsInXml(projDoc));

		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");
		return xmlBuffer.toString();
	}

}
