/*
 * Fetches a VIP notice and shows it in a dialog, on a schedule set by a server label. showNotice
 * first asks the label endpoint for a "cycle" list and, for each entry, posts the shared
 * timeoutTask on the main-thread handler; each run clears firstShow and calls requestNotice.
 * requestNotice fetches the notice, parses it into VipNoticeData and opens a VipNoticeDialog on
 * the stored activity, or on the account manager's activity when that one is gone. The requesting
 * flag and the activity reference are static, so a second showNotice call is dropped until the
 * cycle ends, even when it comes from another instance.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ActivationReport;
import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipNoticeManager {

    /**
     * Weak so the manager doesn't keep a finished activity alive; static, so each showNotice call
     * replaces the target for every instance.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper, so the posted repeats and the flag reset run on the UI thread
     * whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static final String labelUrl = "https://api.example/openapiv2/label-index.html";
    private static final String noticeUrl = "https://api.example/openapiv2/boxVip-notice.html";

    /**
     * Starts true and is cleared by the first scheduled repeat; nothing here sets it back, so
     * later direct calls also count as repeats for the dialog and the fallback.
     */
    public boolean firstShow = true;
    /**
     * Static guard against overlapping cycles; it is set and cleared only in showNotice and its
     * callbacks.
     */
    private static boolean requesting;

    // 按配置的周期重新请求公告
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            firstShow = false;
            requestNotice();
        }
    };

    /**
     * Sends the login state and device id to the notice endpoint; may be called before showNotice,
     * in which case activityRef is still null.
     */
    public void requestNotice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("state", AccountManager.getInstance().getUser().state);
        params.put("device", AccountManager.getInstance().getDevice());
        NetworkClient2.create().url(noticeUrl)
                .params(params)
                .execute(VipNoticeData.class, new ResultCallback<VipNoticeData>() {
                    @Override
                    public void onResult(AlResult<VipNoticeData> result) {
                        if (result.success()) {
                            // removeCallbacks drops every pending post of timeoutTask, so one
                            // successful notice ends the rest of the cycle; the flag-reset
                            // runnable is a different object and still fires.
                            handler.removeCallbacks(timeoutTask);
                            // Uses the activity given to showNotice only while ActivityChecker
                            // reports it alive.
                            if (activityRef != null && ActivityChecker.isAlive(activityRef.get())) {
                                new VipNoticeDialog(activityRef.get(), result.data(), firstShow).show();
                            } else {
                                //没有可用的activity时使用全局的，并清空持有activity的引用
                                new VipNoticeDialog(AccountManager.getInstance().getActivity(), result.data(), firstShow).show();
                                if (activityRef != null) {
                                    activityRef.clear();
                                }
                            }
                        } else if (firstShow) {
                            // 降级显示
                            CouponFallback.show();
                        }
                    }
                });
    }

    /**
     * Ignored while a cycle is running; the flag is reset by the delayed task posted below, or at
     * once when the label request fails or has no cycle.
     */
    public void showNotice(Activity activity) {
        if (requesting) return;

        requesting = true;
        // Stored before the request so the later notice dialog targets this activity.
        activityRef = new WeakReference<>(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.getInstance().getDevice());
        // The label entry fetched under this key carries the cycle setting in its JSON.
        params.put("key", "sdk_pay_vip_notice");
        NetworkClient2.create().url(labelUrl)
                .params(params)
                .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {

                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        // Without a cycle nothing is scheduled, so a later call may ask again.
                        if (!result.success() || result.data().getJson().optString("cycle").isEmpty()) {
                            requesting = false;
                            return;
                        }
                        if (result.success()) {
                            // "cycle" is a comma list of seconds, e.g. "60,300" posts repeats at
                            // 60 s and 300 s, and clears the flag at 300 s.
                            final String[] res = result.data().getJson().optString("cycle").split(",");
                            for (String re : res) {
                                // Each entry posts the same runnable; parseInt does not trim, so
                                // entries must be plain integers with no spaces.
                                handler.postDelayed(timeoutTask, Integer.parseInt(re) * 1000L);
                            }
                            // 最后一个周期结束后允许再次请求
                            if (res.length > 0) {
                                // Timed from the last entry, not the largest: for "300,60" the
                                // flag clears at 60 s while a repeat is still pending at 300 s.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requesting = false;
                                    }
                                }, Integer.parseInt(res[res.length - 1]) * 1000L);

                            }
                        }
                    }
                });
    }

    /**
     * Holds the notice fields handed to VipNoticeDialog.
     */
    static class VipNoticeData implements ResponseParser {
        String tips;
        String title;
        String buttonName;
        String buttonUrl;
        JSONArray content;

        @Override
        public boolean isSuccess(int code, JSONObject response) {
            // Counts the response as a success only when the code field equals 200 and a result
            // key is present, as set up in JsonChecker.
            return new JsonChecker().expect(200, "code")
                    .require("result")
                    .check(response);
        }

        @Override
        public void parse(JSONObject response) {
            // Missing keys give empty strings, or a null content array, under org.json's opt
            // rules.
            title = response.optString("title");
            tips = response.optString("tips");
            content = response.optJSONArray("content");

            JSONObject button = response.optJSONObject("button");
            // Without a button object both button fields stay null.
            if (button != null) {
                buttonName = button.optString("name");
                buttonUrl = button.optString("url");
            }
        }
    }
}
