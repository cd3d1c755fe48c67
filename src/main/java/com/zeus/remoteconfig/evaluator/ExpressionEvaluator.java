/*
 * Evaluates a condition rule as an AND of its elements. Each element's name is looked up in the
 * ConditionContext, and the value found is checked by a SymbolMatcher against that element's
 * condition. evaluate copies the rule's elements and walks them recursively, stopping at the first
 * element that fails. The rule's result is filled in only when every element passes.
 */
package com.zeus.remoteconfig.evaluator;

import android.text.TextUtils;

import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.internal.condition.model.ConditionContext;
import com.zeus.remoteconfig.internal.condition.model.ConditionResult;
import com.zeus.remoteconfig.internal.condition.model.ConditionRule;
import com.zeus.remoteconfig.internal.condition.model.Element;

import java.util.List;
import java.util.Vector;

/**
 * 表达式运算器
 */
public class ExpressionEvaluator implements ConditionChecker {

    private final static String TAG = "com.zeus.remoteconfig.a.b.a.b";
    private ElementMatcher<Element> matcher;

    public ExpressionEvaluator() {
        this.matcher = new SymbolMatcher();
    }

    /**
     * 对Element链式执行表达式,结果写入conditionResult
     */
    private void evaluateChain(ConditionContext context, Vector<Element> elementChain, ConditionResult conditionResult) {
        if (elementChain.size() == 0)
            return;

        Element expElement = elementChain.get(0);
        if (matcher != null) {
            String elementValue = context.getValue(expElement.getName());
            // An empty context value fails the element before any operator runs, so operators that
            // pass empty values, such as NIN, never receive one from here.
            if (TextUtils.isEmpty(elementValue)) {
                //没有值,校验不通过
                conditionResult.matched = false;
                LogUtils.d(TAG, "[" + expElement.getName() + " Element value is null] ");
                return;
            }

            conditionResult.matched = matcher.matches(elementValue, expElement);
            if (conditionResult.matched) {
                //如果本次校验通过,继续下一次校验
                elementChain.remove(0);
                evaluateChain(context, elementChain, conditionResult);
            }
        }
    }

    /**
     * 对条件表达式进行运算
     */
    @Override
    public ConditionResult evaluate(ConditionContext context, ConditionRule rule) {
        ConditionResult result = new ConditionResult();
        List<Element> elements = rule.getElements();
        if (elements != null && elements.size() > 0) {
            // Copying into a new Vector keeps the removals in evaluateChain from changing the
            // rule's own list.
            evaluateChain(context, new Vector<>(elements), result);
        }
        result.value = result.matched ? rule.getResult() : null;
        return result;
    }

}
