/*
 * A dialog that walks the user through checking, downloading and installing an upgrade, using
 * small State objects that runState applies at once to swap the layout between phases. CheckState
 * asks Upgrader for the latest version and moves to DownloadState or DownloadedState. The download
 * and install callbacks held in fields then drive the progress views, the status text and the
 * single positive button, whose label and listener are replaced at each step. upgradeInfo is
 * replaced by the checked model, and one retryCounter serves both failure paths. A compulsory
 * upgrade makes the dialog non-cancelable, drops the negative button and turns back into a
 * double-press exit.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.SpanFormatter;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.component.progress.ProgressAnimator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UpgradeDialog extends AbsDialog {
    /**
     * Window in which a second back press on a compulsory upgrade exits. Presses at 0 ms and 1500
     * ms exit; presses at 0 ms and 2500 ms only show the hint again.
     */
    private static final long BACK_PRESS_INTERVAL_MS = 2 * 1000;

    /**
     * One counter for the dialog's lifetime. Download failures advance it; install failures only
     * read it.
     */
    private final RetryCounter retryCounter = new RetryCounter();
    /**
     * On a mobile network the download waits behind a confirmation dialog: cancel just closes it,
     * continue starts the download. On any other network the download starts at once.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isMobileNetwork()) {
                new ConfirmDialog(getOwnerActivity(), new AbsDialog.Builder()
                        .title(ResUtils.stringId("m4399_ope_warning"))
                        .negative(ResUtils.stringId("m4399_action_cancel"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel download.
                                        dialog.dismiss();
                                    }
                                })
                        .positive(ResUtils.stringId("m4399_action_goon"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startDownload();
                                    }
                                }),
                        ResUtils.stringId("m4399_ope_upd_traffic_tip")).show();

                return;
            }

            startDownload();
        }
    };

    /**
     * Receives Upgrader's download callbacks. Progress arrives as bytes so far followed by total
     * bytes.
     */
    private final UpgradeProgress<Void> downloadProgress = new UpgradeProgress<Void>() {
        private DownloadProgressUpdater updater;

        @Override
        public void onStart() {
            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_info"), false);
        }

        @Override
        public void onProgress(long... progress) {
            // The updater is built on the first progress event, the first point where the total is
            // known. Later events only move its current count, and the updater's own timer does
            // the redrawing.
            if (updater == null) {
                updater = new DownloadProgressUpdater(progress[0], progress[1]);
                updater.schedulePoll();
            }

            updater.setCurrent(progress[0]);
        }

        @Override
        public void onFinished(int resultCode, String message, Void data) {
            // Both -1 and 0 count as a completed download. That moves to DownloadedState(true),
            // which starts installing by itself.
            if (resultCode == -1 || resultCode == 0) {
                runState(new DownloadedState(true));
            } else {
                setLoading(false);

                ToastUtils.show(message);

                // canRetry holds while the count is at most 5. Failures one to six therefore leave
                // a working retry button, with the count ending at 6. The seventh failure switches
                // the button to a listener that only shows the limit toast.
                if (retryCounter.canRetry()) {
                    retryCounter.increment();

                    setPositiveButton(ResUtils.stringId("m4399_action_retry"), downloadClickListener);
                } else {
                    setPositiveButton(ResUtils.stringId("m4399_action_retry"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.show(ResUtils.stringId("m4399_ope_upd_retry_exceed"));
                        }
                    });
                }
            }
        }
    };

    /**
     * Redraws speed, size and percentage on its own timer rather than on each progress event. The
     * views change at most once per interval, however often the callbacks arrive.
     */
    private class DownloadProgressUpdater {

        public static final int UPDATE_INTERVAL_MS = 600;
        /**
         * Turns the bytes downloaded in one update interval into KB per second.
         */
        private static final float KB_MS = UPDATE_INTERVAL_MS * 1.024f;
        private final float totalBytes;
        private final TextView speedText;
        private final TextView sizeText;
        private final ProgressBar progressBar;
        /**
         * Byte count at the previous redraw. Its difference from currentBytes is what was
         * downloaded during the last interval.
         */
        private long lastBytes;
        private long currentBytes;

        public DownloadProgressUpdater(long current, float total) {
            this.totalBytes = total;
            speedText = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_speed"));
            sizeText = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_completed_size"));
            progressBar = (ProgressBar) findViewById(ResUtils.viewId("m4399_ope_upd_progress"));
            lastBytes = currentBytes = current;
        }

        /**
         * The first redraw is posted with zero delay. After that, each run re-posts itself every
         * 600 ms while currentBytes is below the total, so the chain ends after the redraw that
         * sees the full size. Posting on the speed view keeps every run on that view's UI thread.
         */
        void schedulePoll() {
            // Download speed
            speedText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshViews();

                    // Must come after refreshViews, which needs the old lastBytes to compute the
                    // speed for the interval just ended.
                    lastBytes = currentBytes;

                    if (currentBytes < totalBytes) {
                        speedText.postDelayed(this, UPDATE_INTERVAL_MS);
                    }
                }
            }, UPDATE_INTERVAL_MS - UPDATE_INTERVAL_MS);
        }

        /**
         * This method will invoked until download completed.
         */
        private void refreshViews() {
            speedText.setText(computeSpeedText());
            // Current file size
            sizeText.setText(format("%.1fM / %.1fM",
                    currentBytes / 1048576F, totalBytes / 1048576F));
            // Download progress
            progressBar.setProgress((int) (currentBytes / totalBytes * 100));
        }

        private String computeSpeedText() {
            // KB_MS is 600 × 1.024 = 614.4, so dividing one interval's byte count by it gives KB
            // per second. For example, 614,400 bytes gives 1000.0 KB/S, while 1,048,576 bytes
            // gives about 1706.7, which is at least 1024 and so prints as 1.7 M/S.
            float baseUnit = (currentBytes - lastBytes) / KB_MS;

            return baseUnit < 1024
                    ? format("%.1f KB/S", baseUnit)
                    : format("%.1f M/S", baseUnit / 1024);
        }

        void setCurrent(long newCurrent) {
            currentBytes = newCurrent;
        }
    }

    /**
     * Shared by the install-now buttons. It reruns the install with the same progress callbacks.
     */
    private final View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Upgrader.installDownloaded(upgradeInfo, installProgress);
        }
    };

    private final UpgradeProgress<Void> installProgress = new UpgradeProgress<Void>() {
        @Override
        public void onStart() {
            setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"),
                    ResUtils.stringId("m4399_ope_upd_install_state_preparing"));
        }

        @Override
        public void onProgress(long... progress) {
            long newState = progress[0];

            // Only progress values 4 and 5 change the UI: 4 shows the merge label, and 5 ends
            // loading and offers an install button. Other values are ignored.
            if (newState == 4L) {
                // Only show merge state for ui.
                setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"),
                        ResUtils.stringId("m4399_ope_upd_state_merge"));
            } else if (newState == 5L) {
                setLoading(false);

                setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"), "");

                setPositiveButton(ResUtils.stringId("m4399_ope_upd_install_now"), installClickListener);
            }
        }

        @Override
        public void onFinished(int resultCode, String message, Void data) {
            // A zero code changes nothing here. Any other code shows the message and, while the
            // counter allows, restores the install button. This path reads the counter but never
            // advances it.
            if (resultCode != 0) {
                ToastUtils.show(message);

                if (retryCounter.canRetry()) {
                    setLoading(false);

                    setPositiveButton(ResUtils.stringId("m4399_ope_upd_install_now"),
                            installClickListener);
                }
            }
        }
    };
    private UpgradeModel upgradeInfo;
    private long lastBackPressTime = 0;
    /**
     * Static, so it is shared by every instance in the process. It stays true once any
     * DownloadedState has been constructed.
     */
    private static boolean apkDownloaded = false;

    /**
     * The dialog is cancelable only when the upgrade is not compulsory. The owner activity is
     * stored so the mobile-network prompt and the game box route can use getOwnerActivity.
     */
    public UpgradeDialog(Activity context, UpgradeModel record) {
        super(context, new AbsDialog.Builder()
                // Whether cancelable
                .cancelable(!record.isCompel())
                .width(ResUtils.dimenId("m4399_dialog_width_medium"))
                .contentLayout(ResUtils.layoutId("m4399_ope_upgrade_dialog_native")));
        setOwnerActivity(context);

        upgradeInfo = record;
    }

    /**
     * The progress container and spinner are shown right after the hand-off, so the positive
     * button stays hidden until a callback restores it.
     */
    private void startDownload() {
        ClickEventReporter.report(68);

        Upgrader.downloadUpgrade(upgradeInfo, downloadProgress);

        setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_progress"), true);
        setLoading(true);
    }

    @Override
    protected void setupViews() {
        View boxEntrance = findViewById(ResUtils.viewId("m4399_ope_id_ll_box_upgrade"));
        boxEntrance.setVisibility(upgradeInfo.gameBoxButtonVisibility() ? View.VISIBLE : View.GONE);
        boxEntrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeStats.logYxhClick(UpgradeStats.YXH_LABEL);

                ClickEventReporter.report(68);

                new GameBoxRouter().toGameDetails().launch(getOwnerActivity());
            }
        });

        TextView updateMsg = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_message"));
        // Html.fromHtml treats raw line breaks as whitespace. CRLF pairs are turned into br tags
        // first so the message keeps its lines.
        updateMsg.setText(
                Html.fromHtml(
                        upgradeInfo.upgradeMsg().replaceAll("\r\n", "<br/>")
                )
        );

        TextView updateTime = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_time"));
        // dateline is already in milliseconds, because parse multiplies the server value by 1000,
        // and that is the unit Date takes.
        String formattedTime = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault())
                .format(new Date(upgradeInfo.dateline()));
        updateTime.setText(ResUtils.format(ResUtils.stringId("m4399_ope_upd_time"),
                new Object[]{formattedTime}));

        // The dialog always opens in the check state; the server is queried only when the user
        // presses the button.
        runState(new CheckState());
    }

    @Override
    public void onBackPressed() {
        if (upgradeInfo.isCompel()) {
            // A mandatory upgrade is only left by pressing back twice within the interval.
            long timestamp = System.currentTimeMillis();
            // lastBackPressTime starts at 0, so the first press always falls outside the window.
            // It only shows the hint and records its time.
            if (timestamp - lastBackPressTime < BACK_PRESS_INTERVAL_MS) {
                dismiss();

                AccountNavigator.exit(AccountManager.getInstance().getActivity());
            } else {
                ToastUtils.show(ResUtils.stringId("m4399_ope_upd_force_hint"));

                lastBackPressTime = timestamp;
            }

            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ImageView iv = (ImageView) findViewById(ResUtils.viewId("m4399_id_iv_cpb"));
        // A missing or hidden spinner is left alone; only a visible one is restarted.
        if (iv != null && iv.getVisibility() == View.VISIBLE) {
            // Resume animation of the loading icon.
            ProgressAnimator.start(iv);
        }

        // Once the static flag is set, every focus change rewrites the state text with the same
        // downloaded-size message that DownloadedState.apply builds.
        if (apkDownloaded) {
            int color = ResUtils.getColor(ResUtils.colorId("m4399_ope_color_primary"));
            String fileSize = format("%.1fM", upgradeInfo.upgradeSize() / 1048576F);
            setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"),
                    SpanFormatter.format(ResUtils.stringId("m4399_ope_upd_fmt_apk_size_downloaded"), new Pair[]{
                            new Pair(fileSize,
                                    new CharacterStyle[]{new ForegroundColorSpan(color)}),
                            new Pair(ResUtils.getString(ResUtils.stringId("m4399_ope_upd_fmt_downloaded")),
                                    new CharacterStyle[]{new ForegroundColorSpan(color)})}));
        }
    }

    @Override
    protected void setupButtons() {
        // The positive stub is always inflated. The negative button and divider exist only when
        // the upgrade can be skipped, and a compulsory upgrade gives the lone positive button the
        // single-button background.
        setCanceledOnTouchOutside(false);

        inflateStub(ResUtils.viewId("m4399_id_stub_positive_container"));

        if (!upgradeInfo.isCompel()) {
            inflateStub(ResUtils.viewId("m4399_id_stub_negative_container"));
            inflateStub(ResUtils.viewId("m4399_id_stub_vertical_divider"));

            TextView negativeBtn = (TextView) findViewById(ResUtils.viewId("m4399_id_tv_negative"));
            negativeBtn.setText(ResUtils.stringId("m4399_ope_upd_action_next_time"));
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            findViewById(ResUtils.viewId("m4399_id_tv_positive"))
                    .setBackgroundResource(ResUtils.drawableId("m4399_ope_support_dialog_btn_single_bg"));
        }
    }


    /**
     * Let loading state take effect
     */
    private void setLoading(boolean isLoading) {
        // Loading hides the positive button and shows the animated spinner. Ending it hides the
        // spinner, clears its drawable and brings the button back.
        setViewVisible(ResUtils.viewId("m4399_id_tv_positive"), !isLoading);

        ImageView iv = (ImageView) findViewById(ResUtils.viewId("m4399_id_iv_cpb"));

        if (isLoading) {
            ProgressAnimator.start(iv);

            setViewVisible(ResUtils.viewId("m4399_id_iv_cpb"), true);
        } else {
            setViewVisible(ResUtils.viewId("m4399_id_iv_cpb"), false);

            iv.setImageDrawable(null);
        }
    }

    /**
     * Let usable click action take effect.
     */
    private void setPositiveButton(int id, View.OnClickListener onClickListener) {
        // Every phase changes the button through here, so the listener is replaced rather than
        // added. The button is re-enabled every time.
        TextView positiveBtn = (TextView) findViewById(ResUtils.viewId("m4399_id_tv_positive"));

        positiveBtn.setEnabled(true);
        positiveBtn.setText(id);
        positiveBtn.setOnClickListener(onClickListener);
    }

    /**
     * Applies the state at once. No current state is stored, so the views and the button are the
     * only record of the phase.
     */
    private void runState(State state) {
        state.apply();
    }

    private String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private interface State {
        void apply();
    }

    /**
     * Shown once a full package or patch is on disk. With prepared true, a download has just
     * finished and installation starts by itself after one second. With prepared false, the check
     * found a ready file and installation waits for the user.
     */
    private class DownloadedState implements State {
        private final boolean prepared;

        public DownloadedState(boolean prepared) {
            // Set in the constructor, so the static flag flips as soon as this state is created,
            // even before apply runs.
            apkDownloaded = true;
            this.prepared = prepared;
        }

        @Override
        public void apply() {
            setTitle(ResUtils.format(ResUtils.stringId("m4399_ope_upd_install_title"),
                    new Object[]{upgradeInfo.apkVersionName()}));

            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_info"), true);
            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_progress"), false);

            TextView sizeView = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_state"));
            String fileSize = format("%.1fM", upgradeInfo.upgradeSize() / 1048576F);
            int color = ResUtils.getColor(ResUtils.colorId("m4399_ope_color_primary"));

            sizeView.setText(
                    SpanFormatter.format(ResUtils.stringId("m4399_ope_upd_fmt_apk_size_downloaded"), new Pair[]{
                            new Pair(fileSize, new CharacterStyle[]{new ForegroundColorSpan(color)}),
                            new Pair(ResUtils.getString(ResUtils.stringId("m4399_ope_upd_fmt_downloaded")),
                                    new CharacterStyle[]{new ForegroundColorSpan(color)})})
            );

            if (prepared) {
                // Posted to the main looper with a 1000 ms delay, so the downloaded text is shown
                // before the install callbacks overwrite the state text.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Upgrader.installDownloaded(upgradeInfo, installProgress);
                    }
                }, 1000);
            } else {
                setLoading(false);

                setPositiveButton(ResUtils.stringId("m4399_ope_upd_install_now"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Upgrader.installDownloaded(upgradeInfo, installProgress);
                    }
                });
            }
        }
    }

    private class DownloadState implements State {
        /**
         * A patch upgrade shows both sizes: the patch size coloured, and the full package size
         * coloured and struck through. Otherwise only the full size is shown. Sizes are in MB with
         * one decimal, so 20,971,520 bytes reads 20.0M.
         */
        private CharSequence buildSizeText() {
            String apkSize = format("%.1fM", upgradeInfo.apkSizeByte() / 1048576F);
            int color = ResUtils.getColor(ResUtils.colorId("m4399_ope_color_primary"));

            // upgradeType, which this reads, is set by prepareFiles.
            if (upgradeInfo.isPatchUpgrade()) {
                String patchSize = format("%.1fM", upgradeInfo.patchSizeByte() / 1048576F);
                return SpanFormatter.format(ResUtils.stringId("m4399_ope_upd_fmt_patch_size"), new Pair[]{
                        new Pair(patchSize, new CharacterStyle[]{
                                new ForegroundColorSpan(color)}),
                        new Pair(apkSize, new CharacterStyle[]{
                                new ForegroundColorSpan(color), new StrikethroughSpan()})}
                );
            }

            return SpanFormatter.format(ResUtils.stringId("m4399_ope_upd_fmt_apk_size"), new Pair[]{
                    new Pair(apkSize, new CharacterStyle[]{new ForegroundColorSpan(color)})});
        }

        @Override
        public void apply() {
            setTitle(ResUtils.format(ResUtils.stringId("m4399_ope_upd_title"),
                    new Object[]{upgradeInfo.apkVersionName()}));

            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_info"), true);
            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_progress"), false);

            TextView sizeView = (TextView) findViewById(ResUtils.viewId("m4399_ope_upd_tv_state"));
            sizeView.setText(buildSizeText());

            // Turns loading off so the download button reappears in place of the check's spinner.
            setLoading(false);

            setPositiveButton(ResUtils.stringId("m4399_ope_upd_action_download"), downloadClickListener);
        }
    }

    /**
     * Starting phase. It clears the status text, hides progress and sets the button to query the
     * server.
     */
    private class CheckState implements State {
        private void startCheck() {
            Upgrader.checkLatestVersion(new UpgradeProgress<UpgradeInfo>() {
                @Override
                public void onFinished(int resultCode, String message, UpgradeInfo data) {
                    // For 10501 and 610 the message is only logged, and the views are left as they
                    // are.
                    if (resultCode == 10501 || resultCode == 610) {
                        Logger.log(message);
                    } else if (resultCode == 200) {
                        // The checked result replaces the model the dialog was opened with, so
                        // later download and install calls use the fresh data.
                        upgradeInfo = (UpgradeModel) data;

                        // A usable file already on disk leads to DownloadedState(false) and skips
                        // the download.
                        runState(upgradeInfo.havePreparedFile()
                                ? new DownloadedState(false) : new DownloadState());
                    } else {
                        ToastUtils.show(message);

                        // Only the label changes. The listener set by apply still runs startCheck,
                        // so pressing retry checks again.
                        setViewText(ResUtils.viewId("m4399_id_tv_positive"), ResUtils.stringId("m4399_action_retry"));

                        setLoading(false);
                    }
                }

                @Override
                public void onStart() {
                    setLoading(true);

                    setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"),
                            ResUtils.stringId("m4399_ope_upd_check_state"));
                }
            });
        }

        @Override
        public void apply() {
            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_info"), true);

            setViewText(ResUtils.viewId("m4399_ope_upd_tv_state"), "");

            setViewVisible(ResUtils.viewId("m4399_ope_upd_ll_container_progress"), false);

            setTitle(ResUtils.format(ResUtils.stringId("m4399_ope_upd_title"),
                    new Object[]{upgradeInfo.apkVersionName()}));

            setPositiveButton(ResUtils.stringId("m4399_ope_upd_now"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCheck();
                        }
                    });
        }
    }

    /**
     * Counts retries. canRetry stays true for counts 0 through 5, which allows six retries.
     */
    private static class RetryCounter {
        private static final int MAX_RETRIES = 5;
        private int retries;

        public boolean canRetry() {
            return retries <= MAX_RETRIES;
        }

        public void increment() {
            retries += 1;
        }
    }
}
