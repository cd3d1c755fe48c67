/*
 * Collects rules as closures in the order they are added, and check tries them against one JSON
 * object until one fails. Each rule walks its path with find, so a missing key, a JSON null or a
 * non-object along the way makes the rule fail instead of throw.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules a server answer must meet, built by chained calls and tried by {@link #check(JSONObject)}.
 * A path names nested keys, outermost first. Callers use several names for the same rule; one
 * member does the work, the others delegate.
 */
public class JsonChecker {
    private interface Rule {
        boolean holds(JSONObject json);
    }

    private final List<Rule> rules = new ArrayList<>();

    /**
     * An empty path returns the object itself. isNull is true both for an absent key and for a
     * JSON null, so both give null.
     */
    private static Object find(JSONObject json, String... path) {
        Object value = json;
        for (String key : path) {
            if (!(value instanceof JSONObject) || ((JSONObject) value).isNull(key)) {
                return null;
            }
            value = ((JSONObject) value).opt(key);
        }
        return value;
    }

    /** The value at the path equals the given one (numbers and text compared as text). */
    public JsonChecker expect(final Object expected, final String... path) {
        rules.add(new Rule() {
            @Override
            public boolean holds(JSONObject json) {
                Object value = find(json, path);
                // Comparing as text lets 200 match both the number 200 and the string "200", and
                // lets expectTrue match true or "true".
                return value != null && String.valueOf(expected).equals(String.valueOf(value));
            }
        });
        return this;
    }

    public JsonChecker expectValue(Object expected, String... path) {
        return expect(expected, path);
    }

    public JsonChecker expectTrue(String... path) {
        return expect(true, path);
    }

    /** The path leads to a value that is not null. */
    public JsonChecker require(final String... path) {
        rules.add(new Rule() {
            @Override
            public boolean holds(JSONObject json) {
                return find(json, path) != null;
            }
        });
        return this;
    }

    public JsonChecker requireKey(String... path) {
        return require(path);
    }

    public JsonChecker resultKey(String... path) {
        return require(path);
    }

    public JsonChecker has(String... path) {
        return require(path);
    }

    public JsonChecker key(String... path) {
        return require(path);
    }

    /** Each of the keys is present at the top level. */
    public JsonChecker requireKeys(String[] keys) {
        // Each key becomes a one-element path, so only top-level keys are checked.
        for (String key : keys) {
            require(key);
        }
        return this;
    }

    public boolean check(JSONObject json) {
        // A null answer never passes, and a checker with no rules passes any non-null object.
        if (json == null) {
            return false;
        }
        for (Rule rule : rules) {
            if (!rule.holds(json)) {
                return false;
            }
        }
        return true;
    }

    public boolean matches(JSONObject json) {
        return check(json);
    }
}
