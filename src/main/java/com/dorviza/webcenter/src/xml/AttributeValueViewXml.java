/*
 * Builds the XML for one attribute value view. The element holds the attribute's full XML from
 * AttributeXml, then the value from BaseAttrValueXml, then an optional date fragment supplied by
 * the caller, and last the is_required flag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class AttributeValueViewXml extends BaseObjectXml {
	// MEMBER
	// ATTRIBUTES----------------------------------------

	private AttributeXml _attributeXml;
	private BaseAttrValueXml _baseAttrValueXml;

	/**
	 * XML tags for the attribute value view
	 */
	public static final String XMLTAG = "attribute_value_view";
	private static final String XMLISREQUIREDTAG = "is_required";
	private static final String XMLDATETAG = "date";

	// CONSTRUCTOR
	// ----------------------------------------

	public AttributeValueViewXml() {
		_attributeXml = new AttributeXml();
		_baseAttrValueXml = new BaseAttrValueXml();
	}

	// PUBLIC METHODS
	// --------------------------------------------------------

	public String getInXml(AttributeValueView attrValueView) throws XmlException, InvalidParameterException {
		// A null fragment means no date XML is written, so the element holds only the attribute,
		// the value and the is_required flag.
		return getInXml(attrValueView, null);
	}

	public String getInXml(AttributeValueView attrValueView, String embeddedDateXML) throws XmlException,
		InvalidParameterException {
		StringBuffer buf = new StringBuffer();

		buf.append(Xml.getBeginTag(XMLTAG));
		// The one-argument AttributeXml overload writes the attribute as its own attribute
		// element, with its id and all fields. It passes no category map, so ref_category_name
		// never appears here.
		buf.append(_attributeXml.getInXml(attrValueView.getAttribute()));
		buf.append(_baseAttrValueXml.getInXml(attrValueView.getValue(), null));
		if (embeddedDateXML != null)
			buf.append(embeddedDateXML);
		buf.append(Xml.getFieldXml(XMLISREQUIREDTAG, attrValueView.isRequired()));
		buf.append(Xml.getEndTag(XMLTAG));
		buf.append("\r\n");

		return buf.toString();
	}

	public static final String AV_TAG = "av";
}
