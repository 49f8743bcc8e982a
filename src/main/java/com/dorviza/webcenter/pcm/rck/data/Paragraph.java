package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class Paragraph extends RichContentContainer<StyledTextFragment> {

    private StyledTextFragment textFragment;

    /**
     * The first fragment becomes the child and is reparented. Later fragments are combined into
     * it, and their own parent is left unset.
     */
    @Override
    public void append(RichContent child) {

        // this will be the highest level for a StyledTextFragment, so the latest one to inspect
        if (child instanceof StyledTextFragment) {
            if (textFragment == null) {
                textFragment = (StyledTextFragment) child;
                child.setParent(this);
            } else {
                textFragment.combine((StyledTextFragment) child);
            }
        } else {    // just forward every other object to the parent
            getParent().append(child);
        }

    }

    @Override
    public List<StyledTextFragment> getChildren() {
        // Returns a fresh list holding the fragment. The list is empty when nothing was appended.
        List<StyledTextFragment> fragments = new ArrayList<StyledTextFragment>();
        if (textFragment != null) {
            fragments.add(textFragment);
        }
        return fragments;
    }

    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder builder = new StringBuilder();
        if (profile.isPrettyPrint()) {
            builder.append("\n");
            builder.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        builder.append("<");
        builder.append(getXhtmlTag());
        builder.append(">");

        // A missing or empty fragment yields a line break, the same placeholder Body uses for
        // empty content. Text renders at the paragraph's own level.
        if (textFragment != null && textFragment.size() > 0) {
            builder.append(textFragment.toXhtml(profile, lvl));
        } else {
            builder.append("<br/>");
        }
        builder.append("</");
        builder.append(getXhtmlTag());
        builder.append(">");
        return builder.toString();
    }

    public String getXhtmlTag() {
        return "p";
    }
}
