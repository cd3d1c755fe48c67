/*
 * Sends a face-verification outcome to the result endpoint. The client platform, app id and group,
 * the user's uid and order number, success as "1" or "0", live rate, similarity and the four error
 * fields are chained onto the parameter map from FaceVerifyManager. The map is then posted, and
 * the listener receives the response parsed as a CodeResultParser.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

class FaceResultUploader {
    private static final String INDEX_RESULT_PATH = "/index-result.html";

    public static void upload(
            FaceVerifyResult result, FvClient client, FaceVerifyArgs args,
            ResultCallback<CodeResultParser> listener
    ) {
        ChainedMap<String, String> params = FaceVerifyManager.getInstance().getParams();
        params.chain("platform", String.valueOf(client.platform)).
                chain("appid", client.id).
                chain("group", client.group).
                chain("uid", args.uid).
                chain("orderNo", args.orderNo).
                chain("isSuccess", result.isSuccess() ? "1" : "0").
                chain("liveRate", result.liveRate).
                chain("similarity", result.similarity).
                chain("error_domain", result.errorDomain).
                chain("error_code", result.errorCode).
                chain("error_desc", result.errorDesc).
                chain("error_reason", result.errorReason);
        NetworkClient2.post().url("https://service.sdk-api.example/facedetector/index-result.html").
                params(params).
                execute(CodeResultParser.class, listener);
    }
}
