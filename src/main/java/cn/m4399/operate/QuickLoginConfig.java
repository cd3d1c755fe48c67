/*
 * Sets the appId held in SdkInfo and returns itself so calls can be chained.
 */
package cn.m4399.operate;

public class QuickLoginConfig extends SdkInfo {
    public QuickLoginConfig appId(String appId) {
        this.appId = appId;
        return this;
    }
}
