/*
 * Sends a signed face-check request for one uid and validity period to the face detector service,
 * and the reply is parsed as PaymentInfo into the callback.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

/**
 * Check FaceVerify by the face detector API.
 */
class FaceCheckRequest {

    private static final String CHECK_PATH = "/api-check.html";

    public void requestCheck(FvClient config, String targetUid, int validity, ResultCallback<PaymentInfo> callback) {
        ChainedMap<String, String> params = new ChainedMap<String, String>()
                .chain("platform", String.valueOf(config.platform))
                .chain("group", config.group)
                .chain("appid", config.id)
                .chain("validity", String.valueOf(validity))
                .chain("uid", targetUid);

        // The sign covers only the parameters present at this point, with the timestamp passed to
        // it separately, so sign and time must be added after it is computed.
        String time = String.valueOf(System.currentTimeMillis());
        params.chain("sign", FvRequestHelper.sign(CHECK_PATH, params, config.secret, time))
                .chain("time", time);

        NetworkClient2.create().url("https://service.facecheck.example/facedetector" + CHECK_PATH)
                .params(params).execute(PaymentInfo.class, callback);
    }
}
