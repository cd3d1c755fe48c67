/*
 * Stores the last-used pay channel and the set of "54"/"55" channels seen in the previous config.
 * syncChannels compares both against the current config and clears the saved channel in two cases.
 * It then records the current set for the next comparison.
 */
package cn.m4399.operate.recharge;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.support.Logger;

public class ChannelPref {
    private static final String KEY_LATEST_CHANNEL = "PayPref.KEY_LATEST_CHANNEL";
    private static final String KEY_WECHAT_CHANNEL = "PayPref.KEY_WECHAT_CHANNEL";

    public static String getLatestChannel(String defVal) {
        return PrefsStore.getString(KEY_LATEST_CHANNEL, defVal);
    }

    public static void saveLatestChannel(String channel) {
        Logger.debug("--- save channel: %s", channel);
        PrefsStore.putString(KEY_LATEST_CHANNEL, channel);
    }

    public static void syncChannels(PayConfig config) {
        // An empty default means no channel is saved, so neither clearing rule can match.
        String memoChannel = getLatestChannel("");
        String prevWechatChannel = getWechatChannel();
        // findChannel returns null when the config lacks that channel.
        boolean hasH5 = config.findChannel("54") != null;
        boolean hasWechat_15 = config.findChannel("55") != null;

        Logger.debug("### memoChannel: %s prevWechat: %s, hasWechatH5: %s, hasWechatMp: %s",
                memoChannel, prevWechatChannel, hasH5, hasWechat_15);

        // 已保存的是 H5，之前也只有 H5，现在 54 和 55 都有，清空已保存渠道
        if ("54".equals(memoChannel) && "54".equals(prevWechatChannel)
                && hasH5 && hasWechat_15) {
            saveLatestChannel("");
        }
        // 已保存的是 H5，之前两种都有，现在只剩 H5，清空已保存渠道
        if ("54".equals(memoChannel) && "5455".equals(prevWechatChannel)
                && hasH5 && !hasWechat_15) {
            saveLatestChannel("");
        }
        // This is written after the checks so the next sync sees the current config as the
        // previous one. Example: saved "54" and previous "54", now both exist, so the channel is
        // cleared and "5455" is stored.
        saveWechatChannel(hasH5, hasWechat_15);

        Logger.debug("*** currChannel: %s currWechat: %s", getLatestChannel(""), getWechatChannel());
    }

    private static String getWechatChannel() {
        return PrefsStore.getString(KEY_WECHAT_CHANNEL, "");
    }

    private static void saveWechatChannel(boolean hasH5, boolean hasWechat_15) {
        // Example: both present gives "5455", only "54" gives "54", only "55" gives "55", and
        // neither gives "".
        String channel = hasH5 && hasWechat_15 ? // both channels
                "5455" :
                hasH5 ? "54" :
                        hasWechat_15 ? "55" : ""; // 55 or none
        PrefsStore.putString(KEY_WECHAT_CHANNEL, channel);
    }
}
