package com.dorviza.webcenter.pcm.rck.data;

import java.util.ArrayList;
import java.util.List;

/**
 * This calls holds some common implementation for root containers,
 * which are main components like header, table, paragraph and listing
 */
public abstract class RichContentRootContainer extends RichContentContainer<RichContent> {

    private List<RichContent> children = new ArrayList<RichContent>();

    /**
     * Accepted block types are stored as they are. Each bare text fragment is wrapped in its own
     * new paragraph, so two fragments in a row become two paragraphs.
     */
    @Override
    public void append(RichContent child) {
        if (child instanceof Paragraph) {
            child.setParent(this);
            children.add(child);
        } else if (child instanceof Listing) {
            child.setParent(this);
            children.add(child);
        } else if (child instanceof Table) {
            child.setParent(this);
            children.add(child);
        } else if (child instanceof Image) {
            child.setParent(this);
            children.add(child);
        } else if (child instanceof Header) {
            child.setParent(this);
            children.add(child);
        } else if (child instanceof StyledTextFragment) {
            Paragraph para = new Paragraph();
            para.append(child);
            para.setParent(this);
            children.add(para);
        } else if (child instanceof RichContentContainer) {
            // trying to convert a content container, into a root container type
            for (RichContent grandChild : ((RichContentContainer<?>) child).getChildren()) {
                // Block containers matched above are kept whole. Any other container is unpacked,
                // and its children are re-appended one by one, recursively. Anything else is
                // dropped without notice.
                append(grandChild);
            }
        }
        // Skipping the rest, not assignable to a root
    }

    @Override
    public List<RichContent> getChildren() {
        return children;
    }
}
