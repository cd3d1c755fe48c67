/*
 * Takes no argument; SpecialPrivatePolicyCallback is the variant that receives the activity.
 */
package com.zeus.core.impl.base;

/**
 * Called once the user has agreed to the privacy policy.
 */
public interface PrivatePolicyCallback {
    void onPrivacyPolicyAgree();
}
