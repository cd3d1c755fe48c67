/*
 * Lets a channel plugin report, for each method name, whether it supports that method.
 */
package com.zeus.sdk;

/**
 * Base of a channel's user plugin: says which of the SDK's user methods it supports.
 */
public abstract class AresUserAdapter {

    public abstract boolean isSupportMethod(String methodName);
}
