/*
 * Top-level rich content container that renders its children either as XHTML or as InDesign XML,
 * with optional body and root wrappers chosen by the export profile. Both exporters concatenate
 * each child's own output in child order. The XHTML path renders children one level deeper for
 * indentation and writes a placeholder paragraph when there are no children.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;

public class Body extends RichContentRootContainer {

    public String toXhtml(XhtmlExportProfile profile) {
		// Starting at level 0 means direct children render at level 1.
		return toXhtml(profile, 0);
	}

	@Override
	public String toIddXml(IddXmlExportProfile profile) {
		StringBuilder builder = new StringBuilder();
        // The root opener goes before the body tag and is closed after it, so the two wrappers
        // nest correctly when both profile flags are on.
        if (profile.includeRootTags()) {
        	builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<Root xmlns:aid=\"http://ns.adobe.com/AdobeInDesign/4.0/\" xmlns:aid5=\"http://ns.adobe.com/AdobeInDesign/5.0/\">");
        }
        if (profile.includeBodyTags()) {
            builder.append("<body>");
        }
        for (RichContent rContent : getChildren()) {
            builder.append(rContent.toIddXml(profile));
        }
        if (profile.includeBodyTags()) {
            builder.append("</body>");
        }
        if (profile.includeRootTags()) {
        	builder.append("</Root>");
        }
		return builder.toString();
	}

    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder builder = new StringBuilder();
        if (profile.includeBodyTags()) {
            builder.append("<body>");
        }
        // Without children the output would contain no block at all; the fallback paragraph with a
        // line break keeps exactly one.
        if (getChildren().size() > 0) {
            for (RichContent rContent : getChildren()) {
                builder.append(rContent.toXhtml(profile, lvl + 1));
            }
        } else {
            builder.append("<p><br/></p>"); //To include an empty text field
        }
        if (profile.isPrettyPrint()) {
            builder.append("\n");
        }
        if (profile.includeBodyTags()) {
            builder.append("</body>");
        }
        return builder.toString();
    }

    public String getXhtmlTag() {
        return "body";
    }
}
