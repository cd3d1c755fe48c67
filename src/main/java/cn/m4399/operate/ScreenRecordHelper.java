/*
 * Starts screen recording through RecordContainer when the API level is Lollipop or higher, and
 * shows a not-supported toast otherwise.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.video.record.container.RecordContainer;

/** The user centre's screen recording: media projection came with Lollipop. */
public class ScreenRecordHelper {
    public static boolean isSupported() {
        // API 21 is the lowest level that has MediaProjection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static void start(Activity activity) {
        if (!isSupported()) {
            ToastUtils.showRes(ResUtils.stringId("m4399_record_not_support"));
            return;
        }
        // The second argument is passed as null here.
        RecordContainer.getInstance().openRecord(activity, null);
    }
}
