/*
 * Shows the exit-confirmation dialog. The first call fetches exit content from the server and
 * caches it in a static field, and later calls reuse it. buildQuitDialog picks either the full or
 * the empty layout and labels the two buttons from the reply, or from string resources when no
 * reply arrived. fillQuitItems adds one row per list entry whose type maps to a row of
 * DIALOG_ITEMS. The quit, stay and close buttons each report a click id and tell the listener
 * whether the player chose to quit.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AccountNavigator;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.network.NetworkClient2;
import cn.m4399.operate.support.network.ResponseParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class QuitDialog {
    private final static String EXIT_INDEX_URL = "https://api.example/openapiv2/exit-index.html";
    /**
     * One row per item type, indexed by type minus 1: icon drawable, background drawable, and the
     * click id reported when that row is tapped. For example, type 3 maps to row 2 and reports
     * 120.
     */
    private final static int[][] DIALOG_ITEMS = {
        {ResUtils.getDrawableId("m4399_ope_quit_dialog_item_forum"), ResUtils.getDrawableId("m4399_ope_shape_quit_dialog_item_forum"), 30},
        {ResUtils.getDrawableId("m4399_ope_quit_dialog_item_gift"), ResUtils.getDrawableId("m4399_ope_shape_quit_dialog_item_gift"), 32},
        {ResUtils.getDrawableId("m4399_ope_quit_dialog_item_coupon"), ResUtils.getDrawableId("m4399_ope_shape_quit_dialog_item_coupon"), 120},
        {ResUtils.getDrawableId("m4399_ope_quit_dialog_item_strategy"), ResUtils.getDrawableId("m4399_ope_shape_quit_dialog_item_strategy"), 31},
        {ResUtils.getDrawableId("m4399_ope_quit_dialog_item_activitys"), ResUtils.getDrawableId("m4399_ope_shape_quit_dialog_item_activitys"), 121},
    };
    /**
     * Static, so the reply is shared by every instance for the life of the process; while it holds
     * null, the next call fetches again.
     */
    private static QuitExitInfo cachedExitInfo;

    void showQuitDialog(final Activity activity, final OperateCenter.OnQuitGameListener listener) {
        // Read once into a local so the null check and the later use see the same value.
        final QuitExitInfo info = cachedExitInfo;
        if (info == null) {
            final HashMap<String, String> paramS = new HashMap<>();
            paramS.put("state", AccountManager.getInstance().getUser().state);
            paramS.put("device", AccountManager.getInstance().getDeviceId());
            // The callback builds the dialog whatever the result, so a null reply still shows a
            // dialog with the resource labels.
            NetworkClient2.create().url(EXIT_INDEX_URL).params(paramS).send(QuitExitInfo.class, new ResultCallback<QuitExitInfo>() {
                @Override
                public void onResult(AlResult<QuitExitInfo> result) {
                    cachedExitInfo = result.data();
                    buildQuitDialog(activity, listener, result.data());
                }
            });
        } else {
            buildQuitDialog(activity, listener, info);
        }
    }

    private void buildQuitDialog(final Activity activity, final OperateCenter.OnQuitGameListener listener, final QuitExitInfo info) {
        // A missing reply, an isEmpty flag or an empty list all count as empty, and empty selects
        // the empty layout, the close-button handler and the empty title.
        final boolean isEmpty = info == null || info.isEmpty || info.list.length() == 0;
        AbsDialog.Builder builder = new AbsDialog.Builder()
            .width(ResUtils.getDimension("m4399_dialog_width_304"))
            .positive(null == info ?
                    ResUtils.getString(ResUtils.getStringId("m4399_ope_quit_game"))
                    : info.leftButton.optString("name"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The order is report, clean up, end the session, dismiss; the listener then
                    // runs on the main thread 200 ms later.
                    ClickEventReporter.reportClick(118);
                    ExitCleaner.clean();
                    AccountManager.getInstance().getSessionManager().onQuitGame();
                    dialog.dismiss();
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQuitGame(true);
                            // 点击强制退出进程退出游戏
                            if (info != null && "kill_process".equals(info.leftButton.optString("func"))) {
                                AccountNavigator.killProcess(activity);
                            }
                        }
                    }, 200);
                }
            })
            .negative(null == info ?
                        ResUtils.getString(ResUtils.getStringId("m4399_ope_quit_stay_at_game"))
                        : info.rightButton.optString("name"),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClickEventReporter.reportClick(119);
                    dialog.dismiss();
                    listener.onQuitGame(false);
                    // Only when the right button's func equals this literal does the stay button
                    // also start an action, parsed from that button object, after the listener has
                    // already been told false.
                    if (info != null && "4399game".equals(info.rightButton.optString("func"))) {
                        ActionRouter.ActionInfo actionInfo = new ActionRouter.ActionInfo();
                        actionInfo.parse(info.rightButton);
                        ActionRouter.startAction(activity, actionInfo);
                    }
                }
            })
            .theme(ResUtils.getStyleId("m4399.Operate.Theme.Dialog.Content.Translucent"))
            .cancelable(true)
            .layout(ResUtils.getLayoutId(isEmpty ? "m4399_ope_quit_dialog_empty" : "m4399_ope_quit_dialog"));
        new ActionDialog(activity, builder) {
            @Override
            protected void initView() {
                // Without a reply, the layout's own title is kept; otherwise the title is rendered
                // as HTML, using emptyTitle for the empty layout.
                if (info != null) {
                    setViewText(ResUtils.getViewId("m4399_ope_quit_dialog_title"),
                            Html.fromHtml(isEmpty ? info.emptyTitle : info.title));
                }
                if (isEmpty) {
                    setViewClickListener(ResUtils.getViewId("m4399_ope_quit_dialog_iv_close"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickEventReporter.reportClick(124);
                            dismiss();
                            listener.onQuitGame(false);
                        }
                    });
                } else {
                    // The title background is clipped to a rectangle with 10 dp rounded corners,
                    // computed from the view's current size each time the outline is requested.
                    RelativeLayout rl = (RelativeLayout) findViewById(ResUtils.getViewId("m4399_ope_quit_dialog_title_bg"));
                    rl.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ResUtils.dpToPx(10));
                        }
                    });
                    rl.setClipToOutline(true);
                    final LinearLayout ll = (LinearLayout) findViewById(ResUtils.getViewId("m4399_ope_id_ll_quit"));
                    fillQuitItems(activity, ll, info);
                }
            }
        }.show();
    }

    private void fillQuitItems(final Activity activity, final LinearLayout ll, final QuitExitInfo info) {
        // Rows are added in list order; a non-object entry stops the loop, so any later entries
        // are dropped.
        for (int i = 0; i < info.list.length(); i++) {
            View item = AppContextHolder.inflate(ResUtils.getLayoutId("m4399_ope_quit_item"));
            final JSONObject jsonObject = info.list.optJSONObject(i);
            if (jsonObject == null) {
                break;
            }
            // An absent type gives -1; entries whose type has no DIALOG_ITEMS row are skipped.
            final int typeIndex = jsonObject.optInt("type") - 1;
            if (typeIndex < 0 || typeIndex >= DIALOG_ITEMS.length) {
                continue;
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickEventReporter.reportClick(DIALOG_ITEMS[typeIndex][2]);
                    ActionRouter.ActionInfo actionInfo = new ActionRouter.ActionInfo();
                    actionInfo.parse(jsonObject);
                    ActionRouter.startAction(activity, actionInfo);
                }
            });
            // Added before the text is filled so that getChildCount below counts this row.
            ll.addView(item);
            ((TextView) item.findViewById(ResUtils.getViewId("m4399_ope_id_tv_quit_ic"))).setText(jsonObject.optString("title"));
            ((TextView) item.findViewById(ResUtils.getViewId("m4399_ope_id_tv_quit_content"))).setText(jsonObject.optString("desc"));

            ((ImageView) item.findViewById(ResUtils.getViewId("m4399_ope_quit_item_iv"))).setImageDrawable(ResUtils.getDrawable(DIALOG_ITEMS[typeIndex][0]));
            RelativeLayout background = (RelativeLayout) item.findViewById(ResUtils.getViewId("m4399_ope_quit_dialog_rl_bg"));
            background.setBackgroundResource(DIALOG_ITEMS[typeIndex][1]);
            // Only the first row added loses its top margin. With type values 1, 9, 2, the 9 is
            // skipped, so the type-2 row becomes the second child and keeps its margin.
            if (ll.getChildCount() == 1) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) background.getLayoutParams();
                layoutParams.topMargin = 0;
                background.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Parsed exit reply; isSuccess needs code 200 and a result key, and parse reads every field
     * from the top level of the reply.
     */
    private static class QuitExitInfo implements ResponseParser {
        boolean isEmpty;
        String title;
        String emptyTitle;
        JSONArray list;
        JSONObject leftButton;
        JSONObject rightButton;

        @Override
        public boolean isSuccess(int statusCode, JSONObject json) {
            return new JsonChecker().expectValue(200, "code").requireKey("result").check(json);
        }

        @Override
        public void parse(JSONObject json) {
            title = json.optString("title");
            emptyTitle = json.optString("empty_title");
            // A missing isEmpty key counts as empty; only 1 means empty, and any other number
            // means there is content.
            isEmpty = json.optInt("isEmpty", 1) == 1;
            // These stay null when their keys are absent or hold another type.
            list = json.optJSONArray("list");
            leftButton = json.optJSONObject("left_button");
            rightButton = json.optJSONObject("right_button");
        }
    }
}
