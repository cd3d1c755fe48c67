/*
 * Runs SDK setup as two chained GET requests through RequestManager: first the environment list,
 * then the home config for the chosen environment. loadEnvironment picks the first entry whose
 * condition names a marker file in the app's files dir and then calls loadHomeConfig, which sends
 * app id, package name, environment code and SDK version. A home response with code 10000 goes to
 * AdConfigStore.parse and onSucceed; other codes, an unparsable body or a network error go to
 * onFailed. The listener may be null.
 */
package com.elvatix.adunion.core.config;

import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.network.RequestCallback;
import com.elvatix.library.network.RequestManager;
import com.elvatix.library.network.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {

    /**
     * Both URLs are built once when the class loads, so UrlBuilder's server choice is read only at
     * that moment.
     */
    private static final String envUrl = UrlBuilder.buildUrl("service/sdk/config/env");
    private static final String homeUrlFormat =
            UrlBuilder.buildUrl("service/sdk/config/home?app_id=%s&pkg=%s&env=%s&ver=%s");

    public static void loadEnvironment(final String appId, final OnAuInitListener onAuInitListener) {
        RequestManager.getInstance().get(envUrl, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        String condition, env;
                        // Stops at the first entry whose marker file exists; if none matches, the
                        // environment keeps its current value.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonItem = jsonArray.optJSONObject(i);
                            env = jsonItem.optString("env");
                            condition = jsonItem.optString("condition");
                            FileLogger.logChain("condition = " + condition + ",env = " + env);
                            if (AdUnionSdk.setEnvFromFile(condition, env)) {
                                FileLogger.logChain("current condition = " + condition + ",env = " + env);
                                break;
                            }
                        }
                    }
                    // The home config is requested whether or not an environment matched.
                    ConfigLoader.loadHomeConfig(appId, onAuInitListener);
                } catch (JSONException e) {
                    // A malformed environment body still moves on to the home request with the
                    // current environment.
                    loadHomeConfig(appId, onAuInitListener);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                // A network failure here ends the chain, and no home request is made.
                if (onAuInitListener != null) {
                    onAuInitListener.onFailed(error.getMessage());
                }
            }
        });
    }

    public static void loadHomeConfig(String appId, final OnAuInitListener onAuInitListener) {
        // Arguments follow the placeholder order app_id, pkg, env, ver; with no context set, pkg
        // is empty.
        String url = String.format(homeUrlFormat, appId, AdUnionSdk.getPackageName(), AdUnionSdk.getEnv(),
                AdUnionSdk.getVersion());
        RequestManager.getInstance().get(url, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Only 10000 counts as success; for any other code the server's message is
                    // passed to onFailed and the stored config is left untouched.
                    if (code != 10000) {
                        if (onAuInitListener != null) {
                            onAuInitListener.onFailed(message);
                        }
                    } else {
                        AdConfigStore.parse(data);
                        if (onAuInitListener != null) {
                            onAuInitListener.onSucceed();
                        }
                    }
                } catch (JSONException e) {
                    // Reached when the body is not valid JSON.
                    if (onAuInitListener != null) {
                        onAuInitListener.onFailed("SDK init failed");
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (onAuInitListener != null) {
                    onAuInitListener.onFailed(error.getMessage());
                }
            }
        });
    }
}
