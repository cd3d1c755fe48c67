/*
 * Builds the visible channel list from the pay config each time it is asked. The channel that
 * matches the given one is marked as checked.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.RechargeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of the pay page, last used first: a collapsed list shows the first "permNum" of
 * them and keeps the rest for the expander.
 */
class ChannelListModel {
    final List<CardInfo> hiddenItems = new ArrayList<>();
    private final String mChannel;

    ChannelListModel(String channel) {
        mChannel = channel;
    }

    List<CardInfo> getItems(boolean expanded) {
        PayConfig config = RechargeManager.getInstance().getPayConfig();
        int shown = config.getPermNum();
        List<CardInfo> items = new ArrayList<>();
        // Cleared on each call, so hiddenItems always matches the last list built.
        hiddenItems.clear();
        for (CardInfo channel : config.sortChannels()) {
            channel.checked = channel.matches(mChannel);
            // A permNum of zero or less shows every channel. With permNum 3 and five channels, the
            // collapsed list shows three and hides two.
            if (expanded || shown <= 0 || items.size() < shown) {
                items.add(channel);
            } else {
                hiddenItems.add(channel);
            }
        }
        return items;
    }
}
