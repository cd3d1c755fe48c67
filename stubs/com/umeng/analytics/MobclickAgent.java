/*
 * Events are only kept in memory, never uploaded as Umeng's SDK does.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry): keeps the events it is given,
 * "name" or "name:param", in order.
 */
public class MobclickAgent {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String name) {
        events.add(name);
    }

    public static void onEvent(Context context, String name, String param) {
        events.add(name + ":" + param);
    }
}
