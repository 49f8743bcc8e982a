/*
 * A JAXB-bound data holder for one table data cell. Fields are mapped directly. The concatenation
 * strategy and the copy element references are child elements in a fixed namespace, written in
 * that order. Colspan and indentation are XML attributes.
 */
package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access, JAXB reads and writes the fields themselves, so the getters and setters are
 * not used for binding.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tableDataType", propOrder = {
    "concatenationStrategy",
    "copyElementRef"
})
public class TableDataType {

    @XmlElement(namespace = "http://ns.esko-graphics.com/egt/1.0/")
    protected ConcatStratType concatenationStrategy;
    @XmlElement(namespace = "http://ns.esko-graphics.com/egt/1.0/", name = "copyElementRef")
    protected List<CopyElementRefType> copyElementRef;
    // This stays null when the attribute is absent from the XML, so callers must not assume a
    // default of 1.
    @XmlAttribute(name = "colspan")
    protected BigInteger colspan;
    // This stays null when the attribute is absent. BigInteger places no upper bound on the parsed
    // value.
    @XmlAttribute(name = "indentation")
    protected BigInteger indentation;

    public ConcatStratType getConcatenationStrategy() {
        return concatenationStrategy;
    }

    public void setConcatenationStrategy(ConcatStratType value) {
        this.concatenationStrategy = value;
    }

    // The list is created lazily and has no setter. Callers add or remove entries through the
    // returned live list, and an absent element yields an empty list rather than null.
    public List<CopyElementRefType> getCopyElementRef() {
        if (copyElementRef == null) {
            copyElementRef = new ArrayList<>();
        }
        return this.copyElementRef;
    }

    public BigInteger getColspan() {
        return colspan;
    }

    public void setColspan(BigInteger value) {
        this.colspan = value;
    }

    public BigInteger getIndentation() {
        return indentation;
    }

    public void setIndentation(BigInteger value) {
        this.indentation = value;
    }

}
