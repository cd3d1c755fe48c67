/*
 * True when the given listener is not null.
 */
package com.elvatix.library.diagnostics;

public class ListenerGuard {

    public static boolean isPresent(Object listener) {
        return listener != null;
    }
}
