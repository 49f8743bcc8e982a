/*
 * Serializes one user profile's stored settings into a single XML element whose id attribute is
 * the user ID. getInXml reads a fixed series of profile keys through getValue and writes each
 * non-null value as a child field, using the tag name from the matching private constant. Output
 * order follows the order of the lookups in getInXml, not the order in which the constants are
 * declared. A profile that reports itself empty yields only the begin and end tags, and the result
 * always ends with a CRLF.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.UserProfile;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

public class UserProfileXml extends BaseObjectXml {
    /**
     * Root element name and the only public tag; every field written by getInXml sits inside it.
     */
    public static final String XMLTAG = "user_profile";

    /**
     * Each constant below is the element name for one profile key in getInXml, and key and tag
     * names differ (WC_SHOWTHUMBNAIL is written as show_thumbnail via XMLSHOWSTAG). Changing a
     * value here changes the XML that readers of this output receive.
     */
    private static final String XMLUNITTAG = "units";
    private static final String XMLLANGUAGETAG = "language";
    /**
     * The docs tags are declared before the projs tags, but getInXml writes the projs pair first.
     */
    private static final String XMLSEARCHCOUNTGRIDDOCSTAG = "search_count_grid_docs";
    private static final String XMLSEARCHCOUNTGRIDPROJSTAG = "search_count_grid_projs";
    private static final String XMLSEARCHTYPEGRIDDOCSSTAG = "search_type_grid_docs";
    private static final String XMLSEARCHTYPEGRIDPROJSTAG = "search_type_grid_projs";
    private static final String XMLLISTROWSTAG = "list_rows";
    private static final String XMLSHOWSTAG = "show_thumbnail";
    private static final String XMLCLEARCARTONLOGOUTTAG = "clear_cart_on_logout";
    private static final String XMLSHOWGRIDTAG = "show_grid";
    private static final String XMLSHOWPROJECTGRIDTAG = "show_project_grid";
    private static final String XMLDOCSHOWGRIDTAG = "doc_show_grid";
    private static final String XMLDOCLISTROWSTAG = "doc_list_rows";
    private static final String XMLPROJECTLISTROWSTAG = "project_list_rows";
    private static final String XMLDOCGRIDROWSTAG = "doc_grid_rows";
    private static final String XMLDOCGRIDCOLSTAG = "doc_grid_cols";
    private static final String XMLDOCCARDCARDSTAG = "doc_card_cards";
    private static final String XMLHOMEPAGETAG = "homepage";
    private static final String XMLMENUTAG = "menu";
    /**
     * The viewer constants lack the TAG suffix but serve the same role as element names.
     */
    private static final String XMLVIEWERANNOTATIONCOLOR = "viewer_annotationcolor";
    private static final String XMLVIEWERQUALITY = "viewer_viewquality";
    private static final String XMLVIEWERTYPE = "viewer_type";
    private static final String XMLVIEWERAPPLET  = "viewer_applet";
    private static final String XMLVIEWERSTYLE = "viewer_style";

    private static final String XMLCOLLADAVIEWERTYPE = "collada_viewer_type";
    private static final String XMLWORKFLOWEDITORTYPE = "workflow_editor_type";
    private static final String XMLACADOPENTYPETAG = "acad_open_type";
    private static final String XMLMULTIDOCUPLOADPAGETYPETAG = "multidoc_upload_page_mode";
    private static final String XMLVIEWERWORKSPACE = "viewer_workspace";

    UserProfileRecordXml profileRecordXml = new UserProfileRecordXml();

    /**
     * The result is a self-contained string, so callers can concatenate several profiles. The
     * declared exceptions come from the Xml helper calls.
     */
    public String getInXml(UserProfile userProfile) throws XmlException, InvalidParameterException {
        StringBuffer xmlBuffer = new StringBuffer();
        // The id attribute is the profile's user ID rather than an object ID, so two profiles for
        // the same user would carry the same id.
        xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, userProfile.getUserID()));
        // isEmpty receives the profile itself as its argument. When it returns true, every field
        // lookup is skipped.
        if (!userProfile.isEmpty(userProfile)) {
            String str = userProfile.getValue("WC_UNIT");
            // Only a null value omits the element. An empty string is not null, so it is still
            // passed to getFieldXml and written.
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLUNITTAG, str));
            }
            str = userProfile.getValue("WC_LANGUAGE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLLANGUAGETAG, str));
            }
            // Project search settings are looked up before document search settings, so
            // search_count_grid_projs and search_type_grid_projs precede the docs pair in the
            // output.
            str = userProfile.getValue("WC_SEARCH_GRID_LAYOUT_ITEMS_PROJ");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSEARCHCOUNTGRIDPROJSTAG, str));
            }
            str = userProfile.getValue("WC_SEARCH_GRID_LAYOUT_TYPE_PROJ");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSEARCHTYPEGRIDPROJSTAG, str));
            }
            str = userProfile.getValue("WC_SEARCH_GRID_LAYOUT_ITEMS_DOCS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSEARCHCOUNTGRIDDOCSTAG, str));
            }
            str = userProfile.getValue("WC_SEARCH_GRID_LAYOUT_TYPE_DOCS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSEARCHTYPEGRIDDOCSSTAG, str));
            }
            str = userProfile.getValue("WC_LIST_LAYOUT_ROWS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLLISTROWSTAG, str));
            }
            str = userProfile.getValue("WC_SHOWTHUMBNAIL");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSHOWSTAG, str));
            }
            str = userProfile.getValue("WC_CLEAR_CART_ON_LOGOUT");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLCLEARCARTONLOGOUTTAG, str));
            }
            str = userProfile.getValue("WC_SHOWGRID");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSHOWGRIDTAG, str));
            }
            str = userProfile.getValue("WC_SHOWPROJECTGRID");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLSHOWPROJECTGRIDTAG, str));
            }
            str = userProfile.getValue("WC_DOC_SHOW_GRID");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLDOCSHOWGRIDTAG, str));
            }
            str = userProfile.getValue("WC_DOC_LIST_ROWS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLDOCLISTROWSTAG, str));
            }
            str = userProfile.getValue("WC_PROJECT_LIST_ROWS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLPROJECTLISTROWSTAG, str));
            }
            str = userProfile.getValue("WC_DOC_GRID_ROWS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLDOCGRIDROWSTAG, str));
            }
            str = userProfile.getValue("WC_DOC_GRID_COLS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLDOCGRIDCOLSTAG, str));
            }
            str = userProfile.getValue("WC_DOC_CARD_CARDS");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLDOCCARDCARDSTAG, str));
            }
            str = userProfile.getValue("WC_HOMEPAGE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLHOMEPAGETAG, str));
            }
            // Uses its own local variable instead of reusing str, but follows the same pattern:
            // the menu element is written only when WC_MENU_CONFIG has a value.
            String menu = userProfile.getValue("WC_MENU_CONFIG");
            if(menu != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLMENUTAG, menu));
            }

            // The viewer settings follow the menu, in this order: type, applet, style, workspace,
            // annotation color, view quality. viewer_workspace therefore appears between
            // viewer_style and viewer_annotationcolor, despite being declared last among the
            // constants.
            str = userProfile.getValue("WC_VIEWER_TYPE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERTYPE, str));
            }

            str = userProfile.getValue("WC_VIEWER_APPLET");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERAPPLET, str));
            }

            str = userProfile.getValue("WC_VIEWER_STYLE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERSTYLE, str));
            }

             str = userProfile.getValue("WC_VIEWER_WORKSPACE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERWORKSPACE, str));
            }

            str = userProfile.getValue("WC_VIEWER_ANNOTATION_COLOR");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERANNOTATIONCOLOR, str));
            }

            str = userProfile.getValue("WC_VIEWER_VIEW_QUALITY");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLVIEWERQUALITY, str));
            }

            // These four elements close the field list: Collada viewer type, workflow editor type,
            // acad open type and multidoc upload page mode. An absent key simply drops its
            // element, so no position is held for it.
            str = userProfile.getValue("WC_COLLADA_VIEWER_TYPE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLCOLLADAVIEWERTYPE, str));
            }

            str = userProfile.getValue("WC_WORKFLOW_EDITOR_TYPE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLWORKFLOWEDITORTYPE, str));
            }

            str = userProfile.getValue("WC_ACAD_OPEN_TYPE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLACADOPENTYPETAG, str));
            }
            str = userProfile.getValue("WC_MULTIDOC_UPLOAD_PAGE_MODE");
            if (str != null) {
                xmlBuffer.append(Xml.getFieldXml(XMLMULTIDOCUPLOADPAGETYPETAG, str));
            }
        }
        // The end tag is written on every path, including for an empty profile, so the element is
        // always closed.
        xmlBuffer.append(Xml.getEndTag(XMLTAG));
        // The trailing CRLF puts each profile on its own line when several outputs are
        // concatenated.
        xmlBuffer.append("\r\n");
        return xmlBuffer.toString();
    }

}
