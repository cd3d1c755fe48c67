/*
 * Declares the check of one rule against a context, returning a ConditionResult that says whether
 * the rule matched and what value it gives.
 */
package com.zeus.remoteconfig.evaluator;

import com.zeus.remoteconfig.internal.condition.model.ConditionContext;
import com.zeus.remoteconfig.internal.condition.model.ConditionResult;
import com.zeus.remoteconfig.internal.condition.model.ConditionRule;

public interface ConditionChecker {
    ConditionResult evaluate(ConditionContext context, ConditionRule rule);
}
