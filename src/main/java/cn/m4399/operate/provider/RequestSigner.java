/*
 * Holds the pay server's endpoint addresses and signs a request's parameters with an MD5 over the
 * URL path, the parameters in name order and a key.
 */
package cn.m4399.operate.provider;

import cn.m4399.operate.Md5Utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * The pay server's addresses (the Youbi balance, the order API for captcha and order creation, the
 * order display for status re-check and inquiry) and the signing of a request's parameters.
 */
public class RequestSigner {
    public static final String AMOUNT_URL = "https://m.payapi.example/openapiv2/pay-amount.html";
    public static final String API_URL = "https://m.payapi.example/openapiv2/pay-api.html";
    public static final String ORDER_URL = "https://m.payapi.example/openapiv2/pay-order.html";

    /** The parameters with "sign": the MD5 of the path, the parameters sorted by name and the key. */
    public static Map<String, String> sign(String url, Map<String, String> params, String key) {
        // Working on a sorted copy leaves the caller's map unchanged and builds the text in key
        // order. For example, path "/p.html", params {b=2, a=1} and key K give "/p.htmla=1&b=2&K".
        // Every pair keeps its trailing "&", so the key follows the last one directly.
        Map<String, String> signed = new TreeMap<>(params);
        StringBuilder text = new StringBuilder(android.net.Uri.parse(url).getPath());
        for (Map.Entry<String, String> e : signed.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signed.put("sign", Md5Utils.md5(text.append(key).toString()));
        return signed;
    }
}
