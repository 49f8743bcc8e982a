/*
 * Base for fragment pieces, holding the styling that subclasses set and exporters read.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class StyledTextFragmentPiece {

    protected CharacterStyling styling;

    public CharacterStyling getStyling() {
        return styling;
    }

    public void setStyling(CharacterStyling styling) {
        this.styling = styling;
    }
}
