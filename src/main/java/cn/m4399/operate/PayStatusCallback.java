/*
 * Holds one final status code and cannot be changed; instances come only from of.
 */
package cn.m4399.operate;

/**
 * A final status of a request that got no usable answer, by its code.
 */
public class PayStatusCallback {
    public final int code;

    private PayStatusCallback(int code) {
        this.code = code;
    }

    public static PayStatusCallback of(int code) {
        return new PayStatusCallback(code);
    }
}
