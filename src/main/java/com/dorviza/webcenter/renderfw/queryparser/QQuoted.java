/*
 * Quoted-phrase query node with its text and a slop that defaults to 0; visit dispatches to
 * visitQuoted.
 */
package com.dorviza.webcenter.renderfw.queryparser;

public class QQuoted extends QNode {
    public final String text;
    public final int slop;

    public QQuoted(int start, int end, String text) {
        this(start,end,text,0);
    }

    public QQuoted(int start, int end, String text, int slop) {
        super(start, end);
        this.text = text;
        this.slop = slop;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitQuoted(this, data);
    }

    public String toString() {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled. Slop shows as ~n only when positive, e.g. a"b with slop 2 prints
        // "a\"b"~2.
        return "\"" + text.replace("\\", "\\\\").replace("\"","\\\"") + "\"" + (slop > 0 ? "~" + slop : "");
    }

    public String toDebugString() {
        return "\"" + text.replace("\\", "\\\\").replace("\"","\\\"") + "\"" + (slop > 0 ? "~" + slop : "");
    }

    public static QQuoted createLiteral(String text) {
        return new QQuoted(0, 0, text);
    }

}
