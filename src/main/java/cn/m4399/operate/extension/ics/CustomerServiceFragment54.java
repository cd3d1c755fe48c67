/*
 * Runs the parent's view setup first, then passes the inherited orientation field to
 * applyOrientation.
 */
package cn.m4399.operate.extension.ics;

import cn.m4399.operate.component.HtmlFullScreenFragment54;

/**
 * The "54" customer-service page, turned to the orientation its link asked for.
 */
public class CustomerServiceFragment54 extends HtmlFullScreenFragment54 {
    @Override
    protected void initView() {
        super.initView();
        applyOrientation(orientation);
    }
}
