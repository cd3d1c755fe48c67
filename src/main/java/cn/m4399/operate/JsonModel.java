/*
 * Declares a model that has a name, can render itself as a JSON object, and can convert stored
 * text back into content.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** A model kept as JSON under its name; convert turns stored text back into its content. */
public abstract class JsonModel {
    public abstract String getName();

    public abstract JSONObject toJson();

    protected abstract String convert(String content);
}
