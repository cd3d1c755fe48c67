/*
 * Immutable record of a pre-login outcome: the constructor sets all three fields once, and
 * toString prints them for logs.
 */
package cn.m4399.operate;

/** State of the carrier's pre-login: its code and what it reported. */
public class AuthParams {
    public final long code;
    public final String message;
    public final String extra;

    public AuthParams(long code, String message, String extra) {
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "AuthParams{code=" + code + ", message='" + message + "', extra='" + extra + "'}";
    }
}
