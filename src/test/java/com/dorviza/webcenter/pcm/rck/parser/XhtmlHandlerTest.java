/*
 * Parses XHTML into a Body through XhtmlHandler, using a SAX parser from
 * SecureXmlProcessingFactoryProvider. It then checks both exports of that body: back to XHTML, and
 * to Idd XML with paragraph and character styles.
 */
package com.dorviza.webcenter.pcm.rck.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.pcm.rck.data.Body;
import com.dorviza.webcenter.security.SecureXmlProcessingFactoryProvider;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XhtmlHandlerTest {

    private static Body parse(String xhtml) throws Exception {
        XhtmlHandler handler = new XhtmlHandler();
        SecureXmlProcessingFactoryProvider.getSAXParserFactoryInstance().newSAXParser()
                .parse(new ByteArrayInputStream(xhtml.getBytes(StandardCharsets.UTF_8)), handler);
        return handler.getBody();
    }

    @Test
    void richTextToXhtmlAndInDesignXml() throws Exception {
        Body body = parse("<body><h1>Title</h1><p>Hello  <b>bold <i>both</i></b> <span style=\"vertical-align: super\">2</span></p>"
                + "<ul><li>one</li></ul></body>");
        // The two spaces collapse to one, the superscript span becomes sup, and the list item's
        // text is wrapped in a paragraph.
        assertEquals("<body><h1>Title</h1><p>Hello <b>bold <i>both</i></b><i></i> <sup>2</sup></p><ul><li><p>one</p></li></ul></body>",
                body.toXhtml(new XhtmlExportProfile()));
        String idd = body.toIddXml(new IddXmlExportProfile());
        assertTrue(idd.startsWith("<?xml") && idd.endsWith("</body></Root>"), idd);
        assertTrue(idd.contains("<p pstyle=\"h1\">Title</p>"), idd);
        // Nested formatting becomes one character style that joins the active tags with an
        // underscore, so bold is b and bold italic is b_i.
        assertTrue(idd.contains("<span cstyle=\"b\">bold </span><span cstyle=\"b_i\">both</span>"), idd);
    }

    @Test
    void emptyBlocksAndMarkupCharactersInHeadersAreWritten() throws Exception {
        Body body = parse("<body><h1></h1><p></p><h2>a &lt; b</h2></body>");
        // The empty paragraph is written with a br, the empty heading stays empty, and the escaped
        // less-than sign stays escaped.
        assertEquals("<body><h1></h1><p><br/></p><h2>a &lt; b</h2></body>", body.toXhtml(new XhtmlExportProfile()));
        String idd = body.toIddXml(new IddXmlExportProfile());
        // In Idd XML the empty blocks are left out, so the body starts directly with the h2
        // paragraph, and each paragraph ends with a newline.
        assertTrue(idd.contains("<body><p pstyle=\"h2\">a &lt; b</p>\n</body>"), idd);
    }
}
