/*
 * Posted on the UI thread by ApkUrlResolver; closes its loading dialog, then passes the updated
 * action to installOrOpenApk.
 */
package cn.m4399.operate;

class DismissRunnable implements Runnable {
    final ApkUrlResolver resolver;

    DismissRunnable(ApkUrlResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public void run() {
        resolver.dialog.dismiss();
        ActionRouter.installOrOpenApk(resolver.activity, resolver.object);
    }
}
