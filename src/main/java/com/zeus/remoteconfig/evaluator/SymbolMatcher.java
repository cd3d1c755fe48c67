/*
 * Sends an element's condition to the comparison handler registered for its operator. The
 * constructor registers ten built-in handlers in a map keyed by each handler's Operator, and
 * register can add a handler or replace one. matches looks up the handler for the condition's
 * operator and returns its verdict. An empty value, a null condition, an operator with no handler
 * and a thrown exception all end as false.
 */
package com.zeus.remoteconfig.evaluator;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.internal.condition.model.Element;
import com.zeus.remoteconfig.internal.condition.model.Element.Condition;
import com.zeus.remoteconfig.operator.EqualOperator;
import com.zeus.remoteconfig.operator.ExcludeOperator;
import com.zeus.remoteconfig.operator.GreaterThanEqualOperator;
import com.zeus.remoteconfig.operator.GreaterThanOperator;
import com.zeus.remoteconfig.operator.IncludeOperator;
import com.zeus.remoteconfig.operator.InOperator;
import com.zeus.remoteconfig.operator.LessThanEqualOperator;
import com.zeus.remoteconfig.operator.LessThanOperator;
import com.zeus.remoteconfig.operator.NotInOperator;
import com.zeus.remoteconfig.operator.Operator;
import com.zeus.remoteconfig.operator.OperatorHandler;
import com.zeus.remoteconfig.operator.UnequalOperator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 比较符校验
 */
public class SymbolMatcher implements ElementMatcher<Element> {

    private final static String TAG = "com.zeus.remoteconfig.a.b.a.c";
    /**
     * ConcurrentHashMap rejects null keys, which is why register skips any handler whose
     * getOperator returns null.
     */
    private Map<Operator, OperatorHandler<Condition>> handlers;

    public SymbolMatcher() {
        handlers = new ConcurrentHashMap<>();

        register(new EqualOperator());
        register(new UnequalOperator());
        register(new IncludeOperator());
        register(new ExcludeOperator());
        register(new GreaterThanOperator());
        register(new GreaterThanEqualOperator());
        register(new LessThanOperator());
        register(new LessThanEqualOperator());
        register(new InOperator());
        register(new NotInOperator());
    }

    /**
     * 对每一个条件按照其比较符进行处理
     */
    private boolean matchSymbol(String elementValue, Condition condition) {
        if (!TextUtils.isEmpty(elementValue) && condition != null) {
            // Lookup is by enum constant, so a condition whose operator has no registered handler
            // gets the warning below and false.
            OperatorHandler<Condition> symbolHandler = handlers.get(condition.getOperator());
            if (symbolHandler != null) {
                LogUtils.d(TAG, "[expression execute start]" +
                        " elementValue=" + elementValue +
                        ",Symbol=" + condition.getOperator() +
                        ",SymbolValue=" + condition.getValue());

                boolean result = symbolHandler.match(elementValue, condition);

                LogUtils.d(TAG, "[expression execute end]" +
                        " result=" + result);
                return result;
            } else {
                LogUtils.w(TAG, "[don't support symbol] " + condition.getOperator());
            }
        }
        return false;
    }

    public void register(OperatorHandler<Condition> symbolHandler) {
        if (symbolHandler != null && symbolHandler.getOperator() != null) {
            // put replaces any handler already registered for the same Operator, so a later
            // register call overrides a built-in one.
            handlers.put(symbolHandler.getOperator(), symbolHandler);
        }
    }

    /**
     * 比较表达式是否运算通过
     *
     * @param elementValue 主体元素值
     * @param element      主体元素对象
     */
    @Override
    public boolean matches(String elementValue, Element element) {
        try {
            // A null element throws here and is caught below, so the evaluator gets false instead
            // of an exception.
            return matchSymbol(elementValue, element.getCondition());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
