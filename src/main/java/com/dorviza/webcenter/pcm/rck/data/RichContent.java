package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;

/**
 * Base of the content tree. Each node knows its container and renders itself to XHTML or InDesign
 * XML.
 */
public abstract class RichContent {

    /**
     * Null for a node that has not yet been appended to any container.
     */
    private RichContentContainer<? extends RichContent> parent;

    /**
     * @return The local container of this richcontent instance.
     */
    public RichContentContainer<? extends RichContent> getParent() {
        return parent;
    }

    /**
     * Allows you to set the parent of this object to another container
     *
     * @param parent The parent you want to assign
     */
    public void setParent(RichContentContainer<? extends RichContent> parent) {
        this.parent = parent;
    }

    /**
     * Each implementation has to be able to export itself into there own dialect of xhtml,
     * This method will be called recursively for each nested richcontent implementation as well.
     *
     * @param profile The profile you want to use for exporting richtext to xhtml
     * @param lvl     The current level that is being processed.(the top level starts at level 0. each level below increases the level by + 1)
     * @return The export of this richcontent model to a xhtml valid string
     */
    public abstract String toXhtml(XhtmlExportProfile profile, int lvl);

    /**
     * This method will give you the top level Tag of the specific implementation
     * In case, either is the the implementation without a tag, this can better be left to empty string
     *
     * @return The tag of it self
     */
    public abstract String getXhtmlTag();

    /**
     * Each implementation has to be able to export itself into there own InDesign XML format,
     * This method will be called recursively for each nested richcontent implementation as well.
     *
     * @return The export of this richcontent model to a InDesign XML conform string
     */
    public abstract String toIddXml(IddXmlExportProfile profile);

    /**
     * Uses a freshly built default profile at level 0, so the output follows that profile's
     * defaults.
     */
    public String toString() {
        //FIXME do we really need a default and if so, which default profile?
        // I would prefer people use either xhtml, or iddxml based on the profile.
        return toXhtml(new XhtmlExportProfile(), 0);
    }


}
