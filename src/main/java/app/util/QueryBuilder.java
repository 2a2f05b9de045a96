/*
 * Collects name/value pairs in a map that is created on first add and joins them into an "a=b&c=d"
 * string. addValue and addParam both return the builder so calls can chain, and build or toString
 * may be called at any point.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * chain builder for URL parameters.
 */
public final class QueryBuilder {

    private HashMap<String, String> params;

    public QueryBuilder() {
        this.params = null;
    }

    /**
     * adds a value under the key "param" + its position
     */
    public final QueryBuilder addValue(
        final String value
    ) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        // The number counts every entry already stored, named or not: after addParam("a", "x"),
        // addValue("v") is stored under param2. A key that already exists has its value replaced.
        this.params.put("param" + (this.params.size() + 1), value);
        return this;
    }

    /**
     * to incorporate into query string
     */
    public final QueryBuilder addParam(
        final String name,
        final String value
    ) {
        if (this.params == null) {
            this.params = new HashMap<>();
        }
        this.params.put(name, value);
        return this;
    }

    public final String build() {
        // With no pairs, whether the map was never created or is empty, the result is an empty
        // string.
        if (this.params == null || this.params.size() <= 0) {
            return "";
        } else {
            StringBuilder b = new StringBuilder();
            int i = 0;
            // Pairs come out in HashMap iteration order, not insertion order; i only decides
            // whether a separator goes before the pair.
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                if (i > 0) {
                    b.append("&");
                }
                b.append(entry.getKey());
                b.append("=");
                b.append(entry.getValue());
                i++;
            }
            return b.toString();
        }
    }

    @Override
    public final String toString() {
        if (this.params == null || this.params.size() <= 0) {
            return "";
        } else {
            StringBuilder b = new StringBuilder();
            int i = 0;
            // Lists values only, each in braces, so the pairs above print as {x}, {v} in map
            // order.
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                if (i > 0) {
                    b.append(", ");
                }
                b.append("{");
                b.append(entry.getValue());
                b.append("}");
                i++;
            }
            return b.toString();
        }
    }
}
