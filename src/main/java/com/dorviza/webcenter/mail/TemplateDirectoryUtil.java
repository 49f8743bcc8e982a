/*
 * Finds the path of a notification template file: a copy in the configured folder wins over the
 * default shipped on the classpath.
 */
package com.dorviza.webcenter.mail;

import com.dorviza.webcenter.src.util.AppConfig;

import java.io.File;
import java.net.URL;

/**
 * Finds the XSL templates of the notification mails. A template in the configured notification
 * templates folder (email_notifications_dir) overrides the default that ships with the server
 * (classpath folder email_notifications).
 */
public class TemplateDirectoryUtil
{
	public static final String DEFAULT_TEMPLATES = "email_notifications";
	public static final String TEMPLATE_EXTENSION = ".xsl";

	/**
	 * The path (or, for a default template, the URL) of the template fileName in the given sub
	 * folder (e.g. "\\project\\"); "" when there is none.
	 */
	public static String chooseTemplateFile(String subDir, String fileName)
	{
		// Backslashes become slashes, so "\\project\\" becomes "/project/"; both the File lookup
		// and the class loader take slashes.
		String folder = subDir.replace('\\', '/');
		String name = fileName + TEMPLATE_EXTENSION;
		String customDir = AppConfig.getInstance().getEmailnotificationsDir();
		if (customDir != null && !customDir.isEmpty())
		{
			File custom = new File(customDir, folder + name);
			// isFile means that a folder with the template's name does not count as a match.
			if (custom.isFile())
			{
				return custom.getPath();
			}
		}
		// The names are joined with no separator, so subDir must begin with a slash, as in
		// "email_notifications/project/project_notification.xsl".
		URL defaultTemplate = TemplateDirectoryUtil.class.getClassLoader().getResource(DEFAULT_TEMPLATES + folder + name);
		// The external URL form contains ":/", which is how MailTransformer.transform tells it
		// apart from a file path; "" means no template was found.
		return defaultTemplate == null ? "" : defaultTemplate.toExternalForm();
	}
}
