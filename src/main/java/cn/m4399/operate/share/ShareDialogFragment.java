/*
 * Shows a share dialog for a ShareModel.ShareEntity read from the fragment arguments. It lays out
 * an internal and an external channel grid and sends item taps to a SharePresenter. Each grid
 * shows the entity's detail items when it has any, and its picture items otherwise. When only
 * picture items exist, a poster is downloaded shortly after the view is built; once it has loaded,
 * share intents carry an image content URI instead of game content. Downloads run under a
 * TimeMachine timeout, and release tears down the progress dialog, the image request and the timer
 * together.
 */
package cn.m4399.operate.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.m4399.operate.AppDownloader;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.network.AllowSameURLNetworkImageView;
import cn.m4399.operate.support.network.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ShareDialogFragment extends AbsFragment implements ShareView {
    /**
     * Bundle key under which initArguments reads the serialized ShareEntity. Whoever builds this
     * fragment's arguments must use the same key.
     */
    static String shareEntityKey = "key_share_entity";
    private ShareChannelAdapter internalAdapter;
    private ShareChannelAdapter externalAdapter;
    private GridView internalGrid;
    private GridView externalGrid;
    private ShareModel.ShareEntity shareEntity;
    /**
     * Set to true only by a successful poster transform and back to false on download failures.
     * buildShareIntent reads it to choose between image and game content.
     */
    private boolean picLoaded;
    private SharePresenter presenter;
    /**
     * Raw bitmap of the last downloaded poster, passed to savePic. It stays null until a download
     * succeeds.
     */
    private Bitmap picBitmap;
    /**
     * Timer and ticker for the current download timeout. release nulls both, so a second release
     * skips stopping them.
     */
    private TimeMachine timeMachine;
    private TimeMachine.Ticker timeMachineTask;

    @Override
    protected boolean initArguments() {
        Bundle args = getArguments();
        // Without arguments, shareEntity stays null, and initView fails on its first read of the
        // entity.
        if (args != null) {
            shareEntity = (ShareModel.ShareEntity) args.getSerializable(shareEntityKey);
        }
        return super.initArguments();
    }

    @Override
    protected void initView() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Turns off the transition animation on entry; finish does the same on exit.
            activity.overridePendingTransition(0, 0);
            activity.getWindow().setBackgroundDrawableResource(
                    ResUtils.drawableId("m4399_ope_share_dialog_bg"));
            // Portrait is locked here, and onDestroy restores the orientation taken from the
            // operate config.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        presenter = new SharePresenter(this);

        ((TextView) findView(ResUtils.viewId("m4399_ope_id_tv_share_title")))
                .setText(shareEntity.title);
        internalGrid = (GridView) findView(ResUtils.viewId("m4399_ope_id_gv_share_internal"));
        // Detail items take priority: the grid falls back to picsInternal only when
        // detailsInternal is empty. For example, 0 detail items and 3 picture items gives a grid
        // of the 3 pictures.
        internalAdapter = new ShareChannelAdapter(
                internalGrid,
                shareEntity.detailsInternal.size() > 0
                        ? shareEntity.detailsInternal
                        : shareEntity.picsInternal,
                ShareChannelHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item")
        );
        internalGrid.setAdapter(internalAdapter);
        externalGrid = (GridView) findView(ResUtils.viewId("m4399_ope_id_gv_share_external"));
        externalAdapter = new ShareChannelAdapter(externalGrid,
                shareEntity.detailsExternal.size() > 0
                        ? shareEntity.detailsExternal
                        : shareEntity.picsExternal,
                ShareChannelHolder.class,
                ResUtils.layoutId("m4399_ope_share_channel_item")
        );
        externalGrid.setAdapter(externalAdapter);

        // Divider visibility checks both kinds of list, so a section that has only picture items
        // still shows its line.
        updateDividers(shareEntity.picsInternal, shareEntity.picsExternal,
                shareEntity.detailsInternal, shareEntity.detailsExternal);

        TextView tvCancel = (TextView) findView(ResUtils.viewId("m4399_ope_id_tv_share_cancel"));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // Must receive the same lists the adapters were built from, because the click listeners
        // index into these lists by grid position.
        bindChannels(shareEntity,
                shareEntity.detailsInternal.size() > 0
                        ? shareEntity.detailsInternal
                        : shareEntity.picsInternal,
                shareEntity.detailsExternal.size() > 0
                        ? shareEntity.detailsExternal
                        : shareEntity.picsExternal);

        // Runs 300 ms later on the view's thread. The poster is loaded only when the grids are
        // showing picture items, that is, when no detail items exist.
        tvCancel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasOnlyPics()) {
                    presenter.loadPic(ShareDialogFragment.this, shareEntity);
                }
            }
        }, 300);
    }

    /**
     * True when at least one picture list is non-empty and both detail lists are empty. For
     * example, 2 external pictures with no details gives true, while 0 pictures and 0 details
     * gives false, so no download starts.
     */
    private boolean hasOnlyPics() {
        return (shareEntity.picsInternal.size() > 0 || shareEntity.picsExternal.size() > 0)
                && shareEntity.detailsInternal.size() <= 0
                && shareEntity.detailsExternal.size() <= 0;
    }

    @Override
    public void finish() {
        super.finish();
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the launched share activity closes the dialog, whatever its request or
        // result code.
        super.onActivityResult(requestCode, resultCode, data);
        close();
    }

    @Override
    public void onDestroy() {
        // Restores the configured orientation, undoing the portrait lock from initView, but only
        // while the activity is still alive.
        if (ActivityChecker.isActivityAlive(getActivity())) {
            getActivity().setRequestedOrientation(
                    OperateCenter.getInstance().getConfig().getOrientation());
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_share_layout");
    }

    @Override
    public void bindChannels(final ShareModel.ShareEntity entity,
                             final ArrayList<ShareModel.ItemEntity> internalItems,
                             final ArrayList<ShareModel.ItemEntity> externalItems) {
        // Internal taps always go to presenter.share with the tapped item's func.
        internalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String func = internalItems.get(position).func;
                presenter.share(func, entity);
            }
        });

        externalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String func = externalItems.get(position).func;
                // External items with func "make" or "save" are handled by the presenter's picture
                // methods. "save" passes picBitmap, which is still null if no poster has finished
                // downloading.
                if (func.equals("make")) {
                    presenter.makePic(entity);
                } else if (func.equals("save")) {
                    presenter.savePic(getContext(), picBitmap, entity);
                } else {
                    presenter.share(func, entity);
                }
            }
        });
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showText(message);
    }

    @Override
    public void downloadPic(final ShareModel.ShareEntity entity,
                            final ResultCallback<Void> callback) {
        // An empty poster url fails at once: it shows a toast, clears picLoaded and reports BAD,
        // without showing progress or starting the timeout.
        if (TextUtils.isEmpty(entity.url)) {
            ToastUtils.showRes(ResUtils.stringId("m4399_ope_share_pic_down_error"));
            picLoaded = false;
            callback.handle(AlResult.BAD);
            return;
        }

        final AllowSameURLNetworkImageView picView =
                (AllowSameURLNetworkImageView) findView(ResUtils.viewId("m4399_ope_id_niv"));
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                ResUtils.stringId("m4399_ope_share_pic_progress"));

        // The timeout is started before the request, so a load that never calls back is still
        // ended by the ticker.
        watchDownloadTimeout(progressDialog, picView, callback);

        ImageLoader.create(3).load(entity.url)
                .transforms(new ImageLoader.ImageTransform[]{new ImageLoader.ImageTransform() {
                    @Override
                    public Drawable transform(BitmapDrawable original) {
                        // The transform doubles as the success hook. It keeps the raw bitmap,
                        // builds a rounded copy with an 8 dp corner radius for display, and caches
                        // the raw bitmap; only then does it set picLoaded and report OK.
                        picBitmap = original.getBitmap();
                        RoundedBitmapDrawable corner = RoundedBitmapDrawableFactory
                                .create(ResUtils.getResources(), picBitmap);
                        corner.setCornerRadius(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 8, ResUtils.getResources().getDisplayMetrics()
                        ));
                        corner.setAntiAlias(true);
                        corner.setDither(true);

                        // Writes the file that buildShareIntent later points to, using the same
                        // name derived from the same url.
                        presenter.cachePic(entity.url, picBitmap);

                        // Mark picLoaded for sharing
                        picLoaded = true;
                        callback.handle(AlResult.OK);

                        // Stops the timeout ticker here so that it cannot also report BAD after
                        // this OK.
                        release(progressDialog, picView);

                        // Hide placeholder
                        findView(ResUtils.viewId("m4399_ope_id_ll_placeholder")).setVisibility(View.GONE);
                        return corner;
                    }
                }}).onError(new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // Failure path: toast, picLoaded cleared, BAD reported, then the same teardown as
                // on success.
                ToastUtils.showRes(ResUtils.stringId("m4399_ope_share_pic_down_error"));
                picLoaded = false;
                callback.handle(AlResult.BAD);
                release(progressDialog, picView);
            }
        }).into(picView);
    }

    @Override
    public void bindEntity(ShareModel.ShareEntity entity) {
        // Rebuilds both adapters from the picture lists and updates only the internal divider. The
        // click listeners set in bindChannels are not replaced, so they still index the lists that
        // were passed there.
        internalAdapter = new ShareChannelAdapter(internalGrid, entity.picsInternal,
                ShareChannelHolder.class, ResUtils.layoutId("m4399_ope_share_channel_item"));
        externalAdapter = new ShareChannelAdapter(externalGrid, entity.picsExternal,
                ShareChannelHolder.class, ResUtils.layoutId("m4399_ope_share_channel_item"));

        internalGrid.setAdapter(internalAdapter);
        externalGrid.setAdapter(externalAdapter);

        findView(ResUtils.viewId("m4399_ope_id_share_internal_line"))
                .setVisibility(entity.picsInternal.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void shareTo(String func, ShareModel.ShareEntity entity) {
        // Checks run in this order: hasGameBox first (on failure, download with false), then
        // whether the intent resolves (download with true), then a per-func client check. Only qq,
        // qzone, wxhy and wxpyq have such a check; any other func goes straight through.
        if (!ActivityChecker.hasGameBox()) {
            new AppDownloader().startDownload(getActivity(), false);
            return;
        }

        Intent shareIntent = buildShareIntent(func, entity.config);
        if (!ActivityChecker.canResolve(shareIntent)) {
            new AppDownloader().startDownload(getActivity(), true);
            return;
        }

        switch (func) {
            case "qzone":
            case "qq":
                if (!ActivityChecker.hasQQ()) {
                    ToastUtils.showText(entity.notQQ);
                    return;
                }
                break;
            case "wxhy":
            case "wxpyq":
                if (!ActivityChecker.hasWeChat()) {
                    ToastUtils.showText(entity.notWeChat);
                    return;
                }
                break;
        }

        // Uses request code 0; the result arrives in onActivityResult, which closes the dialog.
        if (ActivityChecker.isActivityAlive(getActivity())) {
            startActivityForResult(shareIntent, 0);
        }
    }

    private Intent buildShareIntent(String func, String config) {
        // An explicit action plus setPackage sends the intent to a single app. content_type is
        // "image" when a poster has loaded and "game" otherwise.
        Intent intent = new Intent("com.m4399.gamecenter.action.SHARE");
        intent.setPackage("com.m4399.gamecenter");
        intent.putExtra("content_type", picLoaded ? "image" : "game");
        intent.putExtra("to_channel", func);
        if (picLoaded) {
            String imageUrl = shareEntity.url;
            if (!TextUtils.isEmpty(imageUrl) && getActivity() != null) {
                // The name is the url's last path segment, with ".jpg" added unless it already
                // ends in .jpg, .jpeg or .png. For example, ".../p/poster.png" gives "poster.png"
                // and ".../p/poster" gives "poster.jpg". The url must contain a slash, and the
                // name must match the one ShareModel.savePicToCache writes.
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/")).replace("/", "");
                fileName = (imageUrl.endsWith(".jpg") || imageUrl.endsWith(".jpeg")
                        || imageUrl.endsWith(".png")) ? fileName : fileName + ".jpg";
                String imagePath = AppContextHolder.getInstance().getCacheDir() + File.separator
                        + "pictures" + File.separator + fileName;
                // The path is only turned into a content URI; nothing here checks that the cached
                // file exists.
                intent.putExtra("image_uri", getShareUri(getActivity(), new File(imagePath))
                        .toString());
            }
        } else {
            intent.putExtra("shareData", config);
        }
        intent.putExtra("shareData", config);
        // Every share intent carries the user's uid, client id, access token and device id.
        AccountManager accountManager = AccountManager.getInstance();
        intent.putExtra("uid", accountManager.getUser().uid);
        intent.putExtra("client_id", accountManager.getConfig().client.clientId);
        intent.putExtra("access_token", accountManager.getUser().accessToken);
        intent.putExtra("device_id", AccountManager.getInstance().getDeviceId());
        return intent;
    }

    private Uri getShareUri(Context context, File file) {
        // The authority is the host package name plus ".operate.FileProvider", so a FileProvider
        // must be declared for exactly that authority. Read permission on the uri is then granted
        // to the target package.
        Uri uri = FileProvider.getUriForFile(
                context, context.getPackageName() + ".operate.FileProvider", file);
        context.grantUriPermission(
                "com.m4399.gamecenter", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }

    private void updateDividers(
            ArrayList<ShareModel.ItemEntity> picsInternal,
            ArrayList<ShareModel.ItemEntity> picsExternal,
            ArrayList<ShareModel.ItemEntity> internal,
            ArrayList<ShareModel.ItemEntity> external) {
        // Each line is shown when its section has any picture or detail items, and hidden
        // otherwise.
        findView(ResUtils.viewId("m4399_ope_id_share_internal_line")).setVisibility(
                picsInternal.size() > 0 || internal.size() > 0
                        ? View.VISIBLE
                        : View.GONE
        );

        findView(ResUtils.viewId("m4399_ope_id_share_external_line")).setVisibility(
                picsExternal.size() > 0 || external.size() > 0
                        ? View.VISIBLE
                        : View.GONE
        );
    }

    private void watchDownloadTimeout(final Dialog dialog,
                                      final AllowSameURLNetworkImageView picView,
                                      final ResultCallback<Void> callback) {
        // The ticker compares elapsed against its limit on each tick. It does not stop itself;
        // release, called on timeout, stops and removes it, so BAD is reported only once.
        timeMachine = new TimeMachine(1L);
        timeMachineTask = new TimeMachine.Ticker(10L) {
            @Override
            public void onTick(boolean forward, long gap, long elapsed, long max) {
                if (elapsed >= limit) {
                    ToastUtils.showRes(ResUtils.stringId("m4399_ope_share_pic_down_error"));
                    release(dialog, picView);
                    callback.handle(AlResult.BAD);
                }
            }
        };
        timeMachine.addTicker(timeMachineTask);
        timeMachine.start();
    }

    /**
     * Shared teardown for the success, error and timeout paths. Because the timer fields are
     * nulled here, a repeat call only dismisses the dialog and cancels the view again.
     */
    public void release(Dialog dialog, AllowSameURLNetworkImageView picView) {
        if (dialog != null) {
            dialog.dismiss();
        }
        picView.cancel();
        if (timeMachine != null && timeMachineTask != null) {
            timeMachine.stop();
            timeMachine.removeTicker(timeMachineTask);
            timeMachine = null;
            timeMachineTask = null;
        }
    }
}
