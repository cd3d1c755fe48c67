/*
 * Parses the server's face-verification response and turns it into inputs for the face
 * verification SDK and into request parameters. As a ResponseParser, isSuccess stores the body's
 * code and parse then branches on that stored code, so isSuccess must run before parse. Code 200
 * fills the SDK arguments and code 201 fills only the success flag. buildBundle and toInputData
 * prepare the SDK launch, while buildParams serializes the same arguments together with the
 * success flag.
 */
package cn.m4399.operate;

import android.os.Bundle;
import android.text.TextUtils;

import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.network.ResponseParser;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import org.json.JSONObject;

/**
 * Face verification arguments returned by the server.
 */
public class FaceVerifyArgs implements ResponseParser {
    /**
     * Static and mutable: changing it changes the starting verifyMode of every instance created
     * afterwards. parse overwrites the instance value for code 200.
     */
    public static FaceVerifyStatus.Mode defaultMode = FaceVerifyStatus.Mode.GRADE;

    /**
     * SDK arguments filled by parse for code 200. A field whose key is absent becomes an empty
     * string, because optString defaults to that.
     */
    public String faceId;
    public String agreementNo;
    public String openApiAppId;
    public String openApiAppVersion;
    public String openApiNonce;
    public String openApiUserId;
    public String openApiSign;
    private FaceVerifyStatus.Mode verifyMode = defaultMode;
    public String keyLicence;
    /**
     * Body code stored by isSuccess. It is 0 until isSuccess has run, and in that state parse
     * changes nothing.
     */
    public int code;
    /**
     * Taken from a 201 response (1 or 0 per the comment in parse) and sent as isSuccess by
     * buildParams. It stays 0 otherwise.
     */
    public int successFlag;
    // The work order's user and number, set before the SDK runs so the result upload names them.
    public String uid;
    public String orderNo;

    /**
     * Language, color mode, video upload and voice flags come from the given callback. The SDK's
     * own result pages are turned off, the comparison type is fixed to ID card and logging is off.
     * The input data uses the fields set by a code 200 parse.
     */
    public Bundle buildBundle(DefaultVerifyCallback defaultVerifyCallback) {
        Bundle params = new Bundle();
        params.putSerializable("inputData", toInputData());
        params.putString("WBFaceVerifyLanguage", defaultVerifyCallback.language);
        // 不使用刷脸SDK自带的结果页面，用自己业务的结果页面
        params.putBoolean("showSuccessPage", false);
        params.putBoolean("showFailPage", false); // 同上，失败页
        // 刷脸界面颜色方案
        params.putString("colorMode", defaultVerifyCallback.colorMode);
        // 刷脸过程中是否上传录制的视频
        params.putBoolean("videoUpload", defaultVerifyCallback.videoUpload);
        // 是否需要播放刷脸中的提示音
        params.putBoolean("playVoice", defaultVerifyCallback.playVoice);
        // 长时间间隔提示框文案
        params.putString("customerLongTip", "验证时间较长，请正对屏幕并保持光线充足");

        // 比对类型：身份证
        params.putString("compareType", "idCard");
        // 是否打开日志
        params.putBoolean("isEnableLog", false);
        return params;
    }

    /**
     * All arguments but verifyMode are Strings, so swapping two of them still compiles but passes
     * wrong values; the order must match the InputData constructor.
     */
    public WbCloudFaceVerifySdk.InputData toInputData() {
        return new WbCloudFaceVerifySdk.InputData(
                faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign,
                verifyMode, // 检测方式及对应的等级或场景
                keyLicence);
    }

    /**
     * verifyMode is sent as the enum constant's name, for example GRADE, and successFlag is sent
     * as a number under the isSuccess key.
     */
    public ChainedMap<String, String> buildParams() {
        return new ChainedMap<String, String>()
                .chain("faceId", faceId)
                .chain("agreementNo", agreementNo)
                .chain("openApiAppId", openApiAppId)
                .chain("openApiAppVersion", openApiAppVersion)
                .chain("openApiNonce", openApiNonce)
                .chain("openApiUserId", openApiUserId)
                .chain("openApiSign", openApiSign)
                .chain("verifyMode", String.valueOf(verifyMode))
                .chain("keyLicence", keyLicence)
                .chain("isSuccess", String.valueOf(successFlag));
    }

    /**
     * The HTTP code argument is ignored; the body's code decides. Code 201 alone is enough, while
     * 200 also needs a result object with faceId and agreementNo, so {code:200,result:{}} fails. A
     * missing code reads as 0 and fails.
     */
    @Override
    public boolean isSuccess(int code, JSONObject jsonObject) {
        this.code = jsonObject.optInt("code");
        // 201: success, 200: needs sdk
        return this.code == 201
                || (this.code == 200
                && new JsonChecker()
                .require("result")
                .require("result", "faceId").require("result", "agreementNo")
                .check(jsonObject));
    }

    /**
     * For any stored code other than 200 or 201, every field is left unchanged.
     */
    @Override
    public void parse(JSONObject jsonObject) {
        if (code == 200) {
            // 200 -> {faceId: "xxx", agreementNo: "xxx", ...}
            faceId = jsonObject.optString("faceId");
            agreementNo = jsonObject.optString("agreementNo");
            openApiAppId = jsonObject.optString("openApiAppId");
            openApiAppVersion = jsonObject.optString("openApiAppVersion");
            openApiNonce = jsonObject.optString("openApiNonce");
            openApiUserId = jsonObject.optString("openApiUserId");
            openApiSign = jsonObject.optString("openApiSign");
            // Only an absent key falls back to GRADE. A name that is not a Mode constant,
            // including an empty string, makes valueOf throw IllegalArgumentException.
            verifyMode = FaceVerifyStatus.Mode.valueOf(jsonObject.optString("verifyMode", "GRADE"));
            keyLicence = jsonObject.optString("keyLicence");
        } else if (code == 201) {
            // 201 -> {code: 201, isSuccess: 1} or {code: 201, isSuccess: 0}
            successFlag = jsonObject.optInt("isSuccess");
        }
    }

    @Override
    public String toString() {
        return "FvArgs{" +
                "faceId='" + faceId + '\'' +
                ", agreementNo='" + agreementNo + '\'' +
                ", openApiAppId='" + openApiAppId + '\'' +
                ", openApiAppVersion='" + openApiAppVersion + '\'' +
                ", openApiNonce='" + openApiNonce + '\'' +
                ", openApiUserId='" + openApiUserId + '\'' +
                ", openApiSign='" + openApiSign + '\'' +
                ", verifyMode=" + verifyMode +
                ", keyLicence='" + keyLicence + '\'' +
                ", code=" + code +
                ", isSuccess=" + successFlag +
                '}';
    }

    /**
     * Six string arguments must be non-empty: faceId, agreementNo, openApiAppId, openApiUserId,
     * openApiSign and keyLicence. openApiAppVersion, openApiNonce and verifyMode are not checked.
     */
    public boolean hasRequiredFields() {
        return !TextUtils.isEmpty(faceId) && !TextUtils.isEmpty(agreementNo)
                && !TextUtils.isEmpty(openApiAppId)
                && !TextUtils.isEmpty(openApiUserId) && !TextUtils.isEmpty(openApiSign)
                && !TextUtils.isEmpty(keyLicence);
    }
}
