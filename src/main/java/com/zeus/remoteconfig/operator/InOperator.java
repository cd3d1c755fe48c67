/*
 * Passes when the element value equals one of the items in a bracketed, comma-separated condition
 * value. Empty input, a null condition, or a value not shaped "[...]" with something inside all
 * fail.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:包含在列表中
 * 当符号值是单值的时候,直接 相等判断
 * 当符号值是集合类型,用","间隔,会遍历,只要有一个相等,就能通过校验
 */
public class InOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.IN;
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
        // With no comma, the whole inner text is compared untrimmed, so "[ 2]" does not match "2".
        if (!conditionValue.contains(",")) {
            //只是判断某一条具体的字符
            return elementValue.equals(conditionValue);
        }

        // Each item is trimmed before the exact comparison, so element "2" passes "[1, 2]" on its
        // second item " 2".
        String[] valueList = conditionValue.split(",");
        for (String value : valueList) {
            if (elementValue.equals(value.trim())) {
                return true;
            }
        }
        return false;
    }
}
