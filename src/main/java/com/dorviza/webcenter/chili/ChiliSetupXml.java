/*
 * Renders Chili setup data as XML text. One method writes a setup element holding its id,
 * environment name and login. The other wraps the config values and that setup element in a view
 * element. The password is never written.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.BaseObjectXml;

public class ChiliSetupXml extends BaseObjectXml
{
	public static final String XMLVIEWTAG = "chilisetupview";
	private static final String XMLSERVERURLTAG = "server_url";
	private static final String XMLSHARETAG = "server_share";
	private static final String XMLUSEHTML5TAG = "use_html5";
	private static final String XMLSIDEBYSIDETAG = "use_side_by_side_view";
	private static final String XMLTRIMTEXTTAG = "chili_sync_trim_text";
	private static final String XMLSETUPTAG = "chilisetup";
	private static final String XMLENVNAMETAG = "env_name";
	private static final String XMLUSERTAG = "user_login";
	

	public ChiliSetupXml()
	{
	}
	
    public String dumpFieldsInXml(ChiliSetup setup) throws XmlException, InvalidParameterException
	{
		StringBuffer xmlBuffer = new StringBuffer();
		
	   	xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLSETUPTAG, setup.getObjectID()));
	   	xmlBuffer.append(Xml.getFieldXml(XMLENVNAMETAG, setup.getEnvironmentName()));
	   	xmlBuffer.append(Xml.getFieldXml(XMLUSERTAG, setup.getUserLogin()));
	   	xmlBuffer.append(Xml.getEndTag(XMLSETUPTAG));
	   	// Each element ends with a CRLF line break, so a nested setup element ends its own line
	   	// inside the view.
	   	xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}
	
	public String dumpFieldsInXml(ChiliSetupView setupView) throws XmlException, InvalidParameterException
	 {
		StringBuffer xmlBuffer = new StringBuffer();
		
		xmlBuffer.append(Xml.getBeginTag(XMLVIEWTAG));
		
		ChiliConfig config = setupView.getConfig();
		if( config != null)
		{
			xmlBuffer.append(Xml.getFieldXml( XMLSERVERURLTAG, config.getServerUrl()));
			xmlBuffer.append(Xml.getFieldXml( XMLSHARETAG, config.getServerShare()));
	   		// Boolean flags are written as "1" only when true. When false the tag is left out
	   		// entirely, so a reader must treat a missing tag as off.
	   		if (config.getUseHtml5())
	   		{
	   			xmlBuffer.append(Xml.getFieldXml( XMLUSEHTML5TAG, "1"));
	   		}
	   		if (config.getSideBySideView())
	   		{
	   			xmlBuffer.append(Xml.getFieldXml( XMLSIDEBYSIDETAG, "1"));
	   		}
	   		xmlBuffer.append(Xml.getFieldXml( XMLTRIMTEXTTAG, config.getChiliSyncTrimText()));
		}
		
		// When present, the setup element is nested inside the view element, after the config
		// fields.
		ChiliSetup environment = setupView.getEnvironment();
		if( environment != null)
		{
	   		xmlBuffer.append(dumpFieldsInXml(environment));
		}
		
		xmlBuffer.append(Xml.getEndTag(XMLVIEWTAG));
		xmlBuffer.append("\r\n");
		
		return xmlBuffer.toString();
	}
}
