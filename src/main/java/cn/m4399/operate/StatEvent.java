package cn.m4399.operate;

/**
 * A statistics event: sent the same way as an error report.
 */
public class StatEvent extends ErrorReporter {
}
