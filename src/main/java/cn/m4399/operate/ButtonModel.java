/*
 * Fills the label and function name from a JSON object; a null object leaves both fields as they
 * were.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/** A button the server configures: its label and the function it runs. */
public class ButtonModel {
    public String name;
    public String func;

    public void load(JSONObject o) {
        if (o == null) {
            return;
        }
        name = o.optString("name");
        func = o.optString("func");
    }
}
