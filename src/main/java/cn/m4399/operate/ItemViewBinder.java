/*
 * Base for list-row binders: createView inflates a layout, lets the subclass capture its child
 * views, then stores the binder as the view's tag.
 */
package cn.m4399.operate;

import android.view.View;

public abstract class ItemViewBinder<M> {
    /**
     * 页面逻辑处理
     */
    protected abstract void bindData(int i, M model);

    /**
     * 绑定页面控件实例
     */
    protected abstract void bindView(View dataView);

    public View createView(int layoutId) {
        View view = cn.m4399.operate.support.AppContextHolder.inflate(layoutId);
        bindView(view);
        view.setTag(this);
        return view;
    }

}
