/*
 * Numeric strict greater-than check between the element value and the condition value. Each side
 * becomes a float when it has a dot and NumberUtils.isFloat accepts it, or a long when
 * NumberUtils.isLong accepts it. A float compared with a long casts the long to float. An
 * unparseable side, a null condition or an empty value returns false.
 */
package com.zeus.remoteconfig.operator;

import android.text.TextUtils;

import com.zeus.remoteconfig.internal.condition.model.Element.Condition;
import com.zeus.remoteconfig.internal.util.NumberUtils;

/**
 * 运算符:大于
 */
public class GreaterThanOperator implements OperatorHandler<Condition> {
    @Override
    public Operator getOperator() {
        return Operator.GREATER_THAN;
    }

    @Override
    public boolean match(String elementValue, Condition condition) {
        if (condition == null)
            return false;

        String conditionValue = condition.getValue();
        if (TextUtils.isEmpty(elementValue) || TextUtils.isEmpty(conditionValue)) {
            return false;
        }

        long elValueLong = 0;
        float elValueFloat = 0;

        //元素值是否是小数
        boolean elIsFloat = false;
        if (elementValue.contains(".") && NumberUtils.isFloat(elementValue)) {
            elValueFloat = Float.valueOf(elementValue);
            elIsFloat = true;
        } else if (NumberUtils.isLong(elementValue)) {
            elValueLong = Long.valueOf(elementValue);
        } else {
            return false;
        }

        if (conditionValue.contains(".") && NumberUtils.isFloat(conditionValue)) {
            //如果是小数
            float conditionValueFloat = Float.valueOf(conditionValue);
            if (elIsFloat) {
                return elValueFloat > conditionValueFloat;
            } else {
                return (float) elValueLong > conditionValueFloat;
            }
        } else if (NumberUtils.isLong(conditionValue)) {
            long conditionValueLong = Long.valueOf(conditionValue);
            if (elIsFloat) {
                return elValueFloat > (float) conditionValueLong;
            } else {
                // Element "3" with condition "3" gives false here, the one way this differs from
                // ge. Element "3" with condition "2.9" takes the float branch above, 3.0f > 2.9f,
                // which is true.
                return elValueLong > conditionValueLong;
            }
        }
        return false;
    }
}
