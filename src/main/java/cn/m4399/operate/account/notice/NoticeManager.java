/*
 * Queues notices in one shared instance and toasts them in arrival order on showPending(); both
 * methods lock the instance.
 */
package cn.m4399.operate.account.notice;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.support.ToastUtils;

/**
 * Notices that arrive while no one is logged in wait here until the login is done.
 */
public class NoticeManager {
    private static final NoticeManager INSTANCE = new NoticeManager();
    private final List<String> mPending = new ArrayList<>();

    public static NoticeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void post(String notice) {
        mPending.add(notice);
    }

    public synchronized void showPending() {
        for (String notice : mPending) {
            ToastUtils.showText(notice);
        }
        // Cleared after showing, so each notice toasts once; a text posted twice toasts twice.
        mPending.clear();
    }
}
