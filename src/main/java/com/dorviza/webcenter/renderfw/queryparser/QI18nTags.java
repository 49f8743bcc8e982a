/*
 * Query node holding a list of i18n tags; visit dispatches to visitI18nTags, and both string forms
 * return the same quoted literal.
 */
package com.dorviza.webcenter.renderfw.queryparser;

import java.util.Arrays;
import java.util.stream.Collectors;

public class QI18nTags extends QNode {
    public static String QUOTEDPREFIX = "i18n~//";
    public static String QUOTEDSEPARATOR = "/~/";
    public final String[] tags;

    public QI18nTags(int start, int end, String[] tags) {
        super(start, end);
        this.tags = tags;
    }

    public <T, R> R visit(QTreeVisitor<T, R> visitor, T data) {
        return visitor.visitI18nTags(this, data);
    }

    /**
     * The tags are joined with QUOTEDSEPARATOR after QUOTEDPREFIX and printed through QQuoted, so
     * tags a and b give "i18n~//a/~/b", surrounding quotes included.
     */
    public String toString() {
        return QQuoted.createLiteral(QUOTEDPREFIX + Arrays.asList(tags).stream().collect(Collectors.joining(QUOTEDSEPARATOR))).toString();
    }

    public String toDebugString() {
        return toString();
    }

    public static QI18nTags create(String[] tags) {
        return new QI18nTags(0, 0, tags);
    }
}
