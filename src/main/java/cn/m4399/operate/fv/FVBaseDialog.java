/*
 * Shows a face-verification result dialog built from an FVInfo. The constructor passes the two
 * bottom buttons' names and listeners to ActionDialog, and initView fills the status icon, title,
 * narrative, account row, close icon and doubt link from the same info. The close, account and
 * doubt listeners are stored by the chained setters and read only inside initView, so they take
 * effect only if set before the view is built. Link taps in the title or narrative come back
 * through onResult, which opens the tapped text in ProtocolViewer over the owner activity.
 */
package cn.m4399.operate.fv;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class FVBaseDialog extends ActionDialog implements ResultCallback<String> {
    private final FVInfo info;
    private View.OnClickListener closeListener;
    private View.OnClickListener accountListener;
    private View.OnClickListener doubtListener;

    public FVBaseDialog(Activity context, FVInfo info,
                        DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        super(context, new AbsDialog.Options()
                .layout(ResUtils.layout("m4399_ope_face_verify_status"))
                .width(ResUtils.dimen("m4399_ope_dialog_width_big"))
                .positive(info.firstButton.name, firstListener).negative(info.secondButton.name, secondListener));
        this.info = info;
        // onResult reads the owner activity back to open protocol pages from this dialog.
        setOwnerActivity(context);
    }

    @Override
    public void onResult(AlResult<String> data) {
        // The payload string of the tap callback goes straight to ProtocolViewer, with this dialog
        // passed along as the second argument.
        ProtocolViewer.open(getOwnerActivity(), this, data.data());
    }

    public FVBaseDialog setDoubtClickListener(View.OnClickListener doubtClickListener) {
        this.doubtListener = doubtClickListener;
        return this;
    }

    public FVBaseDialog setAccountClickListener(View.OnClickListener ClickListener) {
        this.accountListener = ClickListener;
        return this;
    }

    @Override
    protected void initView() {
        View accountWrapper = findViewById(ResUtils.id("m4399_ope_id_fv_ll_account"));
        TextView account = (TextView) findViewById(ResUtils.id("m4399_ope_id_fv_tv_account"));
        View close = findViewById(ResUtils.id("m4399_ope_id_fv_iv_close"));
        View placeHolder = findViewById(ResUtils.id("m4399_ope_id_fv_view_placeholder"));
        ImageView status = (ImageView) findViewById(ResUtils.id("m4399_ope_id_fv_iv_status"));
        // Status codes 1, 2 and 0 (success, fail, maintain) each pick an icon; limit (3) and the
        // default 4 match no branch, so the image view keeps whatever the layout gives it.
        if (info.status == FVStatusProvider.Key.success.type()) {
            status.setImageResource(ResUtils.drawable("m4399_ope_face_verify_success"));
        } else if (info.status == FVStatusProvider.Key.fail.type()) {
            status.setImageResource(ResUtils.drawable("m4399_ope_face_verify_failure"));
        } else if (info.status == FVStatusProvider.Key.maintain.type()) {
            status.setImageResource(ResUtils.drawable("m4399_ope_face_verify_maintenance"));
        }
        AlignTextView statusContent = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_fv_atv_status"));
        AlignTextView narrativeContent = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_fv_atv_narrative"));
        TextView doubt = (TextView) findViewById(ResUtils.id("m4399_ope_id_fv_tv_doubt"));

        // An empty or null account-button name hides the whole account row, but the click listener
        // is attached either way.
        accountWrapper.setVisibility(TextUtils.isEmpty(info.accountButton.name) ? View.GONE : View.VISIBLE);
        account.setText(info.accountButton.name);
        accountWrapper.setOnClickListener(accountListener);
        // A non-empty close action shows the close icon; otherwise it becomes INVISIBLE when the
        // account row is visible, keeping its space, and GONE when not. For example, no close
        // action and no account name gives GONE.
        if (!TextUtils.isEmpty(info.closeButton.action)) {
            close.setVisibility(View.VISIBLE);
        } else {
            close.setVisibility(accountWrapper.getVisibility() == View.VISIBLE
                    ? View.INVISIBLE : View.GONE);
        }
        // The placeholder is shown exactly when the close icon is GONE, so in the example above it
        // takes over that slot.
        placeHolder.setVisibility(close.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
        close.setOnClickListener(closeListener);

        // Title and narrative use the same colour, but the title gets the larger numbers (4.5f and
        // 16 against 4.f and 14).
        statusContent.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
        narrativeContent.setContent(info.content, ResUtils.color("m4399_ope_color_333333"), 4.f, 14);
        // The doubt link renders the link name as HTML and is shown only when that name is
        // non-empty; its listener is attached only in that case.
        if (TextUtils.isEmpty(info.link.name)) {
            doubt.setVisibility(View.GONE);
        } else {
            doubt.setVisibility(View.VISIBLE);
            doubt.setText(Html.fromHtml(info.link.name));
            doubt.setOnClickListener(doubtListener);
        }
        // Both text views report label taps to onResult.
        statusContent.setOnALabelClick(this);
        narrativeContent.setOnALabelClick(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On every focus change this hides the view with id m4399_ope_id_fv_placeholder and posts
        // a task on that same view that shows it again 500 ms later.
        final View placeHolder = findViewById(ResUtils.id("m4399_ope_id_fv_placeholder"));
        placeHolder.setVisibility(View.GONE);
        placeHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                placeHolder.setVisibility(View.VISIBLE);
            }
        }, 500L);
    }

    public FVBaseDialog setCloseClickListener(View.OnClickListener clickListener) {
        this.closeListener = clickListener;
        return this;
    }
}
