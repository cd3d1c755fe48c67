/*
 * Adds nothing to FaceVerifyCallback; it is the same contract under another name.
 */
package cn.m4399.operate;

public interface FaceVerifyListener extends FaceVerifyCallback {
}
