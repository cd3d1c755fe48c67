/*
 * Builds the auth page content for the China Mobile SDK: it inflates the page layout, binds the
 * extra views and sets the result as the auth content view of a new a.b.
 */
package cn.m4399.operate.account.onekey.cm.attr;

import android.app.Activity;
import android.view.View;

import com.cmic.gen.sdk.view.a;

import cn.m4399.operate.AuthPageBuilder;
import cn.m4399.operate.ExtendViewBinder;

/** Turns the auth page settings into the China Mobile SDK's page theme. */
public class AuthThemeBuilder {
    private AuthPageBuilder page;

    public void setPage(AuthPageBuilder page) {
        this.page = page;
    }

    public a.b createBuilder(Activity authActivity, AuthPageBuilder authPage) {
        // The page passed in wins over the one set earlier; at least one of them must be non-null.
        AuthPageBuilder settings = authPage != null ? authPage : page;
        View content = authActivity.getLayoutInflater().inflate(settings.getLayoutId(), null);
        ExtendViewBinder.bind(content, settings.getExtendViews());
        return new a.b().setAuthContentView(content);
    }
}
