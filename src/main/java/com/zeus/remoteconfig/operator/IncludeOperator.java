/*
 * Passes when the element value contains every item of a bracketed, comma-separated condition
 * value as a substring. Empty input, a null condition, or a value not shaped "[...]" with
 * something inside all fail.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:包含
 * 当符号值是单值的时候,直接 包含判断
 * 当符号值是集合类型,用","间隔,会遍历,只要有一个不包含,就不能通过
 */
public class IncludeOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.INCLUDE;
    }

    @Override
    public boolean match(String elementValue, Condition condition) {
        if (TextUtils.isEmpty(elementValue) || condition == null || TextUtils.isEmpty(condition.getValue())) {
            return false;
        }

        String conditionValue = condition.getValue();
        if (!conditionValue.startsWith("[") || !conditionValue.endsWith("]") || conditionValue.length() <= 2) {
            return false;
        }

        conditionValue = conditionValue.substring(1, conditionValue.length() - 1);
        if (!conditionValue.contains(",")) {
            //只是判断某一条具体的字符
            return elementValue.contains(conditionValue);
        }

        // Items are not trimmed and every one must be present, so "[ab,cd]" passes "abcd" but
        // fails "abx".
        String[] valueList = conditionValue.split(",");
        for (String value : valueList) {
            if (!elementValue.contains(value)) {
                return false;
            }
        }
        return true;
    }
}
