/*
 * A JsonModel that only carries a given name: it serializes to an empty JSON object, and convert
 * returns null for any content.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public class StubJsonModel extends JsonModel {
    private final String name;

    public StubJsonModel(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    protected String convert(String content) {
        return null;
    }
}
