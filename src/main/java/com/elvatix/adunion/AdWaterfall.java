/*
 * Drives a fallback chain over the platform positions configured for one union ad position, asking
 * subclasses to request each one in order. next() and failed() call each other, and next() calls
 * request(). An unsupported platform therefore advances at once, while a real load advances only
 * when its callback calls failed().
 */
package com.elvatix.adunion;

import com.elvatix.adunion.core.config.AdConfigStore;
import com.elvatix.adunion.core.model.AdPosition;
import com.elvatix.adunion.core.model.AdPositionMeta;
import com.elvatix.library.diagnostics.AdLog;

import java.util.Collections;
import java.util.List;

/**
 * 按配置顺序依次请求联盟广告位下的各平台广告位，直到有一个加载成功
 */
abstract class AdWaterfall {
    private final String method;
    private final List<AdPosition> positions;
    /**
     * Starts at -1 so that the first next() reads index 0.
     */
    private int index = -1;
    private String lastError;

    AdWaterfall(String method, String adType, String auPosId) {
        this.method = method;
        AdPositionMeta meta = AdConfigStore.getAdPositionMeta(adType, auPosId);
        // A missing meta or list becomes an empty list, so the first next() goes straight to
        // onExhausted with the "no ad position configured" message.
        this.positions = meta == null || meta.positions == null ? Collections.<AdPosition>emptyList() : meta.positions;
        this.lastError = "no ad position configured: " + adType + " " + auPosId;
    }

    /**
     * 请求下一个平台广告位，全部失败时回调 onExhausted
     */
    void next() {
        index++;
        if (index >= positions.size()) {
            onExhausted(lastError);
            return;
        }
        AdPosition position = positions.get(index);
        if (!request(position)) {
            failed(position, "unsupported platform " + position.platformName);
        }
    }

    void failed(AdPosition position, String message) {
        AdLog.logLoadError(method, index, index, position, message);
        lastError = message;
        next();
    }

    void loaded(AdPosition position) {
        AdLog.logLoadSuccess(method, position);
    }

    /**
     * @return false 表示该平台不支持此类广告
     */
    abstract boolean request(AdPosition position);

    abstract void onExhausted(String message);
}
