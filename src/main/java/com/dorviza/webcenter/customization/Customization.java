/*
 * Holds the UI branding settings: logos, background image, colors, font, static texts and several
 * on/off layout switches. A customization is built either wholly from built-in defaults or from an
 * XML file. The file constructor parses the document once and then fills each final field through
 * small lookup helpers. Each helper reads the first matching element anywhere in the document and
 * returns an Optional, and the field's getDefault method is used when the tag is absent. Static
 * texts are files named in the XML, resolved against the XML file's directory. auditTrailEquals
 * compares every field.
 */
package com.dorviza.webcenter.customization;

import com.dorviza.webcenter.audittrail.AuditableObject;
import com.dorviza.webcenter.log.LogMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Customization implements Serializable, AuditableObject<Customization> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LogMgr.getLogger(Customization.class);

    /**
     * Fields are final and set only in the constructors; an absent XML value never leaves them
     * null, because each has a default.
     */
    private final ImageLogo appLogo;
    private final ImageLogo companyLogo;
    private final ImageLogo productLogo;
    private final String backGroundImage;
    private final boolean floatAppLogo;
    private final boolean fullScreenBackground;
    /**
     * Always holds exactly one entry per default color, in the default order, whichever
     * constructor built it.
     */
    private final List<Color> colors;
    private final Font font;
    private final String loginWelcomeText;
    private final String loginMarketingText;
    private final String homeMarketingText;
    private final String homeWelcomeMsg;
    private final String contactPage;
    private final boolean showForgotPassword;
    private final boolean isHeaderFixed;

    /**
     * Element names passed to getElementsByTagName; matching is case-sensitive, and an element is
     * found at any depth, not only under its expected parent.
     */
    public static class XMLTags {
        public static String WebCenterCustomizationConfig = "WebCenterCustomizationConfig";
        public static String AppLogo = "AppLogo";
        public static String CompanyLogo = "CompanyLogo";
        public static String ProductLineLogo = "ProductLineLogo";
        public static String BackgroundImage = "BackgroundImage";
        public static String FloatAppLogo = "FloatAppLogo";
        public static String FullScreenBackground = "FullScreenBackground";
        public static String Colors = "Colors";
        public static String Color = "Color";
        public static String Font = "Font";
        public static String Size = "Size";
        public static String StaticText = "StaticText";
        public static String LoginWelcomeMsg = "LoginWelcomeMsg";
        public static String LoginMarketingMsg = "LoginMarketingMsg";
        public static String HomeMarketingMsg = "HomeMarketingMsg";
        public static String HomeWelcomeMsg = "HomeWelcomeMsg";
        public static String ForgotPassword = "ForgotPassword";
        public static String ContactPage = "ContactPage";
        public static String FixHeader = "FixHeader";
        public static String Languages = "Languages";
        public static String Language = "Language";
    };

    /**
     * Attribute names read with getAttribute; an attribute missing from a present element reads as
     * an empty string, not null.
     */
    public static class XMLAttribute {
        public static String RelPath = "RelPath";
        public static String href = "href";
        public static String value = "value";
        public static String id = "id";
        public static String hexVal = "hexVal";
        public static String name = "name";
        public static String pxVal = "pxVal";
        public static String show = "show";
        public static String key = "key";
        public static String zipencoding = "zipencoding";
    };

    /**
     * Builds every field from the same getDefault methods that the XML constructor falls back to
     * when a tag is absent.
     */
    public Customization() {
        appLogo = getDefaultAppLogo();
        companyLogo = getDefaultCompanyLogo();
        productLogo = getDefaultProductLogo();
        backGroundImage = getDefaultBackgroundImage();
        floatAppLogo = getDefaultFloatAppLogo();
        fullScreenBackground = getDefaultFullScreenBackground();
        colors = getDefaultColors();
        font = getDefaultFont();
        loginWelcomeText = getDefaultLoginWelcomeText();
        loginMarketingText = getDefaultLoginMarketingText();
        homeMarketingText = getDefaultHomeMarketingText();
        homeWelcomeMsg = getDefaultHomeWelcomeMsg();
        contactPage = getDefaultContactPage();
        showForgotPassword = getDefaultShowForgotPassword();
        isHeaderFixed = getDefaultFixHeader();
    }

public Customization(final File wcrCustXMLFile) {
        try {
            // Static text paths in the XML are resolved relative to the directory holding the XML
            // file itself.
            final File customDir = wcrCustXMLFile.getParentFile();
            final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // Throws SAXException for malformed XML and IOException if the file cannot be read;
            // both are handled by the catch below.
            final Document doc = dBuilder.parse(wcrCustXMLFile);
            doc.getDocumentElement().normalize();

            // A lookup is empty only when its tag is absent. A present tag with a missing
            // attribute yields empty strings rather than the default logo.
            appLogo = getLogo(doc, XMLTags.AppLogo).orElse(getDefaultAppLogo());
            companyLogo = getLogo(doc, XMLTags.CompanyLogo).orElse(getDefaultCompanyLogo());
            productLogo = getLogo(doc, XMLTags.ProductLineLogo).orElse(getDefaultProductLogo());
            backGroundImage = getString(doc, XMLTags.BackgroundImage, XMLAttribute.RelPath).orElse(getDefaultBackgroundImage());
            floatAppLogo = getBoolean(doc, XMLTags.FloatAppLogo, XMLAttribute.value).orElse(getDefaultFloatAppLogo());
            fullScreenBackground = getBoolean(doc, XMLTags.FullScreenBackground, XMLAttribute.value).orElse(getDefaultFullScreenBackground());
            // Colors need no Optional fallback, because getColors always returns the full default
            // list with any XML overrides merged in.
            colors = getColors(doc, XMLTags.Color);
            font = getFont(doc, XMLTags.Font).orElse(getDefaultFont());

            // Each of these texts falls back to its default when the tag is absent, the named file
            // does not exist or reading it fails.
            loginWelcomeText = getStaticText(doc, XMLTags.LoginWelcomeMsg, XMLAttribute.RelPath, customDir).orElse(getDefaultLoginWelcomeText());
            loginMarketingText = getStaticText(doc, XMLTags.LoginMarketingMsg, XMLAttribute.RelPath, customDir).orElse(getDefaultLoginMarketingText());
            homeMarketingText = getStaticText(doc, XMLTags.HomeMarketingMsg, XMLAttribute.RelPath, customDir).orElse(getDefaultHomeMarketingText());
            homeWelcomeMsg = getStaticText(doc, XMLTags.HomeWelcomeMsg, XMLAttribute.RelPath, customDir).orElse(getDefaultHomeWelcomeMsg());
            contactPage = getStaticText(doc, XMLTags.ContactPage, XMLAttribute.RelPath, customDir).orElse(getDefaultContactPage());
            // ForgotPassword uses the show attribute, while the other switches use value.
            showForgotPassword = getBoolean(doc, XMLTags.ForgotPassword, XMLAttribute.show).orElse(getDefaultShowForgotPassword());   
            isHeaderFixed = getBoolean(doc, XMLTags.FixHeader, XMLAttribute.value).orElse(getDefaultFixHeader());
        } catch (IOException | ParserConfigurationException | SAXException e) {
            Customization.logger.log(Level.SEVERE, "Customization::constructor", e);
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
        }
    }
    
    private ImageLogo getDefaultAppLogo() {
        return new ImageLogo("images/DEFAULT_WebCenter-banner.png","homepage.jsp");
    }
    
    private ImageLogo getDefaultCompanyLogo() {
        return new ImageLogo("images/DEFAULT_logo_vendor.png","http://www.vendor.example");
    }
    
    /**
     * Blank path and link, so by default there is no product logo.
     */
    private ImageLogo getDefaultProductLogo() {
        return new ImageLogo("","");
    }

    private String getDefaultBackgroundImage() {
        return ("images/DEFAULT_bg_WebCenter16.jpg");
    }
    
    private boolean getDefaultFloatAppLogo() {
        return true;
    }
    
    private boolean getDefaultFullScreenBackground() {
        return true;
    }
    
    private String getDefaultLoginWelcomeText() {
        return "";
    }
    
    private String getDefaultLoginMarketingText() {
        return "";
    }
    
    private String getDefaultHomeMarketingText() {
        return "";
    }
    
    private String getDefaultHomeWelcomeMsg() {
        return "";
    }
    
    private String getDefaultContactPage() {
        return "";
    }
    
    private boolean getDefaultShowForgotPassword() {
        return false;
    }

    private boolean getDefaultFixHeader() {
        return false;
    }
 
    /**
     * Builds a fresh list on every call, so getColors can merge overrides without sharing it with
     * any other instance. The order of these entries fixes the order of every colors list.
     */
    private List<Color> getDefaultColors() {
            List<Color> colors = new ArrayList<>();
            colors.add(new Color(Color.ID.SELECTED_FOLDER_COLOR, "fafafa"));
            colors.add(new Color(Color.ID.MENU_COLOR, "444B53"));
            colors.add(new Color(Color.ID.FOOTER_COLOR, "fbfbfb"));
            colors.add(new Color(Color.ID.LOGIN_FOOTER_COLOR, "444B53"));
            colors.add(new Color(Color.ID.PRIMARY_BUTTON_COLOR, "444B53"));
            colors.add(new Color(Color.ID.DEFAULT_BUTTON_COLOR, "FFFFFF"));
            colors.add(new Color(Color.ID.LINK_COLOR, "5F7E7E"));
            colors.add(new Color(Color.ID.LINK_HOVER_COLOR, "3E5353"));
            colors.add(new Color(Color.ID.ACTIVE_MENU_COLOR, "525a63"));
        return colors;   
    }

    private Font getDefaultFont(){
        return new Font("Roboto", "3", "13");
    }

    /**
     * Reads the first matching element only; both attributes come through getAttribute, so either
     * may be an empty string.
     */
    private Optional<ImageLogo> getLogo(final Document doc, final String tagname) {
        final NodeList nl = doc.getElementsByTagName(tagname);
        if (nl.getLength() > 0) {
            final Element e = (Element)nl.item(0);

            return Optional.of(new ImageLogo(
                    e.getAttribute(XMLAttribute.RelPath),
                    e.getAttribute(XMLAttribute.href)));
        }
        return Optional.empty();
    }
    
    /**
     * For a LoginWelcomeMsg tag with RelPath welcome.html, this reads customDir/welcome.html. The
     * result is empty when the tag is absent, the file does not exist or reading fails (which is
     * logged), so the caller applies its default.
     */
    private Optional<String> getStaticText(final Document doc, final String tagname, final String attributename, final File customDir) {
        final Optional<String> fileName = getString(doc, tagname, attributename);
        if (fileName.isPresent()) {
            final File file = new File(customDir, fileName.get());
            if (file.exists()) {
                try {
                    // Reads the whole file into memory and decodes it as UTF-8.
                    return Optional.of(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                } catch (IOException e) {
                    Customization.logger.log(Level.SEVERE, "Customization::getStaticText", e);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Present but empty when the first matching element lacks the attribute; callers then keep
     * that empty value instead of their default.
     */
    private Optional<String> getString(final Document doc, final String tagname, final String attributeName) {
        final NodeList nl = doc.getElementsByTagName(tagname);
        if (nl.getLength() > 0) {
            final Element e = (Element)nl.item(0);

            return Optional.of(e.getAttribute(attributeName));
        }
        return Optional.empty();
    }
    
    /**
     * The value true in any letter case, or 1, gives true; any other value, such as yes or a
     * missing attribute, gives false. The Optional is empty only when the tag itself is absent.
     */
    private Optional<Boolean> getBoolean(final Document doc, final String tagname, final String attributeName) {
        final NodeList nl = doc.getElementsByTagName(tagname);
        if (nl.getLength() > 0) {
            final Element e = (Element)nl.item(0);
            final String value = e.getAttribute(attributeName);
            return Optional.of(Boolean.parseBoolean(value)
                    || Objects.equals("1", value));
        }
        return Optional.empty();
    }
    
   /**
    * Collects every Color element into a map by id; a later element with the same id replaces an
    * earlier one. The defaults are then walked in order, and each entry is swapped for the XML
    * entry with its id. Example: elements whose ids are Color.ID.LINK_COLOR and an id not among
    * the constants give the default list with only the link color replaced. The unknown id is
    * dropped, so the list length stays at the default count.
    */
   private List<Color> getColors(final Document doc, final String tagname){
       final NodeList nl = doc.getElementsByTagName(tagname);
       final Map<String, Color> xmlColorMap = new HashMap<>();
       if (nl.getLength() > 0) {
           for (int i=0; i< nl.getLength(); i++) {
               final Element e = (Element)nl.item(i);
               final String id = e.getAttribute(XMLAttribute.id);
               xmlColorMap.put(id, new Color(
                       id,
                       e.getAttribute(XMLAttribute.hexVal)
               ));
           }
       }

        final List<Color> defaultColors = getDefaultColors();
        final List<Color> result = new ArrayList<>();
        for (final Color defColor : defaultColors){
            if (xmlColorMap.containsKey(defColor.getID())){
                result.add(xmlColorMap.get(defColor.getID()));
            } else {
                result.add(defColor);
            }
        }

        return result;
    }

    /**
     * Yields a font only when the Font element has a Size element inside it; a Font with a name
     * but no Size still falls back to the default font.
     */
    private Optional<Font> getFont(final Document doc, final String tagname) {
        final NodeList nl = doc.getElementsByTagName(tagname);
        if (nl.getLength() >0) {
            final Element fontEle = (Element)nl.item(0);
            final String name = fontEle.getAttribute(XMLAttribute.name);
            // Searches all descendants of the Font element, not only its direct children, and uses
            // the first match.
            final NodeList sl = fontEle.getElementsByTagName(XMLTags.Size);
            if (sl.getLength() > 0) {
                final Element sizeEle =  (Element)sl.item(0);
                final String id = sizeEle.getAttribute(XMLAttribute.id);
                final String pxVal = sizeEle.getAttribute(XMLAttribute.pxVal);
                return Optional.of(new Font(name, id, pxVal));
            }
        }
        return Optional.empty();
    }

    // Logo's are mapped on the file system via file relative paths
    public ImageLogo getAppLogo() {
        return this.appLogo;
    }

    public ImageLogo getCompanyLogo() {
        return this.companyLogo;
    }

    public ImageLogo getProductLogo() {
        return this.productLogo;
    }

    public String getBackGroundImage() {
        return this.backGroundImage;
    }

    /**
     * The primitive field is boxed on return, so callers never receive null.
     */
    public Boolean getFloatAppLogo() {
        return this.floatAppLogo;
    }
    
    public Boolean getFullScreenBackground() {
        return this.fullScreenBackground;
    }

    /**
     * Returns the stored list itself, in default-color order.
     */
    public List<Color> getColors(){
        return this.colors;
    }
    
    public Font getFont(){
        return this.font;
    }

    public String getLoginWelcomeText() {
        return loginWelcomeText;
    }
    
    public String getLoginMarketingText() {
        return loginMarketingText;
    }

    public String getHomeMarketingText() {
        return homeMarketingText;
    }
    
    public String getHomeWelcomeMsg() {
        return homeWelcomeMsg;
    }
    
    public String getContactPage() {
        return contactPage;
    }
    
    public Boolean getShowForgotPassword() {
        return showForgotPassword;
    }
    
    public Boolean getIsHeaderFixed() {
        return isHeaderFixed;
    }
    
    /**
     * other must not be null, because its fields are read directly. Colors are compared with
     * List.equals, which is order-sensitive. That works here because both lists follow the default
     * order, so matching positions hold the same slot. Logos compare through ImageLogo.equals and
     * fonts through Font.equals.
     */
    @Override
    public boolean auditTrailEquals(final Customization other) {
        if (!Objects.equals(appLogo, other.appLogo)) {
            return false;
        }
        if (!Objects.equals(companyLogo, other.companyLogo)) {
            return false;
        }
        if (!Objects.equals(productLogo, other.productLogo)) {
            return false;
        }
        if (!Objects.equals(backGroundImage, other.backGroundImage)) {
            return false;
        }
        // Primitive booleans are compared directly with !=.
        if (floatAppLogo != other.floatAppLogo) {
            return false;
        }
        if (fullScreenBackground != other.fullScreenBackground) {
            return false;
        }
        if (!Objects.equals(colors, other.colors)) {
            return false;
        }
        if (!Objects.equals(font, other.font)) {
            return false;
        }
        if (!Objects.equals(loginWelcomeText, other.loginWelcomeText)) {
            return false;
        }
        if (!Objects.equals(loginMarketingText, other.loginMarketingText)) {
            return false;
        }
        if (!Objects.equals(homeMarketingText, other.homeMarketingText)) {
            return false;
        }
        if (!Objects.equals(homeWelcomeMsg, other.homeWelcomeMsg)) {
            return false;
        }
        if (!Objects.equals(contactPage, other.contactPage)) {
            return false;
        }
        if (showForgotPassword != other.showForgotPassword) {
            return false;
        }
        if (isHeaderFixed != other.isHeaderFixed) {
            return false;
        }        
        return true;
    };
   
}
