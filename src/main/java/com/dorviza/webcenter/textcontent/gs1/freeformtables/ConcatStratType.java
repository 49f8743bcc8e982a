package com.dorviza.webcenter.textcontent.gs1.freeformtables;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * How the copied elements of a free-form table cell are joined. Its content is not read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "concatStratType")
public class ConcatStratType {
}
