/*
 * Flattens a StyledTextFragment into a plain list of characters and drops all styling. It then
 * renders that text as escaped XHTML text or as an IddXml paragraph. While appending a fragment,
 * runs of spaces collapse to one. Each non-character piece, such as an inline image, also becomes
 * a single space. The export methods only read the list that the appends built.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;

public class SimpleTextFragment extends RichContent implements TextFragment {

    List<Character> characters = new ArrayList<Character>();

    public SimpleTextFragment() {
    }

    public SimpleTextFragment(StyledTextFragment textFragment) {
        append(textFragment);
    }

    /**
     * Trims the source, then copies its characters in order, adding a space only when the stored
     * text does not already end in one. Example: " a  b<img>c " trims to "a  b<img>c". The second
     * space is then skipped, and the image becomes a space after b, giving "a b c".
     */
    public void append(StyledTextFragment textFragment) {
        // Trimming changes the passed fragment itself, removing its leading and trailing spaces.
        textFragment.trim();
        for (StyledTextFragmentPiece piece : textFragment.getTextFragmentPieces()) {
            if (piece instanceof StyledCharacter) {
                StyledCharacter sChar = (StyledCharacter) piece;
                char c = sChar.getCharacter();
                if (StyledCharacter.isWhiteSpace(c)) {
                    //only allow single whitespaces
                    if (!isLastCharWhiteSpace())
                        append(c);
                }
                else {
                    append(c);
                }
            }
            else {
                if (!isLastCharWhiteSpace())
                    append(' ');
            }
        }
    }

    public void append(char c) {
        characters.add(c);
    }

    /**
     * An empty list counts as ending in whitespace, so append(StyledTextFragment) never starts the
     * text with a space.
     */
    public boolean isLastCharWhiteSpace() {
        if (characters.size() > 0) {
            Character lastChar = characters.get(characters.size() - 1);
            return StyledCharacter.isWhiteSpace(lastChar);
        }
        else {
            return true;
        }
    }

    @Override
    public String toXhtml(XhtmlExportProfile profile, int level) {
        StringBuilder builder = new StringBuilder();
        for (char c : characters) {
            builder.append(XhtmlUtil.escapeXml(c));
        }
        return builder.toString();
    }

    @Override
    public String getXhtmlTag() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<p pstyle=\""+profile.getParagraphStyleName(this)+"\">");
        for (char c : characters) {
            // A stored newline is written as the U+2028 line separator entity rather than as a
            // literal newline inside the paragraph.
            if(c == '\n'){
                builder.append("&#x2028;"); //LINE SEPARATOR
            }else {
                builder.append(XhtmlUtil.escapeXml(c));
            }
        }
        builder.append("</p>\n");
        return builder.toString();
    }

}
