/*
 * Describes an authorization request. The constructor fixes type, version and data, and optional
 * setters fill the user capa id and function type. toJson packs these into the request body, and
 * parse returns null for any response.
 */
package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthzRequest extends BaseRequest {
    private String funcType = "authz";
    private String userCapaId;
    private final String type;
    private final String version;
    private final String data;

    public AuthzRequest(String type, String version, String data) {
        this.type = type;
        this.version = version;
        this.data = data;
    }

    @Override public String getType() {
        return type;
    }

    @Override public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("ver", version);
            json.put("data", data);
            // With org.json a null value removes the key, so userCapaid is left out unless
            // setUserCapaId ran before toJson.
            json.put("userCapaid", userCapaId);
            json.put("funcType", funcType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }

    public void setUserCapaId(String userCapaId) {
        this.userCapaId = userCapaId;
    }

    @Override protected String parse(String s) {
        return null;
    }
}
