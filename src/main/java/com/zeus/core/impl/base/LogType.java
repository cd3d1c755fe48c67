/*
 * Its name is printed in the first brackets of each debug line.
 */
package com.zeus.core.impl.base;

/**
 * What a debug log line is about.
 */
public enum LogType {
    PAY_PLAT
}
