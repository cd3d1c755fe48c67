/*
 * Shows a web page in a fragment whose arguments are usually filled by Builder. initArguments
 * refuses a missing address. onCreateView adds a web view to the inflated layout, and
 * onViewCreated then sets the progress style, a file-choosing chrome client and the title bar
 * before it loads the address through Hosts.rewrite. A failed load arrives through onError at
 * onLoadError, which shows an error view that reloads the failed address when tapped. Back presses
 * walk the page history first, and activity results go on to the chrome client.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatec.util.Hosts;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.AlWebViewClient;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.component.webview.PageListener;

/**
 * A full-screen page showing a web page, with a title bar; a failed load shows an error view
 * that reloads when tapped.
 */
public class HtmlFragment extends AbsFragment implements PageListener {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    public static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    public static final String KEY_MODE = "HtmlFragment.KEY_MODE";
    /**
     * This is the web view's own key, so a value stored under it in the arguments reaches
     * setProgressStyle in onViewCreated.
     */
    public static final String kEY_PROGRESS_STYLE = AlWebView.PROGRESS_STYLE_KEY;

    protected AlWebView webView;
    protected String url;
    /**
     * Kept so onActivityResult can hand results back to the client that asked for them.
     */
    private FileChooseWebChromeClient chromeClient;

    @Override
    protected boolean initArguments() {
        return onInit();
    }

    /** Reads the page address; a page without one is not shown. */
    protected boolean onInit() {
        Bundle args = getArguments();
        // A missing bundle and a missing key both give null, and isEmpty treats null and "" alike,
        // so the page is refused in either case.
        url = args == null ? null : args.getString(KEY_ENTRY_URL);
        return !TextUtils.isEmpty(url);
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layout("m4399_ope_support_fragment_html");
    }

    /** The web view is made with the view, so a subclass can add its bridges before the page loads. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A web view is added only when the base returned a view; index 0 puts it under the
        // container's other children.
        if (view != null) {
            webView = new AlWebView(getActivity());
            ViewGroup parent = (ViewGroup) view.findViewById(ResUtils.id("m4399_webview_parent"));
            parent.addView(webView, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // An empty bundle lets every read below fall back to its default.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Without a style argument the horizontal bar is used.
        webView.setProgressStyle(args.getInt(kEY_PROGRESS_STYLE, AlWebView.STYLE_HORIZONTAL));
        chromeClient = new FileChooseWebChromeClient(this, webView);
        webView.setWebChromeClient(chromeClient);

        String title = args.getString(KEY_FRAGMENT_TITLE);
        View bar = view.findViewById(ResUtils.id("m4399_navigation_bar"));
        if (bar != null) {
            // Navigation 0, which is also the value when none was set, shows the bar;
            // navigation(1) or any other value hides it.
            bar.setVisibility(args.getInt(KEY_NAVIGATION, 0) == 0 ? View.VISIBLE : View.GONE);
            new TitleBar(bar).setTitle(title).setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button first steps back through the page history and closes the
                    // page only when onBackPressed reports nothing to go back to.
                    if (!onBackPressed()) {
                        finish();
                    }
                }
            });
        }
        // The base setup runs after the chrome client and bar are in place and before the page
        // starts loading.
        super.onViewCreated(view, savedInstanceState);
        // This fragment is the listener, so a failure reaches onError; no URL handlers are given
        // here.
        webView.loadUrlWithInterceptors(Hosts.rewrite(url), this);
    }

    /** The callback hears once the page has loaded. */
    public void addLoadCallback(final ResultCallback<Void> callback) {
        // Replaces whatever web view client was set before. onPageFinished runs for every page
        // that finishes, so later navigation in the same view calls the callback again.
        webView.setWebViewClient(new AlWebViewClient(getActivity(), webView) {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                callback.onResult(AlResult.OK);
            }
        });
    }

    @Override
    public void onError(String pageUrl, String error) {
        onLoadError(pageUrl, error);
    }

    /** Shows the error view over the page; tapping it loads the page again. */
    protected void onLoadError(final String pageUrl, String error) {
        // On the first failure the error view comes from inflating its stub; later failures look
        // it up by its own id.
        final View errorView = inflateErrorView();
        if (errorView == null) {
            // A layout with no error view leaves the failure unshown.
            return;
        }
        TextView message = (TextView) errorView.findViewById(ResUtils.id("m4399_id_tv_error_message"));
        if (message != null) {
            message.setText(error);
        }
        errorView.setVisibility(View.VISIBLE);
        // Each failure sets a new listener, which reloads the address that failed rather than the
        // entry address.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                webView.loadUrlWithInterceptors(pageUrl, HtmlFragment.this);
            }
        });
    }

    private View inflateErrorView() {
        View stub = findView(ResUtils.id("m4399_webview_stub_error_view"));
        // Inflating replaces the stub, so after the first time the stub is no longer found and the
        // second lookup is used.
        if (stub instanceof android.view.ViewStub) {
            return ((android.view.ViewStub) stub).inflate();
        }
        return findView(ResUtils.id("m4399_id_webview_error"));
    }

    @Override
    public boolean onBackPressed() {
        // Goes back only when the web view accepts leaving the current address. False lets the
        // caller handle the press, and the title bar then finishes the page.
        if (webView != null && webView.getUrl() != null && webView.shouldGoBackFrom(webView.getUrl())) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            // The chrome client was built with this fragment, so the result of the activity it
            // started comes back here and is passed on to it.
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The start of a web page: fragment, title, address, and whether the title bar shows. */
    public static class Builder {
        /**
         * Becomes the fragment's arguments, read back by onInit and onViewCreated.
         */
        protected final Bundle arguments = new Bundle();
        protected Class<? extends Fragment> fragmentClass = HtmlFragment.class;
        /**
         * Stays 0 unless flags() is called.
         */
        private int flags;

        public Builder fragment(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            return this;
        }

        public Builder title(String title) {
            arguments.putString(KEY_FRAGMENT_TITLE, title);
            return this;
        }

        public Builder title(int titleId) {
            return title(ResUtils.getString(titleId));
        }

        public Builder url(String url) {
            arguments.putString(KEY_ENTRY_URL, url);
            return this;
        }

        /** 0 shows the title bar, any other value hides it. */
        public Builder navigation(int navigation) {
            arguments.putInt(KEY_NAVIGATION, navigation);
            return this;
        }

        public Builder mode(int mode) {
            arguments.putInt(KEY_MODE, mode);
            return this;
        }

        /** Intent flags of the page's activity. */
        public Builder flags(int flags) {
            this.flags = flags;
            return this;
        }

        public void launch(Activity activity, Class<? extends AbsActivity> activityClass) {
            // A theme of 0 keeps the activity's own theme.
            launch(activity, 0, activityClass);
        }

        /** Starts the page's activity in the given theme (0: the activity's own). */
        public void launch(Activity activity, int theme, Class<? extends AbsActivity> activityClass) {
            AbsActivity.with(activity, activityClass).fragment(fragmentClass).arguments(arguments)
                    .flags(flags).theme(theme).start();
        }

        public void start(Activity activity, Class<? extends AbsActivity> activityClass) {
            // start and show are other names for launch with the default theme.
            launch(activity, activityClass);
        }

        public void show(Activity activity, Class<? extends AbsActivity> activityClass) {
            launch(activity, activityClass);
        }
    }
}
