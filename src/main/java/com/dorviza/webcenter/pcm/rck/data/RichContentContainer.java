package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This calls holds some common implementation for all child containers.
 *
 * @param <T> The generic type that ensures that only intended children can be added to each specific implementation.
 */
public abstract class RichContentContainer<T extends RichContent> extends RichContent {

    /**
     * This will assign all elements as their children.
     *
     * @param child The richcontent object that you want to receive children.
     */
    public abstract void append(RichContent child);

    /**
     * @return The children of this container, based upon the generic type of T
     */
    public abstract List<T> getChildren();

    /**
     * @param classes The list of classes that you want to filter for
     * @return The list of richcontent instances that are children and contain the specified type
     */
    public List<T> getChildrenOfType(List<Class<RichContent>> classes) {
        // A child matching several classes is added only once, and the result keeps the order of
        // getChildren. An empty class list gives an empty result.
        List<T> filtered = new ArrayList<T>();
        for (T rContent : getChildren()) {
            for (Class<? extends RichContent> filterClass : classes) {
                if (filterClass.isInstance(rContent)) {
                    filtered.add(rContent);
                    break;
                }
            }
        }
        return filtered;
    }

    /**
     * Children are concatenated without any wrapping tag for this container.
     */
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder builder = new StringBuilder();
        for (RichContent rContent : getChildren()) {
            builder.append(rContent.toIddXml(profile));
        }
        return builder.toString();
    }


    /**
     * Children render one level deeper than this container. With pretty print, the closing tag
     * goes on its own line at this container's indent. For example, at level 1 the tags sit at
     * indent 1 and the children at indent 2.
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

        for (RichContent rContent : getChildren()) {
            builder.append(rContent.toXhtml(profile, lvl + 1));
        }

        if (profile.isPrettyPrint()) {
            builder.append("\n");
            builder.append(XhtmlUtil.prettyIndent(profile, lvl));
        }
        builder.append("</");
        builder.append(getXhtmlTag());
        builder.append(">");
        return builder.toString();
    }

}
