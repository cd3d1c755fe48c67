/*
 * Static entry point for face verification. startVerify validates the work order, asks
 * FaceVerifyManager for verify args and, when the server answers 200 with complete args, runs the
 * face SDK. The SDK result, or its login error, is uploaded with FaceResultUploader before the
 * caller's callback receives code, summary and agreement number. One static FaceVerifyState
 * records each stage and makes startVerify ignore new calls while processing is set.
 * fetchVerifyResult is a separate path that validates an agreement number and asks checkFace for
 * the stored result.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Logger;
import cn.m4399.operate.support.ResUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public class FaceVerifyFacade {
    /**
     * Static, so validation and state tracking are shared by every call in the process.
     */
    private static final FaceArgsValidator validator = new FaceArgsValidator();
    private static final FaceVerifyState faceState = new FaceVerifyState();

    public static String getVersion() {
        return FaceVerifyManager.getInstance().getVersion();
    }

    public static void init(Context context, FvClient fvClient) {
        // Hands the client config and a DefaultVerifyCallback to the manager singleton.
        FaceVerifyManager.getInstance().init(context, fvClient, new DefaultVerifyCallback());
    }

    /**
     * Validates the work order, requests the verify args from the server and then runs the
     * face SDK; the outcome is reported to {@code callback}.
     */
    public static void startVerify(final Activity activity, final FvWorkOrder order,
            final FaceVerifyCallback callback) {
        // Ignore while a verification is still in progress.
        if (faceState.processing) {
            Logger.warn("Face Verify already in processing, ignore this time");
            return;
        }

        // State is updated before validation, so a rejected order still passes through onStart and
        // onArgsChecked.
        faceState.setOrder(order);
        faceState.onStart();

        final FaceVerifyManager manager = FaceVerifyManager.getInstance();
        final FvClient client = manager.getConfig();
        AlResult<Void> argsResult = validator.validateOrder(activity, client, order);
        faceState.onArgsChecked(argsResult);
        if (!argsResult.success()) {
            // Invalid args return the validator's code and message with the order number.
            callback.onResult(argsResult.code(), argsResult.message(), order.orderNo);
            return;
        }

        faceState.onVerifyRequested();
        manager.verify(order, new cn.m4399.operate.support.ResultCallback<FaceVerifyArgs>() {
            @Override
            public void onResult(AlResult<FaceVerifyArgs> result) {
                faceState.onVerifyResponse(result);

                int code = result.code();
                // No longer re-run the Face SDK.
                if (code == 201) {
                    // The callback gets the success-history text with null as the third value, and
                    // the SDK is not started.
                    callback.onResult(code, activity.getString(
                            ResUtils.stringId("fv_success_history")), null);
                    return;
                }

                if (code == 200) {
                    FaceVerifyArgs args = result.data();
                    // uid and orderNo are copied from the order onto the args before the SDK runs;
                    // missing args or fields are reported as 431 with the third-party-args
                    // message.
                    if (args != null && args.hasRequiredFields()) {
                        args.uid = order.uid;
                        args.orderNo = order.orderNo;
                        runFaceVerify(activity, client, args, callback);
                    } else {
                        callback.onResult(431, activity.getString(
                                ResUtils.stringId("fv_error_3rd_args")), null);
                    }
                } else {
                    // Any other code is passed through with the server message and the order
                    // number.
                    callback.onResult(code, result.message(), order.orderNo);
                }
            }
        });
    }

    private static void runFaceVerify(final Activity activity, final FvClient client,
            final FaceVerifyArgs args, final FaceVerifyCallback callback) {
        Logger.debug("1.0 FaceVerify: init WbCloudFaceVerifySdk: %s", args);
        // faceState records each stage in turn: SDK init, login, SDK start, then finish.
        faceState.onSdkInit();
        final WbCloudFaceVerifySdk sdk = WbCloudFaceVerifySdk.getInstance();
        // The init bundle is built from the args plus the manager's listener; startWbFaceVerifySdk
        // is only called after login succeeds.
        sdk.initSdk(activity, args.buildBundle(FaceVerifyManager.getInstance().getListener()),
                new WbCloudFaceVerifyLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        faceState.onLogin(args, FaceVerifyResult.DEFAULT);
                        Logger.info("2.0 FaceVerify: start wbFaceVerifySdk");
                        // Start face verify SDK for this time.
                        faceState.onSdkStart(activity);
                        sdk.startWbFaceVerifySdk(activity,
                                new WbCloudFaceVerifyResultListener() {
                                    @Override
                                    public void onFinish(WbFaceVerifyResult result) {
                                        // Release the temporary resource.
                                        sdk.release();

                                        FaceVerifyResult verifyResult =
                                                FaceVerifyResult.fromVerifyResult(result);
                                        // The upload starts before faceState records the finish;
                                        // the caller hears back only once the upload returns.
                                        onVerifyResult(verifyResult);
                                        faceState.onFinish(args, verifyResult);
                                    }
                                });
                    }

                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        Logger.debug("2.1 FaceVerify: onLoginFailed: %s", error);

                        // A login failure is converted and uploaded like a finished verification,
                        // so the callback receives it in the same shape.
                        FaceVerifyResult verifyResult =
                                FaceVerifyResult.fromError(error);
                        onVerifyResult(verifyResult);
                        faceState.onLogin(args, verifyResult);
                    }

                    // The callback fires whatever the upload outcome; only a created response code
                    // from the upload marks the result as success.
                    private void onVerifyResult(final FaceVerifyResult verifyResult) {
                        Logger.debug("3.0 FaceVerify result: %s", verifyResult);
                        FaceResultUploader.upload(verifyResult, client, args,
                                new cn.m4399.operate.support.ResultCallback<CodeResultParser>() {
                                    @Override
                                    public void onResult(AlResult<CodeResultParser> ret) {
                                        if (CodeResultParser.isCreated(ret.code())) {
                                            verifyResult.markSuccess();
                                        }

                                        callback.onResult(
                                                verifyResult.code,
                                                verifyResult.summary(), args.agreementNo);
                                    }
                                });
                    }
                });
    }

    /**
     * Fetches the verify result from the server.
     */
    public static void fetchVerifyResult(String agreementNo, int signType,
            final FaceVerifyCallback callback) {
        final FaceVerifyManager manager = FaceVerifyManager.getInstance();
        // Only the agreement number is validated; signType is passed on unchanged.
        AlResult<Void> argsResult = validator.validateAgreement(manager.getConfig(), agreementNo);
        if (!argsResult.success()) {
            callback.onResult(argsResult.code(), argsResult.message(), null);
            return;
        }

        manager.checkFace(agreementNo, signType,
                new cn.m4399.operate.support.ResultCallback<PaymentInfo>() {
                    @Override
                    public void onResult(AlResult<PaymentInfo> result) {
                        int code = result.code();
                        PaymentInfo paymentInfo = result.data();
                        // 200 and 201 both return the payment extra as the third value; any other
                        // code returns null.
                        if (code == 200) {
                            callback.onResult(code, result.message(), paymentInfo.getExtra());
                        } else if (code == 201) {
                            callback.onResult(code, result.message(), paymentInfo.getExtra());
                        } else {
                            callback.onResult(code, result.message(), null);
                        }
                    }
                });
    }
}
