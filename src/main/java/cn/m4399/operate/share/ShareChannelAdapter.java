/*
 * Adapter that binds ShareModel.ItemEntity lists to a grid or list view. It passes the parent
 * view, the data, the binder class and the item layout unchanged to ListAdapter.
 */
package cn.m4399.operate.share;

import android.widget.AbsListView;

import cn.m4399.operate.ItemViewBinder;
import cn.m4399.operate.ListAdapter;

import java.util.List;

class ShareChannelAdapter extends ListAdapter<ShareModel.ItemEntity> {
    ShareChannelAdapter(AbsListView parent,
                                List<ShareModel.ItemEntity> data,
                                Class<? extends ItemViewBinder<ShareModel.ItemEntity>> binderKlazz,
                                int layout) {
        super(parent, data, binderKlazz, layout);
    }
}
