/*
 * A page runs through hooks: onCreate checks arguments with initArguments and ends the hosting
 * activity if they are rejected, onCreateView inflates getLayoutId's layout, and onViewCreated
 * stores the root and starts the view chain. finish runs the leave hooks, then finishes the whole
 * hosting activity, and the view helpers search only the root view.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The base of the fragments shown in {@link AbsActivity}: reads its arguments, inflates its
 * layout and sets up its views in the hooks.
 */
public abstract class AbsFragment extends Fragment {
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    /**
     * Null until onCreateView inflates a layout, and stays null when the layout id is 0.
     */
    protected View rootView;
    private boolean mValid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When false, finish ends the activity, but later callbacks may still arrive, so
        // onCreateView checks mValid.
        mValid = initArguments();
        if (!mValid) {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An invalid page or a layout of 0 gives no view; the framework then skips onViewCreated,
        // so initView never runs.
        int layout = mValid ? getLayoutId() : 0;
        rootView = layout == 0 ? null : inflater.inflate(layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initView();
    }

    /** Reads the arguments; false ends the page. */
    protected boolean initArguments() {
        return true;
    }

    protected int getLayoutId() {
        return layoutId();
    }

    protected int layoutId() {
        return 0;
    }

    // View hooks, one chain: a subclass overrides the name its code uses.
    protected void initView() {
        initViews();
    }

    protected void initViews() {
        setupLayout();
    }

    protected void setupLayout() {
        initData();
    }

    protected void initData() {
    }

    /** Back was pressed; true when the page handled it itself. */
    public boolean onBackPressed() {
        return false;
    }

    protected void onFinish() {
        onLeave();
    }

    protected void onLeave() {
    }

    public void finish() {
        // The leave hooks run even when there is no attached activity to finish.
        onFinish();
        Activity activity = getActivity();
        if (activity != null) {
            // Finishes the whole activity, not only this fragment, including pages added to its
            // back stack.
            activity.finish();
        }
    }

    public void close() {
        finish();
    }

    public void dismissSelf() {
        finish();
    }

    /** Asks the hosting activity for a screen orientation (an ActivityInfo.SCREEN_ORIENTATION_ value). */
    public void setOrientation(int orientation) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    public View findView(int id) {
        // Returns null before the view exists or after an invalid start.
        return rootView == null ? null : rootView.findViewById(id);
    }

    public View findViewById(int id) {
        return findView(id);
    }

    public void setVisible(int id, boolean visible) {
        View view = findView(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setViewVisible(int id, boolean visible) {
        setVisible(id, visible);
    }

    public void setClickListener(int id, View.OnClickListener listener) {
        View view = findView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
