/*
 * Builds the banner bubble that shows an FVBubbleInfo's title, narrative and close button, sized
 * to the banner width and shifted down by the display inset when needed. createBubble stores the
 * activity so that onResult, which receives link taps from the narrative, can open the tapped text
 * in ProtocolViewer. onResult therefore relies on createBubble having run first.
 */
package cn.m4399.operate.fv;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.AlignTextView;
import cn.m4399.operate.component.BannerPopup;
import cn.m4399.operate.component.DisplayHelper;
import cn.m4399.operate.component.ProtocolViewer;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

public class FVBubbleHelper implements ResultCallback<String> {
    private Activity activity;

    public BannerPopup createBubble(Activity context, FVBubbleInfo data) {
        this.activity = context;

        BannerPopup bubble = BannerPopup.create();
        View content = AppContextHolder.inflate(ResUtils.layout("m4399_ope_face_verify_bubble"));
        bubble.content(content);

        TextView title = (TextView) content.findViewById(ResUtils.id("m4399_ope_id_fv_title"));
        AlignTextView narrative = (AlignTextView) content.findViewById(ResUtils.id("m4399_ope_id_fv_content"));
        narrative.setOnALabelClick(this);

        title.setText(data.title);
        // An empty or null title hides its view.
        title.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
        narrative.setContent(data.content, ResUtils.color("m4399_ope_color_deffffff"), 2.f, 12);
        bubble.closeButton(data.closeButton.name, 0L);

        // Landscape, or any device with a non-zero notch height, gets DisplayHelper's inset
        // offset; portrait with no notch gets 0.
        bubble.width(context.getResources().getDimensionPixelOffset(ResUtils.dimenId("m4399_ope_banner_width")))
                .offsetY((!OperateCenter.getInstance().getConfig().isPortrait() ||
                        NotchCompat.getNotchHeight() != 0) ? DisplayHelper.insetOffset(false, context) : 0).cancelable(true);

        return bubble;
    }

    @Override
    public void onResult(AlResult<String> data) {
        ProtocolViewer.open(activity, this, data.data());
    }
}
