package cn.m4399.operate.recharge.channel;

/**
 * Told when the user picks another pay channel on the pay page.
 */
public interface ChannelSelectListener {
    void onSelected(String channel, boolean channelExpanded);
}
