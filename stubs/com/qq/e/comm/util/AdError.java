/*
 * Stand-in for the Tencent GDT ad SDK, com.qq.e: only the members the ad union calls.
 * It fetches nothing: once inited with an app id, a splash for a position id is a plain view; else no ad.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int code;
    private final String msg;

    public AdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMsg() {
        return msg;
    }
}
