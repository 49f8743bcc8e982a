/*
 * Gives callers a DOM parser factory from the application's XML factory provider instead of the
 * JDK default.
 */
package com.dorviza.util;

import javax.xml.parsers.DocumentBuilderFactory;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

/**
 * Hands out DOM factories; they are the secure ones of SecureXmlProcessingFactoryProvider.
 */
public final class DocumentBuilderFactoryHelper
{
	private DocumentBuilderFactoryHelper()
	{
	}

	/**
	 * @return a new namespace-aware factory that refuses DOCTYPEs and external entities
	 */
	public static DocumentBuilderFactory getFactory()
	{
		// A fresh factory each call; setting options on one does not affect the others.
		return SecureXmlProcessingFactoryProvider.getDocumentBuilderFactoryInstance();
	}
}
