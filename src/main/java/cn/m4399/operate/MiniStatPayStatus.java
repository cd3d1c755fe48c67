/*
 * Polls a payment order's status from the ministat endpoint through the StatusTask base, and
 * createQuery returns a new StatusQueryTask on each call. Each query fetches the URL and maps the
 * plain-text body to a result: "1" gives CODE_OK with the success message, "3" gives code 1 with
 * the cancelled message, and "0" or any other body gives StatusTask.PROCESSING. isFinal adds code
 * 1 to what the base counts as final, so a cancelled order is final too.
 */
package cn.m4399.operate;

import java.util.concurrent.Callable;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.ImageResponse;
import cn.m4399.operate.support.network.NetworkClient2;

public class MiniStatPayStatus extends StatusTask {

    private static final String MINI_STAT_URL
            = "https://cz.4399.com/v3/netpay/ministat?porder=";

    public MiniStatPayStatus(String order, ResultCallback<Void> callback) {
        super(callback);
        // The order id is appended as is, without URL encoding.
        url = MINI_STAT_URL + order;
        Logger.debug("======> %s", toString());
    }

    @Override
    protected boolean isFinal(AlResult<Void> status) {
        return super.isFinal(status) || status.code() == 1;
    }

    @Override
    protected AlResult<Void> defaultResult() {
        return StatusTask.PROCESSING;
    }

    @Override
    protected Callable<AlResult<Void>> createQuery() {
        return new StatusQueryTask();
    }

    private class StatusQueryTask implements Callable<AlResult<Void>> {
        private static final String STATUS_WAITING = "0";
        private static final String STATUS_SUCCESS = "1";
        private static final String STATUS_CANCELLED = "3";

        /**
         * Built when the query task is created, from the url the constructor set on the outer
         * task.
         */
        private final NetworkClient2 request = NetworkClient2.create().url(url);

        private AlResult<Void> parseStatus(ImageResponse response) {
            final String status = response.body();
            if (STATUS_WAITING.equals(status)) {
                return StatusTask.PROCESSING;
            } else if (STATUS_SUCCESS.equals(status)) {
                return new AlResult<Void>(AlResult.CODE_OK, true, ResUtils.getString("m4399_ope_pay_status_success_details"));
            } else if (STATUS_CANCELLED.equals(status)) {
                return new AlResult<Void>(1, false, ResUtils.getString("m4399_ope_pay_status_cancelled_details"));
            } else {
                return StatusTask.PROCESSING;
            }
        }

        @Override
        public AlResult<Void> call() {
            final ImageResponse response = request.execute();

            Logger.debug("---------: %s, %s", String.valueOf(response), String.valueOf(response.body()));

            // Response code 0 counts as a fetched page; any other code gives a non-successful
            // result with code 188 and the processing message.
            return response.code() == 0 ? parseStatus(response) :
                    new AlResult<Void>(188, false,
                            ResUtils.getString("m4399_ope_pay_status_processing_details"));
        }
    }
}
