/*
 * Static helpers for XHTML output: optional indentation driven by the profile, and escaping of the
 * five characters XML predefines as entities.
 */
package com.dorviza.webcenter.pcm.rck.parser;

/**
 * Small helpers for writing XHTML.
 */
public class XhtmlUtil {

    /**
     * @return a newline and one tab a level when the profile pretty prints, else ""
     */
    public static String prettyIndent(XhtmlExportProfile profile, int lvl) {
        if (!profile.isPrettyPrint()) {
            return "";
        }
        // Level 2 gives "\n\t\t"; level 0 or below gives just "\n".
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < lvl; i++) {
            sb.append('\t');
        }
        return sb.toString();
    }

    public static String escapeXml(char c) {
        switch (c) {
            case '<':
                return "&lt;";
            case '>':
                return "&gt;";
            case '&':
                return "&amp;";
            case '"':
                return "&quot;";
            case '\'':
                return "&apos;";
            default:
                // Any other character, including non-ASCII, is written as is.
                return String.valueOf(c);
        }
    }

    public static String escapeXml(String s) {
        // A null string throws at length(); the builder starts at the input size and grows as
        // escapes add characters.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            sb.append(escapeXml(s.charAt(i)));
        }
        return sb.toString();
    }
}
