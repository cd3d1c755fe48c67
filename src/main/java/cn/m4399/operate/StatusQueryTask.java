/*
 * A StatusTask that queries a status URL through PayStatusApi. doRequest delegates to queryStatus.
 * Each callable from createCallable instead issues a synchronous GET to api and lets the handler
 * parse the JSON body.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public class StatusQueryTask extends StatusTask {
    private final PayStatusApi resultHandler;

    public StatusQueryTask(String api, PayStatusApi handler, ResultCallback<Void> user) {
        super(user);
        this.api = api;
        this.resultHandler = handler;

        Logger.info("======> %s", toString());
    }

    @Override
    protected AlResult<Void> doRequest() {
        return resultHandler.queryStatus();
    }

    int getRetryCount() {
        return retryCount.get();
    }

    @Override
    protected Callable<AlResult<Void>> createCallable() {
        return new StatusCallable();
    }

    private class StatusCallable implements Callable<AlResult<Void>> {
        private final NetworkClient2 request;

        StatusCallable() {
            // The request is built when the callable is created, from the api the constructor has
            // already assigned.
            request = NetworkClient2.get().url(api);
        }

        @Override
        public AlResult<Void> call() {
            ImageResponse response = request.executeSync();
            // Transport code 0 with a JSON body goes to parseStatus. A missing JSON body gives
            // failure 185 and any other code gives failure 188, both with the same processing
            // message.
            if (response.code() == 0) {
                JSONObject body = response.json();
                if (body != null) {
                    return resultHandler.parseStatus(body);
                } else {
                    return new AlResult<>(185,
                            false, ResUtils.getString("m4399_ope_pay_status_processing_details"));
                }
            } else {
                return new AlResult<>(188,
                        false, ResUtils.getString("m4399_ope_pay_status_processing_details"));
            }
        }
    }
}
