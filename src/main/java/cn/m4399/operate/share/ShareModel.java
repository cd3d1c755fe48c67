/*
 * Fetches the share configuration, parses it, and manages the poster files it refers to.
 * fetchShareEntity sends device info and the user's state to the share endpoint, and the reply is
 * parsed into a ShareEntity. Its four item lists are filled from fixed keys, in a fixed order,
 * under the detail and pic sections. savePicToCache writes a downloaded poster into a pictures
 * folder under the cache dir, named from the last url segment. savePicToGallery requires that
 * cached file to exist before writing the bitmap into the media store, and clearPicCache deletes
 * the whole folder.
 */
package cn.m4399.operate.share;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.m4399.operate.FileUtils;
import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ShareModel {
    private static final String SHARE_URL = "https://share-api.example/openapiv2/share.html";

    /**
     * 下载所需要分享的内容。
     * @param held 异步回调
     */
    static void fetchShareEntity(ResultCallback<ShareEntity> held) {
        // Only the device info and the user's state are sent as request parameters.
        Map<String, String> extra = new HashMap<>();
        extra.put("device", AccountManager.getInstance().getDeviceInfo());
        extra.put("state", AccountManager.getInstance().getUser().state);
        NetworkClient2.create().url(SHARE_URL).params(extra).request(ShareEntity.class, held);
    }

    static void savePicToCache(String url, Bitmap bitmap) {
        // Uses the same naming rule as the share intent: the last url segment, with ".jpg" added
        // unless it already ends in .jpg, .jpeg or .png.
        String fileName = url.substring(url.lastIndexOf("/")).replace("/", "");
        fileName = url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png")
                ? fileName
                : fileName + ".jpg";
        String picDir = AppContextHolder.getInstance().getCacheDir() +
                File.separator + "pictures";
        // Returns without writing if the pictures folder cannot be ensured.
        if (!FileUtils.ensureDirPath(picDir)) {
            return;
        }
        File targetFile = new File(picDir, fileName);
        try {
            // A file that already exists under this name is kept, so two urls ending in the same
            // segment share one cached file and the first write stays.
            if (!targetFile.exists()) {
                FileOutputStream out = new FileOutputStream(targetFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            // ignore exception.
        }
    }

    static void clearPicCache() {
        FileUtils.deleteFilePath(
                AppContextHolder.getInstance().getCacheDir() + File.separator + "pictures");
    }

    /**
     * 将图片保存到系统相册中。
     *
     * @param context  要保存图片的 context
     * @param bitmap   需要保存的图片
     * @param imageUrl 图片链接
     */
    static void savePicToGallery(
            Context context, Bitmap bitmap, String imageUrl, ResultCallback<Void> callback) {
        // Each check reports BAD and returns: a null bitmap, no cached file for this url, or no
        // write permission. Only after all three pass is anything inserted.
        if (bitmap == null) {
            callback.handle(AlResult.BAD);
            return;
        }
        String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")).replace("/", "");
        fileName = imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg")
                || imageUrl.endsWith(".png") ? fileName : fileName + ".jpg";
        String imagePath = AppContextHolder.getInstance().getCacheDir() + File.separator + "pictures";
        File localFile = new File(imagePath, fileName);
        // The cached file only gates the save. The bitmap passed in is what actually gets written.
        if (!localFile.exists()) {
            callback.handle(AlResult.BAD);
            return;
        }

        if (!ActivityChecker.hasPermissions(
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            callback.handle(AlResult.BAD);
            return;
        }

        try {
            // Inserts a new image entry with empty values. Any exception from the insert, the open
            // or the write reaches the catch below and is reported as BAD.
            Uri uri = context.getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
            OutputStream outFile = context.getContentResolver().openOutputStream(uri, "rw");
            boolean saved;
            try {
                // Reports OK only if compress succeeds. The stream is closed in finally even when
                // compress or flush throws.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outFile);
                outFile.flush();
            } finally {
                outFile.close();
            }
            callback.handle(saved ? AlResult.OK : AlResult.BAD);
        } catch (Exception e) {
            callback.handle(AlResult.BAD);
            e.printStackTrace();
        }
    }

    /**
     * Serializable so that it can travel in the dialog fragment's argument Bundle.
     */
    static class ShareEntity implements ResponseParser, Serializable {
        String config; // 分享拉起GameBox config

        ArrayList<ItemEntity> detailsInternal = new ArrayList<>();
        ArrayList<ItemEntity> detailsExternal = new ArrayList<>();

        ArrayList<ItemEntity> picsInternal = new ArrayList<>();
        ArrayList<ItemEntity> picsExternal = new ArrayList<>();

        String url; // 获取分享海报地址
        String title; // 分享弹窗标题

        String notGameBox; // 提示未安装游戏盒子
        String notQQ; // 提示未安装 QQ
        String notQZone; // 提示未安装 QQZone
        String notWeChat; // 提示未安装微信
        String saveSuccess; // 保存成功提示
        String saveFail;// 保存失败提示
        String shareSuccess; // 分享成功提示

        @Override
        public boolean isSuccess(int code, JSONObject content) {
            // Success requires a code of 200 inside the body plus a result field; the code
            // parameter is not consulted.
            return new JsonChecker().expect(200, "code").require("result").check(content);
        }

        @Override
        public void parse(JSONObject rs) {
            // With a null body every list stays empty and every string stays null.
            if (rs == null) {
                return;
            }

            // Missing sections or keys are skipped, so each list holds only the items present in
            // the reply, in the key order below. For example, an "other" section with only qq and
            // wxhy gives two external detail items, qq first.
            JSONObject details = rs.optJSONObject("detail");
            if (details != null) {
                JSONObject internal = details.optJSONObject("4399");
                if (internal != null) {
                    add(detailsInternal, internal.optJSONObject("feed"));
                    add(detailsInternal, internal.optJSONObject("group"));
                    add(detailsInternal, internal.optJSONObject("pm"));
                }
                JSONObject external = details.optJSONObject("other");
                if (external != null) {
                    add(detailsExternal, external.optJSONObject("make"));
                    add(detailsExternal, external.optJSONObject("qq"));
                    add(detailsExternal, external.optJSONObject("qzone"));
                    add(detailsExternal, external.optJSONObject("wxhy"));
                    add(detailsExternal, external.optJSONObject("wxpyq"));
                }
            }

            JSONObject pics = rs.optJSONObject("pic");
            if (pics != null) {
                JSONObject internal = pics.optJSONObject("4399");
                if (internal != null) {
                    add(picsInternal, internal.optJSONObject("feed"));
                    add(picsInternal, internal.optJSONObject("group"));
                    add(picsInternal, internal.optJSONObject("pm"));
                }
                JSONObject external = pics.optJSONObject("other");
                if (external != null) {
                    // The external picture list starts with "save" where the detail list starts
                    // with "make"; the dialog handles both of these func values itself.
                    add(picsExternal, external.optJSONObject("save"));
                    add(picsExternal, external.optJSONObject("qq"));
                    add(picsExternal, external.optJSONObject("qzone"));
                    add(picsExternal, external.optJSONObject("wxhy"));
                    add(picsExternal, external.optJSONObject("wxpyq"));
                }
                // Set only when a pic section exists; a missing "url" key gives an empty string,
                // and a missing section leaves url null.
                url = pics.optString("url");
            }

            JSONObject share = rs.optJSONObject("share");
            if (share != null) {
                title = share.optString("title");
                notGameBox = share.optString("not_gamebox");
                notQQ = share.optString("not_qq");
                notQZone = share.optString("not_qq_space");
                notWeChat = share.optString("not_weixin");
                saveSuccess = share.optString("save_success");
                saveFail = share.optString("save_fail");
                shareSuccess = share.optString("share_success");
            }

            // Read whether or not the other sections exist; a missing key gives an empty string.
            config = rs.optString("config");
        }

        private void add(ArrayList<ItemEntity> target, JSONObject item) {
            if (item != null) {
                ItemEntity entity = new ItemEntity();
                entity.parse(item);
                target.add(entity);
            }
        }
    }

    /**
     * One share channel. icon holds a drawable resource id resolved at parse time.
     */
    static class ItemEntity implements Serializable {
        String name;
        String func;
        int icon;

        void parse(JSONObject item) {
            name = item.optString("name");
            // optString returns an empty string for a missing key, so the switch never sees null.
            // Any func outside the nine cases leaves icon at 0.
            func = item.optString("func");

            switch (func) {
                case "qzone":
                    icon = ResUtils.drawableId("m4399_ope_share_qzone_icon");
                    break;
                case "wxpyq":
                    icon = ResUtils.drawableId("m4399_ope_share_wzone_icon");
                    break;
                case "wxhy":
                    icon = ResUtils.drawableId("m4399_ope_share_wechat_icon");
                    break;
                case "qq":
                    icon = ResUtils.drawableId("m4399_ope_share_qq_icon");
                    break;
                case "pm":
                    icon = ResUtils.drawableId("m4399_ope_share_pm_icon");
                    break;
                case "feed":
                    icon = ResUtils.drawableId("m4399_ope_share_feed_icon");
                    break;
                case "group":
                    icon = ResUtils.drawableId("m4399_ope_share_group_icon");
                    break;
                case "make":
                    icon = ResUtils.drawableId("m4399_ope_share_generate_icon");
                    break;
                case "save":
                    icon = ResUtils.drawableId("m4399_ope_share_save_icon");
                    break;
            }
        }
    }
}
