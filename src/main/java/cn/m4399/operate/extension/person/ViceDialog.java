/*
 * Shows a secondary web page in a full-width dialog over an activity and exposes a script bridge
 * to the page under the name "opeNativeApi". The three constructors choose the theme, dialog type
 * and animation; only the first marks the dialog non-standard, which turns on notch layout and
 * closing by a tap outside the content. show() configures the window, registers a close-broadcast
 * receiver, and registers a display listener that reapplies the window configuration. dismiss()
 * unregisters the receiver and the listener, which exist only once show() has run. Page load
 * progress drives the close button's visibility.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.welsatec.util.Hosts;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.extension.index.DialogWindowHelper;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.progress.SpinnerAnimator;
import cn.m4399.operate.support.component.webview.AlWebView;

/** This is a sub browser, which is managed by User Center. */
public class ViceDialog extends HtmlDialog {
    /**
     * False only for the first constructor. It gates notch layout and tap-to-close in onTouchEvent
     * and show, and it is passed to every window configuration call.
     */
    private final boolean isStandard;
    private final boolean showAnimated;
    private BroadcastReceiver closeReceiver;
    /**
     * Created anew on each show() so that dismiss() can unregister the current instance.
     */
    private DialogWindowHelper.DisplayListenerAdapter displayListener;

    public ViceDialog(
            final Activity activity, String url, final boolean showAnimated,
            int dialogType, boolean translucent) {
        // The URL is passed through Hosts.rewrite before loading. Only this constructor uses the
        // caller's dialog type and an enter animation; translucent selects the translucent theme.
        super(activity, Hosts.rewrite(url), dialogType, new AbsDialog.DialogBuilder()
                .layout(ResUtils.layoutId("m4399_ope_uc_vice_dialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(translucent ?
                        ResUtils.styleId("m4399.Operate.Pay.ViceDialog.Translucent.Theme") :
                        ResUtils.styleId("m4399.Operate.Pay.ViceDialog.Theme"))
                .animation(ResUtils.styleId("m4399.Operate.Anim.New.UserCenterDialog")));

        setOwnerActivity(activity);

        this.showAnimated = showAnimated;
        isStandard = false;

        // Only this constructor sets the helper's force-refresh flag.
        DialogWindowHelper.setForceRefresh(true);
    }

    public ViceDialog(Activity activity, String url, AbsDialog.Options<?> builder, boolean showAnimated) {
        // Overrides layout, width, cancelable, theme and animation on the caller's options builder
        // and always uses dialog type 0.
        super(activity, Hosts.rewrite(url), 0, builder
                .layout(ResUtils.layoutId("m4399_ope_uc_vice_dialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme"))
                .animation(0));

        setOwnerActivity(activity);

        this.showAnimated = showAnimated;
        // This window scenes is standard.
        isStandard = true;
    }

    public ViceDialog(Activity activity, String url, boolean showAnimated) {
        // Same setup as the options constructor, but with a fresh builder and dialog type 2.
        super(activity, Hosts.rewrite(url), 2, new AbsDialog.DialogBuilder()
                .layout(ResUtils.layoutId("m4399_ope_uc_vice_dialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme"))
                .animation(0));

        setOwnerActivity(activity);

        this.showAnimated = showAnimated;
        // This window scenes is standard.
        isStandard = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Runs after super.dismiss(). closeReceiver and displayListener are still unset if show()
        // never ran.
        DialogWindowHelper.unregisterCloseReceiver(getOwnerActivity(), closeReceiver);
        DialogWindowHelper.unregisterDisplayListener(getOwnerActivity(), displayListener);
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView.makeTransparent();
        // The bridge's result callback is empty, so results the page reports through it are
        // ignored.
        webView.addJavascriptObject(new UserCenterJsInterface(
                getOwnerActivity(), webView, this, "", new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> ret) {}
        }), "opeNativeApi");

        // Replaces the default chrome client so that progress updates control the close button.
        webView.setWebChromeClient(new ViceWebChromeClient(webView));

        View blankArea = findViewById(ResUtils.viewId("m4399_navigation_bar"));
        if (blankArea != null) {
            // A click listener makes the navigation bar area consume taps, so they do not reach
            // whatever lies behind it.
            blankArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO-OP.
                }
            });
        }

        ImageView pb = (ImageView) findViewById(ResUtils.viewId("m4399_ope_id_iv_cpb"));
        SpinnerAnimator.start(pb, ResUtils.color(ResUtils.colorId("m4399_ope_color_c6c6c6")), 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only non-standard dialogs close on a tap in the margin, checked when the finger lifts.
        // In portrait the tap must be above the "heightPadding" dimension; in landscape it must be
        // right of "viceWidth". For example, with heightPadding at 200 px, lifting at y=150 sends
        // the close broadcast.
        if (!isStandard) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (OperateCenter.getInstance().getConfig().isPortrait()) {
                    if (event.getY() < DialogWindowHelper.getDimension(getWindow(), "heightPadding")) {
                        DialogWindowHelper.sendCloseBroadcasts(getOwnerActivity());
                    }
                } else {
                    if (event.getX() > DialogWindowHelper.getDimension(getWindow(), "viceWidth")) {
                        DialogWindowHelper.sendCloseBroadcasts(getOwnerActivity());
                    }
                }
            }
        }

        // Always delegates, so the dialog's default touch handling still runs after a close
        // broadcast.
        return super.onTouchEvent(event);
    }

    @Override
    public void show() {
        // The dialog is shown first so that its window exists before it is laid out and
        // configured.
        super.show();

        Window window = getWindow();
        if (!isStandard) {
            DialogWindowHelper.layoutNotchView(window);
        }

        DialogWindowHelper.configureDialogWindow(this, isStandard, showAnimated);

        // Registered under the tag "vice" and kept so that dismiss() can unregister it.
        closeReceiver = DialogWindowHelper.registerCloseReceiver(
                getOwnerActivity(), this, "vice");

        if (window != null) {
            // FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_INSET_DECOR
            window.setFlags(65792, 65792);
        }

        // Reapplies the same window configuration each time the display reports a change.
        displayListener = new DialogWindowHelper.DisplayListenerAdapter() {
            @Override
            public void onDisplayChanged(int srcEvent) {
                super.onDisplayChanged(srcEvent);

                DialogWindowHelper.configureDialogWindow(ViceDialog.this, isStandard, showAnimated);
            }
        };
        DialogWindowHelper.registerDisplayListener(getOwnerActivity(), displayListener);
    }

    /** What the page's script gave back after a load; a result is only logged. */
    protected void onScriptResult(String html, String result) {
        Logger.debug("vice page script result: %s", result);
    }

    private class ViceWebChromeClient extends AlWebView.ProgressChromeClient {
        ViceWebChromeClient(AlWebView webView) {
            super(webView);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Does not call super, so the close-visibility update replaces the base progress
            // handling.
            DialogWindowHelper.updateCloseVisibility(ViceDialog.this, newProgress);
        }
    }
}
