/*
 * Hands a payment off to WeChat for CardPayBase subclasses: launchWechat opens the given URL with
 * an ACTION_VIEW intent pinned to the com.tencent.mm package. A successful start sets status 2 and
 * tells the callback the payment is processing. A failure reports code 3 with the not-launched
 * message and sends the exception and the intent to reportError. checkAvailable returns code 3
 * with the not-installed message when WeChat is missing.
 */
package cn.m4399.operate;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

public abstract class WechatPayLauncher extends CardPayBase {
    protected static final String WECHAT_SCHEME = "weixin://";

    protected final void launchWechat(FragmentActivity activity, String url,
                                      ResultCallback<PayStatus> callback) {
        // Craft intent to launch wechat
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The intent is created outside the try so the catch can pass it to reportError.
        try {
            intent.setPackage("com.tencent.mm");
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            AppContextHolder.Config transition = AppContextHolder.getConfig();
            activity.overridePendingTransition(transition.enterAnim, transition.exitAnim);

            // Starting WeChat doesn't settle the payment, so the callback gets a processing result
            // (code 2, success true) rather than an outcome.
            showProcessing(callback);
        } catch (Exception e) {
            callback.onResult(wrapResult(new AlResult<PayStatus>(3, false,
                    ResUtils.getString("m4399_ope_pay_impl_wechat_not_launched"))));
            reportError(e, intent, "pay.third.wechat.launch_app");
        }
    }

    protected void showProcessing(ResultCallback<PayStatus> callback) {
        setStatus(2);
        callback.onResult(wrapResult(new AlResult<PayStatus>(2, true,
                ResUtils.getString("m4399_ope_pay_status_processing_details"))));
    }

    @Override
    protected AlResult<Void> checkAvailable(String number) {
        if (ActivityChecker.isWechatInstalled()) {
            return AlResult.OK;
        } else {
            return new AlResult<Void>(3, false,
                    ResUtils.getString("m4399_ope_pay_impl_wechat_not_installed"));
        }
    }
}
