/*
 * Holds report parameter values keyed by name and converts them to and from XML bytes: a
 * wc_report_params root whose param children each carry a name attribute plus type and value child
 * elements. transformReportParametersToXml serialises the shared map, and
 * parseReportParametersFromXml reads such bytes back into it through addParamItem and
 * getElementValue. ReportParameterUtil turns values into strings on the way out and back into
 * values on the way in. Parsing merges into whatever is already stored, so a fresh read needs
 * clear first.
 */
package com.dorviza.webcenter.reports;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;
import com.dorviza.webcenter.src.util.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Wrapper class for report parameters. Converts to/from XML representation
 */

public class ReportParameterValueXml implements Serializable {
	private static final long serialVersionUID = -5631623183277495577L;
	public static final String XMLTAG = "param";
	private static final String XMLNAMETAG = "name";
	private static final String XMLTYPETAG = "type";
	private static final String XMLVALUETAG = "value";
	public static final String XMLPARAMETERSTAG="wc_report_params";
	private static final Logger _logger = LogMgr.getLogger(ReportParameterValueXml.class);
	/**
	 * Shared by every method; a later put with an existing name replaces the earlier value, and
	 * Hashtable accepts no null keys or values, which is why the add paths check for null first.
	 */
	private Hashtable<String, ReportParameterValue> _reportParameters = null;

	
	public ReportParameterValueXml(){
		this._reportParameters= new Hashtable<String, ReportParameterValue>();
	}
	
	public ReportParameterValueXml(List<ReportParameter> reportParameters) {
		_reportParameters = new Hashtable<String, ReportParameterValue>();
		for( ReportParameter param : reportParameters){
			// Each ReportParameter is stored under its own name, so when two share a name the
			// later one in the list wins.
			_reportParameters.put(param.getName(), param);
		}
	}

	/**
	 * Will parse the specified byte[] containing the XML output of the transformReportParametersToXml() and 
	 * add all elements to the internal list
	 * @param paramsXml input parameters
	 * @throws IOException 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 */
	public void parseReportParametersFromXml(byte[] paramsXml) throws IOException, ParserConfigurationException, SAXException {
	   ByteArrayInputStream inputStream = new ByteArrayInputStream(paramsXml);
	   DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();
	   DocumentBuilder db = dbf.newDocumentBuilder();
	   org.w3c.dom.Document document = db.parse(inputStream);
	   Element rootElement = document.getDocumentElement();
	   // The root name is compared ignoring case; any other root leaves the map unchanged without
	   // an error.
	   if( rootElement.getNodeName().equalsIgnoreCase(XMLPARAMETERSTAG)){
		   NodeList paramItemContents = rootElement.getChildNodes();
		   for(int i=0; i<paramItemContents.getLength(); i++){
			   Node paramItemContent= paramItemContents.item(i);
			   // Only element children count, so whitespace text between elements is skipped, as
			   // are elements with names other than param.
			   if( paramItemContent instanceof Element){
				   Element paramItemContentElement = ((Element)paramItemContent);
				   if( paramItemContentElement.getNodeName().equalsIgnoreCase(XMLTAG) ){
					   Boolean parsingSuccessful = addParamItem(paramItemContentElement);
					   if( !parsingSuccessful ){
						   // A param that lacks a usable name, type or value is skipped with a
						   // warning, and parsing continues with its siblings.
						   _logger.logp(Level.WARNING, null, "parseReportParametersFromXml", "Error parsing element: " + paramItemContentElement.getAttribute(XMLNAMETAG));
					   }
				   }
			   }		   
		   }
	   }
	}
	
	private Boolean addParamItem(Element paramItemElement){
		Boolean ret = false; 
		NodeList paramItemContents = paramItemElement.getChildNodes();
		ReportParameterValue reportParam = new ReportParameterValue();
		String paramName = paramItemElement.getAttribute(XMLNAMETAG);
		// Without a usable name the whole element is dropped and false is returned.
		if( StringUtils.checkForValue(paramName)){
			for(int i=0; i<paramItemContents.getLength(); i++){
				   Node paramItemContent= paramItemContents.item(i);
				   if( paramItemContent instanceof Element){
					   Element paramItemContentElement = ((Element)paramItemContent);
					   // Each matching child overwrites the earlier one, so with two type elements
					   // the last wins.
					   if( paramItemContentElement.getNodeName().equalsIgnoreCase(XMLTYPETAG)){
						   reportParam.setType( getElementValue(paramItemContentElement));
					   }
					   else if( paramItemContentElement.getNodeName().equalsIgnoreCase(XMLVALUETAG)){
						   ReportParameterUtil.setParamValueFromString(reportParam, getElementValue(paramItemContentElement));
					   }
				   }
			}
			// The entry is stored only when both type and value were set; for example a param with
			// a name and type but no value element returns false.
			if( StringUtils.checkForValue(reportParam.getType()) &&  (reportParam.getValue() != null) ){
				_reportParameters.put(paramName, reportParam);
				ret = true;
			}
		}// had name
		return ret;
	}

	/**
	 * Returns the content of the first direct text child, or null if there is none; a value
	 * element holding abc gives abc. A CDATA section is a different node type than TEXT_NODE, so
	 * it is not read.
	 */
	private static String getElementValue(Element element){
		String returnString= null;		
		NodeList  nodeValues = element.getChildNodes();
		for(int j=0; j<nodeValues.getLength(); j++){
			Node nodeValue = nodeValues.item(j);
			if( nodeValue.getNodeType() == Node.TEXT_NODE){
				returnString =  nodeValue.getNodeValue();
				break;
			}
		}
		return returnString;
	}

	/**
	 * Will return a byte[] containing the internal list of parameters as XML-File
	 * @return XML data with all parameters
	 * @throws TransformerException 
	 */
	public byte[] transformReportParametersToXml() throws TransformerException{
		Document document = new DocumentImpl();	 
		Element rootElement = document.createElement(XMLPARAMETERSTAG);
		Iterator paramsIterator = _reportParameters.keySet().iterator();
		while( paramsIterator.hasNext() ){
			String paramKey = (String)paramsIterator.next();
			ReportParameterValue paramValue = (ReportParameterValue) _reportParameters.get(paramKey);
			// Parameters whose string form is empty are left out of the output, so they are lost
			// on a round trip through XML.
			String paramValueString = ReportParameterUtil.getParamValueAsString(paramValue, null); 
			if( StringUtils.checkForValue(paramValueString)){
				Element paramElement  = document.createElement(XMLTAG);
				paramElement.setAttribute(XMLNAMETAG, paramKey);
				
				Element typeElement = document.createElement(XMLTYPETAG);
				Node typeTextNode = document.createTextNode(paramValue.getType());
				typeElement.appendChild(typeTextNode);
				paramElement.appendChild(typeElement);
				
				Element valueElement = document.createElement(XMLVALUETAG);
				Node valueTextNode = document.createTextNode(paramValueString);
				valueElement.appendChild(valueTextNode);
				paramElement.appendChild(valueElement);
				
				rootElement.appendChild(paramElement);
			}
		}
		// The root is attached only after all param children are built, and it is the document's
		// single top-level element.
		document.appendChild(rootElement);
		// Prepare the DOM document for writing
		byte[] retXml = null;
		DOMSource domSource = new DOMSource(document );
		// Write DOM document to the byte stream
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		StreamResult streamResult = new StreamResult( outputStream );
		TransformerFactory tf = SecureXmlProcessingFactoryProvider.getTransformerFactoryInstance();
		Transformer transformer = tf.newTransformer();
		// No declaration is written and the bytes are UTF-8, which matches what an XML parser
		// assumes when no declaration is present, so parseReportParametersFromXml can read the
		// result back.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		XMLUtils.transformWithSurrogateCharactersWorkaround(transformer,domSource, streamResult);
		// The stream holds the complete document only once the transform above has returned.
		retXml = outputStream.toByteArray();
		return retXml;
	}
	
	/**
	 * Convenience method to add a report parameters to the internal list
	 * @param paramName name of the parameter
	 * @param paramValue parameter value
	 */
	public void addReportParameter(String paramName, ReportParameterValue paramValue){
		// Null or empty names and null values are ignored without notice rather than passed on to
		// the Hashtable.
		if(StringUtils.checkForValue(paramName) && (paramValue != null) ){
			_reportParameters.put(paramName, paramValue);
		}
	}
	
	/**
	 * Returns the internal value for the given parameter
	 * @param paramName parameter name
	 * @return internal parameter value
	 */
	public ReportParameterValue getReportParameterValue(String paramName){
		// Returns null for an unknown name; a null name makes Hashtable.get throw
		// NullPointerException.
		return _reportParameters.get(paramName);
	}
	
	/**
	 * Empties the map, so a later parse replaces the stored parameters instead of merging with
	 * them.
	 */
	public void clear(){
		this._reportParameters.clear();
	}
}
