/*
 * Contract for an event reporter. Each report method takes a domain object plus a map of extra
 * fields, and the remaining methods control clearing, enabling, debug output, flushing, pausing,
 * state and release.
 */
package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.ErrorEvent;
import cn.m4399.operate.LoginResult;
import cn.m4399.operate.PayEvent;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.PopupConfig2;
import cn.m4399.operate.RealNameConfig;
import cn.m4399.operate.fv.FVBubbleInfo;
import cn.m4399.operate.fv.FVInfo;

import java.util.Map;

interface EventReporter {
    void clear();

    void reportRequest(FVBubbleInfo in, Map<String, Object> boxSeq);

    void reportResponse(FVInfo fv, Map<String, Object> result);

    void reportDialogShow(PopupConfig info, Map<String, Object> retEx);

    /**
     * Besides the popup config and extras, this records a progress state and an integer result.
     */
    void reportDialogResult(PopupConfig info, Map<String, Object> retEx, LoginResult.ProgressState popupFlag, int result);

    void reportLogin(RealNameConfig state, Map<String, Object> loginResult);

    void reportPay(PayEvent event, Map<String, Object> result);

    void reportExit(PopupConfig2 config, Map<String, Object> result);

    void reportError(ErrorEvent event, Map<String, Object> result);

    void reportExtra(Map<String, Object> kv);

    void setEnabled(boolean enabled);

    void flush();

    void setDebug(boolean enabled);

    void pause();

    int getState();

    void release();
}
