/*
 * Resolves smart names in search criterion values against a map of results loaded earlier and
 * keyed by full name. The instance methods share one SmartNameResolver built from that map and
 * expand a value into its texts, into a field query, or into numbers and their extremes; the
 * static method instead hands a whole criterion to ApplyFilterSmartNameVisitor.
 */
package com.dorviza.webcenter.renderfw.smartnames;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchInformationProvider;
import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.smartnames.SmartNameResolver;
import com.dorviza.webcenter.smartnames.SmartNameResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Resolves the smart names of criterion values from smart names looked up beforehand (by full
 * name). A value without smart names is taken as it is.
 */
public class SearchSmartnameApplyTools {

    private final SearchFieldFeaturesInfo searchFeatures;

    private final SmartNameResolver resolver;

    public SearchSmartnameApplyTools(SearchFieldFeaturesInfo searchFeatures, Map<String, SmartNameResult> preloadedSmartnames) {
        this.searchFeatures = searchFeatures;
        // The resolver is built once here and shared by every resolve call of this instance.
        this.resolver = new SmartNameResolver(preloadedSmartnames);
    }

    /**
     * Resolves the smart names of every value of the criterion in place.
     */
    public static void applySmartnames(SearchInformationProvider info, SearchFieldFeaturesInfo searchFeatures, Map<String, SmartNameResult> preloadedSmartnames,
            SearchCriterion criterion, SearchField field) {
        // The field travels as the visit's data argument.
        criterion.visit(new ApplyFilterSmartNameVisitor(info, searchFeatures, preloadedSmartnames), field);
    }

    /**
     * The value as a query of the field, each smart name replaced by its values (several values
     * become alternatives).
     */
    public String resolveSmartnamesInFieldWithLuceneSyntax(SmartnameableString value, SearchField field) {
        // Without smart names the raw text skips the query rewrite.
        if (!value.hasSmartname()) {
            return value.getValue(false);
        }
        return ApplyTextQueryTreeSmartNameVisitor.resolveSmartnamesInFieldWithLuceneSyntax(resolver, searchFeatures, value.getValue(false), field);
    }

    /**
     * Every text the value resolves to.
     */
    public String[] resolveSmartnames(SmartnameableString value) {
        if (!value.hasSmartname()) {
            // A plain value still comes back as a one-element array, so callers can loop alike.
            return new String[] { value.getValue(false) };
        }
        // The first argument is passed as null; every text the value expands to comes back, so one
        // value can yield several alternatives.
        Collection<String> resolved = resolver.resolveContainingSmartNames(null, value.getValue(false));
        return resolved.toArray(new String[resolved.size()]);
    }

    /**
     * The resolved texts that are whole numbers.
     */
    public long[] resolveSmartnamesLong(SmartnameableString value) {
        List<Long> numbers = new ArrayList<>();
        for (String text : resolveSmartnames(value)) {
            try {
                // Surrounding white space is trimmed before parsing; texts that still fail to
                // parse are left out, so {"4", " 10", "x"} gives [4, 10].
                numbers.add(Long.parseLong(text.trim()));
            } catch (NumberFormatException e) {
                // not a number: left out
            }
        }
        return numbers.stream().mapToLong(Long::longValue).toArray();
    }

    /**
     * The resolved texts that are numbers.
     */
    public double[] resolveSmartnamesDouble(SmartnameableString value) {
        List<Double> numbers = new ArrayList<>();
        for (String text : resolveSmartnames(value)) {
            try {
                // Parsed the same way as the whole numbers, so "2.5" is kept here though
                // resolveSmartnamesLong would drop it.
                numbers.add(Double.parseDouble(text.trim()));
            } catch (NumberFormatException e) {
                // not a number: left out
            }
        }
        return numbers.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * The highest resolved whole number, Long.MIN_VALUE when there is none.
     */
    public long resolveSmartnamesNumericGetHighestLong(SmartnameableString value) {
        // Long.MIN_VALUE is the start value, so with no numbers it is returned unchanged; with
        // "4", "10", "x" the result is 10.
        long highest = Long.MIN_VALUE;
        for (long number : resolveSmartnamesLong(value)) {
            highest = Math.max(highest, number);
        }
        return highest;
    }

    /**
     * The lowest resolved whole number, Long.MAX_VALUE when there is none.
     */
    public long resolveSmartnamesNumericGetLowestLong(SmartnameableString value) {
        // Mirrors the highest search with Long.MAX_VALUE as the start; "4", "10", "x" gives 4.
        long lowest = Long.MAX_VALUE;
        for (long number : resolveSmartnamesLong(value)) {
            lowest = Math.min(lowest, number);
        }
        return lowest;
    }

    /**
     * The highest resolved number, NaN when there is none.
     */
    public double resolveSmartnamesNumericGetHighestDouble(SmartnameableString value) {
        double[] numbers = resolveSmartnamesDouble(value);
        double highest = Double.NaN;
        for (double number : numbers) {
            // NaN marks that no number was seen yet, so the first number is taken as is; "2.5",
            // "-1" gives 2.5.
            highest = Double.isNaN(highest) ? number : Math.max(highest, number);
        }
        return highest;
    }

    /**
     * The lowest resolved number, NaN when there is none.
     */
    public double resolveSmartnamesNumericGetLowestDouble(SmartnameableString value) {
        double[] numbers = resolveSmartnamesDouble(value);
        double lowest = Double.NaN;
        for (double number : numbers) {
            // Same NaN start marker as the highest search; "2.5", "-1" gives -1.
            lowest = Double.isNaN(lowest) ? number : Math.min(lowest, number);
        }
        return lowest;
    }
}
