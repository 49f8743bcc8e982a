/*
 * Writes a task type and its attribute specifications as the content of a category element. The
 * private dumpFieldsInXml builds the whole string. Its two public overloads send that string to a
 * Writer or append it to a StringBuffer. getInXml and getInXml_obsolorte add the enclosing element
 * with the object ID. The categories map is passed unchanged to SpecificationLayoutXml for each
 * specification.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.src.root.view.WcTaskTypeSpecificationView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

public class WCTaskTypeLayoutXml extends BaseObjectXml {
    public static final String XMLTAG = "category";
    public static final String XMLNAMETAG = "name";
    public static final String XMLDESCTAG = "description";
    public static final String XMLLAYOUTXMLTAG = "category_XML";
    public static final String XMLSPEC_LAYOUT_LIST_TAG = "attribute_list";

    public void dumpFieldsInXml(WcTaskType wcTaskType, Vector specifications, Writer xmlWriterStream,
                                Hashtable<String, Category> categories)
            throws IOException, XmlException, InvalidParameterException {
        String xmlString = dumpFieldsInXml(wcTaskType, specifications, categories);
        xmlWriterStream.write(xmlString);
    }

    /**
     * Name and description are always written. The layout XML is added only when its bytes are
     * present. A null specifications vector leaves out attribute_list entirely, while an empty
     * non-null vector still yields an empty attribute_list element. Each element is cast to
     * WcTaskTypeSpecificationView.
     */
    private String dumpFieldsInXml(WcTaskType wcTaskType, Vector specifications, Hashtable<String, Category> categories)
            throws XmlException, InvalidParameterException, UnsupportedEncodingException {
        String XMLString = "";
        XMLString = XMLString + Xml.getFieldXml(XMLNAMETAG, wcTaskType.getTaskTypeName());
        XMLString = XMLString + Xml.getFieldXml(XMLDESCTAG, wcTaskType.getDescription());
        if (wcTaskType.getLayoutXML() != null) {
            // The stored layout is a byte array and is decoded as UTF-8. It is then embedded with
            // getXMLFieldXml rather than getFieldXml. The String constructor that takes a charset
            // name is what declares UnsupportedEncodingException.
            String layoutXML = new String(wcTaskType.getLayoutXML(), "UTF-8");
            XMLString = XMLString + Xml.getXMLFieldXml(XMLLAYOUTXMLTAG, layoutXML);
        }
        if (specifications != null) {
            // A single SpecificationLayoutXml is created per call and reused for every
            // specification in the loop.
            SpecificationLayoutXml specLayoutXml = new SpecificationLayoutXml();
            XMLString = XMLString + Xml.getBeginTag(XMLSPEC_LAYOUT_LIST_TAG);
            XMLString = XMLString + "\r\n";

            for (int i = 0; i < specifications.size(); i++) {
                WcTaskTypeSpecificationView object = (WcTaskTypeSpecificationView) specifications.get(i);
                XMLString = XMLString + specLayoutXml.getInXml(object, categories);
            }
            XMLString = XMLString + Xml.getEndTag(XMLSPEC_LAYOUT_LIST_TAG);
            XMLString = XMLString + "\r\n";

        }
        return XMLString;
    }

    public void dumpFieldsInXml(WcTaskType wcTaskType, Vector specifications, StringBuffer buf,
                                Hashtable<String, Category> categories)
            throws XmlException, InvalidParameterException, UnsupportedEncodingException {
        String xmlString = dumpFieldsInXml(wcTaskType, specifications, categories);
        buf.append(xmlString);
    }


    /**
     * Streams the element directly to the writer in three steps (begin tag, fields, end tag),
     * passing null for the categories map.
     */
    public void getInXml_obsolorte(WcTaskType wcTaskType, Vector specifications, Writer xmlWriterStream)
            throws IOException, XmlException, InvalidParameterException {
        xmlWriterStream.write(Xml.getBeginTagWithIdAttribute(XMLTAG, wcTaskType.getObjectID()));
        dumpFieldsInXml(wcTaskType, specifications, xmlWriterStream, null);
        xmlWriterStream.write(Xml.getEndTag(XMLTAG));
        xmlWriterStream.write("\r\n");
    }

    /**
     * Despite its name, the category parameter is the task type. The element is built in memory,
     * and null is passed as the categories map.
     */
    public String getInXml(WcTaskType category, Vector specifications)
            throws XmlException, InvalidParameterException, UnsupportedEncodingException {
        StringBuffer buf = new StringBuffer();
        buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, category.getObjectID()));
        buf.append(dumpFieldsInXml(category, specifications, null));
        buf.append(Xml.getEndTag(XMLTAG));
        buf.append("\r\n");
        return buf.toString();
    }
}
