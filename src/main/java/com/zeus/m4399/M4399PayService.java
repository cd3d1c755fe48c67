/*
 * Delegates each payment, with its order id and listener, to the M4399SDK singleton, so the
 * outcome reported to the listener depends wholly on that plugin.
 */
package com.zeus.m4399;

import com.zeus.pay.impl.ifc.OnChannelPayListener;
import com.zeus.pay.impl.ifc.PayServiceAdapter;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * The channel's pay service: hands the SDK's order to the 4399 plugin.
 */
public class M4399PayService extends PayServiceAdapter {
    @Override
    public void pay(PayInfo payInfo, OnChannelPayListener listener) {
        M4399SDK.getInstance().pay(payInfo, listener);
    }
}
