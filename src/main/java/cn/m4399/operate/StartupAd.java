/*
 * Fetches startup ads, prepares their images, and shows the first one once as a dialog before
 * letting the launch flow go on. loadStartupAd replaces the shared pendingAds list with the parsed
 * response and hands it to downloadAds; showStartupAd later reads only its first item. Each
 * showStartupAd call runs launchFlow.proceed once, either at once when there is nothing to show or
 * when the dialog is dismissed.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ImageLoader;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartupAd {
    private static final String STARTUP_AD_URL =
        "https://ads.example/openapiv2/startupAd-index.html";
    static final String PNG_EXT = "png";
    static final String GIF_EXT = "gif";
    static final ImageLoader imageCache = new ImageLoader();
    /**
     * Shared by the network callback and showStartupAd; empty until a load succeeds, then replaced
     * as a whole.
     */
    static List<AdResponse.AdItem> pendingAds = new ArrayList<>();

    /**
     * Writes results into pendingAds at the same index it reads from ads, so it relies on ads
     * being pendingAds itself. GIFs go to special_shaped/<i>_shaped.gif under the external files
     * dir, PNG URLs are preloaded and kept as their own URL, and anything else is removed.
     */
    private static void downloadAds(List<AdResponse.AdItem> ads) {
        for (int i = 0; i < ads.size(); i++) {
            String imgUrl = ads.get(i).imageUrl;

            // Plain suffix tests, so case matters: a URL ending in .GIF or .PNG falls to the
            // removal branch.
            if (imgUrl.endsWith(GIF_EXT)) {
                String dirname = FileUtils.joinPath(AppContextHolder.getContext().getExternalFilesDir(null).getAbsolutePath(), new String[]{"special_shaped"});
                String filename = i + "_shaped.gif";
                String localPath = FileUtils.joinPath(dirname, new String[]{filename});
                imageCache.downloadTo(localPath, imgUrl);
                pendingAds.get(i).setLocalPath(localPath);
            } else if (imgUrl.endsWith(PNG_EXT)) {
                imageCache.preload(imgUrl);
                pendingAds.get(i).setLocalPath(imgUrl);
            } else {
                // For [a.gif, b.jpg, c.png], b is removed at index 1 and c, shifted into index 1,
                // is handled on the next pass.
                pendingAds.remove(i);
                // The next item has moved into this index.
                i--;
            }
        }
    }

    public static void loadStartupAd() {
        HashMap<String, String> params = new HashMap<>();
        params.put("device", AccountManager.get().getDevice());
        params.put("state", AccountManager.get().getUser().state);

        NetworkClient2.create().url(STARTUP_AD_URL).params(params).execute(
                AdResponse.class,
                new ResultCallback<AdResponse>() {
                    @Override
                    public void onResult(AlResult<AdResponse> result) {
                        // Both the result and the HTTP code must be good; otherwise the previous
                        // list is kept.
                        if (!result.success() || result.code() != 200) return;

                        pendingAds = result.data().items;
                        downloadAds(pendingAds);
                    }
                });
    }

    public static void showStartupAd(Activity activity) {
        // Nothing to show when the list is empty, the first ad has no image path yet, or it was
        // already shown.
        if (pendingAds.size() <= 0
                || TextUtils.isEmpty(pendingAds.get(0).localPath)
                || pendingAds.get(0).displayed) {
            AccountManager.get().launchFlow.proceed();
            return;
        }

        // Marked before showing so later calls skip this ad.
        pendingAds.get(0).displayed = true;
        SpecialShapedDialog adDialog =
                new SpecialShapedDialog(
                        activity,
                        "about:blank",
                        2,
                        new AbsDialog.DialogBuilder()
                                .setLayout(ResUtils.layout("m4399_ope_special_shaped_dialog"))
                                .setTheme(
                                        ResUtils.style(
                                                "m4399.Operate.Theme.Dialog.Content.Translucent")));

        adDialog.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AccountManager.get().launchFlow.proceed();
                    }
                });

        adDialog.show();
    }

    static class AdResponse implements ResponseParser {
        List<AdItem> items = new ArrayList<>();

        @Override
        public void parse(JSONObject json) {
            JSONArray result = json.optJSONArray("result");
            // A missing result array gives an empty list and non-object entries are skipped;
            // missing fields become empty strings.
            for (int i = 0; result != null && i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                if (jsonObject != null) {
                    this.items.add(
                            new AdItem(
                                    jsonObject.optString("id"),
                                    jsonObject.optString("activity_id"),
                                    jsonObject.optString("image"),
                                    jsonObject.optString("url"),
                                    jsonObject.optString("title")));
                }
            }
        }

        @Override
        public boolean isSuccess(int stateCode, JSONObject json) {
            return stateCode == 200 && json != null;
        }

        static class AdItem {
            String adId;
            String activityId;
            String imageUrl;
            String linkUrl;
            String title;
            boolean displayed;
            String localPath;

            AdItem(String adId, String activityId, String imageUrl, String linkUrl, String title) {
                this.adId = adId;
                this.activityId = activityId;
                this.imageUrl = imageUrl;
                this.linkUrl = linkUrl;
                this.title = title;
            }

            void setLocalPath(String path) {
                localPath = path;
            }
        }
    }
}
