/*
 * Heading of level one to three that gathers all appended styled text into a single simple text
 * fragment and renders it inside an h1, h2 or h3 element. Styled fragments are merged into that
 * one fragment, and any other content is handed to the parent container, so a header never holds
 * nested blocks.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class Header extends RichContentContainer<SimpleTextFragment> {

    public static enum Type {
        H1, H2, H3
    }

    private Type type;
    private SimpleTextFragment simpleFragment;

    public Header(Type type) {
        this.type = type;
    }

    public Type getHeaderType() {
        return type;
    }

    @Override
    public void append(RichContent child) {
        // The first styled fragment is wrapped in a new SimpleTextFragment parented to this
        // header; later ones are appended to that same fragment.
        if (child instanceof StyledTextFragment) {
            StyledTextFragment fragment = (StyledTextFragment) child;
            if (simpleFragment != null) {
                simpleFragment.append(fragment);
            } else {
                simpleFragment = new SimpleTextFragment(fragment);
                simpleFragment.setParent(this);
            }
        } else {    // just forward every other object to the parent
            // A header without a parent throws here, because forwarding needs a parent to receive
            // the content.
            getParent().append(child);
        }
    }

    /**
     * The fragment renders at the heading's own level, not one deeper, and no indentation is added
     * before the closing tag.
     */
    public String toXhtml(XhtmlExportProfile profile, int lvl) {
        StringBuilder builder = new StringBuilder();
        if (profile.isPrettyPrint()) {
            builder.append("\n");
            builder.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        builder.append("<");
        builder.append(getXhtmlTag());
        builder.append(">");

        if (simpleFragment != null) {
            builder.append(simpleFragment.toXhtml(profile, lvl));
        }

        builder.append("</");
        builder.append(getXhtmlTag());
        builder.append(">");
        return builder.toString();
    }

    public String getXhtmlTag() {
        switch (type) {
            case H1:
                return "h1";
            case H2:
                return "h2";
            case H3:
                return "h3";
        }
        // All three constants are handled above, so no current value reaches this fallback; a null
        // type throws in the switch instead.
        return "h1";
    }

    @Override
    public List<SimpleTextFragment> getChildren() {
        // Returns a fresh list, so changing the list does not change the header. The list is empty
        // when nothing was appended.
        List<SimpleTextFragment> fragments = new ArrayList<SimpleTextFragment>();
        if (simpleFragment != null) {
            fragments.add(simpleFragment);
        }
        return fragments;
    }

}
