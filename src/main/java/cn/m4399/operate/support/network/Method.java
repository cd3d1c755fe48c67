/*
 * Turns each HTTP verb into a configured HttpURLConnection for a NetworkClient2 request.
 * NetworkClient2.execute opens the connection here, then writes the POST body and reads the
 * answer.
 */
package cn.m4399.operate.support.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The HTTP methods of {@link NetworkClient2}. GET and HEAD carry the parameters in the query,
 * POST in a form body.
 */
public enum Method {
    GET, POST, HEAD;

    static final int TIMEOUT = 15000;

    /** Opens the request's connection, not yet connected, so the caller may still set it up. */
    public HttpURLConnection openConnection(NetworkClient2 request) throws IOException {
        // Only POST leaves the parameters out of the URL, because execute sends them in the body.
        // connectionUrl also applies the host setting.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.connectionUrl(this != POST)).openConnection();
        connection.setRequestMethod(name());
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", NetworkUtils.getUserAgent());
        // Request headers are applied after User-Agent, so a header with that key replaces it.
        for (java.util.Map.Entry<String, String> h : request.headers().entrySet()) {
            connection.setRequestProperty(h.getKey(), h.getValue());
        }
        return connection;
    }
}
