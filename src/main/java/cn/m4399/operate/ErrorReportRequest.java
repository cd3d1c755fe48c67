/*
 * Sends error reports as a JSON POST through Volley. reportErrors wraps the payloads in a body,
 * builds a request and enqueues it on NetworkClient. getBody and getHeaders then supply the UTF-8
 * JSON bytes and the headers, and any reply is decoded to text and only logged.
 */
package cn.m4399.operate;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.account.onekey.main.OneKeyContext;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.network.NetworkClient;
import cn.m4399.operate.support.network.NetworkUtils;

public class ErrorReportRequest extends Request<String> {
    private static final String CHARSET = "utf-8";
    private static final String URL = "https://stat.example/trace/com.example.quicklogin/v1.0/android/";

    JSONObject body;

    public ErrorReportRequest(JSONObject body) {
        // The error listener only prints the stack trace, so a failed report stays silent to the
        // caller of reportErrors.
        super(Method.POST, URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        this.body = body;
        // A report is sent on its own, not held back behind an unfinished one to the same URL.
        setShouldCache(false);
    }

    /**
     * The body takes the form {"Msgs": {<report key>: {"onekey_report_error": [payload0, payload1,
     * ...]}}}, with payloads in argument order. With no arguments the array is empty and a request
     * is still enqueued. A JSONException while building is printed and nothing is sent.
     */
    public static void reportErrors(JSONObject... payloads) {
        try {
            JSONArray errors = new JSONArray();
            for (int i = 0; i < payloads.length; i++) {
                errors.put(i, payloads[i]);
            }
            JSONObject body = new JSONObject()
                    .put("Msgs", new JSONObject().put(OneKeyContext.getInstance().getReportKey(), new JSONObject().put("onekey_report_error", errors)));
            NetworkClient.enqueue(new ErrorReportRequest(body));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getBody() {
        try {
            // A null body gives a request with no body; otherwise the JSON text is encoded as
            // UTF-8, a charset every Java platform must support, and the catch also returns null.
            return body == null ? null : body.toString().getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", new Object[]{body, CHARSET});
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("User-Agent", NetworkUtils.getUserAgent());

        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset comes from the response headers; if it is unsupported, the bytes are
            // decoded with the platform default instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // The sent body and the server reply are only logged; nothing else consumes the response.
        Logger.e("****** [report exception] %s", String.valueOf(body));
        Logger.e("****** [report exception] %s", response);
    }
}
