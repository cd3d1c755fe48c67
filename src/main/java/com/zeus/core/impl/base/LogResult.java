/*
 * The outcome part of a debug log line, written in its second brackets.
 */
package com.zeus.core.impl.base;

public enum LogResult {
    UNKNOWN, OK, FAILED
}
