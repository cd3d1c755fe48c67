/*
 * Carries an operation's numeric type in a public field that is set directly.
 */
package cn.m4399.operate;

/** What an operation reports along with its result: its type. */
public class OperationInfo {
    public int type;
}
