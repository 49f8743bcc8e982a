/*
 * Fixed settings and naming rules for InDesign XML output: root and body tags are always written,
 * and style names are derived from the content tree.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.webcenter.pcm.rck.data.CharacterStyling;
import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;
import com.dorviza.webcenter.pcm.rck.data.TextFragment;

/**
 * How rich content is written as InDesign XML: a Root document with a body, paragraph styles
 * named after the XHTML tag of the paragraph's container, character styles after the styling.
 */
public class IddXmlExportProfile {

    public boolean includeRootTags() {
        return true;
    }

    public boolean includeBodyTags() {
        return true;
    }

    public String getParagraphStyleName(TextFragment fragment) {
        // A fragment with no parent container falls back to the "p" style.
        return fragment.getParent() == null ? "p" : fragment.getParent().getXhtmlTag();
    }

    /**
     * @return the names of the styles of the character joined by '_', such as "b_i", or "normal"
     */
    public String getCharacterStyleName(StyledCharacter character) {
        CharacterStyling s = character.getStyling();
        StringBuilder name = new StringBuilder();
        // Flags are appended in this fixed order whatever the order of the markup, so bold, italic
        // and sub give "b_i_sub".
        append(name, s.isBold(), "b");
        append(name, s.isItalic(), "i");
        append(name, s.isUnderline(), "u");
        append(name, s.isStrike(), "strike");
        append(name, s.isSuper(), "sup");
        append(name, s.isSub(), "sub");
        return name.length() == 0 ? "normal" : name.toString();
    }

    private static void append(StringBuilder name, boolean on, String style) {
        if (on) {
            // The separator is added only before the second and later names, so no name starts or
            // ends with '_'.
            name.append(name.length() == 0 ? "" : "_").append(style);
        }
    }
}
