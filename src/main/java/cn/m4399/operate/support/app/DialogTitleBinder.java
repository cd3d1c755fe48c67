/*
 * Subclass of TitleBar adding nothing; it hands the root view to TitleBar.
 */
package cn.m4399.operate.support.app;

import android.view.View;

/**
 * The title bar of a full-screen dialog; another name for {@link TitleBar}.
 */
public class DialogTitleBinder extends TitleBar {
    public DialogTitleBinder(View root) {
        super(root);
    }
}
