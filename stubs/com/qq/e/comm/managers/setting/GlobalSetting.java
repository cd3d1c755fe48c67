/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a splash for a position id is a plain view; else no ad.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int sPersonalizedState;

    /** 0: personalised ads on, 1: off. */
    public static void setPersonalizedState(int state) {
        sPersonalizedState = state;
    }

    public static int getPersonalizedState() {
        return sPersonalizedState;
    }
}
