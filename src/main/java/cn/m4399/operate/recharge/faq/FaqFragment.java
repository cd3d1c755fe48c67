/*
 * Opens the FAQ as an HtmlFragment inside OperateActivity, with a title from resources and the
 * commonProblemUrl of the current pay config.
 */
package cn.m4399.operate.recharge.faq;

import android.app.Activity;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The pay FAQ: the common-problem page of the pay config.
 */
public class FaqFragment extends HtmlFragment {
    /**
     * The URL is read from the pay config each time open is called.
     */
    public static void open(Activity activity) {
        HtmlFragment.builder().fragment(FaqFragment.class)
                .title(ResUtils.stringId("m4399_ope_pay_faq_title"))
                .url(RechargeManager.getInstance().getPayConfig().commonProblemUrl)
                .launch(activity, OperateActivity.class);
    }
}
