/*
 * Base holder of the appId, which subclasses such as QuickLoginConfig set and getAppId reads.
 */
package cn.m4399.operate;

public class SdkInfo {
    String appId;

    public String getAppId() {
        return appId;
    }
}
