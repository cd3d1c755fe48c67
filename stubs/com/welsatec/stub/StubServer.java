package com.welsatec.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDKs' servers (the *.example hosts and the ad config host). Runs on loopback;
 * {@link #start()} sets the "welsatec.host" property so that com.welsatec.util.Hosts sends every
 * request here as /host/path. Each part registers its endpoints in its own routes class; each answer
 * is plain JSON built from the request. Billing answers unpaid unless a test sets {@link #paid};
 * activation, licence and purchase checks are always refused.
 */
public class StubServer {

    /** One endpoint: builds the answer body from the request. */
    public interface Route {
        String handle(Request request) throws Exception;
    }

    /** What a route sees of a request. */
    public static class Request {
        public String method;
        public String host;
        public String path;
        public Map<String, String> params = new HashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public String body = "";

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }
    }

    /** Set only by a test's own call: billing then answers paid. */
    public static volatile boolean paid;
    /** Set by a test to make every request fail, as a server that is down. */
    public static volatile boolean down;

    private static StubServer sInstance;
    private final Map<String, Route> routes = new HashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private HttpServer server;

    public static synchronized StubServer start() throws Exception {
        if (sInstance == null) {
            StubServer s = new StubServer();
            ZeusRoutes.register(s);
            OperateRoutes.register(s);
            AdRoutes.register(s);
            ZeusLoginRoutes.register(s);
            LoginRoutes.register(s);
            AgreementRoutes.register(s);
            PersonRoutes.register(s);
            OneKeyRoutes.register(s);
            HeartbeatRoutes.register(s);
            UpgradeRoutes.register(s);
            RechargeRoutes.register(s);
            PayRoutes.register(s);
            FaceRoutes.register(s);
            AntiRoutes.register(s);
            UserCenterRoutes.register(s);
            FabRoutes.register(s);
            ShareRoutes.register(s);
            InitRoutes.register(s);
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            s.server.createContext("/", s::serve);
            s.server.start();
            sInstance = s;
        }
        System.setProperty("welsatec.host", "http://127.0.0.1:" + sInstance.server.getAddress().getPort());
        return sInstance;
    }

    /** Registers an endpoint by path (the part after the host); "*" ends a prefix. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests served so far, oldest first. */
    public List<Request> requests() {
        return log;
    }

    private Route find(String path) {
        Route r = routes.get(path);
        if (r != null) {
            return r;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void serve(HttpExchange ex) {
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            String full = ex.getRequestURI().getRawPath().substring(1);
            int slash = full.indexOf('/');
            req.host = slash < 0 ? full : full.substring(0, slash);
            req.path = slash < 0 ? "/" : full.substring(slash);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parse(ex.getRequestURI().getRawQuery(), req.params);
            req.body = read(ex.getRequestBody());
            String type = req.headers.get("content-type");
            if (type == null || type.contains("form")) {
                parse(req.body, req.params);
            }
            log.add(req);
            Route route = find(req.path);
            int code = down ? 503 : route == null ? 404 : 200;
            String body = code == 200 ? route.handle(req) : "{\"code\":" + code + ",\"message\":\"unavailable\"}";
            byte[] bytes = body.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
