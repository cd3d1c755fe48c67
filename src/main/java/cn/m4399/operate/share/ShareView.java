/*
 * The share sheet implements this and SharePresenter calls it. Through it the sheet shows toasts,
 * downloads the poster, binds the entity and shares to a channel. bindChannels receives the
 * channels as internal and external lists.
 */
package cn.m4399.operate.share;

import cn.m4399.operate.support.ResultCallback;

import java.util.ArrayList;

/** The share sheet as its presenter drives it. */
interface ShareView {
    void bindChannels(ShareModel.ShareEntity entity, ArrayList<ShareModel.ItemEntity> internalItems,
                      ArrayList<ShareModel.ItemEntity> externalItems);

    void showToast(String message);

    void downloadPic(ShareModel.ShareEntity entity, ResultCallback<Void> callback);

    void bindEntity(ShareModel.ShareEntity entity);

    void shareTo(String func, ShareModel.ShareEntity entity);
}
