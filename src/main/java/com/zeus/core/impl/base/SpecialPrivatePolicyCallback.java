/*
 * Variant of PrivatePolicyCallback for code that needs the activity when the user agrees.
 */
package com.zeus.core.impl.base;

import android.app.Activity;

/**
 * Called once the user has agreed to the privacy policy, with the game activity.
 */
public interface SpecialPrivatePolicyCallback {
    void onPrivacyPolicyAgree(Activity activity);
}
