/*
 * Reads XML text content from a file or stream into a TextContent object with JAXB, and writes it
 * back as indented UTF-8 XML into an in-memory stream. The constructors call
 * unmarshallTextContentObj, which stores the result only when the document maps to TextContent.
 * With a null source, the no-argument constructor or another root, textContent stays null until
 * setTextContent is called. updateTextContentObj marshals whatever textContent holds at that
 * moment, so it must be set first. main reads one file into a byte array and parses it through the
 * stream constructor.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.Bytes;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.google.common.base.Charsets;

import java.io.ByteArrayInputStream;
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

import org.apache.commons.io.FileUtils;

public class TextContentWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Key names for a JSON object that describes a text content update. The class is inner, but
	 * its constants can be read as UpdateTextContentJSONKeys.CONTENT without an instance.
	 */
	public class UpdateTextContentJSONKeys {
    	//Keys for the text content json object
    	public static final String DOCVERSIONID = "docversionid";
    	public static final String CONTENT = "content";
    	public static final String APPROVAL = "approval";
    	public static final String COMMENT = "comment";

    }
	
    private TextContent textContent = null;
	
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes; main refuses to buffer more than this.
	 */
	public static final int MAX_BUFFER_SIZE = 1024 * 1024 * 20; // 20 megabytes	
	
    /**
     * A missing file throws FileNotFoundException before any parsing, and a null file leaves
     * textContent null. The stream opened here is closed in finally even when parsing throws; an
     * IOException from close is dropped so it does not replace the JAXB error.
     */
    public TextContentWrapper(File contentFile) throws FileNotFoundException, JAXBException { 
    	if(null != contentFile) {
    		FileInputStream textContentFIS = new FileInputStream(contentFile);
    		try {
    			unmarshallTextContentObj(textContentFIS);
    		} finally {
    			try {
    				textContentFIS.close();
    			} catch (IOException e) {
    				// nothing more to release
    			}
    		}
    	}
    }
    
    /**
     * The caller keeps ownership of the stream: it is read here but not closed.
     */
    public TextContentWrapper(InputStream inputStream) throws JAXBException { 
    	if (null != inputStream) {
    		unmarshallTextContentObj(inputStream);
    	}
    }
    
    public TextContentWrapper() {
	}
 
	private void unmarshallTextContentObj(InputStream inputStream) throws JAXBException { 
        // A new context is built on each call, and it knows both root classes, so a document of
        // either kind can be read.
        JAXBContext jaxbContext = JAXBContext.newInstance(TextContent.class, TableContent.class);
        Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
        // The reader decodes the bytes as UTF-8, whatever the XML declaration states.
        // SecureXmlProcessingFactoryProvider then turns that reader into the Source the
        // unmarshaller reads.
        Source securedSource = SecureXmlProcessingFactoryProvider.secureUnmarshallerSource(new InputStreamReader(inputStream, Charsets.UTF_8));
		final Object contentObj = jaxbUnmarshaller.unmarshal(securedSource);
		// Only a TextContent result changes the field; any other result leaves textContent as it
		// was.
		if (contentObj instanceof TextContent){
			TextContent textContent = (TextContent) contentObj;
			setTextContent(textContent);			
		} else if (contentObj instanceof TableContent){
			TableContent content = (TableContent) contentObj;
		}
    }

	/**
	 * Uses the shared context from JAXBContextFactory for TextContent alone, with indented UTF-8
	 * output, and returns a fresh stream holding the XML; callers can take its bytes with
	 * toByteArray. A null textContent makes marshal throw IllegalArgumentException.
	 */
	public ByteArrayOutputStream updateTextContentObj() throws JAXBException {
		JAXBContextFactory factory = JAXBContextFactory.getInstance();
		JAXBContext jaxbContext = factory.getJaxBContext(TextContent.class);
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty("jaxb.formatted.output",Boolean.TRUE);
		marshaller.setProperty("jaxb.encoding","UTF-8");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		marshaller.marshal(textContent, baos);
		return baos;
	}

	/**
     * Gets the value of the textContent property.
     * 
     * possible object is
     * {@link TextContent }
     *     
     */
	public TextContent getTextContent() {
		return textContent;
	}

    /**
     * Sets the value of the textContent property.
     * 
     * allowed object is
     * {@link TextContent }
     *     
     */
	public void setTextContent(
			TextContent textContent) {
		this.textContent = textContent;
	}
	
	public static void main( String[] args ) throws IOException, JAXBException
    {
		InputStream fileStream = null;
		try {
			fileStream = new FileInputStream("C:\\AppVendor\\AppSuite\\FileStore\\documents\\000002\\255b8eb50a1fb383330d660aa14529a7.wcc");

			// The count from available() is taken as the size for a single read; anything above
			// MAX_BUFFER_SIZE stops with an IOException.
			int readablebytes = fileStream.available();
			byte[] temparray = null;
			int bytesread = 0;
			byte[] retval = null;

			if (readablebytes > 0 && null != fileStream) {
				if (readablebytes > MAX_BUFFER_SIZE) {
					throw new IOException( "requested bufferd size " + readablebytes + " exceeds maximum buffer size " + MAX_BUFFER_SIZE );
				}
				temparray = new byte[readablebytes];
				bytesread = fileStream.read(temparray);
				// read may return fewer bytes than requested, so the buffer is cut to the count
				// read. For example, 4096 available and 4000 read gives a 4000-byte array from
				// Bytes.copy at offset 0. retval stays null if nothing was readable.
				if (-1 != bytesread) {
					if (bytesread != readablebytes) {
						retval = Bytes.copy(temparray, 0, bytesread);
					} else {
						retval = temparray;
					}
				}
			}
			System.out.println(new String(FileUtils.readFileToByteArray(new File("C:\\Users\\jdoe\\Downloads\\CONTENT_CLAIM (4).wcc"))));
			// new String decodes with the platform default charset, while the wrapper below
			// decodes the same bytes as UTF-8.
			System.out.println(new String(retval));
            TextContentWrapper tcw = new TextContentWrapper(new ByteArrayInputStream(retval));
			System.out.println(" " + tcw.getTextContent());
		} finally {
			if (fileStream != null)
				fileStream.close();
		}
	}
}
