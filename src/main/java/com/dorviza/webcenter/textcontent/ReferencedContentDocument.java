/*
 * Captures what is needed about one referenced document at construction, reading the ids and the
 * name from the DocVersion and Document objects without keeping those objects. All fields are
 * final, but the two maps are stored as given, so later changes by the caller show through the
 * getters.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.io.Serializable;
import java.util.Map;

/**
 * A document version that a document references through one of its document reference
 * attributes, with the instance it fills, the values of the attributes its type requires and the
 * properties of the reference. The subclasses carry the content of text and table documents.
 */
public class ReferencedContentDocument implements Serializable
{
	private static final long serialVersionUID = 6335271807960934418L;

	private final String docRefId;

	private final String docVersionId;

	private final String docId;

	private final String docName;

	private final String docType;

	private final String instanceId;

	private final Map<String, String> requiredAttributes;

	private final Map<String, BaseAttrValue> referenceProperties;

	private final String chiliVariableName;

	public ReferencedContentDocument(String docRefId, DocVersion docVersion, Document document, String docType, String instanceId,
			Map<String, String> requiredAttributeValues, Map<String, BaseAttrValue> referenceProperties, String chiliVariableName)
	{
		this.docRefId = docRefId;
		// A null version or document leaves the matching id or name null instead of failing; for
		// example, a null document gives null for both docId and docName.
		this.docVersionId = docVersion == null ? null : docVersion.getObjectID();
		this.docId = document == null ? null : document.getObjectID();
		this.docName = document == null ? null : document.getName();
		this.docType = docType;
		this.instanceId = instanceId;
		this.requiredAttributes = requiredAttributeValues;
		this.referenceProperties = referenceProperties;
		this.chiliVariableName = chiliVariableName;
	}

	public String getDocRefId()
	{
		return docRefId;
	}

	public String getDocVersionId()
	{
		return docVersionId;
	}

	public String getDocType()
	{
		return docType;
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public Map<String, String> getRequiredAttributes()
	{
		return requiredAttributes;
	}

	public Map<String, BaseAttrValue> getReferenceProperties()
	{
		return referenceProperties;
	}
}
