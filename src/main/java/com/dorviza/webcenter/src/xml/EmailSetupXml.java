package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.mail.EmailConfig;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class EmailSetupXml extends BaseObjectXml
{

	private static final String XMLTAG = "email_env";
	private static final String XMLCURRENTTAG = "current";

	private static final String XMLPROTOCOLTAG = "protocol";
	private static final String XMLTLSVERSIONTAG = "tlsversion";
	private static final String XMLHOSTTAG = "host";
	private static final String XMLAUTHENTICATETAG = "authenticate";
	private static final String XMLPORTTAG = "port";
	private static final String XMLFROMTAG = "from_address";
  private static final String XMLUSERNAMETAG = "user_name";
  private static final String XMLPASSWORDTAG = "password";
  public static final String XMLENABLED = "enabled";
  public static final String XMLDEGUG = "debug";

  private static final String XMLSTATETAG = "email_state";
  public static final String XMLQUEUED = "queued";
  public static final String XMLADDED = "added";

	Xml xmlUtility = new Xml();
	
	public String getInXml(EmailConfig currentSettings) throws XmlException, InvalidParameterException {
	
		final StringBuilder xmlBuffer = new StringBuilder();
		
		xmlBuffer.append("\r\n");
		xmlBuffer.append(Xml.getBeginTag(XMLTAG));
		xmlBuffer.append("\r\n");
		
		writeCurrentSettings(xmlBuffer, currentSettings);
		
		xmlBuffer.append(Xml.getEndTag(XMLTAG));
		xmlBuffer.append("\r\n");

		return xmlBuffer.toString();
	}
	
	private void writeCurrentSettings(StringBuilder xmlBuffer, EmailConfig currentSettings) throws XmlException, InvalidParameterException {

		xmlBuffer.append(Xml.getBeginTag(XMLCURRENTTAG));
		xmlBuffer.append("\r\n");

		String protocol = currentSettings.get("wc_mailsettings_protocol", String.class);
		String tlsVersion = currentSettings.get("wc_mailsettings_tlsversion", String.class);
		String hostURL = currentSettings.get("wc_mailsettings_host_url", String.class);
		String hostPort = currentSettings.get("wc_mailsettings_host_port", String.class);
		String authenticate = currentSettings.get("wc_mailsettings_authenticate", String.class);
		String fromAddress = currentSettings.get("wc_mailsettings_from_address", String.class);
		String userName = currentSettings.get("wc_mailsettings_user_name", String.class);
		String password = currentSettings.get("wc_mailsettings_user_password", String.class);
		String enabled = currentSettings.get("wc_mailsettings_enabled", String.class);
		String debug = currentSettings.get("wc_mailsettings_debug", String.class);

		xmlBuffer.append(Xml.getFieldXml(XMLPROTOCOLTAG, protocol));
		xmlBuffer.append(Xml.getFieldXml(XMLTLSVERSIONTAG, tlsVersion));
		xmlBuffer.append(Xml.getFieldXml(XMLHOSTTAG, hostURL));
		xmlBuffer.append(Xml.getFieldXml(XMLPORTTAG, hostPort));
		xmlBuffer.append(Xml.getFieldXml(XMLAUTHENTICATETAG, authenticate));
		xmlBuffer.append(Xml.getFieldXml(XMLFROMTAG, fromAddress));
    	xmlBuffer.append(Xml.getFieldXml(XMLUSERNAMETAG, userName));
    	xmlBuffer.append(Xml.getFieldXml(XMLPASSWORDTAG, password));
    	xmlBuffer.append(Xml.getFieldXml(XMLENABLED, enabled));
    	xmlBuffer.append(Xml.getFieldXml(XMLDEGUG, debug));
		xmlBuffer.append(Xml.getEndTag(XMLCURRENTTAG));
		xmlBuffer.append("\r\n");
	}
	
	public String getStateInXml(Pair<Long, Long> state) throws XmlException, InvalidParameterException {
		
		final StringBuilder xmlBuffer = new StringBuilder();
		
		xmlBuffer.append("\r\n");
		xmlBuffer.append(Xml.getBeginTag(XMLSTATETAG));
		xmlBuffer.append("\r\n");
	
		xmlBuffer.append(Xml.getFieldXml(XMLQUEUED, state.getLeft().toString()));
		xmlBuffer.append(Xml.getFieldXml(XMLADDED, state.getRight().toString()));
		
		xmlBuffer.append(Xml.getEndTag(XMLSTATETAG));
		xmlBuffer.append("\r\n");
		
		return xmlBuffer.toString();		
	}
}
