/*
 * Keeps its own copy of the rows given to setParams and draws each one as a white TextView,
 * joining name and value with a full-width colon. Tapping a copyable row puts the value on the
 * clipboard under the row's name and shows a toast.
 */
package com.zeus.core.impl.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zeus.core.impl.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug screen's rows, "name：value".
 */
public class DebugParamsAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<DebugParam> mParams = new ArrayList<>();

    public DebugParamsAdapter(Context context) {
        mContext = context;
    }

    public void setParams(List<DebugParam> params) {
        mParams.clear();
        // Copied into the adapter's own list, so later changes to the caller's list do not show
        // until setParams runs again.
        mParams.addAll(params);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mParams.size();
    }

    @Override
    public Object getItem(int position) {
        return mParams.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled view only when it is a TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        final DebugParam param = mParams.get(position);
        view.setPadding(24, 12, 24, 12);
        view.setTextColor(Color.WHITE);
        view.setText(param.name + "：" + param.value);
        // Set to null for other rows, because a recycled view may still hold the previous row's
        // listener.
        view.setOnClickListener(!param.copyable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(param.name, param.value));
                ToastUtils.showToast(param.name + "已复制");
            }
        });
        return view;
    }
}
