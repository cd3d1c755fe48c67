/*
 * Holds one parsed rule: the elements to test and the value the rule yields.
 */
package com.zeus.remoteconfig.internal.condition.model;

import java.util.List;

/**
 * 一条条件规则: 所有元素都通过时, 取 result
 */
public class ConditionRule {
    /**
     * DefaultConfigParser always sets this list and never sets it to null; it is empty when the
     * server sent no elements.
     */
    private List<Element> elements;
    private String result;

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
