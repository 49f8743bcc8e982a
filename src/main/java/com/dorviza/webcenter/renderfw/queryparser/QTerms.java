/*
 * Leaf query node for a bare term, held as an ordered array of parts that are either literal text
 * or single wildcard characters. processTermWithSyntax builds the parts from raw query text, drops
 * escape backslashes and records source offsets. toString re-escapes literal parts and reserved
 * keywords. toDebugString shows the parts in angle brackets.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class QTerms extends QNode {
    public final TermPattern[] pattern;
    public static final class TermPattern {
        public final boolean isWildcard;
        public final String text;
        public final int start, end;

        public TermPattern(boolean isWildcard, String text, int start, int end) {
            this.isWildcard = isWildcard;
            this.text = text;
            this.start = start;
            this.end = end;
        }

        public String toString() {
            if(isWildcard) {
                return text;
            } else {
                StringBuilder b = new StringBuilder();
                for(int i = 0; i < text.length(); i++) {
                    // Literal parts get a backslash before each reserved character, so a(b prints
                    // as a\(b; wildcard parts print raw so they stay wildcards.
                    if(QTerms.isTermEscapeableCharacter(text.charAt(i))) b.append("\\");
                    b.append(text.charAt(i));
                }
                return b.toString();
            }
        }

        public String toDebugString() {
            if(isWildcard) {
                return text;
            } else {
                StringBuilder b = new StringBuilder();
                for(int i = 0; i < text.length(); i++) {
                    // Only * ? \ and ~ are escaped here, so & | quote and parentheses print
                    // unescaped, unlike in toString.
                    if(text.charAt(i) == '*' || text.charAt(i) == '?' || text.charAt(i) == '\\' || text.charAt(i) == '~') b.append("\\");
                    b.append(text.charAt(i));
                }
                return b.toString();
            }
        }
    }

    public QTerms(int start, int end, TermPattern[] pattern) {
        super(start, end);
        this.pattern = pattern;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitTerm(this, data);
    }

    /**
     * Keywords are checked at position 0 and just after each space, '(' or ')', escaped ones
     * included. This is a prefix test, so a ORx becomes a \ORx.
     */
    public String toString() {
        StringBuilder str = new StringBuilder(Arrays.asList(pattern).stream().map(p -> p.toString()).collect(Collectors.joining()));
        int idx = -1;
        do {
            idx++;
            if (QTerms.isTermEscapeableKeyword(str.toString(), idx)) {
                str.insert(idx, '\\');
            }
            int spaceIdx = str.indexOf(" ", idx + 1);
            if (spaceIdx == -1) {
                // An absent delimiter becomes MAX_VALUE so min picks the nearest one present, and
                // the loop ends once none remain.
                spaceIdx = Integer.MAX_VALUE;
            }
            int bracketOpenIdx = str.indexOf("(", idx + 1);
            if (bracketOpenIdx == -1) {
                bracketOpenIdx = Integer.MAX_VALUE;
            }
            int bracketCloseIdx = str.indexOf(")", idx + 1);
            if (bracketCloseIdx == -1) {
                bracketCloseIdx = Integer.MAX_VALUE;
            }

            idx = Math.min(Math.min(spaceIdx, bracketOpenIdx), bracketCloseIdx);
        } while(idx != Integer.MAX_VALUE);


        return str.toString();
    }

    public String toDebugString() {
        return "<" + Arrays.asList(pattern).stream().map(p -> p.toDebugString()).collect(Collectors.joining()) + ">";
    }

    /**
     * The text is trimmed and kept wholly literal, so any wildcard characters in it are escaped
     * again by toString.
     */
    public static QTerms createFromText(String text) {
        return new QTerms(0, 0, new TermPattern[]{new TermPattern(false, text.trim(), 0, 0)});
    }

    public static QTerms createMatchAllWildcard() {
        return new QTerms(0, 0, new TermPattern[]{new TermPattern(true, "*", 0, 0)});
    }

    public static boolean isTermEscapeableCharacter(char c) {
        return c == '&' || c == '|' || c == '\\' || c == '*' || c == '?' || c == '"' || c == '(' ||  c == ')' || c == '~';
    }

    /**
     * Case-sensitive prefix test at index; the length checks keep substring in bounds, so an index
     * too near the end returns false.
     */
    public static boolean isTermEscapeableKeyword(String str, int index) {
        return (index + 2 <= str.length() && str.substring(index, index + 2).equals("OR"))
                || (index + 3 <= str.length() && str.substring(index, index + 3).equals("AND"))
                || (index + 3 <= str.length() && str.substring(index, index + 3).equals("NOT"))
                || (index + 5 <= str.length() && str.substring(index, index + 5).equals("EMPTY"));
    }

    /**
     * start is the offset of text within the query, patternstart is where the current literal run
     * begins, and patternlength counts the characters it consumed, escape backslashes included.
     * For ab*c at start 10 the parts are ab 10..12, * 12..13 and c 13..14.
     */
    public static TermPattern[] processTermWithSyntax(String text, int start, int end) {
        int patternstart = 0;
        int patternlength = 0;
        List<TermPattern> parts = new ArrayList<>();
        StringBuilder t = new StringBuilder();
        boolean afterSpace = true;

        for(int i = 0; i < text.length(); i++) {
            // afterSpace is only ever set to true, so a backslash before OR, AND, NOT or EMPTY
            // anywhere is dropped from the text but counted in the span.
            if(afterSpace && text.charAt(i) == '\\' && isTermEscapeableKeyword(text, i + 1)) {
                patternlength += 1;
            } else if(text.charAt(i) == '\\' && i + 1 < text.length() && QTerms.isTermEscapeableCharacter(text.charAt(i + 1))) {
                i++;
                t.append(text.charAt(i));
                patternlength += 2;
            } else if(text.charAt(i) == '*' || text.charAt(i) == '?' || text.charAt(i) == '~') {
                if(t.length() > 0) {
                    parts.add(new QTerms.TermPattern(false, t.toString(), start + patternstart, start + patternstart + patternlength));
                    t = new StringBuilder();
                    patternstart += patternlength;
                    patternlength = 0;
                }
                parts.add(new QTerms.TermPattern(true, "" + text.charAt(i), start + patternstart, start + patternstart + 1));
                patternstart += 1;
            } else {
                // Spaces and any other character, including a backslash that is not followed by a
                // reserved character, stay in the literal run.
                if(text.charAt(i) == ' ') afterSpace = true;
                t.append(text.charAt(i));
                patternlength += 1;
            }
        }
        if(t.length() > 0) {
            parts.add(new QTerms.TermPattern(false, t.toString(), start + patternstart, start + patternstart + patternlength));
        }
        return parts.toArray(new QTerms.TermPattern[parts.size()]);
    }
}
