/*
 * Plain public settings with defaults: Chinese language, white colour mode, no video upload and
 * voice on.
 */
package cn.m4399.operate;

/**
 * How the face SDK's screens look and behave, handed to it with each verification.
 */
public class DefaultVerifyCallback {
    public String language = "zh_cn";
    public String colorMode = "white";
    public boolean videoUpload = false;
    public boolean playVoice = true;
}
