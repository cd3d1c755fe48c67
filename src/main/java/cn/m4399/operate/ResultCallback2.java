/*
 * Callback that receives an integer state and JSON data.
 */
package cn.m4399.operate;

import org.json.JSONObject;

public interface ResultCallback2 {
    void onResult(int state, JSONObject data);
}
