/*
 * JAXB binding read by field. Each of the five fields maps to a child element named after it.
 * Fields can only be set, as there are no getters, and a field left null writes no element.
 * Callers fill in whichever parts of the source reference they know before marshalling.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Where a dynamic content element of an artwork came from: the version of its source document,
 * the source's name, reference identifier and URI, and the time of that version.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sourceReferenceType")
public class SourceReferenceType {

    protected String versionIdentifier;
    protected String sourceName;
    protected String referenceIdentifier;
    protected String referenceURI;
    /**
     * The dateTime schema type makes the calendar print in XML Schema dateTime form, keeping
     * whatever time zone the XMLGregorianCalendar holds.
     */
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar versionDateTime;

    public void setVersionIdentifier(String value) {
        this.versionIdentifier = value;
    }

    public void setSourceName(String value) {
        this.sourceName = value;
    }

    public void setReferenceIdentifier(String value) {
        this.referenceIdentifier = value;
    }

    public void setReferenceURI(String value) {
        this.referenceURI = value;
    }

    public void setVersionDateTime(XMLGregorianCalendar value) {
        this.versionDateTime = value;
    }
}
