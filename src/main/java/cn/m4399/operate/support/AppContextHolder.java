/*
 * Static store for the SDK. init keeps one Config, and every later lookup of the application
 * context, themes, animations or version info reads it. If init has not run, those lookups throw
 * NullPointerException. WebPageConfig builds that Config with chained setters, and Transitions
 * pairs the enter and exit animations. A lazily made thread pool and a single Options object are
 * shared by all callers. Most static getters are aliases that return the same Config.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the application context and the SDK's page config (game key, version, themes and
 * transition animations) set up at init.
 */
public class AppContextHolder {
    private static Config sConfig;
    private static ExecutorService sExecutor;

    /**
     * Replaces any earlier config, and every lookup after the call sees the new one.
     */
    public static void init(Config config) {
        sConfig = config;
    }

    public static Config config() {
        return sConfig;
    }

    public static Config getConfig() {
        return config();
    }

    public static UiConfig getUiConfig() {
        return config();
    }

    public static Config getInstance() {
        return config();
    }

    public static Config instance() {
        return config();
    }

    public static Config getAgent() {
        return config();
    }

    public static Transitions transitions() {
        // Builds a new pair on each call from the current config's enterAnim and exitAnim.
        return new Transitions(sConfig.enterAnim, sConfig.exitAnim);
    }

    public static Context context() {
        return sConfig.context;
    }

    public static Context getContext() {
        return context();
    }

    public static Context getApp() {
        return context();
    }

    public static Context appContext() {
        return context();
    }

    public static View inflate(int layoutId) {
        // With no parent, the layout root's layout attributes are not applied until the view is
        // added to a parent.
        return LayoutInflater.from(context()).inflate(layoutId, null);
    }

    /**
     * Synchronized so that concurrent first calls share one pool. The cached pool adds threads as
     * needed and reuses idle ones.
     */
    public static synchronized ExecutorService executor() {
        if (sExecutor == null) {
            sExecutor = Executors.newCachedThreadPool();
        }
        return sExecutor;
    }

    /**
     * One mutable instance for the whole process, so a change is seen by every later reader.
     */
    private static final Options sOptions = new Options();

    public static Options options() {
        return sOptions;
    }

    // Settings handed to the carriers' one-key SDKs (null: their defaults)
    public static class Options {
        public cn.com.chinatelecom.account.sdk.CtSetting ctAuthOption;
    }

    public static class UiConfig {
        public int enterAnim;
        public int exitAnim;
    }

    /**
     * Config adds the fields beyond the two animations; the context and tempDir are fixed when it
     * is constructed.
     */
    public static class Config extends UiConfig {
        public final Context context;
        public String key;
        public String version;
        public String appName;
        public int versionCode;
        public String buildType;
        public String moduleName;
        public int theme;
        public int popEnterAnim;
        public int popExitAnim;
        public int animationStyle;
        public boolean compatNotch;
        public boolean enabled;
        public String userAgentSuffix;
        public String userAgent;
        public final String tempDir;

        public Config(Context context) {
            // Keeps the application context, so holding it in a static does not keep an activity
            // alive. The given context is used only when it has no application context.
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
            // This is only the path of a temp folder inside the app's private files directory; the
            // folder itself is not created here.
            this.tempDir = new File(this.context.getFilesDir(), "m4399_temp").getAbsolutePath();
            // Starts as the platform's default agent, and version() adds the SDK suffix to it.
            this.userAgent = System.getProperty("http.agent");
        }

        public String getCacheDir() {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /** The config built step by step at init. */
    public static class WebPageConfig extends Config {
        public WebPageConfig(Context context) {
            super(context);
        }

        public WebPageConfig gameKey(String gameKey) {
            key = gameKey;
            return this;
        }

        public WebPageConfig version(String version) {
            this.version = version;
            // The agent is rebuilt from the system agent on each call, so calling version twice
            // does not stack suffixes.
            userAgentSuffix = " m4399_operate/" + version;
            userAgent = System.getProperty("http.agent") + userAgentSuffix;
            return this;
        }

        public WebPageConfig appName(String appName) {
            this.appName = appName;
            return this;
        }

        public WebPageConfig versionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public WebPageConfig buildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        public WebPageConfig moduleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public WebPageConfig theme(int theme) {
            this.theme = theme;
            return this;
        }

        public WebPageConfig enterAnim(int anim) {
            enterAnim = anim;
            return this;
        }

        public WebPageConfig exitAnim(int anim) {
            exitAnim = anim;
            return this;
        }

        public WebPageConfig popEnterAnim(int anim) {
            popEnterAnim = anim;
            return this;
        }

        public WebPageConfig popExitAnim(int anim) {
            popExitAnim = anim;
            return this;
        }

        public WebPageConfig animationStyle(int style) {
            animationStyle = style;
            return this;
        }

        public WebPageConfig compatNotch(boolean compat) {
            compatNotch = compat;
            return this;
        }

        public WebPageConfig enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    public static class Transitions {
        public final int enter;
        public final int exit;

        Transitions(int enter, int exit) {
            this.enter = enter;
            this.exit = exit;
        }
    }
}
