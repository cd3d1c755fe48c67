/*
 * Picks and shows one upgrade dialog based on the state of an UpgradeModel. The first matching
 * model check wins: a non game-box upgrade, then an upgradable game box, then a ready game box,
 * and otherwise a plain error confirm. The nested UpgradeDialog builds the title, the buttons, the
 * message, the release date and the apk size, and subclasses replace only the positive button.
 * When the model is compulsory, the negative button is left out and leaving takes two back presses
 * close together, which also exits the game.
 */
package cn.m4399.operate.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ClickEventReporter;
import cn.m4399.operate.GameBoxRouter;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.ToastUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.HtmlFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UpgradeDialogs {

    static void showDialog(UpgradeModel model, DialogInterface.OnDismissListener listener) {
        Logger.debug("[Upgrade] %s, %s, %s, %s, %s",
                model.apkUrl(), model.patchUrl(), model.gameBoxUpgrade(),
                model.gameBoxButtonVisibility(), model.wapUrl());

        Activity activity = AccountManager.getInstance().getActivity();
        Dialog dialog;
        if (model.isNotGameBox()) {
            // The fully qualified name selects the top-level UpgradeDialog of this package,
            // because inside this class the simple name resolves to the nested UpgradeDialog.
            dialog = new cn.m4399.operate.upgrade.UpgradeDialog(activity, model);
        } else if (model.isGameBoxUpgradable()) {
            dialog = new ExternalUpdateDialog(activity, model);
        } else if (model.isGameBoxReady()) {
            dialog = new UpgradeDialog(activity, model);
        } else {
            dialog = createUnknownErrorDialog(activity);
        }
        // The dismiss listener is attached to whichever dialog was chosen, the error dialog
        // included.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    private static Dialog createUnknownErrorDialog(Activity activity) {
        // The error dialog has only a confirm button, and that button just dismisses it.
        return new ConfirmDialog(activity, new AbsDialog.Options()
                .message(ResUtils.getString("m4399_ope_upd_check_error_unknown"))
                .positive(ResUtils.getString("m4399_action_confirm"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }));
    }

    /**
     * Reuses the whole nested dialog and changes only what the positive button does.
     */
    static class ExternalUpdateDialog extends UpgradeDialog {

        public ExternalUpdateDialog(Activity activity, UpgradeModel model) {
            super(activity, model);
        }

        @Override
        protected void bindPositiveButton() {
            TextView pButton = (TextView) findViewById(ResUtils.getId("m4399_id_tv_positive"));
            pButton.setText(ResUtils.getString("m4399_ope_upd_check_external_update"));
            pButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TextUtils.isEmpty treats null and "" alike. With no wap url the button opens
                    // game details (stat 2, event 66); otherwise it opens the url full screen,
                    // titled with the apk version (event 67).
                    if (TextUtils.isEmpty(upgradeRecord.wapUrl())) {
                        UpgradeStats.logYxhClick(2);
                        ClickEventReporter.report(66);
                        new GameBoxRouter().toGameDetails().launch(getOwnerActivity());
                    } else {
                        UpgradeStats.logWap();
                        ClickEventReporter.report(67);
                        HtmlFragment.builder().fragment(HtmlFullScreenFragment.class)
                                .title(ResUtils.format(ResUtils.getString("m4399_ope_upd_title"), upgradeRecord.apkVersionName()))
                                .url(upgradeRecord.wapUrl())
                                .start(getOwnerActivity(), OperateActivity.class);
                    }
                }
            });
        }
    }

    /**
     * A dialog can be cancelled only when the model is not compulsory; this holds both at
     * construction and again in setupButtons.
     */
    static class UpgradeDialog extends AbsDialog {
        private static final long BACK_PRESS_INTERVAL_MS = 2000;

        UpgradeModel upgradeRecord;
        /**
         * Starts at 0, so the first back press is always far more than 2000 ms after it and only
         * shows the hint.
         */
        private long lastBackPressTime = 0;

        public UpgradeDialog(Activity activity, UpgradeModel model) {
            super(activity, new Options().layout(ResUtils.layoutId("m4399_ope_upgrade_dialog_redirect"))
                    .width(ResUtils.dimenId("m4399_dialog_width_medium")).cancelable(!model.isCompel()));
            upgradeRecord = model;
            setOwnerActivity(activity);
        }

        @Override
        protected void setupButtons() {
            setCancelable(!upgradeRecord.isCompel());
            // Touches outside never close the dialog, even when it is cancelable.
            setCanceledOnTouchOutside(false);

            // Get title text
            setTitle(ResUtils.format(ResUtils.getString("m4399_ope_upd_title"), upgradeRecord.apkVersionName()));

            // Positive button
            inflateStub(ResUtils.getId("m4399_id_stub_positive_container"));

            // An optional upgrade gets a "next time" button and a divider next to the positive
            // one. A compulsory upgrade gets a single-button background on the positive button
            // instead.
            if (!upgradeRecord.isCompel()) {
                inflateStub(ResUtils.getId("m4399_id_stub_negative_container"));
                inflateStub(ResUtils.getId("m4399_id_stub_vertical_divider"));

                TextView ngButton = (TextView) findViewById(ResUtils.getId("m4399_id_tv_negative"));
                ngButton.setText(ResUtils.getString("m4399_ope_upd_action_next_time"));
                ngButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                findViewById(ResUtils.getId("m4399_id_tv_positive")).setBackgroundResource(
                        ResUtils.getDrawableId("m4399_ope_support_dialog_btn_single_bg"));
            }

            // Runs last, after the positive stub is inflated, so subclass overrides can find the
            // positive button.
            bindPositiveButton();
        }

        @Override
        protected void setupViews() {
            bindMessage();

            // Size in MB with one decimal, e.g. 15728640 bytes / 1048576 = 15.0, shown as "15.0M";
            // the decimal mark follows the default locale.
            String size = String.format(Locale.getDefault(), "%.1fM", ((float) upgradeRecord.apkSizeByte()) / Upgrader.MEGABYTE);
            TextView stateView = (TextView) findViewById(ResUtils.getId("m4399_ope_upd_tv_state"));
            stateView.setVisibility(View.VISIBLE);
            // The formatted size is passed with a foreground color span in the primary color, so
            // it stands out in the size text.
            stateView.setText(TextChecks.applySpans(ResUtils.getString("m4399_ope_upd_fmt_apk_size"),
                    new Pair<>(size,
                            new CharacterStyle[]{new ForegroundColorSpan(ResUtils.getColor(
                                    ResUtils.getColorId("m4399_ope_color_primary")))})));
        }

        /* Shows the upgrade message and its release date */
        protected void bindMessage() {
            TextView upgradeMsg = (TextView) findViewById(ResUtils.getId("m4399_ope_upd_tv_message"));
            // Windows line breaks become <br/> because Html.fromHtml does not keep raw line
            // breaks; a lone "\n" is not converted.
            upgradeMsg.setText(Html.fromHtml(upgradeRecord.upgradeMsg().replaceAll("\r\n", "<br/>")));

            TextView uploadTime = (TextView) findViewById(ResUtils.getId("m4399_ope_upd_tv_time"));
            // dateline is taken as milliseconds since the epoch and shown as a day, such as
            // 2020-01-31.
            String dateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                    .format(new Date(upgradeRecord.dateline()));
            uploadTime.setText(ResUtils.format(ResUtils.getString("m4399_ope_upd_time"), dateStr));
        }

        protected void bindPositiveButton() {
            final TextView pButton = (TextView) findViewById(ResUtils.getId("m4399_id_tv_positive"));
            pButton.setText(ResUtils.getString("m4399_ope_upd_check_external_update"));
            pButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stat value 0 marks this base button; the external subclass logs 2 for the
                    // same route.
                    UpgradeStats.logYxhClick(0);
                    ClickEventReporter.report(66);
                    new GameBoxRouter().toGameDetails().launch(getOwnerActivity());
                }
            });
        }

        @Override
        public void onBackPressed() {
            if (upgradeRecord.isCompel()) {
                long current = System.currentTimeMillis();
                // E.g. a press at 10000 ms shows the hint and stores 10000. A second press at
                // 11500 (1500 < 2000) closes the dialog and exits; a press at 12500 instead shows
                // the hint again and resets the time.
                if (current - lastBackPressTime < BACK_PRESS_INTERVAL_MS) {
                    dismiss();

                    // The dialog is dismissed before the exit call, so it is not left open over
                    // the closing activity.
                    AccountNavigator.exit(AccountManager.getInstance().getActivity());
                } else {
                    ToastUtils.show(ResUtils.getString("m4399_ope_upd_force_hint"));
                    lastBackPressTime = current;
                }
            } else {
                super.onBackPressed();
            }
        }
    }
}
