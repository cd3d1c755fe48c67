/*
 * Builds the set of services named in ServiceConfig, creating each one by reflection from a class
 * name. It then acts as a single fan-out point that forwards activity lifecycle, auth,
 * privacy-policy and personalization events to every held service that implements the matching
 * callback interface. init must run first: it clears and refills two maps, one from key to a
 * single service and one from key to an ordered list of services. Every other method only reads or
 * drains those maps, so before init, or on empty configuration, each forwarder does nothing. Each
 * forwarder walks the single-service map first and the list map second. destroy tears every held
 * service down and empties both maps, after which lookups return null until init runs again.
 */
package com.zeus.core.impl.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zeus.core.impl.config.ServiceConfig;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.core.impl.base.AuthCallback;
import com.zeus.core.impl.base.IService;
import com.zeus.core.impl.base.PersonalizedSwitchListener;
import com.zeus.core.impl.base.PrivatePolicyCallback;
import com.zeus.core.impl.base.SpecialPrivatePolicyCallback;
import com.zeus.core.impl.base.lifecycle.IActivityLifecycle;
import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.privacy.PrivacyHelper;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：服务管理器
 */
public class ServiceManager implements
        IService,
        IActivityLifecycle,
        AuthCallback,
        PrivatePolicyCallback,
        SpecialPrivatePolicyCallback,
        PersonalizedSwitchListener {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "com.zeus.core.impl.E.a";

    /**
     * Lazily created single instance; getInstance creates it under LOCK and nothing in this class
     * sets it back to null.
     */
    private static ServiceManager instance = null;

    /**
     * Maps each key from ServiceConfig.getServices() to the one IService built from its class
     * name. A service is stored only if it was created and is an IService, so a configured key
     * whose class failed to load has no entry here. Raw types are used, so every read casts.
     */
    private Map serviceMap = new HashMap();

    /**
     * Maps each key from ServiceConfig.getServiceLists() to a list of IService instances kept in
     * configured order. A key appears only when its configured list was non-empty, though the
     * stored list can still be empty if none of its classes could be created.
     */
    private Map serviceListMap = new HashMap();

    /**
     * Monitor used only by getInstance to guard first creation.
     */
    private static final Object LOCK = new Object();

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private ServiceManager() {

    }

    /**
     * Double-checked creation: the unsynchronized null test skips locking once the instance
     * exists. The second test inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取 service
     *
     * @param serviceName 约定的 service 的 name
     * @return 返回 service 类的实例
     */
    public IService getService(String serviceName) {
        // Returns null when no services are held (before init or after destroy) or when the name
        // is null or empty. Otherwise it does a plain lookup, which is also null for a key that
        // was never configured or whose class could not be created.
        if (serviceMap != null && serviceMap.size() > 0 && !TextUtils.isEmpty(serviceName)) {
            return (IService) serviceMap.get(serviceName);
        }
        return null;
    }

    /**
     * Reads the configured class name straight from ServiceConfig rather than from the created
     * services. It therefore answers even before init, after destroy, or when creating that class
     * failed. Returns null when the configuration is null or empty.
     */
    public String getServiceClassName(String serviceName) {
        Map config = ServiceConfig.getServices();
        if (config != null && config.size() > 0) {
            return (String) config.get(serviceName);
        }
        return null;
    }

    /**
     * 获取 service 列表
     *
     * @param serviceName 约定的 service List 的 name
     * @return 返回 service 类的实例列表
     */
    public List getServiceList(String serviceName) {
        // Uses the same guards as getService. The list returned is the stored one itself, so
        // changes a caller makes to it alter which services later lifecycle dispatch reaches.
        if (serviceListMap != null && serviceListMap.size() > 0 && !TextUtils.isEmpty(serviceName)) {
            return (List) serviceListMap.get(serviceName);
        }
        return null;
    }

    /**
     * service 初始化，用反射创建类
     *
     * @param context 上下文
     */
    @Override
    public void init(Context context) {

        LogUtils.d(TAG, "[Service Controller init] ");

        // Clearing first makes init repeatable: a second call rebuilds both maps from scratch
        // instead of merging. Services held before are dropped without destroy being called on
        // them.
        serviceMap.clear();
        serviceListMap.clear();

        // 获取 service 配置 Map
        Map serviceConfigMap = ServiceConfig.getServices();

        if (serviceConfigMap != null && serviceConfigMap.size() > 0) {

            LogUtils.d(TAG, "[Service Config] " + serviceConfigMap);

            // Each configured key yields at most one stored service. Creation failures and classes
            // that are not IService are skipped with only a log line, so one bad entry does not
            // stop the others. An exception thrown by a service's own init is not caught, though;
            // it ends the whole init and leaves the remaining entries and all list services
            // unbuilt.
            for (Object o : serviceConfigMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // 获取约定好的 key，用来存 Key -> className 的键值对
                String key = (String) entry.getKey();
                // 获取 service class name
                String className = (String) entry.getValue();

                LogUtils.d(TAG, "[find service] " + className);
                // 通过类名创建类的实例
                Object service = createService(className);

                LogUtils.d(TAG, "[create service result] " + service);
                // 验证是否创建成功，以及是否接入IService
                if (service != null
                        && service instanceof IService) {

                    // init runs before the service is stored, so a service is never reachable
                    // through getService or the fan-out methods before it has been initialised
                    // with this context.
                    IService iService = (IService) service;
                    LogUtils.d(TAG, "[service init] " + iService);
                    // 调用 init 方法，这也是所有的 Service 的 init 方法调用入口
                    iService.init(context);
                    // 存入集合
                    serviceMap.put(key, iService);
                }
            }
        }

        // The second pass builds the list services. It runs only after every single service has
        // been created and initialised, so those are already available through getService while
        // list services run their init.
        Map serviceConfigListMap = ServiceConfig.getServiceLists();

        if (serviceConfigListMap != null && serviceConfigListMap.size() > 0) {

            LogUtils.d(TAG, "[Service Config List] " + serviceConfigListMap);

            for (Object o : serviceConfigListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // 获取约定好的 key，用来存 Key -> List<className> 的键值对
                String key = (String) entry.getKey();
                // 获取 service class names
                List classNames = (List) entry.getValue();
                LogUtils.d(TAG, "[find service list] " + classNames);

                // 验证 classNames 不为空
                if (classNames != null && classNames.size() > 0) {

                    // A fresh list is built per key and filled in configured order. For example,
                    // with three names where the second class is missing, the list holds two
                    // services, the first and the third, in that order.
                    List serviceList = new ArrayList();
                    // 遍历配置的 className
                    for (Object className : classNames) {

                        LogUtils.d(TAG, "[find service] " + className);
                        // 通过类名创建类的实例
                        Object service = createService((String) className);

                        LogUtils.d(TAG, "[create service result] " + service);
                        // 验证是否创建成功，以及是否接入IService
                        if (service != null
                                && service instanceof IService) {

                            IService iService = (IService) service;
                            LogUtils.d(TAG, "[service init] " + iService);
                            // 调用 init 方法，这也是所有的 Service 的 init 方法调用入口
                            iService.init(context);
                            // 存入集合
                            serviceList.add(iService);
                        }
                    }

                    // Stored even when empty, so getServiceList returns an empty list rather than
                    // null for a key whose classes all failed.
                    serviceListMap.put(key, serviceList);
                }
            }
        }
    }

    /**
     * Activity 的各种生命周期方法回调，底层会把所有接入该方法的 Service 的生命周期方法都进行一次调用
     */
    @Override
    public void onCreate(Activity activity) {
        // Every forwarder below follows this shape: single services first, then each list in turn,
        // calling only services that implement the relevant interface. Order across keys follows
        // HashMap iteration and is not defined; within one list it is the configured order.
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onCreate(activity);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onCreate(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards onStart to each lifecycle-aware service, single services before list services.
     */
    @Override
    public void onStart() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onStart();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onStart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards onResume in the same two-pass order.
     */
    @Override
    public void onResume() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onResume();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards onPause in the same two-pass order.
     */
    @Override
    public void onPause() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onPause();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onPause();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards onStop in the same two-pass order.
     */
    @Override
    public void onStop() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onStop();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onStop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only forwards the callback. Unlike destroy, it neither releases services nor empties the
     * maps, so services stay held after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onDestroy();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onDestroy();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the same Intent object to every lifecycle-aware service, so a change one service
     * makes to it is seen by the services called after it.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onNewIntent(intent);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onNewIntent(intent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards onRestart in the same two-pass order.
     */
    @Override
    public void onRestart() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onRestart();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onRestart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does not stop at the first service that handles back: every lifecycle-aware service is
     * called, and the result is true if any of them returned true. For three services answering
     * false, true, false, all three run and true is returned. With no services the result is
     * false.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    if (((IActivityLifecycle) iService).onBackPressed()) {
                        result = true;
                    }
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            if (((IActivityLifecycle) service).onBackPressed()) {
                                result = true;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Every service receives every result unfiltered, so each must check requestCode itself to
     * pick out its own requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onActivityResult(requestCode, resultCode, data);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same permission and result arrays go to every service, unfiltered by requestCode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
            }
        }
    }

    /**
     * Forwards the new configuration to each lifecycle-aware service.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof IActivityLifecycle) {
                    ((IActivityLifecycle) iService).onConfigurationChanged(newConfig);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof IActivityLifecycle) {
                            ((IActivityLifecycle) service).onConfigurationChanged(newConfig);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fans out to services implementing AuthCallback. That is a separate interface from
     * IActivityLifecycle, so a service can receive this without being lifecycle-aware.
     */
    @Override
    public void onAuthSuccess() {
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof AuthCallback) {
                    ((AuthCallback) iService).onAuthSuccess();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof AuthCallback) {
                            ((AuthCallback) service).onAuthSuccess();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPrivacyPolicyAgree() {

        // PrivacyHelper is initialised with the SDK context before any service hears of the
        // agreement.
        PrivacyHelper.init(ZeusSDK.getInstance().getContext());

        // The cached flag stores the opposite sense: a stored true for close_personalized gives
        // personalized false. personalizedSwitch runs before the agreement is forwarded, so
        // services already know the setting when onPrivacyPolicyAgree reaches them.
        boolean personalized = !ZeusCache.getInstance().getBoolean("close_personalized");
        personalizedSwitch(personalized);

        // Only PrivatePolicyCallback implementers are told of the agreement; other services are
        // skipped.
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof PrivatePolicyCallback) {
                    ((PrivatePolicyCallback) iService).onPrivacyPolicyAgree();
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof PrivatePolicyCallback) {
                            ((PrivatePolicyCallback) service).onPrivacyPolicyAgree();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void personalizedSwitch(boolean personalized) {
        // Public entry point as well as a step inside onPrivacyPolicyAgree. It only forwards the
        // flag and does not write it to ZeusCache.
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof PersonalizedSwitchListener) {
                    ((PersonalizedSwitchListener) iService).personalizedSwitch(personalized);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof PersonalizedSwitchListener) {
                            ((PersonalizedSwitchListener) service).personalizedSwitch(personalized);
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放实例 map 数据
     */
    @Override
    public void destroy() {
        // destroy is called on every held service, lifecycle-aware or not, since every entry init
        // stores is an IService. The map is cleared only after the loop, so removal never disturbs
        // iteration. An exception from one service's destroy skips the remaining services and
        // leaves the maps uncleared.
        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                iService.destroy();
            }
            serviceMap.clear();
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object o1 : services) {
                        // The cast holds for everything init stored, because init adds only
                        // IService instances to these lists.
                        IService iService = (IService) o1;
                        iService.destroy();
                    }
                }
            }
            // After clearing, getService and getServiceList return null until init runs again.
            serviceListMap.clear();
        }
    }

    @Override
    public void onPrivacyPolicyAgree(Activity activity) {
        // Activity variant: it initialises PrivacyHelper like the no-argument form but skips the
        // personalized switch. It reaches only SpecialPrivatePolicyCallback implementers, a
        // separate interface from PrivatePolicyCallback, so a service must implement the one
        // matching the call it expects.
        PrivacyHelper.init(ZeusSDK.getInstance().getContext());

        if (serviceMap != null && serviceMap.size() > 0) {
            for (Object o : serviceMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                IService iService = (IService) entry.getValue();
                if (iService instanceof SpecialPrivatePolicyCallback) {
                    ((SpecialPrivatePolicyCallback) iService).onPrivacyPolicyAgree(activity);
                }
            }
        }

        if (serviceListMap != null && serviceListMap.size() > 0) {
            for (Object o : serviceListMap.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                List services = (List) entry.getValue();
                if (services != null) {
                    for (Object service : services) {
                        if (service instanceof SpecialPrivatePolicyCallback) {
                            ((SpecialPrivatePolicyCallback) service).onPrivacyPolicyAgree(activity);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns ServiceConfig's map of key to class name, not the created services.
     */
    public Map getServiceConfig() {
        return ServiceConfig.getServices();
    }

    /**
     * Returns the live map rather than a copy, so entries a caller adds or removes change what
     * getService and every forwarder see.
     */
    public Map getServiceMap() {
        return serviceMap;
    }

    /**
     * Also returns the live list map, with the same sharing as getServiceMap.
     */
    public Map getServiceListMap() {
        return serviceListMap;
    }

    /**
     * Creates one instance from a fully qualified class name, or returns null when that fails,
     * which init treats as "skip this entry".
     */
    private static Object createService(String className) {
        // 通过反射调用无参构造创建类实例
        Class<?> cls = null;
        try {
            // Class.forName also loads the class and runs its static initialisers. Only
            // ClassNotFoundException is caught here, so an error raised by a failing static
            // initialiser passes straight through to init.
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        Object service = null;

        try {
            // Only a no-argument constructor is looked up. A class without one, an abstract class,
            // an inaccessible constructor, or a constructor that throws (wrapped by reflection in
            // InvocationTargetException) all raise exceptions caught below, giving null.
            service = cls.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        return service;
    }
}
