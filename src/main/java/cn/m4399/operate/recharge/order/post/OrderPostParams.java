package cn.m4399.operate.recharge.order.post;

/** The anti-addiction notice an order post is answered with, as its dialog shows it. */
public class OrderPostParams {
    public String cancelText = "";
    public String confirmText = "";
    public String content;
    public String link;
    public long beforeStart;
    public long beforeStartCountdown;
    public String beforeStartFormat;
    public String beforeStartCountdownFormat;
    public String beforeStartTitle;
    public String beforeStartCountdownTitle;
    public String beforeStartText;
    public float transparency = 0.6f;
}
