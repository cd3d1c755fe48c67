/*
 * Prefixes API paths with the production base URL, or the test base when useTestServer is set.
 */
package com.elvatix.adunion.core.config;

public final class UrlBuilder {
    private static boolean useTestServer;

    public static String buildUrl(String path) {
        if (useTestServer) {
            return "http://t.sdk-api.example/" + path;
        }
        return "https://sdk-api.example/" + path;
    }
}
