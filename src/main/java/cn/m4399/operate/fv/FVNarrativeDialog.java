/*
 * Shows a narrative-only face-verification dialog with a title, body text and up to two bottom
 * buttons taken from an FVNarrativeInfo. initView places the texts, putting a lone text into the
 * title view, and routes link taps from both views to onResult. onResult opens the tapped text in
 * ProtocolViewer over the owner activity set in the constructor.
 */
package cn.m4399.operate.fv;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

public class FVNarrativeDialog extends ActionDialog implements ResultCallback<String> {
    private final FVNarrativeInfo info;

    public FVNarrativeDialog(Activity context, FVNarrativeInfo info,
                             DialogInterface.OnClickListener firstListener, DialogInterface.OnClickListener secondListener) {
        super(context, new AbsDialog.Options()
                .layout(ResUtils.layout("m4399_ope_face_verify_narrative"))
                .width(ResUtils.dimen("m4399_ope_dialog_width_big"))
                .positive(info.firstButton.name, firstListener).negative(info.secondButton.name, secondListener));
        this.info = info;
        setOwnerActivity(context);
    }

    @Override
    public void onResult(AlResult<String> data) {
        ProtocolViewer.open(getOwnerActivity(), this, data.data());
    }

    @Override
    protected void initView() {
        AlignTextView title = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_fv_atv_title"));
        AlignTextView narrative = (AlignTextView) findViewById(ResUtils.id("m4399_ope_id_fv_atv_content"));

        // If only the content is present, it goes into the larger title view. If only the title is
        // present, it goes into the title view.
        if (TextUtils.isEmpty(info.title) || TextUtils.isEmpty(info.content)) {
            // When both texts are empty, this branch is taken and the empty content is set into
            // the title view; in either single-text case the narrative view is left unfilled.
            if (TextUtils.isEmpty(info.title)) {
                title.setContent(info.content, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
            } else {
                title.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
            }
        } else {
            title.setContent(info.title, ResUtils.color("m4399_ope_color_333333"), 4.5f, 16);
            narrative.setContent(info.content, ResUtils.color("m4399_ope_color_333333"), 4.f, 14);
        }
        // Tap callbacks are wired on both views even when the narrative was not filled.
        title.setOnALabelClick(this);
        narrative.setOnALabelClick(this);
    }
}
