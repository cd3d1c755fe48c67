package com.welsatec.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game engine's Java face (the engine itself is not rebuilt). It records
 * every call the Java side makes, one line each ("OnConsole open_exitpage", "f 3 8", ...), and keeps
 * the listener the game shell registered, through which a test plays the engine's requests.
 */
public class g {
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
    public static OnJniListener listener;

    public static void SetListener(OnJniListener l) {
        listener = l;
        sent.add("SetListener");
    }

    public static void OnConsole(String cmd, String arg) {
        sent.add("OnConsole " + cmd + " " + arg);
    }

    /** Reports a purchase result code to the engine. */
    public static void f(int iap, int result) {
        sent.add("f " + iap + " " + result);
    }

    /** The engine's result constants; the stand-in gives back the index. */
    public static int i(int index) {
        return index;
    }

    public static void OnInputText(String text, int length) {
        sent.add("OnInputText " + text + " " + length);
    }
}
