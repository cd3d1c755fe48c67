/*
 * applyPersonalization walks every registered platform class. On first use it creates the class
 * through its no-argument constructor and caches it by platform id, then passes the enable flag to
 * its apply method. Both maps are static, so the cache lasts for the whole process.
 */
package com.elvatix.adunion.personalize;

import com.elvatix.adunion.core.constants.Platforms;
import com.elvatix.adunion.impl.personalize.api.PersonalizeApi;
import com.elvatix.adunion.impl.personalize.platform.BaiduPersonalize;
import com.elvatix.adunion.impl.personalize.platform.GdtPersonalize;
import com.elvatix.adunion.impl.personalize.platform.KuaishouPersonalize;
import com.elvatix.adunion.impl.personalize.platform.ToutiaoPersonalize;
import com.elvatix.library.diagnostics.FileLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册及生成相关广告联盟的个性化api实例
 *
 */
public class PersonalizeRegistry {
	/* 实例集合，key：平台id*/
	private static final Map<String, PersonalizeApi> instances = new HashMap<>();

	/* 类集合，key：平台id*/
	private static final Map<String, Class<? extends PersonalizeApi>> classMap = new HashMap<>();

	static {
		// HashMap keeps no order, so applyPersonalization does not visit platforms in this
		// registration order.
		classMap.put(Platforms.GDT, GdtPersonalize.class);
		classMap.put(Platforms.TOUTIAO, ToutiaoPersonalize.class);
		classMap.put(Platforms.KUAISHOU, KuaishouPersonalize.class);
		classMap.put(Platforms.BAIDU, BaiduPersonalize.class);
	}

	public static void applyPersonalization(boolean enable) {
		// A platform that fails is logged and the others still receive the setting. A failed
		// platform is not cached and is retried on the next call.
		for (String platformId : classMap.keySet()) {
			try {
				PersonalizeApi personalizeApi = instances.get(platformId);
				if (personalizeApi == null) {
					personalizeApi = createInstance(classMap.get(platformId));
					// The instance is cached before apply runs, so an instance whose apply throws
					// stays cached. Only a creation failure leaves the platform uncached.
					instances.put(platformId, personalizeApi);
				}

				personalizeApi.apply(enable);
			} catch (Exception e) {
				// Only the exception message is logged, not the platform id or the stack trace.
				FileLogger.logChain("IPersonalizeApi instantiate failed," + e.getMessage());
			}
		}
	}

	protected static PersonalizeApi createInstance(Class<? extends PersonalizeApi> clazz) throws Exception {
		// setAccessible lets a private constructor be used. A class with no no-argument
		// constructor throws NoSuchMethodException, which the caller's catch handles.
		final Constructor<? extends PersonalizeApi> con = clazz.getDeclaredConstructor();
		con.setAccessible(true);
		return con.newInstance();
	}
}
