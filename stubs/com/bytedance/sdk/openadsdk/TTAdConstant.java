/*
 * Stand-in for the Pangle (ByteDance) ad SDK, com.bytedance.sdk.openadsdk: only the members the ad union calls.
 * It fetches nothing: once started with an app id, a load for a code id is answered with a plain view; else with no ad.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
