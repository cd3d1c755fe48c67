/*
 * Single-method strategy for reporting a status to an OpeResultListener.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.OpeResultListener;

public interface StatusQuery {
    void query(OpeResultListener listener);
}
