/*
 * Collects the one-key auth page settings in a fluent builder and answers them under several
 * getter names each. Every name of a setting returns the same field or resource, so callers see
 * one value whichever they use. Layouts and animations are looked up by resource name through
 * ResUtils on each call. The privacy text, extra buttons and checkbox state come from the setters.
 */
package cn.m4399.operate;

import android.view.View;

import cn.m4399.operate.account.onekey.main.LoginLabelsProvider;
import cn.m4399.operate.support.ResUtils;

import java.util.HashMap;
import java.util.Map;

/** What the carriers' one-key auth pages show: layouts, privacy text, extra buttons, animations. */
public class AuthPageBuilder {
    /**
     * Starts with an empty privacy text and no buttons, so the getters return no null before any
     * setter runs.
     */
    private PrivacyInfo privacyInfo = new PrivacyInfo("");
    private CustomButton[] buttons = new CustomButton[0];
    /**
     * All three getters return this same map by reference, so callers fill it in place; nothing in
     * the builder writes to it.
     */
    private final Map<String, String> extraParams = new HashMap<>();
    private boolean privacyChecked;
    /**
     * finishOnFailure and appLogo have no setter here, so they stay false and 0.
     */
    private boolean finishOnFailure;
    private int appLogo;

    public AuthPageBuilder label(LoginLabelsProvider.Entry labels) {
        // A null entry leaves the agreement box unchecked.
        privacyChecked = labels != null && labels.agreementChecked;
        return this;
    }

    public AuthPageBuilder privacy(PrivacyInfo info) {
        privacyInfo = info;
        return this;
    }

    public AuthPageBuilder extras(ExtraButton[] extras) {
        // An ExtraButton[] can be stored as CustomButton[] because Java arrays are covariant.
        buttons = extras;
        return this;
    }

    public PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    public int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_onekey_auth");
    }

    public int getAuthLayoutId() {
        return getLayoutId();
    }

    public int privacyDialogLayout() {
        return ResUtils.layoutId("m4399_ope_onekey_privacy_dialog");
    }

    public int getPrivacyDialogLayoutId() {
        return privacyDialogLayout();
    }

    public int getWebviewLayoutId() {
        return ResUtils.layoutId("m4399_ope_onekey_webview");
    }

    public int getAppLogo() {
        return appLogo;
    }

    public int getLogoId() {
        return getAppLogo();
    }

    public CustomButton[] getCustomButtons() {
        return buttons;
    }

    public CustomButton[] getExtendViews() {
        return buttons;
    }

    public CustomButton[] extendViews() {
        return buttons;
    }

    public boolean isPrivacyChecked() {
        return privacyChecked;
    }

    public boolean privacyChecked() {
        return isPrivacyChecked();
    }

    public boolean isFinishOnFailure() {
        return finishOnFailure;
    }

    public boolean closeOnFailure() {
        return isFinishOnFailure();
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public Map<String, String> params() {
        return extraParams;
    }

    public Map<String, String> extraParams() {
        return extraParams;
    }

    /**
     * The start pair slides the new page in from the right and the old one out to the left; the
     * finish pair does the reverse.
     */
    public int getStartEnterAnim() {
        return ResUtils.animId("m4399_ope_support_slide_in_right");
    }

    public int getStartExitAnim() {
        return ResUtils.animId("m4399_ope_support_slide_out_left");
    }

    public int getFinishEnterAnim() {
        return ResUtils.animId("m4399_ope_support_slide_in_left");
    }

    public int getFinishExitAnim() {
        return ResUtils.animId("m4399_ope_support_slide_out_right");
    }

    /**
     * A view id on the auth page together with the click handler to attach to that view.
     */
    public static class CustomButton {
        public final int viewId;
        public final View.OnClickListener listener;

        public CustomButton(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }

    public static class ExtraButton extends CustomButton {
        public ExtraButton(int viewId, View.OnClickListener listener) {
            super(viewId, listener);
        }
    }
}
