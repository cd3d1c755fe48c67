/*
 * Reads the customer phone number from the pay config and opens the dialer with it filled in.
 */
package cn.m4399.operate.recharge.faq;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.recharge.RechargeManager;

/**
 * The pay service's phone line, from the pay config.
 */
public class ServiceHotline {
    public static String getNumber() {
        return RechargeManager.getInstance().getPayConfig().customerTel;
    }

    public static void dial(Activity activity) {
        // ACTION_DIAL only fills in the dialer; the user still has to place the call.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getNumber())));
    }
}
