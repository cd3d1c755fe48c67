/*
 * Serves typed remote-config values from a single shared manager. A lookup first tries conditional
 * configs: it builds a context from SDK user, device, payment and clock data and returns the value
 * of the first matching rule, or the item's default. Keys without a conditional entry fall back to
 * the keyValues map. init and refresh fill both sources from the cache and the network through
 * callbacks. While updateConfigs rebuilds the map, the ready flag makes lookups return null.
 */
package com.zeus.remoteconfig.manager;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;
import com.zeus.remoteconfig.core.entity.ConfigInfo;
import com.zeus.remoteconfig.cache.RemoteConfigCache;
import com.zeus.remoteconfig.internal.condition.model.ConditionContext;
import com.zeus.remoteconfig.manager.config.entity.ConditionKey;
import com.zeus.remoteconfig.internal.condition.model.ConditionResult;
import com.zeus.remoteconfig.internal.condition.model.ConditionRule;
import com.zeus.remoteconfig.manager.config.entity.RemoteConfigItem;
import com.zeus.remoteconfig.evaluator.ConditionChecker;
import com.zeus.remoteconfig.evaluator.ExpressionEvaluator;
import com.zeus.remoteconfig.manager.config.parser.ConfigParser;
import com.zeus.remoteconfig.manager.config.parser.DefaultConfigParser;
import com.zeus.remoteconfig.manager.request.ConfigRequester;
import com.zeus.remoteconfig.manager.util.CollectionUtils;
import com.zeus.remoteconfig.manager.util.DateUtils;
import com.zeus.remoteconfig.internal.util.NumberUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigManager {

    static final String TAG = "com.zeus.remoteconfig.a.e";
    private static RemoteConfigManager instance = null;
    private ConfigParser converter;
    private ConditionChecker conditionChecker;
    private boolean initialized;

    /**
     * Conditional configs keyed by config key; updateConfigs replaces them and init clears them.
     */
    private Map<String, RemoteConfigItem> configs;
    /**
     * Plain key-value fallback that is read only when a key has no conditional entry.
     */
    HashMap<String, String> keyValues;
    /**
     * Value placed under AD_PLATFORM in every condition context; it stays "unknown" until
     * setAdPlatform is called.
     */
    private String adPlatform = "unknown";
    /**
     * False only while updateConfigs rebuilds configs, so lookups made during that window get null
     * instead of a half-filled map.
     */
    private boolean ready = true;

    private RemoteConfigManager() {
        configs = new HashMap<>();
    }

    /**
     * Resolves one key. A conditional item wins over keyValues even when no rule matches, because
     * its default value is used then. keyValues is consulted only when data is null.
     */
    private String resolveConfigValue(RemoteConfigItem data, String key) {
        if (!ready) {
            LogUtils.w(TAG, "[remote config is parsing] " + key);
            return null;
        }
        if (data != null) {
            LogUtils.d(TAG, "-------------------------start-------------------------");
            LogUtils.d(TAG, "[start execute remote config] " + key);
            List<ConditionRule> rows = data.getConditions();
            String condition_value = null;
            if (!CollectionUtils.isEmpty(rows)) {

                // The context is built once per lookup and shared by all rules, so the clock
                // fields are read a single time.
                ConditionContext context = buildConditionContext();
                // Rules are tried in list order and the first match wins. If conditionChecker is
                // null, no rule is evaluated and the default applies.
                for (ConditionRule row : rows) {
                    if (conditionChecker != null) {
                        LogUtils.d(TAG, "[condition execute start] ");
                        ConditionResult result = conditionChecker.evaluate(context, row);
                        LogUtils.d(TAG, "[condition execute end] result=" + result.matched);
                        if (result.matched) {
                            LogUtils.d(TAG, "[condition value] " + result.value);
                            condition_value = result.value;
                            break;
                        }
                    }
                }
            }
            // A rule that matches but carries a null value also falls through to the default.
            if (condition_value == null) {
                condition_value = data.getDefaultValue();
                LogUtils.d(TAG, "[ " + key + " remote config default value] " + data.getDefaultValue());
            }
            LogUtils.d(TAG, "--------------------------end--------------------------");
            return condition_value;
        } else if (keyValues != null) {
            String value = keyValues.get(key);
            // An empty string in keyValues is treated as absent, so a warning is logged and null
            // is returned.
            if (!TextUtils.isEmpty(value)) {
                LogUtils.d(TAG, "-------------------------start-------------------------");
                LogUtils.d(TAG, "[remote key-value config] " + key + "=" + value);
                LogUtils.d(TAG, "--------------------------end--------------------------");
                return value;
            }
        }
        LogUtils.w(TAG, "[not found remote config] " + key);
        return null;
    }

    /**
     * Leaves existing configs in place when the list is null or empty. Items the parser rejects
     * are skipped, and a later item with a duplicate key overwrites the earlier one.
     */
    void updateConfigs(List<ConfigInfo> dataList) {
        if (!CollectionUtils.isEmpty(dataList)) {
            configs.clear();
            ready = false;
            for (ConfigInfo data : dataList) {
                if (converter != null) {
                    RemoteConfigItem config = converter.parse(data);
                    if (config != null) {
                        configs.put(config.getKey(), config);
                    }
                }
            }
            ready = true;
        }
    }

    /**
     * Lazily creates the shared instance, taking the static lock only while instance is still
     * null.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    private ConditionContext buildConditionContext() {
        ConditionContext context = new ConditionContext();
        context.put(ConditionKey.USER_LIST, ZeusSDK.getInstance().getUserList());
        context.put(ConditionKey.USER_ID, ZeusSDK.getInstance().getUserId());
        String city_code = ZeusSDK.getInstance().getCityCode();
        // Keeps only the first four characters, so "110105" becomes "1101". Codes shorter than
        // four characters leave POSITION out of the context.
        if (city_code != null && city_code.length() >= 4) {
            String position = city_code.substring(0, 4);
            context.put(ConditionKey.POSITION, position);
        }
        context.put(ConditionKey.APP_VERSION, ZeusSDK.getInstance().getAppVersionCode());
        String channel = ZeusSDK.getInstance().getChannelName();
        context.put(ConditionKey.CHANNEL, channel);
        // Divides by 100 as a float, so 1999 becomes 19.99.
        context.put(ConditionKey.PAY_AMOUNT, ZeusSDK.getInstance().getPayAmount() / 100f);
        // Divides by 60000 with integer truncation, so 185000 becomes 3.
        context.put(ConditionKey.PLAY_DURATION, ZeusSDK.getInstance().getPlayDuration() / 1000L / 60L);
        context.put(ConditionKey.AD_PLATFORM, adPlatform);
        context.put(ConditionKey.GAME_NAME, ZeusSDK.getInstance().getGameName());
        context.put(ConditionKey.DATE_YEAR, DateUtils.getYear());
        context.put(ConditionKey.DATE_MONTH, DateUtils.getMonth());
        context.put(ConditionKey.DATE_DAY, DateUtils.getDay());
        context.put(ConditionKey.DATE_HOUR, DateUtils.getHour());
        context.put(ConditionKey.DATE_MINUTE, DateUtils.getMinute());
        context.put(ConditionKey.DATE_WEEK, DateUtils.getWeek());
        context.put(ConditionKey.APP_PUBLISHER, ZeusSDK.getInstance().getGamePublisher());
        return context;
    }

    private static final Object lock = new Object();

    private void loadCachedConfigs() {
        RemoteConfigCache.loadConditionConfig(new ConditionCacheCallback(this));
    }

    private void fetchRemoteConfigs() {
        // Loads the cached key-value config through RemoteConfigCache, not a network request.
        RemoteConfigCache.loadKeyValueConfig(new ConfigCacheCallback(this));
    }

    private String getRawValue(String key) {
        RemoteConfigItem data = findConfig(key);
        return resolveConfigValue(data, key);
    }

    /**
     * An empty map triggers a cache reload before the lookup. Whether that reload has filled
     * configs by the time get runs depends on RemoteConfigCache.
     */
    private RemoteConfigItem findConfig(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (configs == null || configs.size() == 0) {
                loadCachedConfigs();
            }
            return configs.get(key);
        }
        return null;
    }

    /**
     * The parser and evaluator are created only on the first init, or the first after reset. Every
     * call clears configs and reloads the key-value cache, then the condition cache.
     */
    public void init(Context context) {
        LogUtils.d(TAG, "[zeus remote config sdk init] v4.0.0");
        if (!initialized) {
            converter = new DefaultConfigParser();
            conditionChecker = new ExpressionEvaluator();
            initialized = true;
            LogUtils.d(TAG, "[zeus remote config sdk init finish] success.");
        }

        configs.clear();

        fetchRemoteConfigs();

        loadCachedConfigs();
    }

    /**
     * True if either source holds the key; conditional configs are checked first.
     */
    public boolean containsKey(String key) {
        boolean containsKey = false;
        if (configs != null && configs.size() > 0) {
            containsKey = configs.containsKey(key);
        }
        if (!containsKey) {
            if (keyValues != null && keyValues.size() > 0) {
                containsKey = keyValues.containsKey(key);
            }
        }
        return containsKey;
    }

    /**
     * Only clears the flag, so the next init creates a new parser and evaluator; loaded configs
     * are kept.
     */
    public void reset() {
        initialized = false;
    }

    public boolean getBoolean(String key) {
        /*防沉迷时长开关和防沉迷支付开关，单独处理，不受白名单影响*/
        String userList = ZeusSDK.getInstance().getUserList();
        // Any other key returns true without a lookup when the user list equals "whitelist",
        // ignoring case.
        if (!"indulgence_time_switch".equals(key) && !"indulgence_pay_switch".equals(key) && "whitelist".equalsIgnoreCase(userList)) {
            LogUtils.d(TAG, "-------------------------start-------------------------");
            LogUtils.d(TAG, "[you are whitelist] " + key + " is true.");
            LogUtils.d(TAG, "--------------------------end--------------------------");
            return true;
        }
        String raw_value = getRawValue(key);
        // Boolean.valueOf gives true only for "true" ignoring case, so any other value that
        // NumberUtils accepts yields false.
        if (!TextUtils.isEmpty(raw_value) && NumberUtils.isBoolean(raw_value)) {
            return Boolean.valueOf(raw_value);
        }
        return false;
    }

    public byte[] getBytes(String key) {
        String raw_value = getRawValue(key);
        if (!TextUtils.isEmpty(raw_value)) {
            // Encodes with the platform default charset. Missing or empty values give null, not an
            // empty array.
            return raw_value.getBytes();
        }
        return null;
    }

    public double getDouble(String key) {
        String raw_value = getRawValue(key);
        if (!TextUtils.isEmpty(raw_value) && NumberUtils.isDecimal(raw_value)) {
            return Double.valueOf(raw_value);
        }
        return 0d;
    }

    public void refresh() {
        // Issues two separate requests, one for key-value config and one for condition config,
        // each with its own callback.
        ConfigRequester.request(new ConfigRefreshCallback(this));
        ConfigRequester.request(new ConditionFetchCallback(this));
    }

    public float getFloat(String key) {
        String raw_value = getRawValue(key);
        if (!TextUtils.isEmpty(raw_value) && NumberUtils.isDecimal(raw_value)) {
            return Float.valueOf(raw_value);
        }
        return 0.0f;
    }

    public int getInt(String key) {
        String raw_value = getRawValue(key);
        // A missing value, or one that NumberUtils.isInteger rejects, gives 0, which a caller
        // cannot tell apart from a stored 0.
        if (!TextUtils.isEmpty(raw_value) && NumberUtils.isInteger(raw_value)) {
            return Integer.valueOf(raw_value);
        }
        return 0;
    }

    public long getLong(String key) {
        String raw_value = getRawValue(key);
        if (!TextUtils.isEmpty(raw_value) && NumberUtils.isInteger(raw_value)) {
            return Long.valueOf(raw_value);
        }
        return 0L;
    }

    public String getString(String key) {
        return getRawValue(key);
    }

    /**
     * Takes effect from the next lookup, because the condition context is rebuilt for every
     * lookup.
     */
    public void setAdPlatform(String adPlatform) {
        this.adPlatform = adPlatform;
    }

}
