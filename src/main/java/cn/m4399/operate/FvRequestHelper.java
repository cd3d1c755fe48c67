/*
 * Builds the parameters shared by every face-verify request and the md5 sign of a request.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ChainedMap;

import java.util.Map;
import java.util.TreeMap;

/**
 * Parameters every face-verify request carries, and the sign of a checked request.
 */
class FvRequestHelper {
    static ChainedMap<String, String> commonParams(String id, String group, String packageName) {
        return new ChainedMap<String, String>().chain("appid", id).chain("group", group)
                .chain("package", packageName).chain("fv_version", BuildConfig.VERSION_NAME);
    }

    /** md5 of the path, the parameters sorted by name, the secret and the time. */
    static String sign(String path, Map<String, String> params, String secret, String time) {
        StringBuilder text = new StringBuilder(path);
        // Example: path "/p", params b=2 and a=1, secret "s" and time "t" give the text
        // "/pa=1&b=2&st" before hashing. Every pair, the last one included, ends with '&'.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        return Md5Utils.md5(text.append(secret).append(time).toString());
    }
}
