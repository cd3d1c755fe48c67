/*
 * Asks the face verification service for SDK arguments for a work order. The request adds the
 * client, the order and a timestamp to the base parameters, and FaceVerifyArgs parses the JSON
 * response before the callback receives it.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.HttpRequest;

public class FaceVerifyRequest {
    private static final String INDEX_PATH = "/index.html";

    public void requestVerify(FvClient client, FvWorkOrder workOrder, ResultCallback<FaceVerifyArgs> callback) {
        ChainedMap<String, String> params = FaceVerifyManager.getInstance().getParams();
        // The client's platform, id and group, the order's uid, number and passthrough, and the
        // current time in milliseconds are chained onto the map from FaceVerifyManager.
        params.chain("platform", String.valueOf(client.platform)).chain("appid", client.id)
                .chain("group", client.group).chain("uid", workOrder.uid)
                .chain("orderNo", workOrder.orderNo)
                .chain("passthrogh", workOrder.getPassthrough())
                .chain("time", String.valueOf(System.currentTimeMillis()));
        // FaceVerifyArgs.isSuccess judges the response body, so whether the callback sees success
        // depends on its code 200 or 201 rules.
        HttpRequest.json().url("https://service.example/facedetector/index.html").params(params)
                .fetch(FaceVerifyArgs.class, callback);
    }
}
