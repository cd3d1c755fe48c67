/*
 * Declares a test of one element's context value against an element.
 */
package com.zeus.remoteconfig.evaluator;

public interface ElementMatcher<T> {
    boolean matches(String elementValue, T element);
}
