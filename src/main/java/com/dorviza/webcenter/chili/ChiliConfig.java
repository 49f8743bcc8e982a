/*
 * Keeps the Chili connection and display settings as typed properties under fixed keys. Each
 * getter reads its key with a fallback default, and each setter writes the key back. The URL
 * setter makes the address end in the service file name. The host parsed from that URL is cached
 * in a field that the setter clears.
 */
package com.dorviza.webcenter.chili;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.TypeAwareProperties;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChiliConfig extends TypeAwareProperties
{
	private static final long  serialVersionUID = 3789537541368678279L;
	private static final Logger _logger = LogMgr.getLogger(ChiliConfig.class);

	public static final String DEFAULT_HOSTURL = "http://";
	public static final String DEFAULT_SHARE = "";
	public static final String SERVICE_NAME = "main.asmx";
	public static final Boolean DEFAULT_HTML5 = false;
	public static final Boolean DEAFULT_SIDE_BY_SIDE_VIEW = false;
	public static final String DEFAULT_CHILI_SYNC_TRIM_TEXT = "0";
	private String hostName = null;

	public ChiliConfig()
	{
		//initialize the properties the way they should be, see TypeAwareProperties
		put("WC_CHILI_URL", DEFAULT_HOSTURL);
		put("WC_CHILI_SHARE", DEFAULT_SHARE);
		put("WC_CHILI_USE_HTML5", DEFAULT_HTML5);
		put("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", DEAFULT_SIDE_BY_SIDE_VIEW);
		put("WC_CHILI_SYNC_TRIM_TEXT", DEFAULT_CHILI_SYNC_TRIM_TEXT);
	}

	/**
	 * Defaults go in first and the map overrides them, so any key missing from the map keeps its
	 * default.
	 */
	public ChiliConfig(Map<? extends String, ? extends Object> m)
	{
		this();
		putAll(m);

	}

	public String getServerUrl()
	{
		return get("WC_CHILI_URL", String.class, DEFAULT_HOSTURL);
	}

	public String getServerShare()
	{
		return get("WC_CHILI_SHARE", String.class, DEFAULT_SHARE);
	}

	public Boolean getUseHtml5()
	{
		return get("WC_CHILI_USE_HTML5", Boolean.class, DEFAULT_HTML5);
	}
	
	/**
	 * The host is parsed once and cached. On a parse error the error is logged and null is
	 * returned, and because the cache stays null the parse is retried on the next call.
	 */
	public String getHostName()
	{
		if (hostName == null)
		{
			try
			{
				URL urlObj = new URL(get("WC_CHILI_URL", String.class, DEFAULT_HOSTURL));
				hostName = urlObj.getHost();
			} catch (MalformedURLException e)
			{
				_logger.log(Level.SEVERE, "setServerUrl", e);
			}
		}
		return hostName;
	}

	public void setServerUrl(String url)
	{
		if (StringUtils.checkForValue(url) && !url.toLowerCase().endsWith("/"+SERVICE_NAME) && !url.equals(DEFAULT_HOSTURL))
		{
			url = url + (url.endsWith("/") ? "" : "/") + SERVICE_NAME;
		}
		put("WC_CHILI_URL", url);
		// Without this reset getHostName would keep returning the host of the previous URL.
		hostName = null;

	}

	public void setServerShare(String url)
	{
		put("WC_CHILI_SHARE", url);
	}

	public void setUseHtml5(Boolean useHtml)
	{
		put("WC_CHILI_USE_HTML5", useHtml);
	}
	
	public Boolean getSideBySideView()
	{
		return get("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", Boolean.class, DEAFULT_SIDE_BY_SIDE_VIEW);
	}
	
	public void setSideBySideView(Boolean isSideBySideView)
	{
		put("WC_CHILI_USE_SIDE_BY_SIDE_VIEW", isSideBySideView);
	}

	public String getChiliSyncTrimText()
	{
		return get("WC_CHILI_SYNC_TRIM_TEXT", String.class, DEFAULT_CHILI_SYNC_TRIM_TEXT);
	}

	public void setChiliSyncTrimText(String chiliSyncTrimText)
	{
		put("WC_CHILI_SYNC_TRIM_TEXT", chiliSyncTrimText);
	}
}
