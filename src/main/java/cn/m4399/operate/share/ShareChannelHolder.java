/*
 * Binds one share channel cell. bindView looks up the icon and label views once, and bindData
 * fills them with the entry's drawable id and name, so bindView must run before bindData.
 */
package cn.m4399.operate.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ItemViewBinder;
import cn.m4399.operate.support.ResUtils;

class ShareChannelHolder extends ItemViewBinder<ShareModel.ItemEntity> {
    private ImageView icon;
    private TextView label;

    @Override
    protected void bindView(View view) {
        icon = (ImageView) view.findViewById(ResUtils.viewId("m4399_ope_share_item_iv"));
        label = (TextView) view.findViewById(ResUtils.viewId("m4399_ope_share_item_tv"));
    }

    @Override
    protected void bindData(int position, ShareModel.ItemEntity entry) {
        icon.setImageResource(entry.icon);
        label.setText(entry.name);
    }
}
