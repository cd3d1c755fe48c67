/*
 * Callback receiving a state code, a message and a data string.
 */
package cn.m4399.operate;

/**
 * 结果回调：状态码、提示信息和数据。
 */
public interface ResultListener {
	void onResult(int state, String message, String data);
}
