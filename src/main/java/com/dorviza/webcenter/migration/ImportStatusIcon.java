/*
 * Carries one status icon for import as an icon URL and its Base64-encoded image text, both fixed
 * at construction and exposed only through getters.
 */
package com.dorviza.webcenter.migration;

public class ImportStatusIcon extends ImportObject {

	private static final long serialVersionUID = 1L;

	private String iconURL;

	private String base64EncodedIcon;

	public ImportStatusIcon(String iconURL, String base64EncodedIcon) {
		this.iconURL = iconURL;
		this.base64EncodedIcon = base64EncodedIcon;
	}

	public String getIconURL() {
		return iconURL;
	}

	public String getBase64EncodedIcon() {
		return base64EncodedIcon;
	}
}
