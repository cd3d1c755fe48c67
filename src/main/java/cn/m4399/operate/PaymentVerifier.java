package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

/**
 * Facade for face verify operations.
 */
public class PaymentVerifier {
    /**
     * Static facade: each call forwards to FaceVerifyManager or FaceVerifyFacade.
     */
    @SuppressWarnings("unused")
    public static String version() {
        return FaceVerifyManager.getInstance().getVersion();
    }

    @SuppressWarnings("WeakerAccess")
    public static void init(Context context, FvClient client) {
        FaceVerifyFacade.init(context, client);
    }

    @SuppressWarnings("WeakerAccess")
    public static void verify(String token, int unitLevel, FaceVerifyCallback callback) {
        FaceVerifyFacade.fetchVerifyResult(token, unitLevel, callback);
    }

    @SuppressWarnings("WeakerAccess")
    public static void verifyOrder(Activity activity, FvWorkOrder workOrder, FaceVerifyCallback callback) {
        FaceVerifyFacade.startVerify(activity, workOrder, callback);
    }

    /**
     * Face verify in page for pay.
     *
     * @param activity  context
     * @param accountId platform account id
     * @param userId    user id in the game
     * @param orderId   pay order
     * @param callback  callback
     */
    public static void verify(Activity activity,
                                 String accountId,
                                 String userId,
                                 String orderId,
                                 FaceVerifyCallback callback) {
        // Every call re-initialises verification with this account and client type "2" before the
        // order check starts, so the last caller's account is the one in effect.
        PaymentVerifier.init(activity.getApplicationContext(), new FvClient(accountId, "2"));
        PaymentVerifier.verifyOrder(activity, new FvWorkOrder(userId, orderId), callback);
    }

    public static void startFaceDetect(Activity activity, String accountId, String userId, String orderId, FaceVerifyCallback callback) {
        verify(activity, accountId, userId, orderId, callback);
    }

}
