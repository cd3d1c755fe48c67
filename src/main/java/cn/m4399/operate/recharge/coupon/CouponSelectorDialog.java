/*
 * Shows a single-choice dialog over the coupons from RechargeManager.getUsedCoupons, followed by a
 * final "not use" row. Each label is built from the coupon's quota and name. The initially checked
 * row is the matching coupon, the "not use" row when the user chose none by hand, and otherwise
 * the first row. Picking a row dismisses the dialog and reports the id, while the neutral button
 * only reports through onRefresh.
 */
package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.m4399.operate.recharge.RechargeManager;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;

import java.util.List;

/**
 * Lets the user pick one of the coupons usable for the order, or none. The picked id (empty for
 * none) goes to the first callback; "refresh" asks the caller to reload the coupons.
 */
public class CouponSelectorDialog {
    private final AlertDialog mDialog;

    public CouponSelectorDialog(Activity activity, String selectedId, boolean manual,
                                final ResultCallback<String> onSelected,
                                final ResultCallback<Void> onRefresh) {
        final List<Coupon> coupons = RechargeManager.getInstance().getUsedCoupons();
        // One extra slot holds "not use"; with 3 coupons there are 4 labels, and index 3 means no
        // coupon.
        String[] labels = new String[coupons.size() + 1];
        // Stays 0 when no id matches; with an empty list, row 0 is the "not use" row.
        int checked = 0;
        for (int i = 0; i < coupons.size(); i++) {
            Coupon c = coupons.get(i);
            labels[i] = ResUtils.format(ResUtils.stringId("m4399_ope_pay_coupon_item_fmt"), c.quota, c.name);
            if (TextUtils.equals(c.id, selectedId)) {
                // If ids repeat, the last matching row is checked.
                checked = i;
            }
        }
        labels[coupons.size()] = ResUtils.getString("m4399_ope_pay_coupon_not_use");
        // An empty id only means "none" when it was chosen by hand; an empty automatic selection
        // leaves row 0 checked.
        if (TextUtils.isEmpty(selectedId) && manual) {
            checked = coupons.size();
        }
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(ResUtils.stringId("m4399_ope_pay_coupon_select_title"))
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trailing row maps to an empty id; for example, which == 3 with 3
                        // coupons gives "".
                        String id = which < coupons.size() ? coupons.get(which).id : "";
                        dialog.dismiss();
                        onSelected.onResult(new AlResult<>(AlResult.CODE_OK, true, "", id));
                    }
                })
                .setNeutralButton(ResUtils.stringId("m4399_ope_pay_coupon_refresh"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AlertDialog closes itself after a button click, so refreshing
                                // also closes the selector.
                                onRefresh.onResult(new AlResult<Void>(AlResult.CODE_OK, true, ""));
                            }
                        })
                .create();
    }

    public void show() {
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
