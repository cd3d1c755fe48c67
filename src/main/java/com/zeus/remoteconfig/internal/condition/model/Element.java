/*
 * Holds one parsed rule element: the name of the context value it reads, and a nested Condition
 * that pairs an operator with the value to compare against.
 */
package com.zeus.remoteconfig.internal.condition.model;

import com.zeus.remoteconfig.operator.Operator;

/**
 * 条件元素: 元素名与它的比较条件
 */
public class Element {
    private String name;
    private Condition condition;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public static class Condition {
        private Operator operator;
        /**
         * Kept as the server's string; EqualOperator and UnequalOperator compare it to the context
         * value as text.
         */
        private String value;

        public Operator getOperator() {
            return operator;
        }

        public void setOperator(Operator operator) {
            this.operator = operator;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
