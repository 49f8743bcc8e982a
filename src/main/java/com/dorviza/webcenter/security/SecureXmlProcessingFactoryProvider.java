/*
 * Builds JAXP DOM, SAX and transformer factories with DOCTYPE, external entity, external DTD and
 * XInclude handling switched off, and applies similar settings to validators, schema factories,
 * transformer factories and readers that callers created themselves. Each public get method makes
 * a fresh factory with newInstance and passes it to a private configure method before returning
 * it. The two Source methods wrap the caller's input in a SAXSource whose reader comes from such a
 * SAX factory. Most configuration failures surface as the unchecked WebCenterRemoteException, but
 * transformer attribute failures are only logged, so those callers still receive their factory.
 */
package com.dorviza.webcenter.security;

import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.InputStream;
import java.io.Reader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class SecureXmlProcessingFactoryProvider {
	
    /**
     * Used only by the two transformer paths, which log a failed attribute setting instead of
     * throwing.
     */
    private final static Logger _logger = LogMgr.getLogger(SecureXmlProcessingFactoryProvider.class);

    
    
    
	/**
	 * Each call yields a new factory, so settings a caller changes afterwards affect only that
	 * caller's instance; a rejected feature surfaces as WebCenterRemoteException and no factory is
	 * returned.
	 */
	public static DocumentBuilderFactory getDocumentBuilderFactoryInstance() {
	    DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	    configureDocumentBuilderFactory(domFactory);
	    return domFactory;
	}
	
	
	
    /**
     * Namespace awareness stays at the JAXP default of false, so callers that need namespaces set
     * it themselves, as getSecureTransformSource does.
     */
    public static SAXParserFactory getSAXParserFactoryInstance() {
        SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
        configureSAXParserFactory(saxParserFactory);
        return saxParserFactory;
    }
    
    
    
    /**
     * Unlike the parser getters, a failure to set the external DTD attribute does not throw: it is
     * logged at SEVERE and the factory is returned with its default settings.
     */
    public static TransformerFactory getTransformerFactoryInstance() {
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        try {
            configureTransformerFactory(transformerFactory);
        } 
        
        catch (TransformerConfigurationException e) {
            _logger.log(Level.SEVERE, "Could not configure TransformerFactory for secure processing. Details: " 
                    + e.getMessage());
        }

        return transformerFactory;
    }

    

    /**
     * Wraps the stream in a SAXSource backed by a securely configured,
     * namespace-aware parser.
     */
    public static Source getSecureTransformSource(InputStream xml) {
        // Every path either assigns this or throws, so null is never returned.
        Source result = null;
        
        try {
            SAXParserFactory spf = getSAXParserFactoryInstance();
            // This must be set before newSAXParser, because the factory applies its settings only
            // to parsers created afterwards; the features set by configureSAXParserFactory stay in
            // force.
            spf.setNamespaceAware(true);
            
            // Nothing is parsed here; parse errors arise later, when a transformer reads the
            // SAXSource.
            result = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(xml));
        }
        
        catch (ParserConfigurationException pce) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, pce);        
        }
        
        catch (SAXException e) {
            // This catch also takes the SAXNotRecognizedException and SAXNotSupportedException
            // subclasses and gives them the unknown-exception tag, whereas
            // secureUnmarshallerSource maps them to the illegal-state tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        
        return result;
    }

    
    private static void configureDocumentBuilderFactory(DocumentBuilderFactory dbf) {
        try {
            dbf.setNamespaceAware(true);
            
            // When FEATURE is TRUE, disable DOCTYPEs in the document
            final String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
            // A document that contains a DOCTYPE then fails during parsing rather than being read.
            dbf.setFeature(FEATURE, true);
            
            // When FEATURE is FALSE, do not include external general entities
            final String FEATURE1 = "http://xml.org/sax/features/external-general-entities";
            dbf.setFeature(FEATURE1, false);
            
            // When FEATURE is FALSE, do not include external parameter entities
            final String FEATURE2 = "http://xml.org/sax/features/external-parameter-entities";
            dbf.setFeature(FEATURE2, false);
            
            // When FEATURE is FALSE, do not load the external DTD
            final String FEATURE3 = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
            dbf.setFeature(FEATURE3, false);

            // Do not process XInclude
            dbf.setXIncludeAware(false);
            
            // Do not expand entity references
            dbf.setExpandEntityReferences(false);
        }
        
        catch (ParserConfigurationException pce) {
            // setFeature throws this when the implementation lacks a feature; rethrowing it
            // unchecked means no partly configured factory ever reaches a caller.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, pce);        
        }
    }
    
    
    
    private static void configureSAXParserFactory(SAXParserFactory saxpf) {
        try {            
            // When FEATURE is TRUE, disable DOCTYPEs in the document
            final String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
            saxpf.setFeature(FEATURE, true);
            
            // When FEATURE is FALSE, do not include external general entities
            final String FEATURE1 = "http://xml.org/sax/features/external-general-entities";
            saxpf.setFeature(FEATURE1, false);
            
            // When FEATURE is FALSE, do not include external parameter entities
            final String FEATURE2 = "http://xml.org/sax/features/external-parameter-entities";
            saxpf.setFeature(FEATURE2, false);
            
            // When FEATURE is FALSE, do not load the external DTD
            final String FEATURE3 = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
            saxpf.setFeature(FEATURE3, false);
            
            // Do not process XInclude
            saxpf.setXIncludeAware(false);
        }
        
        catch (ParserConfigurationException pce) {
            // Each of the three checked exceptions from setFeature ends in the same illegal-state
            // tag, so a factory is returned only when all four features were accepted.
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, pce);
        }
        
        catch (SAXNotSupportedException saxnse) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnse);
        }

        catch (SAXNotRecognizedException saxnre) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnre);
        }
    }

    
    
    /**
     * Failure leaves as a checked TransformerConfigurationException, which both callers catch and
     * log at SEVERE instead of rethrowing.
     */
    private static void configureTransformerFactory(TransformerFactory tf) throws TransformerConfigurationException {
        // Do not load external DTDs or external entities
        try {
            tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        
        catch (IllegalArgumentException iae) {
            // setAttribute reports an unrecognized attribute with IllegalArgumentException;
            // wrapping it keeps that unchecked case inside the exception the callers catch, so it
            // cannot slip past their logging.
            throw new TransformerConfigurationException(iae);
        }
    }
    
    
    
    /**
     * Either the property is set or a WebCenterRemoteException is thrown; both checked exceptions
     * from setProperty get the illegal-state tag.
     */
    public static void configureParserSecurity(Validator validator) {
        // Do not load external DTDs or external entities
        try {
            validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        
        catch (SAXNotSupportedException saxnse) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnse);
        }
        
        catch (SAXNotRecognizedException saxnre) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnre);
        }
    }
    
    
    public static void configureParserSecurity(SchemaFactory schemaFactory) {
        // Do not load external DTDs or external entities
        try {
            schemaFactory.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        
        catch (SAXNotSupportedException saxnse) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnse);
        }
        
        catch (SAXNotRecognizedException saxnre) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnre);
        }
    }
    
    
    
    /**
     * As in getTransformerFactoryInstance, a failure is only logged, and the caller's factory
     * keeps its previous settings.
     */
    public static void configureParserSecurity(SAXTransformerFactory transformerFactory) {
        try {
            configureTransformerFactory(transformerFactory);
        }
        
        catch (TransformerConfigurationException e) {
            _logger.log(Level.SEVERE, "Could not configure TransformerFactory for secure processing. Details: " 
                    + e.getMessage());
        }
    }

    
    
    /**
     * Sets the entity and DTD features but not disallow-doctype-decl, so a reader handled here
     * still accepts a DOCTYPE, only without loading external entities or the external DTD.
     */
    public static void configureParserSecurity(XMLReader xmlReader) {
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        
        catch (SAXNotSupportedException saxnse) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnse);
        }
        
        catch (SAXNotRecognizedException saxnre) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, saxnre);
        }
    }

    
    
    
    /**
     * Same kind of SAXSource as getSecureTransformSource, but read from a Reader and with
     * namespace awareness left at the factory default.
     */
    public static Source secureUnmarshallerSource(Reader source) {
        try {
            SAXParserFactory spf = getSAXParserFactoryInstance();
            return new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(source));
        }
        
        catch (ParserConfigurationException pce) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, pce);        
        }
        
        catch (SAXNotSupportedException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
        }
        
        catch (SAXNotRecognizedException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, e);
        }

        catch (SAXException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
 }
