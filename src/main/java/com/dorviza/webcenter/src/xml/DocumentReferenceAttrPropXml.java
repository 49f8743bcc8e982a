/*
 * Serializes document reference attribute properties into compact XML: a refatts element holding
 * one att element per property. With sdkFormat set, the attribute ID and restricted-set ID are
 * dropped, leaving only name and value.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.DocumentRefAttrProperty;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Vector;

public class DocumentReferenceAttrPropXml extends BaseObjectXml {
    public static final String REFATTSTAG = "refatts";
    public static final String REFATTTAG = "att";
    public static final String REFATTIDTAG = "id";
    public static final String REFATTVALTAG = "av";
    public static final String REFATTNAMETAG = "an";
    public static final String REFATTRSETIDTAG = "rs";

    /**
     * Null or empty input yields an empty string, not an empty refatts element. Otherwise
     * properties are written in iteration order.
     */
    public String getInXml(Vector<DocumentRefAttrProperty> docRefProperties, boolean sdkFormat) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        if (docRefProperties == null || docRefProperties.size() == 0) {
            return "";
        }
        xmlBuffer.append(Xml.getBeginTag(REFATTSTAG));
        for (DocumentRefAttrProperty documentRefAttrProperty : docRefProperties) {
            xmlBuffer.append(getInXml(documentRefAttrProperty, sdkFormat));
        }
        xmlBuffer.append(Xml.getEndTag(REFATTSTAG));
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * Static, so it works without an instance; the list overload calls it once per property.
     */
    public static String getInXml(DocumentRefAttrProperty docRefProperty, boolean sdkFormat) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTag(REFATTTAG));
        if (!sdkFormat) {
            // The field name is a literal equal to REFATTIDTAG.
            xmlBuffer.append(Xml.getFieldXml("id", docRefProperty.getAttributeID()));
        }
        Attribute attr = docRefProperty.getAttribute();
        // Without a resolved Attribute, the att element holds at most the id, and in SDK format it
        // is empty.
        if (attr != null) {
            xmlBuffer.append(Xml.getFieldXml(REFATTNAMETAG, attr.getName()));
            xmlBuffer.append(Xml.getFieldXml(REFATTVALTAG, docRefProperty.getValueAsString()));
            // The restricted-set ID is written only when it passes isIDFormat and the output is
            // not in SDK format.
            if (IdGenerator.isIDFormat(attr.getRestrictedSetID()) && !sdkFormat) {
                xmlBuffer.append(Xml.getFieldXml(REFATTRSETIDTAG, attr.getRestrictedSetID()));
            }
        }
        xmlBuffer.append(Xml.getEndTag(REFATTTAG));
        return xmlBuffer.toString();
    }
}
