package com.dorviza.webcenter.textcontent;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p><strong>IMPORTANT:</strong> DO NOT MODIFY THE CODE IN THE UPGRADERS.<br/>
 * ONCE WE HAVE RELEASED AN UPGRADER INTO THE FIELD, NEVER GO BACK AND MODIFY THE CODE INSIDE IT.<br/>
 * ONLY MODIFY THE CODE IN DEVELOPMENT OR TESTING VERSIONS, HENCE BEFORE IT RELEASED INTO THE FIELD.
 * </p>
 */
public abstract class ContentVersionCompatibilityUpgrader {

    private static Logger logger = LogMgr.getLogger(ContentVersionCompatibilityUpgrader.class);
    /**
     * The minimum content version that a content file needs to be in order to not needing any for upgrades.
     */
    private static final String minRequiredVersionCompatible = "20.0";
    /**
     * Searched in this order, and the first upgrader whose fromVersions contains the content
     * version wins. The from-sets must stay disjoint and each toVersion must appear in a later
     * upgrader's from-set, so the chain reaches minRequiredVersionCompatible.
     */
    private static List<ContentVersionCompatibilityUpgrader> upgraders = new ArrayList<ContentVersionCompatibilityUpgrader>();
    static
    {
        // Add here the upgraders that are upgraders from content file version upto V16.1
        upgraders.add(new ContentVersionCompatibilityUpgrader(Arrays.asList("", "14.1", "16", "16.1"), "16.2") {

            // Table contents are upgraded cell by cell. Any other Content type is left untouched,
            // but upgrade() still raises its version to 16.2.
            protected void doUpgrade(Content content) {
                if(content instanceof TextContent) {
                    TextContent tc = (TextContent)content;
                    doUpgradeTextContent(tc);
                    checkAndCorrectEscaping(tc);
                }
                else if(content instanceof TableContent) {
                    TableContent tc = (TableContent)content;
                    for(TextContent textContent : tc) {
                        doUpgradeTextContent(textContent);
                        checkAndCorrectEscaping(textContent);
                    }
                }
            }

            private void doUpgradeTextContent(TextContent textContent)
            {
                // Only SMARTNAME contents get new text data. Other types only pass through the
                // escaping check.
                if(textContent.getType() != ContentTextType.SMARTNAME)
                {
                    return;
                }
                for(TextContentElement tce : textContent) {

                    TextDataSmartName newTextData = new TextDataSmartName();
                    TextData oldTextData = tce.getTextData();
                    if(oldTextData instanceof TextDataSmartName) {
                        TextDataSmartName oldTextDataSN = (TextDataSmartName)oldTextData;
                        String smartName = oldTextDataSN.getSmartName();
                        String textData = oldTextDataSN.getTextDataString();
                        // A string that is not valid XML is treated as plain text and converted to
                        // rich text before it is stored.
                        if (!XMLUtils.validateXML(new StringReader(smartName)))
                        {
                            smartName = ContentUtil.convertSimpleToRichText(smartName);
                        }
                        if (!XMLUtils.validateXML(new StringReader(textData)))
                        {
                            textData = ContentUtil.convertSimpleToRichText(textData);
                        }
                        newTextData.setSmartName(smartName);
                        newTextData.setTextDataString(textData);
                        newTextData.setStatus(oldTextDataSN.getStatus());
                    }
                    else {
                        // Plain text data becomes the smart name source. The resolved text is
                        // reset to an empty paragraph with NOT_RESOLVED, so it has to be resolved
                        // again.
                        String textData = oldTextData.getTextDataString();
                        if (!XMLUtils.validateXML(new StringReader(textData)))
                        {
                            textData = ContentUtil.convertSimpleToRichText(textData);
                        }
                        newTextData.setSmartName(ContentUtil.convertSimpleToRichText(textData));
                        newTextData.setTextDataString("<body><p><br/></p></body>");
                        newTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
                    }
                    newTextData.setCreated(oldTextData.getCreated());
                    newTextData.setUpdated(oldTextData.getUpdated());
                    newTextData.setUser(oldTextData.getUser());
                    tce.setTextData(newTextData);
                }
            }

            // SIMPLE contents are skipped. For other types only the text data string is checked
            // here, and any non-XML value is converted to rich text.
            private void checkAndCorrectEscaping(TextContent textContent)
            {
                if(ContentTextType.SIMPLE == textContent.getType())
                {
                    return;
                }

                for(TextContentElement textContentElement : textContent)
                {
                    String actualStr = textContentElement.getTextData().getTextDataString();
                    if(!XMLUtils.validateXML(new StringReader(actualStr)))
                    {
                        String escapedStr = ContentUtil.convertSimpleToRichText(actualStr);
                        textContentElement.getTextData().setTextDataString(escapedStr);
                    }
                }
            }
        });

        upgraders.add(new ContentVersionCompatibilityUpgrader(Arrays.asList("16.2"), "18.1") {

            protected void doUpgrade(Content content) {
                if(content instanceof TextContent) {
                    TextContent textContent = (TextContent)content;
                    doUpgradeTextContent(textContent);
                }
                else if (content instanceof TableContent)
                {
                    TableContent tableContent = (TableContent) content;
                    for (TextContent textContent : tableContent)
                    {
                        doUpgradeTextContent(textContent);
                        // The document state is updated for each table cell after that cell's text
                        // data has been rebuilt.
                        textContent.updateDocumentState();
                    }
                }

                // This runs for both text and table contents, after their text data has been
                // upgraded.
                doUpgradeInvariantFlag(content);
            }

            /**
             * Checks the master languages of the given content to see if we need to unset the 
             * {@link Content#isInvariant() invariant} flag on that Content. This is relevant when
             * upgrading from any older {@link Content#getVersionCompatible() version} to version
             * {@link #getToVersion()}.
             */
            private void doUpgradeInvariantFlag(Content content)
            {
                // The flag is cleared only when the content is invariant and has more than one
                // master language. Otherwise it stays unchanged.
                if( content.isInvariant() ) {
                    Pair<List<String>, List<String>> languages = content.getMasterAndTransLangsAdded();
                    List<String> masterLanguages = languages.getLeft();
                    if( masterLanguages.size() > 1 ) {
                        // The content itself has more than one master language (is updated in some prior WC version)
                        // but has the invariant flag set to true (is updated by some prior system version WC
                        // but did not have the ability to update the invariant flags) so we will set the flag to false
                        // (the way it should have been back then).
                        content.setInvariant(false);
                        return;
                    }
                }
            }

            private void doUpgradeTextContent(TextContent textContent)
            {
                if(textContent.getType() == ContentTextType.SMARTNAME)
                {
                    for(TextContentElement tce : textContent) {

                        TextDataSmartName newTextData = new TextDataSmartName();
                        TextData oldTextData = tce.getTextData();
                        if(oldTextData instanceof TextDataSmartName) {
                            TextDataSmartName oldTextDataSN = (TextDataSmartName)oldTextData;
                            String upgradedSmartName = upgradeSmartRefs(oldTextDataSN.getSmartName(), tce.getLanguage());
                            newTextData.setSmartName(upgradedSmartName);
                            newTextData.setTextDataString(oldTextDataSN.getTextDataString());
                            newTextData.setStatus(oldTextDataSN.getStatus());
                        }
                        else {
                            String upgradedSmartName = upgradeSmartRefs(oldTextData.getTextDataString(), tce.getLanguage());
                            newTextData.setSmartName(upgradedSmartName);
                            // If a smart name reference survives the upgrade, the element needs
                            // resolving again. Otherwise the upgraded string itself is the
                            // resolved text, marked RESOLVED.
                            if( SmartNameEncoding.STANDARD.containsSmartName(upgradedSmartName) ) {
                                newTextData.setTextDataString("<body><p><br/></p></body>");
                                newTextData.setStatus(TextDataResolvedStatus.NOT_RESOLVED);
                            }
                            else {
                                newTextData.setTextDataString(upgradedSmartName);
                                newTextData.setStatus(TextDataResolvedStatus.RESOLVED);
                            }
                        }
                        newTextData.setCreated(oldTextData.getCreated());
                        newTextData.setUpdated(oldTextData.getUpdated());
                        newTextData.setUser(oldTextData.getUser());
                        tce.setTextData(newTextData);
                    }
                }

                // clean up all strings, also for languages that were not affected by the
                // smartname upgrade above due to having been a 'layout' language that had no text
                doCleanTextData(textContent);
            }

            private void doCleanTextData(Content content)
            {
                if( content.getType() == ContentTextType.SIMPLE ) {
                    // no cleaning necessary
                    return;
                }
                // The cast holds here because this method is only called from doUpgradeTextContent
                // with a TextContent.
                TextContent textContent = (TextContent)content;
                for(TextContentElement tce : textContent) {
                    TextData oldTextData = tce.getTextData();
                    if( oldTextData instanceof TextDataSmartName ) {
                        TextDataSmartName snData = (TextDataSmartName) oldTextData;
                        snData.setSmartName( PCMRichTextFormatter.cleanTextDataString(snData.getSmartName(), false, false) );
                    }
                    // TextData may be simple or smartname type, so the setter from the base class is used
                    oldTextData.setTextDataString( PCMRichTextFormatter.cleanTextDataString(oldTextData.getTextDataString(), false, false) );
                }
            }

            // Cleans the string first and returns it unchanged when it contains no smart name.
            // Otherwise a third argument equal to the element's language is dropped. For example,
            // arguments [a, b, "en"] become [a, b] in an "en" element but stay as they are in an
            // "fr" element.
            private String upgradeSmartRefs(String smartNameString, String currentLangCode)
            {
                String newSmartNameString = PCMRichTextFormatter.cleanTextDataString(smartNameString, false, false);
                if (!SmartNameEncoding.STANDARD.containsSmartName(newSmartNameString))
                {
                    return newSmartNameString;
                }
                List<SmartNameStringPart> smartNameParts = SmartNameEncoding.STANDARD.decodeSmartNameString(newSmartNameString);
                for (SmartNameStringPart smartNamePart : smartNameParts)
                {
                    if (smartNamePart.isSmartNamePart())
                    {
                        SmartName smartName = smartNamePart.getAsSmartName();
                        List<String> args = smartName.getArguments();
                        String smartNameLangCode = null;
                        // A smart name with fewer than three arguments has no language argument to
                        // check.
                        if (args.size() > 2)
                        {
                            smartNameLangCode = args.get(2);
                        }
                        if (StringUtils.checkForValue(smartNameLangCode))
                        {
                            // The comparison is case-sensitive, so "EN" in an "en" element is
                            // kept.
                            boolean langSpecified = smartNameLangCode.equals(currentLangCode);
                            if (langSpecified)
                            {
                                args.remove(2);
                            }
                        }
                    }
                }
                return SmartNameEncoding.STANDARD.encodeSmartNameString(smartNameParts);
            }

        });

        // Add here the upgraders that are upgraders to content file version 20.0.
        upgraders.add(new ContentVersionCompatibilityUpgrader(Arrays.asList("18.1"), "20.0") {

            @Override
            protected void doUpgrade(Content content) {
                if (content instanceof TableContent) {
                    TableContent tableContent = (TableContent)content;
                    doUpgradeLayout(tableContent);
                    doUpgradeAddLangaugesInfo(tableContent);
                }
            }

            private void doUpgradeLayout(TableContent tableContent) {
                // Only GRID tables are touched. If there are no master languages the language
                // layout is removed. If no layout view matches the first master language, the
                // layout is left as it was.
                if (tableContent.getLayoutType() == ContentLayoutType.GRID) {
                    TableLayout layout = tableContent.getLayout();
                    if (layout == null) {
                        return;
                    }
                    Pair<List<String>, List<String>> masterAndTrans = tableContent.getMasterAndTransLangsAdded();
                    if (masterAndTrans == null || !CollectionUtils.checkForValue(masterAndTrans.getLeft())) {
                        tableContent.removeLanguageLayout();
                        return;
                    }
                    String masterLangCode = masterAndTrans.getLeft().get(0);

                    for (TableLanguageLayoutView langLayoutView : layout.getLayoutViews()) {
                        // The match ignores case, and only the first matching view is used.
                        if (langLayoutView.getLanguage().equalsIgnoreCase(masterLangCode)) {
                            tableContent.setLanguageLayout(langLayoutView);
                            return;
                        }
                    }
                }
            }

            // Master languages are added before translation languages. A null language pair adds
            // nothing.
            private void doUpgradeAddLangaugesInfo(TableContent tableContent) {
                Pair<List<String>, List<String>> languages = tableContent.getMasterAndTransLangsAdded();
                if (null == languages) {
                    return;
                }
                for (String language : languages.getLeft()) {
                    tableContent.addLanguageInfo(language);
                }
                for (String language : languages.getRight()) {
                    tableContent.addLanguageInfo(language);
                }
            }
        });
    }

    /**
     * This method applies all necessary {@link ContentVersionCompatibilityUpgrader ContentVersionCompatibilityUpgraders}
     * to the given {@link Content} object (which can also be a {@link TableContent} that is passed and hence upgrades that
     * object to the {@link #minRequiredVersionCompatible}. If this method is called with a version of too old that we can't
     * upgrade it anymore, than an {@link IllegalStateException} is thrown.
     * @param content The Content object that needs to be upgraded.
     */
    public static void applyAllCompatibilityUpgrades(  Content content) {

        // The check is an exact string comparison against "20.0", so any other spelling, for
        // example "20", goes through the upgrader search.
        String versionCompatible = content.getVersionCompatible();
        if(!StringUtils.checkForValue(versionCompatible) || !versionCompatible.equals(minRequiredVersionCompatible))
        {
            logger.log(Level.WARNING, "Encountered a content object that needs upgrading in order to be compatible with WebCenter.");
            ContentVersionCompatibilityUpgrader matchedUpgrader = null;
            // The first upgrader in list order whose from-set contains the version is chosen.
            for(ContentVersionCompatibilityUpgrader upgrader : upgraders) {
                if(upgrader.getFromVersions().contains(versionCompatible)) {
                    matchedUpgrader = upgrader;
                    break;
                }
            }
            if( matchedUpgrader == null ) {
                // A version with no upgrader is accepted only when it is numerically above 20.0.
                // For example, "21.0" is left as it is. A non-numeric version here makes
                // Double.valueOf throw NumberFormatException.
                if (Double.valueOf(content.getVersionCompatible()) > Double.valueOf(minRequiredVersionCompatible)) {
                    // Newer version which does not need an upgrader
                } else {
                    String msg = "Could not find an ContentVersionUpgrader that could upgrade the passed Content from version: '"
                            + content.getVersionCompatible() + "' to '" + minRequiredVersionCompatible + "'";
                    logger.log(Level.SEVERE, msg);
                    throw new IllegalStateException(msg);
                }

            }
            else {
                // upgrade() sets the version to the upgrader's toVersion, and the recursive call
                // then continues from there. For example, "16" becomes 16.2, then 18.1, then 20.0.
                // Each step must move the version forward, or the recursion never ends.
                matchedUpgrader.upgrade(content);
                // Recursion (maybe we find another upgrader that can upgrade the content further)
                applyAllCompatibilityUpgrades(content);
            }
        }

    }

    private final Collection<String> fromVersions;
    private final String toVersion;

    public ContentVersionCompatibilityUpgrader(Collection<String> fromVersions, String toVersion) {
        this.fromVersions = fromVersions;
        this.toVersion = toVersion;
    }

    /**
     * @return the fromVersions
     */
    public Collection<String> getFromVersions() {
        return fromVersions;
    }

    /**
     * @return the toVersion
     */
    public String getToVersion() {
        return toVersion;
    }

    /**
     * The version is set only after doUpgrade returns, so an exception inside doUpgrade leaves the
     * old version on the content.
     */
    public void upgrade(Content content) {

        if(!fromVersions.contains(content.getVersionCompatible())) {
            String msg = "Can not upgrade the given content object with this upgrader.";
            logger.log(Level.SEVERE, msg);
            throw new IllegalArgumentException(msg);
        }

        logger.log(Level.INFO, "Upgrading content from version '" + content.getVersionCompatible() +"' to '"+toVersion+"'");
        doUpgrade(content);
        content.setVersionCompatible(toVersion);
    }

    /**
     * Implementations change the content in place. They must not set the version themselves,
     * because upgrade() does that afterwards.
     */
    protected abstract void doUpgrade(Content content);
}
