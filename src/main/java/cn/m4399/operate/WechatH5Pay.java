package cn.m4399.operate;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import cn.m4399.operate.recharge.status.PayStatus;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.ErrorListener;
import cn.m4399.operate.support.component.webview.UrlInterceptor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class WechatH5Pay extends WechatPayLauncher {
    public static final String PAY_HOST = "https://pay.portal.example";

    @Override
    protected void pay(final FragmentActivity activity, JSONObject order,
                       final ResultCallback<PayStatus> user) {
        Map<String, String> header = new HashMap<>();
        header.put("Referer", PAY_HOST);

        String url = order.optString("url");

        Logger.info("*********: load wechat h5 url: %s", url);

        final AlWebView webView = new AlWebView(activity);
        webView.load(url, header, new ErrorListener() {
            @Override
            public void onError(String url, String description) {
                AlResult failure = new AlResult<>(3, false,
                        ResUtils.getString("m4399_ope_pay_impl_wechat_error_miss_protocol"));

                user.onResult(wrapResult(failure));

                new ErrorReporter().type("pay.third.wechat.request_scheme").
                        url(url).description(description).code(3).report();

                webView.close();
            }
        }, new UrlInterceptor[]{new UrlInterceptor() {
            @Override
            public boolean shouldIntercept(String url) {
                // Only URLs containing this scheme reach intercept, which returns true after
                // launching and closing the view.
                return url.contains("weixin://");
            }

            @Override
            public boolean intercept(WebView view, String url) {
                launchWechat(activity, url, user);

                markLaunched();
                webView.close();
                return true;
            }
        }});
    }
}
