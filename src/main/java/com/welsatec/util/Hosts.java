/*
 * A null URL, an unset or empty property, or a URL without :// is returned unchanged.
 */
package com.welsatec.util;

/**
 * Where the SDKs reach their servers. With the system property "welsatec.host" set (for example
 * http://127.0.0.1:8080), every server URL goes there instead, its host kept as the first path
 * segment; without it the URLs stay as written. The network code of each SDK calls this.
 */
public final class Hosts {

    public static String rewrite(String url) {
        String base = System.getProperty("welsatec.host");
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : base + "/" + url.substring(scheme + 3);
    }
}
