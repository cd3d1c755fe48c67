/*
 * Maps element names to string values for rules to read.
 */
package com.zeus.remoteconfig.internal.condition.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 条件运算的上下文: 元素名 -> 元素值
 */
public class ConditionContext {
    private final Map<String, String> values = new HashMap<>();

    public void put(String name, Object value) {
        // Stored through String.valueOf, so numbers compare as text; a null value is kept as an
        // entry that getValue cannot tell apart from an absent name.
        values.put(name, value == null ? null : String.valueOf(value));
    }

    public String getValue(String name) {
        return values.get(name);
    }
}
