/*
 * Wraps the face SDK's answer. success and the scores come from the SDK, and the error fields are
 * copied from its error object. code starts at 400 until markSuccess sets 200. summary reads code,
 * not success, so an SDK success the server has not yet confirmed still reads as failed.
 */
package cn.m4399.operate;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * What the face SDK answered. The code turns 200 only once the server has taken the result.
 */
public class FaceVerifyResult {
    static final int CODE_SUCCESS = 200;
    static final int CODE_FAILED = 400;
    /** No answer yet. */
    static final FaceVerifyResult DEFAULT = new FaceVerifyResult(false, null);

    public int code = CODE_FAILED;
    private final boolean success;
    public String liveRate;
    public String similarity;
    public String errorDomain;
    public String errorCode;
    public String errorDesc;
    public String errorReason;

    private FaceVerifyResult(boolean success, WbFaceError error) {
        this.success = success;
        // error is null when the SDK sent none, which leaves all four error fields null.
        if (error != null) {
            errorDomain = error.getDomain();
            errorCode = error.getCode();
            errorDesc = error.getDesc();
            errorReason = error.getReason();
        }
    }

    static FaceVerifyResult fromVerifyResult(WbFaceVerifyResult result) {
        FaceVerifyResult r = new FaceVerifyResult(result.isSuccess(), result.getError());
        r.liveRate = result.getLiveRate();
        r.similarity = result.getSimilarity();
        return r;
    }

    static FaceVerifyResult fromError(WbFaceError error) {
        return new FaceVerifyResult(false, error);
    }

    void markSuccess() {
        code = CODE_SUCCESS;
    }

    public boolean isSuccess() {
        return success;
    }

    public String summary() {
        // For example, code 400 with a null errorDesc gives the generic failure text, while code
        // 200 gives the success text even when errorDesc is set.
        if (code == CODE_SUCCESS) {
            return "人脸识别成功";
        }
        return errorDesc != null ? errorDesc : "人脸识别失败";
    }

    @Override
    public String toString() {
        return "FaceVerifyResult{code=" + code + ", success=" + success + ", liveRate=" + liveRate
                + ", similarity=" + similarity + ", error=" + errorDomain + '/' + errorCode + '/' + errorDesc
                + '/' + errorReason + '}';
    }
}
