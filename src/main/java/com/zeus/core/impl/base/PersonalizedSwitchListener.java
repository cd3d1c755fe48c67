/*
 * Tells a listener when personalized mode is turned on or off.
 */
package com.zeus.core.impl.base;

public interface PersonalizedSwitchListener {
    void personalizedSwitch(boolean personalized);
}
