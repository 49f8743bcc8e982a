/*
 * Resolves smartnames inside a Lucene-style text query while keeping its structure intact. Each
 * encoded smartname is first swapped for a placeholder character, and its offset in the
 * placeholder string is recorded. That string is parsed, and the visitor then rewrites quoted and
 * term nodes: it re-encodes the smartnames that fall in each node's span and resolves them with
 * the preloaded resolver. Multiple results become OR groups, the tree is cleaned up, and the
 * result is printed back to a string. The smartname list and resolver are per-instance state, so
 * the static entry point builds a fresh visitor for each query.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.renderfw.queryparser.QBoolGroup;
import com.dorviza.webcenter.renderfw.queryparser.QNode;
import com.dorviza.webcenter.renderfw.queryparser.QQuoted;
import com.dorviza.webcenter.renderfw.queryparser.QTerms;
import com.dorviza.webcenter.renderfw.queryparser.QTreeTransformVisitorBase;
import com.dorviza.webcenter.renderfw.queryparser.translators.QueryCleanupVisitor;
import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.querylogic.SearchTextQueryLogic;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameEncoding;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameStringPart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class ApplyTextQueryTreeSmartNameVisitor extends QTreeTransformVisitorBase<Void> {
    /**
     * Placeholder for each smartname in the text handed to the parser; any literal occurrence of
     * it in plain text is stripped, so every placeholder maps to a recorded smartname.
     */
    private final static String smartNameChar = "\u009c";


    /**
     * Pairs of (offset in the placeholder string, smartname) in order of appearance, filled by the
     * Impl method and read by resolveSmartNames.
     */
    List<Pair<Integer, SmartName>> smartNames;
    private SmartNameResolver preloadedResolver;

    private ApplyTextQueryTreeSmartNameVisitor() {

    }

    public static String resolveSmartnamesInFieldWithLuceneSyntax(SmartNameResolver preloadedResolver, SearchFieldFeaturesInfo searchFeatures, String queryStr, SearchField field) {
       // A new instance per call keeps the smartname list and resolver of one query from leaking
       // into another.
       return new ApplyTextQueryTreeSmartNameVisitor().resolveSmartnamesInFieldWithLuceneSyntaxImpl(preloadedResolver, searchFeatures, queryStr, field);
    }


    public String resolveSmartnamesInFieldWithLuceneSyntaxImpl(SmartNameResolver preloadedResolver, SearchFieldFeaturesInfo searchFeatures, String queryStr, SearchField field) {
        this.preloadedResolver = preloadedResolver;

        List<SmartNameStringPart> decodedSmartNameString = SmartNameEncoding.STANDARD.decodeSmartNameString(queryStr);

        // turn into a string without smartnames, and store smartnames by its position in that string
        StringBuilder queryToParse = new StringBuilder();
        smartNames = new ArrayList<>();
        for (SmartNameStringPart part : decodedSmartNameString) {
            if (part.isTextPart()) {
                queryToParse.append(part.getAsText().replace(smartNameChar, ""));
            } else {
                smartNames.add(new Pair<>(queryToParse.length(), part.getAsSmartName()));
                queryToParse.append(smartNameChar);
            }
        }

        Optional<QNode> query = SearchTextQueryLogic.parse(queryToParse.toString(), false,field, searchFeatures,false,false);
        // An unparsable query yields an empty string, as does a tree that cleanup reduces to
        // nothing, for example when every quoted node resolved to empty values.
        if (!query.isPresent()) return "";
        // The transform may return null for the root, hence ofNullable before cleanup.
        query = QueryCleanupVisitor.cleanup(Optional.ofNullable(query.get().visit(this, null)));
        if (!query.isPresent()) return "";

        return query.get().toString();
    }

    private Collection<String> resolveSmartNames(int start, int end, String text) {
        // Selects the smartnames whose offsets lie in the node's [start, end) span, kept in list
        // order so they line up with the placeholders in the node text.
        List<SmartName> allSmartNamesInRangeInOrder = smartNames.stream().filter(pair ->pair.getLeft() >= start && pair.getLeft() < end).map(pair->pair.getRight()).collect(Collectors.toList());
        int smartNamesFound = 0;

        // create clean smartname string
        int processed=0;
        int smartNameIdx = text.indexOf(smartNameChar);
        List<SmartNameStringPart> parts = new ArrayList<>();
        while (smartNameIdx!=-1) {
            parts.add(SmartNameStringPart.makePlainTextPart(text.substring(processed, smartNameIdx)));
            parts.add(SmartNameStringPart.makeSmartNamePart(allSmartNamesInRangeInOrder.get(smartNamesFound))); smartNamesFound++;
            // The assignment inside the call moves processed past the placeholder before the next
            // search starts.
            smartNameIdx=text.indexOf(smartNameChar,processed=(smartNameIdx+1));
        }
        parts.add(SmartNameStringPart.makePlainTextPart(text.substring(processed)));
        String encodedSmartNameString = SmartNameEncoding.STANDARD.encodeSmartNameString(parts);

        return preloadedResolver.resolveContainingSmartNames(null, encodedSmartNameString);
    }

    @Override
    public QNode visitQuoted(QQuoted node, Void data) {
        Collection<String> resolved = resolveSmartNames(node.start, node.end, node.text);
        // Empty resolved values are dropped; if none remain, the quoted node is removed by
        // returning null.
        resolved = resolved.stream().filter(v->v.length()!=0).collect(Collectors.toList());

        if (resolved.size()==0) return null; // all empty, remove
        if (resolved.size()==1) return new QQuoted(node.start, node.end, resolved.iterator().next());
        // Several values become an OR of quoted phrases, each keeping the original node span.
        return new QBoolGroup(node.start, node.end, QBoolGroup.Operator.OR, resolved.stream().map(s->new QQuoted(node.start, node.end, s)).collect(Collectors.toList()));
    }

    @Override
    public QNode visitTerm(QTerms node, Void data) {
        QTerms.TermPattern[] oldPattern = node.pattern;

        List<QTerms.TermPattern>[] newPatterns = new List[oldPattern.length];
        for (int i=0; i<oldPattern.length; i++) {
            QTerms.TermPattern termPattern = oldPattern[i];

            if (termPattern.isWildcard) {
                // Wildcard patterns are kept as they are and not resolved.
                newPatterns[i] = Arrays.asList(termPattern);
            } else {
                Collection<String> resolved = resolveSmartNames(termPattern.start, termPattern.end, termPattern.text);
                // Each resolved value becomes a non-wildcard pattern over the original span; no
                // results give an empty option list, which makeCombinations skips.
                newPatterns[i] = resolved.stream().map(t->new QTerms.TermPattern(false, t, termPattern.start, termPattern.end)).collect(Collectors.toList());
            }
        }

        // fill combinations
        List<QTerms.TermPattern[]> combinations = makeCombinations(newPatterns, 0, new QTerms.TermPattern[0]);

        // Always returns an OR group of one term node per combination, even when there is only one
        // combination.
        return new QBoolGroup(node.start, node.end, QBoolGroup.Operator.OR, combinations.stream().map(pattern->new QTerms(node.start, node.end, pattern)).collect(Collectors.toList()));
    }

    private List<QTerms.TermPattern[]> makeCombinations(List<QTerms.TermPattern>[] patterns, int idx, QTerms.TermPattern[] previous) {
        // Builds the cartesian product of the option lists in order: [[a, b], [c]] gives [a, c]
        // and [b, c], while an empty list is skipped, so [[a], [], [c]] gives [a, c].
        if (idx < patterns.length) {
            // add one more to the end of previous pattern and recurse
            QTerms.TermPattern[] next = new QTerms.TermPattern[previous.length + 1];
            for (int i=0; i<previous.length; i++) next[i] = previous[i];

            List<QTerms.TermPattern> options = patterns[idx];
            if (options.size()==0) {
                // all were empty, skip
                return makeCombinations(patterns, idx+1, previous);
            }

            List<QTerms.TermPattern[]> newPatterns = new ArrayList<>();
            options.stream().forEach(opt->{
                // The same next array is reused for every option; this works only because the base
                // case copies it before storing it.
                next[next.length-1] = opt;
                newPatterns.addAll(makeCombinations(patterns, idx+1, next));
            });
            return newPatterns;
        } else {
            // copy to result
            QTerms.TermPattern[] copy = new QTerms.TermPattern[previous.length];
            for (int i=0; i<previous.length; i++) copy[i] = previous[i];
            List<QTerms.TermPattern[]> list = new ArrayList<>();
            list.add(copy);
            return list;
        }
    }
}
