/*
 * Launches corner pages in OperateActivity through the fragment builder. Once a page's view
 * exists, IndexDialogs pads it according to the static fullScreen flag. Because the flag is static
 * and read when the view is created, it must be set before the page opens, and it holds for every
 * later page until changed.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * A user-center page in its own activity, inside the rounded container beside the user center
 * (or over the whole screen).
 */
public class BaseCornerFragment extends HtmlFragment {
    /** Whether the next page opened fills the screen. */
    public static boolean fullScreen;

    /** navigation 0 shows the title bar; theme 0 keeps the activity's own. */
    public static void open(Activity owner, Class<? extends BaseCornerFragment> fragment,
                            int navigation, int theme, String title, String url) {
        builder().fragment(fragment).navigation(navigation).title(title).url(url)
                .launch(owner, theme, OperateActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layout("m4399_ope_fragment_corner_html");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding runs after the parent's setup so it applies to the created view, and fullScreen
        // is read at this moment, not at open time.
        IndexDialogs.applyLayoutPadding(getActivity(), view, fullScreen);
    }

    /** The code is the orientation the page asks of its activity. */
    protected void setRequestCode(int requestCode) {
        setOrientation(requestCode);
    }

    protected void onCloseClick() {
        dismissSelf();
    }
}
