/*
 * Adapts a list of items to an AbsListView, creating a view binder per row by reflection and
 * reusing it from the row's tag. An optional filter marks rows disabled, and the list view's
 * checked position drives the selected state of each row's container view.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.m4399.operate.support.Instantiator;
import cn.m4399.operate.support.ItemFilter;
import cn.m4399.operate.support.ResUtils;

import java.util.List;

public class ListAdapter<M> extends BaseAdapter {
    private final AbsListView listView;
    private final List<M> items;
    private final Class<? extends ItemViewBinder<M>> viewFactoryClass;
    private final int layoutRes;
    private ItemFilter<M> filter;

    public ListAdapter(AbsListView lv,
                       List<M> items,
                       Class<? extends ItemViewBinder<M>> factoryClass,
                       int resId) {
        listView = lv;
        // The caller's list is kept without a copy, so addItems changes it and outside changes
        // show after a redraw.
        this.items = items;
        viewFactoryClass = factoryClass;
        layoutRes = resId;
    }

    public void checkItem(int position) {
        listView.setItemChecked(position, true);
        // Redraws so the container of the checked row shows as selected.
        notifyDataSetChanged();
    }

    public void setFilter(ItemFilter<M> filter) {
        this.filter = filter;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewBinder<M> binder;
        View view = convertView;

        if (view == null) {
            // A new row gets a fresh binder; a recycled row is bound only if its tag is an
            // instance of the binder class.
            binder = Instantiator.newInstance(viewFactoryClass);
            if (binder != null) {
                view = binder.createView(layoutRes);
            }
        } else {
            Object factory = view.getTag();
            binder = viewFactoryClass.isInstance(factory) ? viewFactoryClass.cast(factory) : null;
        }

        if (binder != null) {
            // Rows rejected by the filter are dimmed to 0.8 alpha and disabled; with no filter
            // every row is enabled.
            view.setAlpha(isEnabled(position) ? 1 : 0.8f);
            view.setEnabled(isEnabled(position));

            // Highlight follows the parent's single checked position, so parent must be an
            // AbsListView.
            boolean highlighted = ((AbsListView) parent).getCheckedItemPosition() == position;
            final View container = view.findViewById(
                    ResUtils.viewId("m4399_item_view_container")
            );
            if (container != null) {
                container.setSelected(highlighted);
            }

            binder.bindData(position, getItem(position));
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        return filter == null || filter.accept(getItem(position));
    }

    public void selectFirstMatch(ItemFilter<M> args) {
        for (int i = 0; i < items.size(); i++) {
            final M m = items.get(i);
            // Only a row passing both the adapter's filter and args can be checked; with no match
            // nothing changes.
            if ((filter == null || filter.accept(m)) && args.accept(m)) {
                listView.setItemChecked(i, true);
                // Found, break now.
                return;
            }
        }
    }

    public void addItems(List<M> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }
}
