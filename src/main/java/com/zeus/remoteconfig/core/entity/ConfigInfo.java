/*
 * Holds one conditioned config as fastjson maps it from the server's array. Its rules stay raw
 * JSON until DefaultConfigParser turns them into ConditionRule lists.
 */
package com.zeus.remoteconfig.core.entity;

import com.alibaba.fastjson.JSONArray;

/**
 * One conditioned config as the server sends it: key, default value and its rules, each rule
 * {"result": value, "elements": [{"name", "operator" (symbol), "value"}]}.
 */
public class ConfigInfo {
    private String key;
    private String defaultValue;
    /**
     * Null when the server omits the rules; the parser then builds an item with no rules.
     */
    private JSONArray conditions;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public JSONArray getConditions() {
        return conditions;
    }

    public void setConditions(JSONArray conditions) {
        this.conditions = conditions;
    }
}
