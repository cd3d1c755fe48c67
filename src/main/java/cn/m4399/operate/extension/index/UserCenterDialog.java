/*
 * A full-width HtmlDialog whose page talks to native code through UserCenterJsInterface. show
 * docks it to the left in landscape and to the bottom otherwise, lays it out, and registers a
 * close receiver once unless it is preloading; dismiss unregisters that receiver. mFailed,
 * mDestroyed and the owner activity's state together decide isValid. refresh and showError switch
 * between the page, the placeholder and the error text.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatec.util.Hosts;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;
import cn.m4399.operate.support.component.progress.SpinnerAnimator;

/**
 * The user centre: the player's page with the bridge "opeNativeApi". A preloading show only loads
 * the page (from the servers the host setting names); the placeholder covers the page until the page hides it. The close broadcasts of the
 * user-centre windows cancel it.
 */
public class UserCenterDialog extends HtmlDialog {
    private final String mCid;
    private final boolean mLandscape;
    private boolean mPreload;
    private boolean mDestroyed;
    private boolean mFailed;
    private BroadcastReceiver mCloseReceiver;

    public UserCenterDialog(Activity activity, String url, String cid, boolean preload, boolean landscape) {
        // The parent receives the URL after Hosts.rewrite, and refresh reloads that stored url.
        super(activity, Hosts.rewrite(url), 1, new AbsDialog.DialogBuilder()
                .layout(ResUtils.layoutId("m4399_ope_uc_dialog"))
                .width(WindowManager.LayoutParams.MATCH_PARENT)
                .cancelable(true)
                .theme(ResUtils.styleId("m4399.Operate.ViceDialog.Theme"))
                .animation(ResUtils.styleId("m4399.Operate.Anim.New.UserCenterDialog")));
        mCid = cid;
        mPreload = preload;
        mLandscape = landscape;
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView.makeTransparent();
        // The bridge's callback clears mFailed, so a page that reports in after an error makes the
        // dialog valid again.
        webView.addJavascriptObject(new UserCenterJsInterface(getOwnerActivity(), webView, this, mCid,
                new ResultCallback<Void>() {
                    @Override
                    public void onResult(AlResult<Void> result) {
                        mFailed = false;
                    }
                }), "opeNativeApi");
        // Both close buttons send the close broadcasts instead of dismissing directly, so all the
        // user-centre windows close together.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogWindowHelper.sendCloseBroadcasts(getOwnerActivity());
            }
        };
        findViewById(ResUtils.id("m4399_ope_id_iv_close")).setOnClickListener(close);
        findViewById(ResUtils.id("m4399_ope_id_iv_placeholder_close")).setOnClickListener(close);
        ImageView pb = (ImageView) findViewById(ResUtils.id("m4399_ope_id_iv_cpb"));
        SpinnerAnimator.start(pb, ResUtils.color(ResUtils.colorId("m4399_ope_color_c6c6c6")), 1);
    }

    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            // Landscape docks the panel to the left edge and portrait to the bottom; this is set
            // only once the window exists after super.show().
            getWindow().setGravity(mLandscape ? Gravity.LEFT : Gravity.BOTTOM);
            DialogWindowHelper.applyImmersiveFlags(getWindow());
        }
        DialogWindowHelper.isOrientationChanged();
        DialogWindowHelper.layoutDialog(this);
        // The null check keeps repeated shows from registering a second receiver. A preloading
        // show registers none, so the broadcasts do not close it.
        if (!mPreload && mCloseReceiver == null) {
            mCloseReceiver = DialogWindowHelper.registerCloseReceiver(getOwnerActivity(), this, "userCenter");
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The receiver is dropped on every dismiss and the field nulled, so the next real show
        // registers a fresh one.
        DialogWindowHelper.unregisterCloseReceiver(getOwnerActivity(), mCloseReceiver);
        mCloseReceiver = null;
    }

    /**
     * A preloaded dialog must have this cleared before its real show, or show registers no close
     * receiver.
     */
    public void setPreload(boolean preload) {
        mPreload = preload;
    }

    /** Usable again while its activity lives, it is not destroyed and its page did not fail. */
    public boolean isValid() {
        return !mDestroyed && !mFailed && ActivityChecker.isAlive(getOwnerActivity());
    }

    /** Loads the page again (another player); with the placeholder, it covers the page until loaded. */
    public void refresh(boolean placeholder) {
        // Before initViews has run there is no web view, and nothing reloads.
        if (webView == null) {
            return;
        }
        mFailed = false;
        DialogWindowHelper.setPlaceholderParentVisibility(this, placeholder ? View.VISIBLE : View.GONE);
        setViewVisible(ResUtils.id("m4399_id_tv_error_message"), false);
        webView.setVisibility(View.VISIBLE);
        // Clearing the history keeps back navigation from reaching the previous player's pages.
        webView.loadUrlClearingHistory(url);
    }

    public void destroy() {
        // The flag is set before dismissing, so isValid stays false from now on; release then
        // frees the web view.
        mDestroyed = true;
        dismiss();
        if (webView != null) {
            webView.release();
        }
    }

    /** The page could not load: the reason in place of the page. */
    public void showError(String title, String message) {
        // mFailed keeps isValid false until refresh or the bridge callback clears it.
        mFailed = true;
        setTitle(title);
        DialogWindowHelper.setPlaceholderParentVisibility(this, View.GONE);
        webView.setVisibility(View.GONE);
        TextView error = (TextView) findViewById(ResUtils.id("m4399_id_tv_error_message"));
        error.setText(message);
        error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(String pageUrl, String error) {
        // A load failure shows the network config's title above the error text.
        showError(AccountManager.getInstance().getSdkConfig().networkConfig.title, error);
    }
}
