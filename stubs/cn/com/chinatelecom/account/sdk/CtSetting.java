/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: its request setting.
 */
package cn.com.chinatelecom.account.sdk;

public class CtSetting {
}
