/*
 * Passes when the element value contains none of the texts listed in a bracketed, comma-separated
 * condition value. Empty input, a null condition, or a value that is not of the form "[...]" with
 * at least one character inside all pass by default.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:排除
 * 当符号值是单值的时候,直接 包含判断
 * 当符号值是集合类型,用","间隔,会遍历,只有都是不包含,才能通过校验,所以和包含,是两个完全独立的规则
 */
public class ExcludeOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.EXCLUDE;
    }

    @Override
    public boolean match(String elementValue, Condition condition) {
        if (TextUtils.isEmpty(elementValue) || condition == null || TextUtils.isEmpty(condition.getValue())) {
            return true;
        }

        String conditionValue = condition.getValue();
        if (!conditionValue.startsWith("[") || !conditionValue.endsWith("]") || conditionValue.length() <= 2) {
            return true;
        }

        conditionValue = conditionValue.substring(1, conditionValue.length() - 1);
        if (!conditionValue.contains(",")) {
            //只是判断某一条具体的字符,如果他包含了,就不能排除
            return !(elementValue.contains(conditionValue));
        }

        // Items are not trimmed, so "[x,y]" fails "axb" because it contains "x", and a space after
        // a comma becomes part of the text being searched for.
        String[] valueList = conditionValue.split(",");
        for (String value : valueList) {
            if (elementValue.contains(value)) {
                return false;
            }
        }
        return true;
    }
}
