/*
 * Subclasses name the request type, build its JSON body, and turn the raw answer string into a
 * string result.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A request of the carrier's authorisation API: its type, its JSON body and the answer's parser.
 */
public abstract class BaseRequest {
    public abstract String getType();

    public abstract JSONObject toJson();

    protected abstract String parse(String s);
}
