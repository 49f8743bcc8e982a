package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.Map;

/**
 * An image carried inside a run of text rather than as a block of its own.
 */
public class InlineImage extends StyledTextFragmentPiece {

    private Map<String, String> attributes; // this contains all attributes for this component

    public InlineImage(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    /**
     * Written inline with the surrounding text, so unlike Image it takes no profile and adds no
     * newline or indentation. Attribute order follows the map's iteration order.
     */
    public String toXhtml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<img");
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

    public String toIddXml(IddXmlExportProfile profile) {
        String path = "foldername/image.jpg";  //TODO solve this with something proper, how do we send the file location in case we have no PNMserver available

        StringBuilder builder = new StringBuilder();
        builder.append("<Image href=\"File:///");
        builder.append(path);
        builder.append("\"></Image>");
        return builder.toString();
    }
}
