// Stand-in for the Alipay SDK's PayTask (billing): no wallet here, every payment answers
// "cancelled by the user" (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stub";
    }

    /**
     * Ignores orderInfo and shows no page or loading.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
