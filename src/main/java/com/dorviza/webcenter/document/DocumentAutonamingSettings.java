/*
 * A value object built in one constructor call and holding everything needed to name a document
 * automatically. Getters exist only for the unresolved name, the extension and the counter length.
 * Scope and the per-type flag sit in protected fields that only subclasses or same-package code
 * can read. All fields are primitives or strings.
 */
package com.dorviza.webcenter.document;

import java.io.Serializable;

/**
 * What is needed to give a document its automatic name once its number is known: the name with
 * the counter placeholder ("ABC-[ID:5]-x"), the extension of the uploaded file, the scope and
 * length of the counter, and whether the counter is kept per document type.
 */
public class DocumentAutonamingSettings implements Serializable
{
	/**
	 * This is the stream version for Java serialization; changing it makes existing serialized
	 * instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	protected String _unresolvedName;
	protected String _docExtension;
	protected int _scope;
	protected int _counterLength;
	protected boolean _docTypeExclusive;

	public DocumentAutonamingSettings(String unresolvedName, String docExtension, int scope, int counterLength,
			boolean docTypeExclusive)
	{
		_unresolvedName = unresolvedName;
		_docExtension = docExtension;
		_scope = scope;
		_counterLength = counterLength;
		_docTypeExclusive = docTypeExclusive;
	}

	public String getUnresolvedName()
	{
		return _unresolvedName;
	}

	public String getDocExtension()
	{
		return _docExtension;
	}

	public int getCounterLength()
	{
		return _counterLength;
	}
}
