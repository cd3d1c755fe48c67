/*
 * Carries whether a rule matched and the value it yields.
 */
package com.zeus.remoteconfig.internal.condition.model;

public class ConditionResult {
    public boolean matched;
    public String value;
}
