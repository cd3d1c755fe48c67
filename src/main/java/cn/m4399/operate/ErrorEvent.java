package cn.m4399.operate;

/** An error reported to the anti-addiction statistics. */
public class ErrorEvent {
}
