/*
 * Chooses the API host prefix for requests and builds request signatures. resolveApiHost reads the
 * host app's BuildConfig.FLAVOR by reflection and, for the flavors matched there or for two listed
 * package names, takes an override from the default shared preferences; otherwise it returns the
 * constant emptyValue. buildSign concatenates its parameters, appends defaultSuffix and passes the
 * result to SignUtils.sign.
 */
package cn.m4399.operate.account.onekey.main;

import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.m4399.operate.SignUtils;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;

import java.lang.reflect.Field;

public class ApiHostResolver {
    public static final int OK_CODE = 100;
    private static final String emptyValue = "";
    private static final String defaultSuffix = "";

    static String resolveApiHost() {
        String packageName = currentPackageName();
        try {
            // Any failure here, such as a missing class, an unreadable field or a non-String
            // flavor, lands in the catch, which only logs and falls through to the package-name
            // check.
            Class<?> buildConfig = Class.forName(
                    packageName + ".BuildConfig");
            Field[] fields = buildConfig.getFields();
            for (Field field : fields) {
                String name = field.getName();
                if ("FLAVOR".equals(name)) {
                    String flavor = (String) field
                            .get(buildConfig);
                    if ("".equals(flavor) || "LocalTest".equals(flavor)) {
                        String apiHost = readDemoServerEnv();
                        // A stored override is used only when it is non-empty; otherwise control
                        // continues to the package-name check and then the default.
                        if (!TextUtils.isEmpty(apiHost)) {
                            return apiHost;
                        }
                    }
                }
            }

        } catch (Exception ignored) {
            Logger.warn("No BuildConfig or BuildConfig.FLAVOR");
        }

        Logger.verbose("Try get api: %s", packageName);
        if ("com.m4399.gamecenter".equals(packageName)
                || "com.m4399.youpai".equals(packageName)) {
            String apiHost = readDemoServerEnv();
            if (!TextUtils.isEmpty(apiHost)) {
                return apiHost;
            }
        }

        return emptyValue;
    }

    private static String readDemoServerEnv() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext()).
                getString("demo_key_server_env", defaultSuffix);
    }

    public static String currentPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String packageName() {
        return currentPackageName();
    }

    /**
     * Same result as buildSign; the array is passed straight through as its varargs.
     */
    public static String sign(String[] params) {
        return buildSign(params);
    }

    public static String buildSign(String... params) {
        StringBuilder builder = new StringBuilder();
        // Parameters are joined with no separator, so ("ab", "c") and ("a", "bc") produce the same
        // signature input.
        for (String param : params) {
            builder.append(param);
        }
        return SignUtils.sign(builder.append(defaultSuffix).toString());
    }
}
