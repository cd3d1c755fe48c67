/*
 * Outcome of a channel payment: either a paid result, or a failure code with a message.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.ChannelPayResult;

public interface OnChannelPayListener {
    void onPaySuccess(ChannelPayResult channelPayResult);

    void onPayFailed(int code, String msg);
}
