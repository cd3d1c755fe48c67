/*
 * Verify dialog that loads its page as WebVerifyDialog does, then asks VerifyTipsLoader for the
 * tips under its ab_id.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

/**
 * The slide/captcha page; the tips above it come from the label index under the page's ab_id.
 */
class SmVerifyDialog extends WebVerifyDialog {
    private final String mAbId;

    SmVerifyDialog(Activity activity, String url, String abId, ResultCallback<RetValue> cb) {
        super(activity, url, cb);
        mAbId = abId;
    }

    @Override
    protected void initContent() {
        // Runs the base set-up first, so the web page starts loading before the tips are
        // requested.
        super.initContent();
        VerifyTipsLoader.requestTips(mAbId, new ResultCallback<String>() {
            @Override
            public void onResult(AlResult<String> result) {
                TextView tips = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_verify_tips"));
                // Whatever the result, its data becomes the tip text and the tip is made visible.
                tips.setText(result.data());
                tips.setVisibility(TextView.VISIBLE);
            }
        });
    }
}
