/*
 * Answers yes/no questions about a pay channel id against one fixed set of ids. check and
 * isChannelSupported give the same answer, and the two coupon methods give its negation. A null or
 * unknown id is therefore unsupported and excluded from coupons.
 */
package cn.m4399.operate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Checks on pay channel ids.
 */
public class PayChannelChecks {
    /** The pay codes the SDK has pay-status rules for (see PayStatusResolver). */
    private static final Set<String> SUPPORTED_CHANNELS = new HashSet<>(Arrays.asList(
            "0", "39", "54", "55", "77", "126", "136", "160", "222"));

    /** True for a channel this SDK can pay through. */
    public static boolean isChannelSupported(String channelId) {
        // Membership is an exact string match, so "039" or " 39" are not found even though "39"
        // is.
        return channelId != null && SUPPORTED_CHANNELS.contains(channelId);
    }

    public static boolean check(String channelId) {
        return isChannelSupported(channelId);
    }

    /** Coupons apply only to the channels the SDK knows. */
    public static boolean excludesCoupon(String channelId) {
        return !isChannelSupported(channelId);
    }

    public static boolean isCouponExcluded(String channelId) {
        return excludesCoupon(channelId);
    }

    /**
     * Null and empty text both give false; text made only of spaces counts as not empty.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
