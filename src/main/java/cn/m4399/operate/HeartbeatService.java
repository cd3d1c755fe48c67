/*
 * Keeps periodic traffic going to the heartbeat endpoint and, when the config enables it, asks the
 * server whether the logged-in user is in an abnormal state. start registers one action listener
 * and one or two tasks on the shared TimeMachine, then starts it; after that the TimeMachine
 * drives everything through onTick and onAction. Heartbeats and forwarded TimeMachine actions both
 * go through sendAction, which posts to the configured heartbeat URL and shows any prompt the
 * server returns. The abnormal check posts to its own URL and opens an AbnormalDialog when the
 * result code equals ABNORMAL_CODE.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.AccountActions;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.AppConfig;
import cn.m4399.operate.provider.TimeMachine;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends heartbeats and periodically checks the logged-in user for an abnormal state.
 */
class HeartbeatService {

    /**
     * Static, so every HeartbeatService instance in the process shares this guard: after the first
     * start, any further start returns at once and never registers the listener or tasks twice.
     */
    private static boolean started = false;
    private static final String HEARTBEAT_ACTION = "APP_HEARTBEAT";

    void start() {
        if (started) {
            return;
        }
        started = true;

        AppConfig config = provider().getConfig();

        TimeMachine timeMachine = provider().getTimeMachine();
        // Every action the TimeMachine reports goes to the server under its own name, through the
        // same request path as the heartbeat.
        timeMachine.addListener(actionListener());
        timeMachine.addTask(heartbeatTask(config.heartbeat.interval));
        // The heartbeat task is always added; the abnormal check task is added only when the
        // config enables it.
        if (config.abnormalCheck.abnormalCheckEnabled) {
            timeMachine.addTask(abnormalCheckTask(config.abnormalCheck.abnormalCheckInterval));
        }
        timeMachine.start();
    }

    /**
     * Wraps sendAction so that each TimeMachine action reaches the server with action.name() as
     * the action parameter.
     */
    private TimeMachine.ActionListener actionListener() {
        return new TimeMachine.ActionListener() {
            @Override
            public void onAction(TimeMachine.Action action) {
                sendAction(action.name());
            }
        };
    }

    /**
     * elapsed and interval belong to TimeMachine.Task, which is built here with heartbeatInterval.
     * The wall-clock check below treats that interval as seconds.
     */
    private TimeMachine.Task heartbeatTask(int heartbeatInterval) {
        return new TimeMachine.Task(heartbeatInterval) {
            // Wall-clock time in milliseconds of the last beat sent. It starts at 0, so the first
            // beat that comes due always passes the check.
            private long lastBeatTime;

            @Override
            public void onTick(boolean activated, long time, long total, long tick) {
                // Ticks that arrive while the task is not activated are ignored: elapsed does not
                // grow and no beat is sent.
                if (!activated) {
                    return;
                }
                elapsed += tick;
                if (elapsed >= interval) {
                    // Subtracting the interval instead of zeroing keeps the overshoot. With
                    // interval 60 and elapsed at 62, the next beat comes due after 58 more units.
                    elapsed = elapsed - interval;
                    // Skip the beat if the previous one was sent too recently.
                    long now = System.currentTimeMillis();
                    // The check allows one second of slack. With interval 60, a beat goes out only
                    // if at least 59000 ms have passed since lastBeatTime, so ticks that arrive
                    // faster than real time cannot push beats closer together.
                    if (now - lastBeatTime >= (interval - 1L) * 1000L) {
                        sendAction(HEARTBEAT_ACTION);
                        lastBeatTime = now;

                        Logger.debug("******> My heart beating...");
                    } else {
                        // After a refused beat the counter restarts from zero, so the next attempt
                        // waits a full interval of ticks rather than just the leftover.
                        elapsed = 0;
                        Logger.warn("======> Illegal condition: %s - %s < %s(secs)",
                                now, lastBeatTime, interval);
                    }
                }
            }
        };
    }

    /**
     * Unlike the heartbeat task, this task ignores the activated flag and counts every tick. It
     * contacts the server only while the current user is valid.
     */
    private TimeMachine.Task abnormalCheckTask(int abnormalCheckInterval) {
        return new TimeMachine.Task(abnormalCheckInterval) {
            private static final String ABNORMAL_CHECK_URL =
                    "https://api.sdk.example/openapiv2/oauth-abnormalCheck.html";
            private static final int ABNORMAL_CODE = 105;

            @Override
            public void onTick(boolean activated, long time, long total, long tick) {
                elapsed += tick;
                if (elapsed >= interval) {
                    elapsed = elapsed - interval;
                    UserModel user = provider().getUser();
                    if (user.isValid()) {
                        checkAbnormal(user.state);
                    }
                }
            }

            private void checkAbnormal(String state) {
                // Sends the device id, the user's state and the stored login type. The login type
                // falls back to "4399" when PrefsStore holds no key_login_type value.
                NetworkClient2.getInstance().request(ABNORMAL_CHECK_URL)
                        .param("device", provider().getDeviceId())
                        .param("state", state)
                        .param("source", PrefsStore.getString("key_login_type", "4399"))
                        .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
                            @Override
                            public void onResult(AlResult<ActivationReport> result) {
                                // The dialog opens only for a result code equal to ABNORMAL_CODE
                                // with a non-null payload; any other result is dropped without
                                // notice.
                                if (result.code() == ABNORMAL_CODE) {
                                    JSONObject payload = result.data().getPayload();
                                    if (payload != null) {
                                        // When the payload lacks them, the button text falls back
                                        // to the m4399_action_confirm string resource and the time
                                        // falls back to 30.
                                        AbnormalDialog.show(payload.optString("content"),
                                                payload.optString("btn_ok",
                                                        ResUtils.getString(
                                                                ResUtils.getStringId("m4399_action_confirm"))),
                                                payload.optInt("time", 30));
                                    }
                                }
                            }
                        });
            }
        };
    }

    /**
     * Shorthand for the AccountManager singleton. It is fetched again on every call rather than
     * cached.
     */
    private AccountManager provider() {
        return AccountManager.getInstance();
    }

    /**
     * Static so that both the action listener and the heartbeat task can call it. Device id and
     * user state are read from AccountManager at the moment of each send.
     */
    private static void sendAction(String action) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("device", AccountManager.getInstance().getDeviceId());
        params.put("state", AccountManager.getInstance().getUser().state);

        NetworkClient2.getInstance()
                .request(AccountManager.getInstance().getConfig().heartbeat.baseUrl)
                .params(params)
                .execute(ActivationReport.class, new ResultCallback<ActivationReport>() {
                    @Override
                    public void onResult(AlResult<ActivationReport> result) {
                        // A prompt appears only when the response carries data with a payload. The
                        // result code, the payload's msg and its buttons array then go to
                        // AccountActions.showServerPrompt on the current activity.
                        if (result.data() != null && result.data().getPayload() != null) {
                            AccountActions.showServerPrompt(AccountManager.getInstance().getActivity(),
                                    result.code(),
                                    result.data().getPayload().optString("msg"),
                                    result.data().getPayload().optJSONArray("buttons"));
                        }
                    }
                });
    }
}
