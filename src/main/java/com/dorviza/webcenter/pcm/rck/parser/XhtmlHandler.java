/*
 * Builds a rich content tree from SAX events with three stacks: containers holds the open blocks
 * with the Body at the bottom, styles holds one StyleRange per open inline styling tag, and
 * elements holds the lowercased name of every open element. Character data gathers in a pending
 * text fragment that is attached to the innermost open container whenever a block opens or closes
 * or a block image arrives. A block is linked to its parent when opened but appended only when
 * closed, so it joins the tree after all of its content.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.pcm.rck.data.Cell;
import com.dorviza.webcenter.pcm.rck.data.CharacterStyling;
import com.dorviza.webcenter.pcm.rck.data.CustomStyleRules;
import com.dorviza.webcenter.pcm.rck.data.Header;
import com.dorviza.webcenter.pcm.rck.data.Image;
import com.dorviza.webcenter.pcm.rck.data.InlineImage;
import com.dorviza.webcenter.pcm.rck.data.Listing;
import com.dorviza.webcenter.pcm.rck.data.ListingEntry;
import com.dorviza.webcenter.pcm.rck.data.Paragraph;
import com.dorviza.webcenter.pcm.rck.data.RichContentContainer;
import com.dorviza.webcenter.pcm.rck.data.Row;
import com.dorviza.webcenter.pcm.rck.data.StyleType;
import com.dorviza.webcenter.pcm.rck.data.StyledCharacter;
import com.dorviza.webcenter.pcm.rck.data.StyledTextFragment;
import com.dorviza.webcenter.pcm.rck.data.Table;
import com.dorviza.webcenter.pcm.rck.parser.data.StyleRange;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads rich text XHTML into the content tree under a Body: paragraphs, headers,
 * lists, tables and images as blocks, b/strong, i/em, u, strike/s, sub, sup and span styles as
 * character styling of the text.
 */
public class XhtmlHandler extends DefaultHandler {

    private final Body body = new Body();
    /**
     * Never emptied by well formed input: each close pops exactly the container its open pushed,
     * leaving the Body at the bottom for peek.
     */
    private final Deque<RichContentContainer<?>> containers = new ArrayDeque<>();
    private final Deque<StyleRange> styles = new ArrayDeque<>();
    /**
     * Lets endElement act on the same lowercased name that startElement chose, whatever the parser
     * passes on the way out.
     */
    private final Deque<String> elements = new ArrayDeque<>();
    /**
     * The fragment being filled, or null when no text has been seen since the last flush.
     */
    private StyledTextFragment text;

    public XhtmlHandler() {
        containers.push(body);
    }

    public Body getBody() {
        return body;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
        // Falls back to qName when the parser is not namespace aware and leaves localName empty;
        // lowercasing makes "P" and "p" the same block.
        String tag = (localName == null || localName.isEmpty() ? qName : localName).toLowerCase();
        elements.push(tag);
        switch (tag) {
            case "p":
                open(new Paragraph());
                break;
            case "h1":
                open(new Header(Header.Type.H1));
                break;
            case "h2":
                open(new Header(Header.Type.H2));
                break;
            case "h3":
            case "h4":
            case "h5":
            case "h6":
                // h4 to h6 have no type of their own and become H3 headers.
                open(new Header(Header.Type.H3));
                break;
            case "ul":
            case "ol":
                open(new Listing("ol".equals(tag)));
                break;
            case "li":
                open(new ListingEntry());
                break;
            case "table":
                open(new Table());
                break;
            case "tr":
                open(new Row());
                break;
            case "td":
            case "th":
                open(new Cell());
                break;
            case "img":
                // Inside a paragraph the image flows with the text; elsewhere, such as directly in
                // a list entry or cell, pending text is flushed first so the image follows it as
                // its own block.
                if (containers.peek() instanceof Paragraph) {
                    fragment().append(new InlineImage(attributes(atts)));
                } else {
                    flushText();
                    Image image = new Image(attributes(atts));
                    image.setParent(containers.peek());
                    containers.peek().append(image);
                }
                break;
            case "br":
                // A line break is kept as a '\n' character with the current styling, and starts a
                // fragment if none is pending.
                fragment().append(new StyledCharacter('\n', styling()));
                break;
            case "b":
            case "strong":
                styles.push(new StyleRange(StyleType.BOLD));
                break;
            case "i":
            case "em":
                styles.push(new StyleRange(StyleType.ITALIC));
                break;
            case "u":
                styles.push(new StyleRange(StyleType.UNDERLINE));
                break;
            case "s":
            case "strike":
                styles.push(new StyleRange(StyleType.STRIKE));
                break;
            case "sub":
                styles.push(new StyleRange(StyleType.SUB));
                break;
            case "sup":
                styles.push(new StyleRange(StyleType.SUPER));
                break;
            case "span":
                // A span whose style attribute is absent or has no recognized declarations still
                // pushes a range, so its end tag has one to pop.
                styles.push(new StyleRange(spanStyles(atts.getValue("style"))));
                break;
            default:
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Popping keeps the tag in step with its start; img, br and unknown tags fall to the
        // default and change nothing.
        String tag = elements.pop();
        switch (tag) {
            case "p":
            case "h1":
            case "h2":
            case "h3":
            case "h4":
            case "h5":
            case "h6":
            case "ul":
            case "ol":
            case "li":
            case "table":
            case "tr":
            case "td":
            case "th":
                close();
                break;
            case "b":
            case "strong":
            case "i":
            case "em":
            case "u":
            case "s":
            case "strike":
            case "sub":
            case "sup":
            case "span":
                styles.pop();
                break;
            default:
                break;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Computed lazily and only once per call, since the open styles cannot change inside one
        // characters event.
        CharacterStyling styling = null;
        for (int i = start; i < start + length; i++) {
            char c = ch[i];
            // White space is only kept after text in a pending fragment, so white space before any
            // text of a fragment is dropped: with spaces, "  a   b" adds "a b".
            if (StyledCharacter.isWhiteSpace(c)) {
                // runs of white space count as one space, as in HTML
                if (text == null || text.isLastCharWhiteSpace()) {
                    continue;
                }
                c = ' ';
            }
            if (styling == null) {
                styling = styling();
            }
            fragment().append(new StyledCharacter(c, styling));
        }
    }

    private void open(RichContentContainer<?> container) {
        // Text read before the block belongs to the outer container, so it is flushed before the
        // new container becomes the top.
        flushText();
        container.setParent(containers.peek());
        containers.push(container);
    }

    private void close() {
        // Flushing before the pop puts the block's trailing text inside the block itself.
        flushText();
        RichContentContainer<?> container = containers.pop();
        // Appended to the container now on top, which is the parent set in open.
        containers.peek().append(container);
    }

    private StyledTextFragment fragment() {
        if (text == null) {
            text = new StyledTextFragment();
        }
        return text;
    }

    private void flushText() {
        if (text != null) {
            text.trim();
            // A fragment with nothing left after trim is dropped instead of appended.
            if (text.size() > 0) {
                text.setParent(containers.peek());
                containers.peek().append(text);
            }
            text = null;
        }
    }

    private CharacterStyling styling() {
        List<StyleType> types = new ArrayList<>();
        // Iterates from the most recently pushed range outwards, gathering the types of every open
        // styling tag.
        for (StyleRange range : styles) {
            types.addAll(range.getCharacterStyleTypes());
        }
        return new CharacterStyling(types);
    }

    private static List<StyleType> spanStyles(String style) {
        List<StyleType> types = new ArrayList<>();
        if (style != null) {
            // Each ';' separated declaration is split at its first colon; empty declarations and
            // those without a property name have colon <= 0 and are skipped.
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    // Declarations that simplify does not map return null and add no type.
                    StyleType type = CustomStyleRules.simplify(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    if (type != null) {
                        types.add(type);
                    }
                }
            }
        }
        return types;
    }

    private static Map<String, String> attributes(Attributes atts) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < atts.getLength(); i++) {
            map.put(atts.getQName(i), atts.getValue(i));
        }
        return map;
    }
}
