/*
 * Drives the share sheet. The static show fetches the share entity and, on success, opens the
 * sheet fragment inside OperateActivity with the entity as its argument. An instance bound to a
 * ShareView forwards the sheet's actions. Sharing goes straight to the view, and the poster is
 * first bound and then downloaded by the view. Saving goes through ShareModel, and the toast uses
 * the entity's own success or failure text.
 */
package cn.m4399.operate.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * Opens the share sheet with the server's channels and does what its channels ask: share, make
 * the poster, save it.
 */
public class SharePresenter {
    private final ShareView view;

    SharePresenter(ShareView view) {
        this.view = view;
    }

    /**
     * A failed fetch only toasts the result's message, and nothing opens. This method needs no
     * presenter instance.
     */
    public static void show(final Activity activity) {
        ShareModel.fetchShareEntity(new ResultCallback<ShareModel.ShareEntity>() {
            @Override
            public void onResult(AlResult<ShareModel.ShareEntity> result) {
                if (!result.success()) {
                    ToastUtils.showText(result.message());
                    return;
                }
                Bundle args = new Bundle();
                // The entity is stored under ShareDialogFragment.shareEntityKey with
                // putSerializable, so its type has to stay Serializable.
                args.putSerializable(ShareDialogFragment.shareEntityKey, result.data());
                AbsActivity.with(activity, OperateActivity.class)
                        .fragment(ShareDialogFragment.class).arguments(args).start();
            }
        });
    }

    /**
     * The download goes through the given target view rather than the bound one, and its outcome
     * is ignored.
     */
    void loadPic(ShareView target, ShareModel.ShareEntity entity) {
        target.downloadPic(entity, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // The view tells of a failed download itself.
            }
        });
    }

    void share(String func, ShareModel.ShareEntity entity) {
        view.shareTo(func, entity);
    }

    /** The poster's channels take the place of the details ones, then the poster is loaded. */
    void makePic(ShareModel.ShareEntity entity) {
        view.bindEntity(entity);
        loadPic(view, entity);
    }

    void savePic(Context context, Bitmap bitmap, final ShareModel.ShareEntity entity) {
        ShareModel.savePicToGallery(context, bitmap, entity.url, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                view.showToast(result.success() ? entity.saveSuccess : entity.saveFail);
            }
        });
    }

    void cachePic(String url, Bitmap bitmap) {
        ShareModel.savePicToCache(url, bitmap);
    }
}
