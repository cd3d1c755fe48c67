/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: the auth page view setting.
 */
package cn.com.chinatelecom.account.sdk;

import cn.com.chinatelecom.account.sdk.inter.OnViewClickListener;

import java.util.List;

public class AuthViewConfig {
    public static class Builder {
        public Builder setLogoView(int id, int drawable, int width, int height, boolean hidden, int offsetY) {
            return this;
        }

        public Builder setPrivacyTextView(int id, CharSequence text) {
            return this;
        }

        public Builder setPrivacyWebviewActivity(int navLayoutId, int titleId) {
            return this;
        }

        public Builder setViewClickListener(List<Integer> ids, OnViewClickListener listener) {
            return this;
        }

        /**
         * The setters drop their arguments, including the click listener, which this stub never
         * calls.
         */
        public AuthViewConfig build() {
            return new AuthViewConfig();
        }
    }
}
