/*
 * Stand-in for the China Mobile one-key login SDK, com.cmic.gen.sdk: the auth page start listener.
 */
package com.cmic.gen.sdk.view;

import org.json.JSONObject;

public interface g {
    void a(String code, JSONObject data);
}
