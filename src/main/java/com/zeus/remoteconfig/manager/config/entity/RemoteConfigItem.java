/*
 * Holds a parsed config and never changes its fields after construction. The rule list is stored
 * by reference as given, so the parser's list is the one that gets read.
 */
package com.zeus.remoteconfig.manager.config.entity;

import com.zeus.remoteconfig.internal.condition.model.ConditionRule;

import java.util.List;

/**
 * A parsed config: its rules in order and the value when none matches.
 */
public class RemoteConfigItem {
    private final String key;
    /**
     * Rules stay in the server's order. DefaultConfigParser never passes null here; the list is
     * empty when no rules came.
     */
    private final List<ConditionRule> conditions;
    /**
     * Null when the server sent no default value.
     */
    private final String defaultValue;

    public RemoteConfigItem(String key, List<ConditionRule> conditions, String defaultValue) {
        this.key = key;
        this.conditions = conditions;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public List<ConditionRule> getConditions() {
        return conditions;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
