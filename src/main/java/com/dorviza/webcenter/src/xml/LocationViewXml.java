/*
 * Writes a location view to a Writer as an outer location_view element carrying the location's id.
 * Inside it are a location element with its base and address fields, and a company element with
 * its base fields and names. The whole element is built in memory first and written with a single
 * write call at the end.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.Location;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a location with its company as a "location_view" element.
 */
public class LocationViewXml extends BaseObjectXml
{
  public static final String XMLTAG = "location_view";

  public void getInXml(LocationView view, Writer out) throws IOException, XmlException, InvalidParameterException
  {
    // view, its location and its company must all be non-null; no checks are made.
    Location location = view.getLocation();
    Company company = view.getCompany();
    StringBuffer buf = new StringBuffer();
    // The outer element reuses the location's id, so it carries the same id as the nested location
    // element.
    buf.append(Xml.getBeginTagWithIdAttribute(XMLTAG, location.getObjectID()));
    buf.append(Xml.getBeginTagWithIdAttribute("location", location.getObjectID()));
    buf.append(super.getFieldsInXml(location));
    buf.append(Xml.getFieldXml("name", location.getName()));
    buf.append(Xml.getFieldXml("short_name", location.getShortName()));
    buf.append(Xml.getFieldXml("address1", location.getAddress1()));
    buf.append(Xml.getFieldXml("address2", location.getAddress2()));
    buf.append(Xml.getFieldXml("city", location.getCity()));
    buf.append(Xml.getFieldXml("state", location.getState()));
    buf.append(Xml.getFieldXml("postal_code", location.getPostalCode()));
    buf.append(Xml.getFieldXml("country", location.getCountry()));
    buf.append(Xml.getFieldXml("phone", location.getPhone()));
    buf.append(Xml.getFieldXml("fax", location.getFax()));
    buf.append(Xml.getEndTag("location"));
    // The company follows the location inside the same outer element, with no line break between
    // them.
    buf.append(Xml.getBeginTagWithIdAttribute("company", company.getObjectID()));
    buf.append(super.getFieldsInXml(company));
    buf.append(Xml.getFieldXml("name", company.getName()));
    buf.append(Xml.getFieldXml("legal_name", company.getLegalName()));
    buf.append(Xml.getEndTag("company"));
    buf.append(Xml.getEndTag(XMLTAG));
    buf.append("\r\n");
    // Because output happens only here, an exception while building leaves the writer untouched.
    // An IOException from the write itself propagates to the caller.
    out.write(buf.toString());
  }
}
