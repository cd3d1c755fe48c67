package com.elvatix.library.network;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvatix.adunion.core.AdUnionSdk;
import com.elvatix.library.diagnostics.FileLogger;
import com.elvatix.library.diagnostics.UserAgentHeaders;
import com.elvatix.library.network.volley.VolleyError;
import com.welsatec.util.Hosts;

import java.util.Map;

/**
 * 广告联盟的网络请求，结果在主线程回调
 */
public class RequestManager {

    private static RequestManager sInstance;
    private RequestQueue mQueue;

    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return sInstance;
    }

    public void get(String url, final RequestCallback<String> callback) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(AdUnionSdk.getContext());
        }
        FileLogger.logChain("request", url);
        StringRequest request = new StringRequest(Hosts.rewrite(url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (callback != null) {
                    callback.onFailure(new VolleyError(error));
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return UserAgentHeaders.buildUserAgentHeaders(AdUnionSdk.getContext());
            }
        };
        request.setShouldCache(false);
        mQueue.add(request);
    }
}
