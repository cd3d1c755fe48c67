/*
 * Hands a channel's login event straight to ZeusAnalyticsManager, adding nothing.
 */
package com.zeus.user.impl.ifc;

import com.zeus.analytics.impl.ifc.ZeusAnalyticsManager;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;

/**
 * The channel's login steps, sent as analytics events.
 */
public class ChannelLoginAnalytics {

    public static void loginAnalytics(LoginEvent loginEvent) {
        ZeusAnalyticsManager.loginEvent(loginEvent);
    }
}
