/*
 * Turns the whole string map into a JSON object, every entry included. It then opens the page
 * named by the serviceUrl entry through a new HtmlFullScreenFragment54.
 */
package cn.m4399.operate.extension.ics;

import android.app.Activity;

import cn.m4399.operate.component.HtmlFullScreenFragment54;

import java.util.Map;

import org.json.JSONObject;

/**
 * The game's call into the customer service: the request names the service page ("serviceUrl")
 * and its settings (title, navigation, orientation, alternate_link, customer_vip), as the user
 * centre's page does.
 */
public class IcsExtension {
    public static void call(Activity activity, Map<String, String> request) {
        new HtmlFullScreenFragment54().openService(activity, request.get("serviceUrl"), new JSONObject(request));
    }
}
