package cn.m4399.operate;

/** The status a request chain ends with when no response came: its code. */
public class PayStatusCallback {
    public final int code;

    private PayStatusCallback(int code) {
        this.code = code;
    }

    public static PayStatusCallback of(int code) {
        return new PayStatusCallback(code);
    }
}
