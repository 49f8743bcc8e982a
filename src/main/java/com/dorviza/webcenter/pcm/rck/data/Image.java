/*
 * Block-level image that renders either as a self-closing img element carrying its attribute map
 * or as an InDesign Image element. The XHTML form escapes every attribute name and value, while
 * the InDesign form ignores the attributes and writes a constant path string.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.Map;

/**
 *         Class for the 'image' richcontent component.
 *
 */
public class Image extends RichContent {

    /**
     * Stored by reference, so later changes to the caller's map show up in the output; a null map
     * makes toXhtml throw.
     */
    private Map<String, String> attributes; // this contains all attributes for this component

    public Image(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getXhtmlTag() {
        return "img";
    }

    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        String path = "foldername/image.jpg";  //TODO solve this with something proper, how do we send the file location in case we have no PNMserver available

        StringBuilder builder = new StringBuilder();
        builder.append("<Image href=\"File:///");
        builder.append(path);
        builder.append("\">");
        builder.append("</Image>");
        // The trailing newline keeps consecutive images on separate lines once a container
        // concatenates its children's output.
        builder.append("\n");
        return builder.toString();
    }

    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder builder = new StringBuilder();
        if (profile.isPrettyPrint()) {
            builder.append("\n");
            builder.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        builder.append("<");
        builder.append(getXhtmlTag());

        // Attributes follow the map's iteration order. For example, a map iterating src=a.png then
        // alt=x yields img src="a.png" alt="x", while a map iterating alt first emits alt first.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            builder.append(" ");
            builder.append(XhtmlUtil.escapeXml(entry.getKey()));
            builder.append("=\"");
            builder.append(XhtmlUtil.escapeXml(entry.getValue()));
            builder.append("\"");
        }
        builder.append("/>");
        return builder.toString();
    }
}
