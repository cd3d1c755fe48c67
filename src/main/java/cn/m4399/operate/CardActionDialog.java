/*
 * Shows an interception dialog built from an FvConfig: content text with clickable labels,
 * optional tips, an optional detail row, and left and right buttons whose listeners come from the
 * caller. Label clicks arrive through onResult and open the protocol viewer. The detail row routes
 * either into a tool webview, when the router action resolves and a box id is set, or into a
 * full-screen HTML page.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.heartbeat.anti.BBSFragment;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

class CardActionDialog extends ActionDialog implements ResultCallback<String> {
    private final FvConfig entity;

    CardActionDialog(Activity activity, FvConfig entity, DialogInterface.OnClickListener left,
            DialogInterface.OnClickListener right) {
        // Empty tips select the normal width; any tips text selects the big width.
        super(activity,
                new AbsDialog.Builder()
                        .layout(ResUtils.layout("m4399_ope_pay_index_intercept_dialog"))
                        .width(ResUtils.dimen(
                                TextUtils.isEmpty(entity.tips) ?
                                        "m4399_dialog_width_normal" :
                                        "m4399_ope_dialog_width_big")
                        )
                        .negativeButton(entity.leftButton.text, left)
                        .positiveButton(entity.rightButton.text, right)
        );
        // Set here because initView and onResult reach the activity only through getOwnerActivity.
        setOwnerActivity(activity);
        this.entity = entity;
    }

    @Override
    protected void initView() {
        AlignTextView contentText = (AlignTextView) findViewById(
                ResUtils.id("m4399_ope_id_atv_content"));
        TextView tipsText = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_tips"));
        LinearLayout detailsLayout = (LinearLayout) findViewById(
                ResUtils.id("m4399_ope_id_ll_detail"));
        TextView detailsText = (TextView) findViewById(ResUtils.id("m4399_ope_id_tv_detail"));

        contentText.setContent(entity.content, ResUtils.color("m4399_ope_color_333333"), 4.0f, 14);
        tipsText.setText(entity.tips);
        // The detail row is hidden when its title is empty, so only a titled detail can be tapped.
        detailsLayout.setVisibility(TextUtils.isEmpty(entity.detail.title) ? View.GONE : View.VISIBLE);
        detailsText.setText(entity.detail.title);

        contentText.setOnALabelClick(this);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeAction(getOwnerActivity(), entity.detail);
            }
        });
    }

    /**
     * Called for a tapped label in the content; its data is passed to the protocol viewer together
     * with this dialog.
     */
    @Override
    public void onResult(AlResult<String> result) {
        ProtocolViewer.open(getOwnerActivity(), this, result.data());
    }

    /**
     * Returns with only a warning log when the activity is no longer alive or there is no detail
     * entry.
     */
    private void routeAction(Activity activity, FvConfig.Detail entity) {
        if (!ActivityChecker.isAlive(activity)) {
            Logger.warn("WARNING:  error for activity is null");
            return;
        }
        if (null == entity) {
            Logger.warn("WARNING:  error for entity is null");
            return;
        }

        // A box id of 0 forces the HTML fallback even when the router action resolves; e.g. boxId
        // 12 with the action resolvable opens the tool webview with boxUrl.
        if (ActivityChecker.canResolve(
                "com.m4399.gamecenter.action.ROUTER",
                "com.m4399.gamecenter") &&
                entity.boxId != 0) {
            new GameBoxRouter()
                    .toToolWebview(entity.boxId, entity.boxUrl, "extra_main_anti")
                    .launch(activity);
        } else {
            HtmlFullScreenFragment54
                    .newBuilder()
                    .fragment(BBSFragment.class)
                    .title(entity.title)
                    .mode(1)
                    .url(entity.url)
                    .start(activity, OperateActivity.class);
        }
    }
}
