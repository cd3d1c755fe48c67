package cn.m4399.operate;

/**
 * The outcome of a face verification: code, message and the order's data.
 */
public interface FaceVerifyCallback extends ResultListener {
}
