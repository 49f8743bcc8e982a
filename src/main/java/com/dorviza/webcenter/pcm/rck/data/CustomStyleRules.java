/*
 * Maps one CSS-like property and value to a single basic style type, and returns null when the
 * pair has no basic equivalent.
 */
package com.dorviza.webcenter.pcm.rck.data;

public class CustomStyleRules {
    public static StyleType simplify(String key, String value) {
        if (key.equals("font-weight")) {
            try {
                // Weights of 700 or more become BOLD. For example, 700 and 900 map to BOLD and 400
                // returns null. A non-numeric value such as bold also returns null because parsing
                // fails.
                int weight = Integer.parseInt(value);
                if (weight < 700) {
                    return null;
                }
                return StyleType.BOLD;
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (key.equals("font-style")) {
            // Matching is exact and case-sensitive, so Italic with a capital letter maps to null.
            if (value.equals("italic") || value.equals("oblique")) {
                return StyleType.ITALIC;
            }
        } else if (key.equals("text-decoration")) {
            if (value.equals("line-through")) {
                return StyleType.STRIKE;
            }
            if (value.equals("underline")) {
                return StyleType.UNDERLINE;
            }
        } else if (key.equals("vertical-align")) {
            if (value.equals("super")) {
                return StyleType.SUPER;
            }

            if (value.equals("sub")) {
                return StyleType.SUB;
            }
        }
        return null;
    }

    public static boolean isAllowed(String key, String value) {
        // TODO implement me when you have concrete rules
        return false;
    }

}
