/*
 * Holds an ordered list of pieces, characters and inline images, each carrying a CharacterStyling.
 * The list is built by the append methods and normalised by trim and combine. toXhtml compares
 * each piece's styling with the previous one to close and open the six fixed tags, keeping a stack
 * of open tags so the output stays nested. toIddXml asks the export profile for a paragraph style
 * and a per-character style name, and writes a span run wherever that name changes. Neither
 * exporter modifies the list.
 */
package com.dorviza.webcenter.pcm.rck.data;

import com.dorviza.webcenter.pcm.rck.parser.IddXmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlExportProfile;
import com.dorviza.webcenter.pcm.rck.parser.XhtmlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class StyledTextFragment extends RichContent implements TextFragment {

    private List<StyledTextFragmentPiece> pieces = null;

    public StyledTextFragment() {
        pieces = new ArrayList<StyledTextFragmentPiece>();
    }

    /**
     * Keeps the given list itself, so later appends and trims also change the caller's list.
     */
    public StyledTextFragment(List<StyledTextFragmentPiece> pieces) {
        this.pieces = pieces;
    }

    public List<StyledTextFragmentPiece> getTextFragmentPieces() {
        return pieces;
    }

    /**
     * Removes all leading and tailing white spaces.
     */
    public void trim() {

        // Stops at the first non-space character or at any non-character piece, so spaces after a
        // leading image remain. Example: [' ', img, ' '] becomes [img] after both passes.
        while (pieces.size() > 0 && pieces.get(0) instanceof StyledCharacter) {
            if (StyledCharacter.isWhiteSpace((StyledCharacter) pieces.get(0))) {
                pieces.remove(0);
            }
            else {
                break;
            }
        }

        // Each removal takes the current last element, so after i-- the index again points at the
        // new end.
        for (int i = pieces.size() - 1; i >= 0 && pieces.get(i) instanceof StyledCharacter; i--) {
            if (StyledCharacter.isWhiteSpace((StyledCharacter) pieces.get(i))) {
                pieces.remove(i);
            }
            else {
                break;
            }
        }

    }

    /**
     * An empty fragment counts as ending in whitespace; an image at the end does not.
     */
    public boolean isLastCharWhiteSpace() {
        if (pieces.size() > 0) {
            StyledTextFragmentPiece lastPiece = pieces.get(pieces.size() - 1);
            if(lastPiece instanceof StyledCharacter){
            StyledCharacter lastChar = (StyledCharacter) lastPiece;
                return StyledCharacter.isWhiteSpace(lastChar);
            }else{
                return false;
            }
        }
        else {
            return true;
        }
    }

    public void append(InlineImage image) {
        pieces.add(image);
    }

    /**
     * The new character shares the last piece's CharacterStyling object, so it continues the
     * current style run. With no pieces it gets a new default styling.
     */
    public void append(char c) {
        if (pieces.size() > 0) {
            StyledTextFragmentPiece lastPiece = pieces.get(pieces.size() - 1);
            //TODO should probably make a copy of the styling?
            CharacterStyling lastStyling = lastPiece.getStyling();
            pieces.add(new StyledCharacter(c, lastStyling));
        }
        else {
            pieces.add(new StyledCharacter(c, new CharacterStyling()));
        }
    }

    public void append(StyledCharacter styledChar) {
        pieces.add(styledChar);
    }

    public void append(List<StyledCharacter> styledChars) {
        pieces.addAll(styledChars);
    }

    public int size() {
        return pieces.size();
    }

    /**
     * Joins other onto this fragment: both are trimmed, one space styled like this fragment's last
     * piece is added, then other's pieces follow. If this fragment is empty, nothing is added and
     * neither fragment is trimmed.
     */
    public void combine(final StyledTextFragment other) {
        if (pieces.size() > 0) {
            trim();
            other.trim();
            append(' ');
            pieces.addAll(other.getTextFragmentPieces());
        }
    }

    @Override
    public String getXhtmlTag() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toXhtml(XhtmlExportProfile profile, int level) {
        StringBuilder builder = new StringBuilder();

        CharacterStyling prevStyling = new CharacterStyling();
        // Open tags in nesting order; closing pops from it so closing tags mirror the opening
        // order.
        Stack<StyleType> styleStack = new Stack<StyleType>();

        for (StyledTextFragmentPiece piece : pieces) {

            // Every style switched off is closed before any switched on is opened. Opens run
            // underline, italic, strike, bold, sub, super, the reverse of the close order.
            CharacterStyling curStyling = piece.getStyling();

            //closeOpenStyles
            if (prevStyling.isSuper() && !curStyling.isSuper()) {
                closeStyle(StyleType.SUPER, builder, styleStack);
            }

            if (prevStyling.isSub() && !curStyling.isSub()) {
                closeStyle(StyleType.SUB, builder, styleStack);
            }

            if (prevStyling.isBold() && !curStyling.isBold()) {
                closeStyle(StyleType.BOLD, builder, styleStack);
            }

            if (prevStyling.isStrike() && !curStyling.isStrike()) {
                closeStyle(StyleType.STRIKE, builder, styleStack);
            }

            if (prevStyling.isItalic() && !curStyling.isItalic()) {
                closeStyle(StyleType.ITALIC, builder, styleStack);
            }

            if (prevStyling.isUnderline() && !curStyling.isUnderline()) {
                closeStyle(StyleType.UNDERLINE, builder, styleStack);
            }

            //openNewStyles
            if (!prevStyling.isUnderline() && curStyling.isUnderline()) {
                openStyle(StyleType.UNDERLINE, builder, styleStack);
            }

            if (!prevStyling.isItalic() && curStyling.isItalic()) {
                openStyle(StyleType.ITALIC, builder, styleStack);
            }

            if (!prevStyling.isStrike() && curStyling.isStrike()) {
                openStyle(StyleType.STRIKE, builder, styleStack);
            }

            if (!prevStyling.isBold() && curStyling.isBold()) {
                openStyle(StyleType.BOLD, builder, styleStack);
            }

            if (!prevStyling.isSub() && curStyling.isSub()) {
                openStyle(StyleType.SUB, builder, styleStack);
            }

            if (!prevStyling.isSuper() && curStyling.isSuper()) {
                openStyle(StyleType.SUPER, builder, styleStack);
            }

            //append the actual character or image
            if (piece instanceof StyledCharacter) {
                StyledCharacter sChar = (StyledCharacter) piece;
                builder.append(XhtmlUtil.escapeXml(sChar.getCharacter()));
            } else if (piece instanceof InlineImage) {
                InlineImage image = (InlineImage) piece;
                builder.append(image.toXhtml());
            }

            // Images also become the previous styling, so style runs continue or break across them
            // just as across characters.
            prevStyling = curStyling;
        }

        //close all open styles
        while (styleStack.size() > 0) {
            StyleType styleToClose = styleStack.pop();
            builder.append("</");
            builder.append(styleToClose.getXhtmlTag());
            builder.append(">");
        }

        return builder.toString();
    }

    /**
     * Writes the opening tag and pushes it. A style with a non-empty details map gets a style
     * attribute of "key: value;" pairs, in the map's iteration order, XML-escaped as one string.
     */
    private void openStyle(StyleType type, StringBuilder builder, Stack<StyleType> styleStack) {
        builder.append("<");
        builder.append(type.getXhtmlTag());

        if (type.getDetails() != null && type.getDetails().size() > 0) {
            builder.append(" style=\"");
            StringBuilder styleStr = new StringBuilder();
            for (Map.Entry<String, String> entry : type.getDetails().entrySet()) {
                styleStr.append(entry.getKey());
                styleStr.append(": ");
                styleStr.append(entry.getValue());
                styleStr.append(";");
            }
            builder.append(XhtmlUtil.escapeXml(styleStr.toString()));
            builder.append("\"");
        }

        builder.append(">");

        styleStack.add(type);
    }

    /**
     * Closes the given style even when tags opened after it are on top: those are closed first,
     * then reopened in their original order so the output stays nested. Example: with stack b, i,
     * closing BOLD writes </i></b><i> and leaves only i open.
     */
    private void closeStyle(StyleType type, StringBuilder builder, Stack<StyleType> styleStack) {

        Stack<StyleType> tempClosedStyles = new Stack<StyleType>();
        while (!styleStack.peek().equals(type)) {
            StyleType styleToTempClose = styleStack.pop();
            builder.append("</");
            builder.append(styleToTempClose.getXhtmlTag());
            builder.append(">");
            tempClosedStyles.add(styleToTempClose);
        }

        StyleType styleToClose = styleStack.pop();
        builder.append("</");
        builder.append(styleToClose.getXhtmlTag());
        builder.append(">");

        while (tempClosedStyles.size() > 0) {
            openStyle(tempClosedStyles.pop(), builder, styleStack);
        }
    }

    @Override
    public String toIddXml(IddXmlExportProfile profile) {
        StringBuilder builder = new StringBuilder();
        builder.append("<p pstyle=\""+profile.getParagraphStyleName(this)+"\">");

        StyledCharacter sChar;
        String prevCharStyle = null;
        String curCharStyle = null;

        for (StyledTextFragmentPiece piece : pieces) {
            if (piece instanceof StyledCharacter) {
                sChar = (StyledCharacter) piece;
                // A null name means the character is written outside any span.
                curCharStyle = profile.getCharacterStyleName(sChar);
                // A span opens when the name changes from null to a name. On any other change the
                // open span closes, and a new one opens if the new name is not null. Example:
                // names null, Bold, Bold, null for "abcd" give a<span cstyle="Bold">bc</span>d.
                if (prevCharStyle == null && curCharStyle != null) {
                    builder.append("<span cstyle=\"" + curCharStyle + "\">");
                }
                else if (prevCharStyle != null && !prevCharStyle.equals(curCharStyle)) {
                    builder.append("</span>");
                    if (curCharStyle != null) {
                        builder.append("<span cstyle=\"" + curCharStyle + "\">");
                    }
                }
                if(sChar.getCharacter()=='\n'){
                    builder.append("&#x2028;"); //LINE SEPARATOR
                }else{
                    builder.append(XhtmlUtil.escapeXml(sChar.getCharacter()));                    
                }
                prevCharStyle = curCharStyle;
            }
            else if (piece instanceof InlineImage) {
                // Images leave prevCharStyle unchanged, so an image between two characters of one
                // style is written inside that span.
                InlineImage image = (InlineImage) piece;
                builder.append(image.toIddXml(profile));
            }
        }

        // Closes the last span if the final character had a style name.
        if (prevCharStyle != null) {
            builder.append("</span>");
        }
        builder.append("</p>\n");
        return builder.toString();
    }

}
