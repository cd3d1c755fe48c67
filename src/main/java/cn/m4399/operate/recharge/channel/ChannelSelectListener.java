/*
 * Implemented by ChannelFragment, which stores the expansion flag and sets the order's channel.
 */
package cn.m4399.operate.recharge.channel;

/**
 * Hears the channel the user picks on the pay page, and whether the channel list was expanded.
 */
public interface ChannelSelectListener {
    void onSelected(String channelId, boolean expanded);
}
