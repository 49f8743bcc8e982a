/*
 * Wraps a single Content object, which is either given directly or unmarshalled from XML whose
 * root is a TextContent or TableContent. Reading wraps the UTF-8 input in a secured source and
 * then runs ContentVersionCompatibilityUpgrader.applyAllCompatibilityUpgrades before storing the
 * result. A null file or stream leaves content null. marshallContentObj writes the held object
 * back out as indented UTF-8 XML.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.Source;

public class ContentWrapper implements Serializable {

	private static final long serialVersionUID = -6577972739138084695L;

	private Content content = null;

	public ContentWrapper(File contentFile) throws FileNotFoundException, JAXBException {

		// The stream is closed in the finally block whether unmarshalling succeeds or throws, and
		// an IOException from close is swallowed.
		if (null != contentFile) {
			FileInputStream contentFIS = new FileInputStream(contentFile);
			try {
				unmarshallContentObj(contentFIS);
			} finally {
				try {
					contentFIS.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
		}
	}
	
	public ContentWrapper(InputStream contentFIS) throws JAXBException {
		
		if (null != contentFIS) {
			unmarshallContentObj(contentFIS);
		}

	}
	
	public ContentWrapper(Content content) {
		this.content = content;
	}

	/**
	 * A new JAXBContext is built on every call. If the upgrade step throws, setContent is never
	 * reached and content keeps its previous value.
	 */
	private void unmarshallContentObj(InputStream inputStream) throws JAXBException {
		JAXBContext jaxbContext  = JAXBContext.newInstance(TextContent.class, TableContent.class);
		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		Source securedSource = SecureXmlProcessingFactoryProvider.secureUnmarshallerSource(new InputStreamReader(inputStream, Charsets.UTF_8));
		Content contentObj = (Content) jaxbUnmarshaller.unmarshal(securedSource);
		ContentVersionCompatibilityUpgrader.applyAllCompatibilityUpgrades(contentObj);
		setContent(contentObj);
	}
	
	/**
	 * Returns an in-memory buffer holding the whole XML document; the caller decides where the
	 * bytes go.
	 */
	public ByteArrayOutputStream marshallContentObj(  ) throws JAXBException {
		JAXBContext jaxbContext  = JAXBContext.newInstance(TextContent.class, TableContent.class);
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		marshaller.marshal(content, baos);
		return baos;
	}
	
	public void setContent(Content content) {
		this.content = content;
	}

	public Content getContent() {
		return this.content;
	}
}
