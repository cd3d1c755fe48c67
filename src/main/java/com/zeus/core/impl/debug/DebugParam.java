/*
 * Holds one name and value for the debug list; copyable decides whether DebugParamsAdapter makes
 * the row tappable.
 */
package com.zeus.core.impl.debug;

/**
 * One row of the debug screen; a copyable value is copied to the clipboard when tapped.
 */
public class DebugParam {
    final String name;
    final String value;
    final boolean copyable;

    public DebugParam(String name, String value, boolean copyable) {
        this.name = name;
        this.value = value;
        this.copyable = copyable;
    }
}
