/*
 * Base for the recharge status pages: a subclass sets layoutId in its constructor and bindContent
 * fills the view. The default bindContent binds the title bar, which hands the bar to the
 * subclass's bindActions, then the confirm button; shared helpers draw the status header and
 * details from RechargeManager's last status.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.RechargeOrder;
import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.TextChecks;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.TitleBar;

abstract class StatusFragment {
    /**
     * Layout resource id chosen by each subclass constructor; 0 if none sets it.
     */
    int layoutId;

    void bindContent(final AbsActivity host, View frag, StatusCallback callback) {
        bindTitleBar(host, frag);
        bindConfirmButton(host, frag);
    }

    /**
     * Back taps route to host.onBackPressed; bindActions runs last so subclasses add buttons to
     * the configured bar.
     */
    protected final void bindTitleBar(final AbsActivity host, View frag) {
        TitleBar titleBar = new TitleBar(frag)
                .setTitle(ResUtils.stringId("m4399_ope_pay_status"))
                .setOnBackListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.onBackPressed();
                    }
                });
        bindActions(host, titleBar);
    }

    protected final void bindDetails(View frag) {
        TextView tvDetails = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_details"));
        String channelDetails = RechargeManager.getInstance().getChannelRecord().getDetails();
        PayStatus status = getStatusInfo();

        // Channel details are used only for codes 2 or below when non-empty, e.g. code 2 with
        // channel details shows them formatted, while code 3 shows the status's own details.
        if (status.code <= 2 && !TextUtils.isEmpty(channelDetails)) {
            tvDetails.setText(TextChecks.formatText(channelDetails));
        } else {
            tvDetails.setText(status.details);
        }
    }

    protected final void bindStatusHeader(View frag) {
        PayStatus status = getStatusInfo();
        ((ImageView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_ic")))
                .setImageResource(status.icon);
        TextView tvSubject = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_status_subject"));
        tvSubject.setTextColor(ResUtils.color(status.color));
        tvSubject.setText(status.subject);

        bindDetails(frag);
    }

    protected void bindConfirmButton(final AbsActivity host, View frag) {
        TextView button = (TextView) frag.findViewById(ResUtils.id("m4399_ope_pay_view_confirm_text"));
        // Null when the layout has no confirm button, in which case nothing is bound.
        if (button != null) {
            int statusCode = getStatusInfo().code;
            // Codes 0 and 41 get the return-to-game text, any other code the retry text; both
            // labels just go back.
            boolean stateSuccess = (
                    statusCode == 0
                            || statusCode == 41);
            int btnText = ResUtils.stringId(stateSuccess ? "m4399_ope_pay_return_game" : "m4399_ope_pay_retry");
            button.setText(btnText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.onBackPressed();
                }
            });
        }
    }

    protected final PayStatus getStatusInfo() {
        // Read fresh on each call, so helpers see a status changed by a query after the page was
        // created.
        return RechargeManager.getInstance().getLastStatus();
    }

    protected final RechargeOrder getOrder() {
        return RechargeManager.getInstance().getOrder();
    }

    abstract void bindActions(AbsActivity host, TitleBar titleBar);
}
