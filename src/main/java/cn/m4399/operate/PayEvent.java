package cn.m4399.operate;

/** A payment step reported to the anti-addiction statistics. */
public class PayEvent {
}
