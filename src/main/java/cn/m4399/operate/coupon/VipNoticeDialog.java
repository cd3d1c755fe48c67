/*
 * Builds the VIP notice dialog from a VipNoticeData. Title, tips and button text go to the dialog
 * builder, and initContent fills a ListView with one VipUpgradeItemHolder row per entry of the
 * content array. The positive button closes this dialog before opening the button URL in a
 * full-screen web dialog.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

import cn.m4399.operate.ListAdapter;
import cn.m4399.operate.component.HtmlFullScreenDialog;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP notice after a payment: title, tips, the upgrade entries and a button that opens the
 * notice's page. A repeated notice (not the first) can be closed by a touch outside.
 */
class VipNoticeDialog extends AbsDialog {
    private final VipNoticeManager.VipNoticeData mData;

    VipNoticeDialog(final Activity activity, final VipNoticeManager.VipNoticeData data, boolean firstShow) {
        super(activity, new AbsDialog.Builder()
                .layout(ResUtils.layout("m4399_ope_vip_notice_dialog"))
                .title(data.title)
                .message(data.tips)
                .cancelable(true)
                .positive(data.buttonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new HtmlFullScreenDialog(activity, data.buttonUrl, new AbsDialog.Builder()).show();
                    }
                }));
        // The first showing can only be left through the button or the back key; later showings
        // also close on an outside touch.
        setCanceledOnTouchOutside(!firstShow);
        mData = data;
    }

    @Override
    protected void initContent() {
        List<JSONObject> items = new ArrayList<>();
        // A null content array leaves the list empty; entries that are not JSON objects are added
        // as null by optJSONObject.
        for (int i = 0; mData.content != null && i < mData.content.length(); i++) {
            items.add(mData.content.optJSONObject(i));
        }
        ListView list = (ListView) findViewById(ResUtils.id("m4399_ope_vip_notice_list"));
        list.setAdapter(new ListAdapter<>(list, items, VipUpgradeItemHolder.class,
                ResUtils.layout("m4399_ope_vip_upgrade_item")));
    }
}
