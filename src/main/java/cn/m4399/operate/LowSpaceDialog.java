/*
 * Shows a low-storage dialog that closes itself when the owning activity resumes with enough free
 * space at path, as the given StorageChecker judges it. The close button also dismisses it. Each
 * of these paths, and the owner being destroyed, unregisters the lifecycle watcher from the
 * application.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.view.View;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

class LowSpaceDialog extends ActionDialog {
    final StorageChecker checker;
    final Activity activity;
    final String path;

    LowSpaceDialog(
            StorageChecker checker, Activity activity,
            AbsDialog.DialogBuilder builder, Activity owner, String path) {
        super(activity, builder);
        this.checker = checker;
        // The dialog is built on the first activity, but the watcher compares against this owner.
        this.activity = owner;
        this.path = path;
    }

    @Override
    protected void initView() {
        // Dismiss once the activity resumes with enough free space.
        final ActivityLifecycleAdapter watcher = new ResumeWatcher(LowSpaceDialog.this);
        // Registered during view setup, so each return to the owner, for example from storage
        // settings, checks the space again.
        activity.getApplication().registerActivityLifecycleCallbacks(watcher);

        // Closing also removes the watcher, so it cannot dismiss the dialog later.
        bindClick(ResUtils.id("m4399_ope_id_ib_close"),
                new DismissClickListener(LowSpaceDialog.this, watcher));
    }

    static class ResumeWatcher extends ActivityLifecycleAdapter {
        final LowSpaceDialog dialog;

        ResumeWatcher(LowSpaceDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            // Only the owner's destruction unregisters the watcher; other destroyed activities are
            // ignored.
            if (dialog.activity == activity) {
                dialog.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            // Checks the space on each resume of the owner; while space stays low, the dialog
            // stays open and the watcher keeps listening.
            if (dialog.activity == activity && dialog.checker.hasEnoughSpace(dialog.path)) {
                dialog.dismiss();
                dialog.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    }

    static class DismissClickListener implements View.OnClickListener {
        final LowSpaceDialog dialog;
        final ActivityLifecycleAdapter watcher;

        DismissClickListener(LowSpaceDialog dialog, ActivityLifecycleAdapter watcher) {
            this.dialog = dialog;
            this.watcher = watcher;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            dialog.activity.getApplication().unregisterActivityLifecycleCallbacks(watcher);
        }
    }
}
