/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: its result listener.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {
    void onResult(String json);
}
