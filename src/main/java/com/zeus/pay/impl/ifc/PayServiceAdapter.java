/*
 * Gives channel pay services empty init and destroy, so a subclass only has to implement pay.
 */
package com.zeus.pay.impl.ifc;

import android.content.Context;

import com.zeus.core.impl.base.IService;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * Base of a channel's pay service, created by ServiceManager from the "pay" entry of the service config.
 */
public abstract class PayServiceAdapter implements IService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void destroy() {
    }

    /**
     * Receives the order with its SDK order id already assigned and reports the outcome through
     * the listener.
     */
    public abstract void pay(PayInfo payInfo, OnChannelPayListener listener);
}
