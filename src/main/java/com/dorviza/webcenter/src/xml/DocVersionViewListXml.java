/*
 * Writes a list of document-version views as one doc_version_list element, handing each entry to a
 * single shared DocVersionViewXml. One overload builds and returns a String. The other two stream
 * to a Writer, and the three-argument form also looks up each version's author in a supplied user
 * list. The project-details setting is forwarded to the shared serializer, so it applies to every
 * later call on this object.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

public class DocVersionViewListXml extends BaseObjectXml {
    public static final String VIEWTAG = "doc_version_list";
    private DocVersionViewXml _docVersionViewXml = new DocVersionViewXml();

    /**
     * Every list element must be a DocVersionView, or the cast throws ClassCastException.
     */
    public String getInXml(Vector list) throws XmlException, InvalidParameterException, IOException {
        StringBuffer xmlBuffer = new StringBuffer();
        xmlBuffer.append(Xml.getBeginTag(VIEWTAG)).append("\r\n");
        for (int i = 0; i < list.size(); i++) {
            xmlBuffer.append(this._docVersionViewXml.getInXml((DocVersionView) list.elementAt(i)));
        }
        xmlBuffer.append(Xml.getEndTag(VIEWTAG)).append("\r\n");
        return xmlBuffer.toString();
    }

    /**
     * Produces the same output as the String form but writes it piece by piece to the Writer. A
     * failure partway through therefore leaves a partial document already written.
     */
    public void getInXml(Vector list, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {
        xmlWriterStream.write(new StringBuilder(String.valueOf(Xml.getBeginTag(VIEWTAG))).append("\r\n").toString());
        for (int i = 0; i < list.size(); i++) {
            xmlWriterStream.write(this._docVersionViewXml.getInXml((DocVersionView) list.elementAt(i)));
        }
        xmlWriterStream.write(new StringBuilder(String.valueOf(Xml.getEndTag(VIEWTAG))).append("\r\n").toString());
    }

    public void getInXml(Vector list, Vector authorList, Writer xmlWriterStream) throws IOException, XmlException, InvalidParameterException {
        xmlWriterStream.write(new StringBuilder(String.valueOf(Xml.getBeginTag(VIEWTAG))).append("\r\n").toString());
        for (int i = 0; i < list.size(); i++) {
            DocVersionView docVersionView = (DocVersionView) list.elementAt(i);
            String authorID = docVersionView.getDocVersion().getAuthorID();
            User author = null;
            if (authorList != null) {
                // Linear, case-insensitive search on object ID. Setting j to the list size ends
                // the loop at the first match, so among duplicates the earliest user wins. No
                // match, or a null authorList, leaves author null.
                for (int j = 0; j < authorList.size(); j++) {
                    User user = (User) authorList.elementAt(j);
                    if (user.getObjectID().equalsIgnoreCase(authorID)) {
                        author = user;
                        j = authorList.size();
                    }
                }
            }
            // Inside DocVersionViewXml, the view's own owner, when set, replaces the author found
            // here.
            xmlWriterStream.write(this._docVersionViewXml.getInXml((DocVersionView) list.elementAt(i), author));
        }
        xmlWriterStream.write(new StringBuilder(String.valueOf(Xml.getEndTag(VIEWTAG))).append("\r\n").toString());
    }

    public void setIncludeProjectDetailsXml(boolean projectDetailsXml) {
        this._docVersionViewXml.setIncludeProjectDetailsXml(projectDetailsXml);
    }
}
