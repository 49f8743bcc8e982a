/*
 * Writes a Permission as a permission element that holds one boolean field per permission flag, in
 * a fixed order. Unlike the other serializers here, it writes no id attribute and no base-object
 * fields, only the flags.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class PermissionXml extends BaseObjectXml {
	public static final String XMLTAG = "permission";

	private static final String XMLVIEWPERMTAG = "view";
	private static final String XMLADDPERMTAG = "add";
	private static final String XMLUPDATEPERMTAG = "update";
	private static final String XMLDELETEPERMTAG = "delete";
	private static final String XMLCHECKOUTPERMTAG = "checkout";
	private static final String XMLSTARTSTOPAPPROVALPERMTAG = "start_stop_approval";
	private static final String XMLDOWNLOADPERMTAG = "download";
	private static final String XMLCHANGEAPPROVALPERMTAG = "change_approval";
	private static final String XMLCHANGETASKPERMTAG = "change_task";
	private static final String XMLCHANGEBOMPERMTAG = "change_bom";
	private static final String XMLPROJMGRTAG = "can_manage_this_project";

	public PermissionXml() {
	}

	/**
	 * Each call builds a new buffer, so the serializer keeps no state between calls. The eleven
	 * flag fields always appear in this order, and the element ends with CRLF.
	 */
	public String getInXml(Permission permission) throws com.dorviza.webcenter.src.util.XmlException, com.dorviza.webcenter.src.util.InvalidParameterException {

		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append(Xml.getBeginTag(XMLTAG));
		xmlBuffer.append(Xml.getFieldXml(XMLVIEWPERMTAG, permission.isView()));
		xmlBuffer.append(Xml.getFieldXml(XMLADDPERMTAG, permission.isAdd()));
		xmlBuffer.append(Xml.getFieldXml(XMLUPDATEPERMTAG, permission.isUpdate()));
		xmlBuffer.append(Xml.getFieldXml(XMLDELETEPERMTAG, permission.isDelete()));
		xmlBuffer.append(Xml.getFieldXml(XMLCHECKOUTPERMTAG, permission.isCheckin()));
		xmlBuffer.append(Xml.getFieldXml(XMLSTARTSTOPAPPROVALPERMTAG, permission.isStartStopApproval()));
		xmlBuffer.append(Xml.getFieldXml(XMLDOWNLOADPERMTAG, permission.isDownload()));
		xmlBuffer.append(Xml.getFieldXml(XMLCHANGEAPPROVALPERMTAG, permission.isChangeApproval()));
		xmlBuffer.append(Xml.getFieldXml(XMLCHANGETASKPERMTAG, permission.isChangeTask()));
		xmlBuffer.append(Xml.getFieldXml(XMLCHANGEBOMPERMTAG, permission.isChangeBOM()));
		// The can_manage_this_project tag carries the value of isProjectManager.
		xmlBuffer.append(Xml.getFieldXml(XMLPROJMGRTAG, permission.isProjectManager()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}

}
