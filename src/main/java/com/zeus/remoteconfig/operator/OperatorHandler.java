/*
 * Declares a comparison tied to one Operator and applied to a context value.
 */
package com.zeus.remoteconfig.operator;

public interface OperatorHandler<T> {
    Operator getOperator();

    boolean match(String elementValue, T condition);
}
