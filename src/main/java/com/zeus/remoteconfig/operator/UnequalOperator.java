/*
 * Matches only when both values are present and differ as strings.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:不等于
 */
public class UnequalOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.UNEQUAL;
    }

    @Override
    public boolean match(String elementValue, Condition condition) {
        // An empty context value fails here too, so a missing element makes a not-equal test false
        // rather than true.
        if (TextUtils.isEmpty(elementValue) || condition == null || TextUtils.isEmpty(condition.getValue())) {
            return false;
        }
        return !elementValue.equals(condition.getValue());
    }
}
