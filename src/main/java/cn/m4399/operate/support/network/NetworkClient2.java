/*
 * Carries one request from building to delivery. Builder calls fill the method, the URL and the
 * ordered parameter and header maps. execute() opens the connection through Method, writes a form
 * body for POST and wraps the answer in an ImageResponse. The typed terminal turns that answer
 * into an AlResult with a ResponseParser model. The asynchronous terminals run on a shared pool
 * and post their result to the main looper. Builder state is read only when the request runs,
 * which for asynchronous terminals happens on the worker thread.
 */
package cn.m4399.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.welsatec.util.Hosts;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Instantiator;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

/**
 * One HTTP request of the SDK, built by chained calls: a factory, url, params and headers, then a
 * terminal call. Asynchronous terminals run on a worker thread and deliver on the main thread;
 * a model class is filled through its {@link ResponseParser}. Callers know the factories and
 * terminals under several names; {@link #create()}, {@link #execute(Class, ResultCallback)},
 * {@link #execute(ResultCallback)} and {@link #execute()} do the work, the others delegate.
 */
public class NetworkClient2 {
    /**
     * A cached pool creates threads as they are needed, so concurrent asynchronous requests do not
     * queue behind one another.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static Handler sMainHandler;

    private Method method;
    private String url;
    /**
     * Insertion order sets the encoding order. Putting a key again replaces its value but keeps
     * its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();

    NetworkClient2(Method method) {
        this.method = method;
    }

    // Factories
    public static NetworkClient2 create() {
        return new NetworkClient2(Method.POST);
    }

    public static NetworkClient2 getInstance() {
        return create();
    }

    public static NetworkClient2 instance() {
        return create();
    }

    public static NetworkClient2 api() {
        return create();
    }

    public static NetworkClient2 newRequest() {
        return create();
    }

    public static NetworkClient2 request() {
        return create();
    }

    public static NetworkClient2 formRequest() {
        return create();
    }

    public static NetworkClient2 post() {
        return create();
    }

    public static NetworkClient2 get() {
        return create().method(Method.GET);
    }

    public static NetworkClient2 plain() {
        return get();
    }

    public static NetworkClient2 head() {
        return create().method(Method.HEAD);
    }

    // Building
    public NetworkClient2 method(Method method) {
        this.method = method;
        return this;
    }

    public NetworkClient2 url(String url) {
        this.url = url;
        return this;
    }

    public NetworkClient2 request(String url) {
        return url(url);
    }

    public String getUrl() {
        return url;
    }

    public NetworkClient2 params(Map<String, ?> params) {
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                param(e.getKey(), e.getValue());
            }
        }
        return this;
    }

    public NetworkClient2 param(String key, Object value) {
        // Null is sent as an empty string and any other value through String.valueOf. For example,
        // param("n", 5) sends n=5 and param("n", null) sends n=.
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public NetworkClient2 header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    Map<String, String> headers() {
        return headers;
    }

    /** The URL the connection goes to: the one place where the host setting applies. */
    String connectionUrl(boolean withQuery) {
        String target = Hosts.rewrite(url);
        if (withQuery && !params.isEmpty()) {
            target += (target.indexOf('?') < 0 ? "?" : "&") + encodedParams();
        }
        return target;
    }

    private String encodedParams() {
        // Joins key=value pairs with &, and each side is form-encoded as UTF-8. A space becomes +
        // and an & inside a value becomes %26. With no params the result is empty, which gives an
        // empty POST body.
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    // Terminals: synchronous
    /** Sends the request on the calling thread and returns the raw answer. */
    public ImageResponse execute() {
        // Never throws. Any exception during connect, write or read becomes CODE_NETWORK_ERROR
        // with status 0 and an empty body. disconnect runs on every path.
        HttpURLConnection connection = null;
        try {
            connection = method.openConnection(this);
            if (method == Method.POST) {
                // Must be set before getOutputStream. Writing the body commits the request, so
                // every request property is set before it.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] body = encodedParams().getBytes("UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            // For 4xx and 5xx, getInputStream would throw, so the error stream is read instead.
            // The error stream may be null when the server sent no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] bytes = in == null ? new byte[0] : read(in);
            // Only 2xx gives code 0 and an empty message. Any other status, such as 304 or 404,
            // becomes the code and gets the generic message, and its body is still returned.
            boolean ok = status >= 200 && status < 300;
            return new ImageResponse(ok ? 0 : status, status, bytes, ok ? "" : ResUtils.getString("m4399_network_error_normal"));
        } catch (Exception e) {
            Logger.warn("request %s failed: %s", url, e);
            // A timeout, or a failure to reach or resolve the host, gets its own message. Every
            // other exception gets the generic one.
            String name = e instanceof SocketTimeoutException ? "m4399_network_error_timeout"
                    : e instanceof ConnectException || e instanceof UnknownHostException ? "m4399_network_error_no_connection"
                    : "m4399_network_error_normal";
            return new ImageResponse(AlResult.CODE_NETWORK_ERROR, 0, null, ResUtils.getString(name));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public ImageResponse executeSync() {
        return execute();
    }

    /** Sends the request on the calling thread and fills a model of the given class. */
    public <T extends ResponseParser> AlResult<T> execute(Class<T> type) {
        // A network failure returns at once, without making a model. Otherwise the code is the
        // JSON "code" field when present, else the HTTP status. The message is "message", then
        // "msg", then a fallback. For example, a 200 with {"code":100,"msg":"bad"} gives code 100
        // and message bad. A 500 with an HTML body gives code 500, the generic message and no
        // model.
        ImageResponse response = execute();
        if (response.code() == AlResult.CODE_NETWORK_ERROR) {
            return new AlResult<>(AlResult.CODE_NETWORK_ERROR, false, response.message());
        }
        JSONObject json = response.json();
        int code = json == null ? response.status() : json.optInt("code", response.status());
        String message = json == null ? "" : json.optString("message", json.optString("msg"));
        // A 2xx answer that is not JSON falls back to the parse-error message. A 2xx JSON answer
        // with neither key keeps an empty message.
        if (message.isEmpty()) {
            message = response.code() != 0 ? response.message()
                    : json == null ? ResUtils.getString("m4399_network_error_parse") : "";
        }
        T model = Instantiator.newInstance(type);
        if (model == null) {
            return new AlResult<>(code, false, ResUtils.getString("m4399_network_error_parse"));
        }
        try {
            // isSuccess is asked only for 2xx answers. When it says false, the unparsed model is
            // still handed back, but only if the body was JSON.
            if (response.code() != 0 || !model.isSuccess(response.status(), json)) {
                return new AlResult<>(code, false, message, json == null ? null : model);
            }
            // parse receives "result" when it is present, otherwise the whole body. A non-JSON 2xx
            // body that isSuccess accepts gives parse a null.
            JSONObject result = json == null ? null : json.optJSONObject("result");
            model.parse(result != null ? result : json);
            return new AlResult<>(code, true, json == null ? "" : message, model);
        } catch (Exception e) {
            Logger.warn("bad answer from %s: %s", url, e);
            return new AlResult<>(code, false, ResUtils.getString("m4399_network_error_parse"));
        }
    }

    // Terminals: asynchronous, delivered on the main thread
    public <T extends ResponseParser> void execute(final Class<T> type, final ResultCallback<T> callback) {
        // Runs the synchronous typed execute on a pool thread. The callback always runs later on
        // the main thread.
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(execute(type), callback);
            }
        });
    }

    public <T extends ResponseParser> void request(Class<T> type, ResultCallback<T> callback) {
        execute(type, callback);
    }

    public <T extends ResponseParser> void requestAs(Class<T> type, ResultCallback<T> callback) {
        execute(type, callback);
    }

    public <T extends ResponseParser> void executeAs(Class<T> type, ResultCallback<T> callback) {
        execute(type, callback);
    }

    public <T extends ResponseParser> void send(Class<T> type, ResultCallback<T> callback) {
        execute(type, callback);
    }

    public <T extends ResponseParser> void fetch(Class<T> type, ResultCallback<T> callback) {
        execute(type, callback);
    }

    public <T extends ResponseParser> void get(Class<T> type, ResultCallback<T> callback) {
        method(Method.GET).execute(type, callback);
    }

    /** Delivers the raw answer: success when the server answered 2xx. */
    public void execute(final ResultCallback<ImageResponse> callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ImageResponse response = execute();
                // When nothing arrived, the code is CODE_NETWORK_ERROR. Otherwise it is the HTTP
                // status, so success carries 200 and not 0. Success is true only for 2xx.
                int code = response.code() == AlResult.CODE_NETWORK_ERROR ? response.code() : response.status();
                deliver(new AlResult<>(code, response.code() == 0, response.message(), response), callback);
            }
        });
    }

    public void executeRaw(ResultCallback<ImageResponse> callback) {
        execute(callback);
    }

    public void send(ResultCallback<ImageResponse> callback) {
        execute(callback);
    }

    public void request(ResultCallback<ImageResponse> callback) {
        execute(callback);
    }

    public void fetchBytes(ResultCallback<ImageResponse> callback) {
        execute(callback);
    }

    private static <T> void deliver(final AlResult<T> result, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // The lock stops concurrent pool threads from each creating a handler. post itself may be
        // called from any thread.
        synchronized (NetworkClient2.class) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * Reads until the stream returns -1, then closes it. The 4 KB buffer only limits each read,
     * and the whole body is held in memory.
     */
    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "NetworkClient2{" + method + ' ' + url + ", params=" + params + '}';
    }
}
