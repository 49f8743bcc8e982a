/*
 * Serializes a document task into a doc_task element keyed by the task's object ID.
 * dumpFieldsInXml builds the element, and getInXml adds a CRLF after it.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.DocTask;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class DocTaskXml extends BaseObjectXml
{
	public  static final String	XMLTAG				= "doc_task";

	private static final String XMLDOCVERSIONIDTAG	= "doc_version_id";
	private static final String XMLSTATUSIDTAG		= "status_id";
	private static final String XMLVIEWTYPETAG		= "view_type";
	private static final String XMLMESSAGETAG		= "message";
	private static final String XMLSTARTEDDATETAG	= "started_date";
	private static final String XMLFINISHEDDATETAG 	= "finished_date";
	private static final String XMLLOGFILETAG		= "log_file";

	Xml xmlBuffer = new Xml();

	/**
	 * Writes the task element without a trailing line break.
	 */
	public String dumpFieldsInXml( DocTask task ) throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append( Xml.getBeginTagWithIdAttribute( XMLTAG, task.getObjectID() )); 

		// Version, status and view type are always written. Message, log file, started date and
		// finished date follow in that order, and each is left out when null, so a task with no
		// dates yields neither date element.
		xmlBuffer.append( Xml.getFieldXml( XMLDOCVERSIONIDTAG, task.getDocVersionID() ));
		xmlBuffer.append( Xml.getFieldXml( XMLSTATUSIDTAG, task.getStatusID() ));
		xmlBuffer.append( Xml.getFieldXml( XMLVIEWTYPETAG, task.getViewType() ));

		if( task.getMessage() != null ) 
		{
			xmlBuffer.append( Xml.getFieldXml( XMLMESSAGETAG, task.getMessage() ));
		}
		if( task.getLogFile() != null ) 
		{
			xmlBuffer.append( Xml.getFieldXml( XMLLOGFILETAG, task.getLogFile() ));
		}

		if( task.getStartedDate() != null )
		{
			xmlBuffer.append( Xml.getFieldXml( XMLSTARTEDDATETAG, task.getStartedDate() ));
		}

		if( task.getFinishedDate() != null )
		{
			xmlBuffer.append( Xml.getFieldXml( XMLFINISHEDDATETAG, task.getFinishedDate() ));
		}

		xmlBuffer.append(Xml.getEndTag( XMLTAG ));

		return xmlBuffer.toString();
	}

	public String getInXml( DocTask task ) throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append( dumpFieldsInXml( task ) );
		// The line break lets callers concatenate several tasks one per line, while
		// dumpFieldsInXml stays usable where no break is wanted.
		xmlBuffer.append( "\r\n" );
		return xmlBuffer.toString();
	}
}
