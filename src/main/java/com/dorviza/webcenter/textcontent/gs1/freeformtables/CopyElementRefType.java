package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A reference from a free-form table cell to a copy element. Its content is not read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "copyElementRefType")
public class CopyElementRefType {
}
