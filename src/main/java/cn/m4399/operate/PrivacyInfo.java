/*
 * Describes a privacy notice: a literal title or a title resource id, plus an array of items. Each
 * item has a name and a resource id, a link adds a URL, and an operator link builds its name and
 * URL from MNC.current() on every call. checkPrivacyError requires a non-empty item list to
 * contain an operator link. Names and URLs given as resource ids are formatted through
 * ResourceUtils when the item is built.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.main.MNC;
import cn.m4399.operate.support.ResourceUtils;

/**
 * Privacy info: a title and its privacy items.
 *
 * @see PrivacyLink
 */
public class PrivacyInfo {

    private String title;
    private int titleResId;
    private PrivacyItem[] privacyItems;

    /**
     * A null varargs array becomes an empty one, so getPrivacyItems never returns null. The given
     * array is kept, not copied, and titleResId stays 0 in this form.
     */
    public PrivacyInfo(String title, PrivacyItem... items) {
        privacyItems = new PrivacyItem[0];
        this.title = title;
        if (items != null) {
            privacyItems = items;
        }
    }

    /**
     * Keeps the title as a resource id and leaves title null, so callers must use getTitleResId
     * for this form.
     */
    public PrivacyInfo(int title, PrivacyItem... items) {
        privacyItems = new PrivacyItem[0];
        this.titleResId = title;
        if (items != null) {
            privacyItems = items;
        }
    }

    /**
     * Returns 0 when there are no items or at least one OperatorPrivacy; otherwise it returns the
     * resource id of the missing-operator-privacy message. For example, a single plain PrivacyLink
     * yields that error id.
     */
    public final int checkPrivacyError() {
        if (privacyItems.length != 0) {
            for (PrivacyItem priv : privacyItems) {
                if (priv instanceof OperatorPrivacy) {
                    return 0;
                }
            }
            return ResourceUtils.stringId("m4399_login_error_no_operator_privacy");
        } else {
            return 0;
        }
    }

    public PrivacyItem[] getPrivacyItems() {
        return privacyItems;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Keeps 0 as 0, so an absent resource is never passed to ResourceUtils.resolveId.
     */
    private static int normalizeResId(int resId) {
        return resId == 0 ? 0 : ResourceUtils.resolveId(resId);
    }

    private static String formatString(int id, Object... args) {
        return ResourceUtils.format(id, args);
    }

    public static class PrivacyItem {
        protected final String name;
        protected final int nameResId;

        /**
         * Formats the name from a resource id at construction and normalizes the secondary id. The
         * String constructor stores both values as given, without normalizing.
         */
        public PrivacyItem(int name, int nameResId) {
            this.name = formatString(name);
            this.nameResId = normalizeResId(nameResId);
        }

        public PrivacyItem(String name, int nameResId) {
            this.name = name;
            this.nameResId = nameResId;
        }

        public int getNameResId() {
            return nameResId;
        }

        public String getName() {
            return name;
        }
    }

    public static class PrivacyLink extends PrivacyItem {
        protected final String url;

        /**
         * The URL resource is formatted once, at construction.
         */
        public PrivacyLink(int name, int nameResId, int url) {
            super(name, nameResId);
            this.url = formatString(url);
        }

        public PrivacyLink(String name, int nameResId, String url) {
            super(name, nameResId);
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Returns getName, so for an OperatorPrivacy it yields the operator-formatted name.
         */
        public String getTitle() {
            return getName();
        }

        @Override
        public String toString() {
            return "Privacy{" +
                    "name='" + name + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * The url argument ends up normalized in nameResId. The parent gets an empty name and URL, and
     * both getters are overridden, so the text always follows the operator MNC.current() reports
     * at call time.
     */
    public static class OperatorPrivacy extends PrivacyLink {
        public OperatorPrivacy(int url) {
            super("", normalizeResId(url), "");
        }

        @Override
        public String getName() {
            return formatString(ResourceUtils.stringId("ct_account_fmt_link_privacy_span"),
                    formatString(MNC.current().displayName()));
        }

        @Override
        public String getUrl() {
            return formatString(MNC.current().privacyProtocol());
        }
    }
}
