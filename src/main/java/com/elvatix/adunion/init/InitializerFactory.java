/*
 * Maps a platform's name to its channel initializer class and hands out one reflectively built
 * instance per class, reused on later calls. getInitializer looks up the class name for the
 * platform data and fetches or builds the instance through getCachedInitializer and instantiate.
 * Any failure along the way becomes a null result. Because callers share the instance, a callback
 * set on it by one caller replaces the one set before.
 */
package com.elvatix.adunion.init;

import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.core.model.PlatformData;
import com.elvatix.adunion.init.api.Initializer;
import com.elvatix.adunion.init.channel.BaiduInitializer;
import com.elvatix.adunion.init.channel.GdtInitializer;
import com.elvatix.adunion.init.channel.KuaishouInitializer;
import com.elvatix.adunion.init.channel.ToutiaoInitializer;
import com.elvatix.library.diagnostics.FileLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Description: ad init factory
 */

public class InitializerFactory {

    /**
     * Holder class, so INSTANCE is created on the first call to getInstance.
     */
    private static class SingletonHolder {
        public static final InitializerFactory INSTANCE = new InitializerFactory();
    }

    /**
     * Cache of created initializers
     */
    private static Map<String, Initializer> instanceCache = new WeakHashMap<String, Initializer>();

    /**
     * Platform name to fully qualified initializer class name, filled once in the static block for
     * four platforms.
     */
    private static Map<String, String> channelClassNames = new HashMap<String, String>();

    static {
        channelClassNames.put(Platforms.GDT, GdtInitializer.class.getName());
        channelClassNames.put(Platforms.TOUTIAO, ToutiaoInitializer.class.getName());
        channelClassNames.put(Platforms.KUAISHOU, KuaishouInitializer.class.getName());
        channelClassNames.put(Platforms.BAIDU, BaiduInitializer.class.getName());
    }

    private InitializerFactory() {

    }

    public static InitializerFactory getInstance() {
        return InitializerFactory.SingletonHolder.INSTANCE;
    }

    public Initializer getInitializer(PlatformData platformData) {
        if (platformData == null) {
            return null;
        }

        Initializer initializer = null;
        try {
            // An unknown platform name yields a null class name. Class.forName then throws inside
            // instantiate, and the catch below turns that into a null result.
            String channelClassName = channelClassNames.get(platformData.name);
            initializer = getCachedInitializer(channelClassName);
            // Logged only when no exception was thrown.
            FileLogger.info("InitializeFactory",  "InitializeSDK instantiate success channelClassName = " + channelClassName);
        } catch (Exception e) {
            FileLogger.error("InitializeFactory",  "InitializeSDK instantiate failed," + e.getMessage());
        }
        return initializer;
    }

    private Initializer getCachedInitializer(String channelClassName) throws Exception {
        Initializer initializer = instanceCache.get(channelClassName);
        if (initializer == null) {
            initializer = instantiate(channelClassName, Initializer.class);
            instanceCache.put(channelClassName, initializer);
        } else {
            initializer = instanceCache.get(channelClassName);
        }
        return initializer;
    }

    /**
     * Requires a no-argument constructor, which setAccessible allows to be non-public. A class
     * that does not implement Initializer fails in asSubclass with ClassCastException.
     */
    protected Initializer instantiate(String className, Class<Initializer> type) throws Exception {
        Class<? extends Initializer> clazz = Class.forName(className).asSubclass(type);
        Constructor<? extends Initializer> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

}
