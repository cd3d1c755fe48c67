/*
 * Acts as the single shared entry point for face verification. init stores the client config, the
 * callback and the common request parameters, and verify and checkFace pass that config to their
 * request objects. init must run first: before it, config and params are null, so getParams throws
 * and the requests get a null config.
 */
package cn.m4399.operate;

import android.content.Context;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResultCallback;

import java.util.Map;
import java.util.Set;

/**
 * Verify the user by face detection.
 */
public class FaceVerifyManager {
    private static final String TAG = "FV";

    private static final FaceVerifyManager INSTANCE = new FaceVerifyManager();
    private final FaceVerifyRequest verifyRequest = new FaceVerifyRequest();
    private final FaceCheckRequest checkApi = new FaceCheckRequest();
    private ChainedMap<String, String> params;
    private FvClient config;
    private DefaultVerifyCallback listener;

    private FaceVerifyManager() {
    }

    public static FaceVerifyManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, FvClient config, DefaultVerifyCallback callback) {
        this.config = config;
        this.listener = callback;

        // Common request parameters, built once.
        this.params = FvRequestHelper.commonParams(config.id, config.group, context.getPackageName());
        Logger.log("Initialize Example Face Verify: %s, %s", this.config, this.listener);
    }

    /**
     * Copies the entries into a new ChainedMap, so callers can add request-specific keys without
     * changing the shared map.
     */
    public final ChainedMap<String, String> getParams() {
        // Return a copy to keep the instance not being changed.
        Set<Map.Entry<String, String>> entries = params.entrySet();
        ChainedMap<String, String> temp = new ChainedMap<>();
        for (Map.Entry<String, String> s : entries) {
            temp.put(s.getKey(), s.getValue());
        }
        return temp;
    }

    /**
     * Lazily creates a DefaultVerifyCallback when init was given none or has not run yet, and
     * keeps it for later calls.
     */
    public DefaultVerifyCallback getListener() {
        if (listener == null) {
            listener = new DefaultVerifyCallback();
        }
        return listener;
    }

    public FvClient getConfig() {
        return config;
    }

    public void verify(FvWorkOrder workOrder, ResultCallback<FaceVerifyArgs> callback) {
        verifyRequest.requestVerify(config, workOrder, callback);
    }

    public void checkFace(String targetUid, int validity, ResultCallback<PaymentInfo> callback) {
        checkApi.requestCheck(config, targetUid, validity, callback);
    }

    public String getVersion() {
        return "1.0.1-SNAPSHOT+8";
    }
}
