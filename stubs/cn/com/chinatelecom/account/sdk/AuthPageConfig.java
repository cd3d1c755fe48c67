/*
 * Stand-in for the China Telecom one-key login SDK, cn.com.chinatelecom.account.sdk: the auth page layout setting.
 */
package cn.com.chinatelecom.account.sdk;

public class AuthPageConfig {
    public static class Builder {
        public Builder setAuthActivityLayoutId(int id) {
            return this;
        }

        public Builder setAuthActivityViewIds(int... ids) {
            return this;
        }

        public Builder setPrivacyDialogLayoutId(int id) {
            return this;
        }

        public Builder setPrivacyDialogViewIds(int... ids) {
            return this;
        }

        public Builder setWebviewActivityLayoutId(int id) {
            return this;
        }

        public Builder setWebviewActivityViewIds(int... ids) {
            return this;
        }

        public Builder setStartActivityTransition(int enter, int exit) {
            return this;
        }

        public Builder setFinishActivityTransition(int enter, int exit) {
            return this;
        }

        /**
         * Every setter drops its value, so this returns an empty config and no layout, id or
         * transition takes effect.
         */
        public AuthPageConfig build() {
            return new AuthPageConfig();
        }
    }
}
