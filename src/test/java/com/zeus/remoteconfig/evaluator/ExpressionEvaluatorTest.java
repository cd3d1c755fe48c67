/*
 * Robolectric tests of ExpressionEvaluator.evaluate, which checks a ConditionRule's elements
 * against the values in a ConditionContext. element and rule build the models from a name, an
 * operator and a text value; matches puts one value under key k, evaluates a one-element rule and
 * returns only matched. A rule matches only when every element does, and then carries its result;
 * otherwise matched is false and value is null.
 */
package com.zeus.remoteconfig.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zeus.remoteconfig.internal.condition.model.ConditionContext;
import com.zeus.remoteconfig.internal.condition.model.ConditionResult;
import com.zeus.remoteconfig.internal.condition.model.ConditionRule;
import com.zeus.remoteconfig.internal.condition.model.Element;
import com.zeus.remoteconfig.operator.Operator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpressionEvaluatorTest {

    private static Element element(String name, Operator op, String value) {
        Element.Condition c = new Element.Condition();
        c.setOperator(op);
        c.setValue(value);
        Element e = new Element();
        e.setName(name);
        e.setCondition(c);
        return e;
    }

    private static ConditionRule rule(String result, Element... elements) {
        ConditionRule rule = new ConditionRule();
        List<Element> list = new ArrayList<>();
        for (Element e : elements) {
            list.add(e);
        }
        rule.setElements(list);
        rule.setResult(result);
        return rule;
    }

    private static boolean matches(String value, Operator op, String conditionValue) {
        ConditionContext ctx = new ConditionContext();
        ctx.put("k", value);
        return new ExpressionEvaluator().evaluate(ctx, rule("v", element("k", op, conditionValue))).matched;
    }

    @Test
    public void allElementsMatchGivesTheRuleResultAndOneMissLeavesNone() {
        ConditionContext ctx = new ConditionContext();
        ctx.put("channel", "m4399");
        // A float in the context is compared with the text 10, so numbers are compared by value
        // and not as text.
        ctx.put("pay_amount", 19.99f);
        ExpressionEvaluator evaluator = new ExpressionEvaluator();

        ConditionResult hit = evaluator.evaluate(ctx, rule("on",
                element("channel", Operator.EQUAL, "m4399"), element("pay_amount", Operator.GREATER_THAN, "10")));
        assertTrue(hit.matched);
        assertEquals("on", hit.value);

        ConditionResult miss = evaluator.evaluate(ctx, rule("on",
                element("channel", Operator.EQUAL, "m4399"), element("pay_amount", Operator.LESS_THAN, "10")));
        assertFalse(miss.matched);
        assertNull(miss.value);
    }

    @Test
    public void anAbsentValueFailsEvenForOperatorsThatPassOnEmptyInput() {
        ConditionContext ctx = new ConditionContext();
        // Nothing is stored under user_id: NIN would pass for a value outside [1,2], yet an absent
        // key fails the rule.
        ConditionResult r = new ExpressionEvaluator().evaluate(ctx, rule("x", element("user_id", Operator.NIN, "[1,2]")));
        assertFalse(r.matched);
        assertNull(r.value);
    }

    @Test
    public void numbersCompareAcrossLongAndFloatAndTextNeverMatches() {
        assertTrue(matches("3", Operator.GREATER_THAN, "2.5"));
        // 2.0 against 2, and 2 against 2.0, compare equal across decimal and whole forms.
        assertTrue(matches("2.0", Operator.GREATER_THAN_EQUAL, "2"));
        assertTrue(matches("2", Operator.LESS_THAN_EQUAL, "2.0"));
        assertFalse(matches("2", Operator.LESS_THAN, "2"));
        // Text on either side can't be read as a number, so the comparison is false rather than an
        // error.
        assertFalse(matches("abc", Operator.GREATER_THAN, "1"));
        assertFalse(matches("5", Operator.LESS_THAN, "ten"));
    }

    @Test
    public void listMembershipAndSubstrings() {
        assertTrue(matches("b", Operator.IN, "[a, b]"));
        assertFalse(matches("c", Operator.IN, "[a,b]"));
        // A value without brackets is not read as a list, so a fails IN even against a.
        assertFalse(matches("a", Operator.IN, "a"));
        assertFalse(matches("b", Operator.NIN, "[a, b]"));
        // An empty list excludes nothing.
        assertTrue(matches("c", Operator.NIN, "[]"));
        // INCLUDE needs every listed part inside the value: abcd holds ab and cd, while abc lacks
        // cd.
        assertTrue(matches("abcd", Operator.INCLUDE, "[ab,cd]"));
        assertFalse(matches("abc", Operator.INCLUDE, "[ab,cd]"));
        // EXCLUDE fails as soon as any listed part appears.
        assertFalse(matches("xaby", Operator.EXCLUDE, "[ab]"));
        assertTrue(matches("xy", Operator.EXCLUDE, "[ab,cd]"));
        assertTrue(matches("1101", Operator.UNEQUAL, "1102"));
        assertFalse(matches("1101", Operator.EQUAL, "1102"));
    }
}
