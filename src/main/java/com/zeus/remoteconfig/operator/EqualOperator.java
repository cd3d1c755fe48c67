/*
 * Matches when the context value equals the condition's value as an exact string, case included;
 * an empty or missing value on either side never matches.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:等于
 */
public class EqualOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.EQUAL;
    }

    @Override
    public boolean match(String elementValue, Condition condition) {
        if (TextUtils.isEmpty(elementValue) || condition == null || TextUtils.isEmpty(condition.getValue())) {
            return false;
        }
        // The comparison is textual, so "1.0" does not equal "1".
        return elementValue.equals(condition.getValue());
    }
}
