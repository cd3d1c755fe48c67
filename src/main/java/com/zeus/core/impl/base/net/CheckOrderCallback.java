package com.zeus.core.impl.base.net;

import com.zeus.pay.impl.ifc.entity.CheckOrderResult;

/**
 * The answer of an order query: the order is paid, or not (yet).
 */
public interface CheckOrderCallback extends Callback<CheckOrderResult> {
}
