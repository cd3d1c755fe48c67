/*
 * A single callback with a code and a message, used here by bindPhone, authenticate and the game
 * protocol check.
 */
package cn.m4399.operate;

/**
 * Hears the outcome of an SDK call as a code and a message.
 */
public interface OpeResultListener {
    void onResult(int code, String message);
}
