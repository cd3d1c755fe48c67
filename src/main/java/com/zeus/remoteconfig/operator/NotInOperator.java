/*
 * Passes when the element value equals none of the items in a bracketed, comma-separated condition
 * value, the opposite test to IN. Empty input, a null condition, or a value not shaped "[...]"
 * with something inside all pass.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;

/**
 * 运算符:不包含在列表中
 * 当符号值是单值的时候,直接 不相等判断
 * 当符号值是集合类型,用","间隔,会遍历,只要有一个相等,就不能通过校验
 * 当元素值为空,算校验通过
 * 和包含在列表中是独立的另一个规则
 */
public class NotInOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.NIN;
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
            //只是判断某一条具体的字符
            return !(elementValue.equals(conditionValue));
        }

        // Items are trimmed before the exact comparison, as in IN, so element "2" fails "[1, 2]"
        // because of the item " 2".
        String[] valueList = conditionValue.split(",");
        for (String value : valueList) {
            if (elementValue.equals(value.trim())) {
                return false;
            }
        }
        return true;
    }
}
