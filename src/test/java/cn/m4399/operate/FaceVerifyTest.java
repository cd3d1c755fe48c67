/*
 * Robolectric tests of face verification: the payment verify call, the status provider, the status
 * and narrative dialogs, the prompt raised by a beat, and the prompt's help link. setUp builds the
 * same setup as AntiJobsTest. PaymentVerifier results reach the shared callback as code, message
 * and data triples appended in order, so await(n) waits for the n-th result. tearDown resets the
 * static switches on the face SDK and the heartbeat routes, so a test that passes or asks for
 * verification does not leak into the next.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.welsatec.pool.GameActivity;
import com.welsatec.pool.R;
import com.welsatec.stub.HeartbeatRoutes;
import com.welsatec.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.fv.FVBaseDialog;
import cn.m4399.operate.fv.FVInfo;
import cn.m4399.operate.fv.FVNarrativeDialog;
import cn.m4399.operate.fv.FVNarrativeInfo;
import cn.m4399.operate.fv.FVStatusProvider;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeJobsTest;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    private StubServer server;
    private Activity activity;
    /**
     * Index i holds the test's i-th result as {code, message, data}.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final FaceVerifyCallback callback = new FaceVerifyCallback() {
        @Override
        public void onResult(int code, String message, String data) {
            results.add(new Object[]{code, message, data});
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
    }

    @After
    public void tearDown() {
        WbCloudFaceVerifySdk.pass = false;
        HeartbeatRoutes.faceVerify = false;
    }

    /**
     * Idles the main looper until n results exist or ten seconds pass, then asserts exactly n, so
     * an unexpected extra result also fails the test.
     */
    private void await(int n) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && results.size() < n) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(n, results.size());
    }

    /**
     * Counts recorded requests whose path ends with the suffix. Tests compare counts before and
     * after a call to show whether it sent a request.
     */
    private int requests(String path) {
        int n = 0;
        for (StubServer.Request r : new ArrayList<>(server.requests())) {
            n += r.path.endsWith(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theFaceSdkCancelStopsThePayment() {
        PaymentVerifier.verify(activity, "game-key", "u1", "order-cancel", callback);
        await(1);
        // With the SDK switch left false, verification ends as cancelled, and the data echoes an
        // id made from the user and the order.
        assertEquals(FaceVerifyResult.CODE_FAILED, results.get(0)[0]);
        assertEquals("用户取消", results.get(0)[1]);
        assertEquals("agr-u1-order-cancel", results.get(0)[2]);
    }

    @Test
    public void aPassLetsThePaymentGoOnIsNotAskedAgainAndIsFoundByTheCheck() {
        WbCloudFaceVerifySdk.pass = true;
        PaymentVerifier.verify(activity, "game-key", "u2", "order-pass", callback);
        await(1);
        assertEquals(200, results.get(0)[0]);

        // Uploads are counted after the first pass. The second verify of the same order must
        // answer 201 from history and upload nothing new.
        int uploads = requests("/facedetector/index-result.html");
        PaymentVerifier.verify(activity, "game-key", "u2", "order-pass", callback);
        await(2);
        assertEquals(201, results.get(1)[0]);
        assertEquals(activity.getString(R.string.fv_success_history), results.get(1)[1]);
        assertEquals(uploads, requests("/facedetector/index-result.html"));

        // A check by the first result's data must find the pass.
        PaymentVerifier.verify((String) results.get(0)[2], 30, callback);
        await(3);
        assertEquals(200, results.get(2)[0]);
        assertTrue(((String) results.get(2)[2]).contains("\"isSuccess\":1"));
    }

    @Test
    public void anOrderWithoutNumberIsRefusedBeforeTheServer() {
        // An empty order number must fail validation without any request to the index endpoint.
        int asked = requests("/facedetector/index.html");
        PaymentVerifier.verify(activity, "game-key", "u3", "", callback);
        await(1);
        assertEquals(FaceArgsValidator.CODE_INVALID, results.get(0)[0]);
        assertEquals(asked, requests("/facedetector/index.html"));
    }

    @Test
    public void theServersStatusShowsTheStatusAndNarrativeDialogs() throws Exception {
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);
        final List<FVInfo> infos = new ArrayList<>();
        FVStatusProvider.requestStatus(null, FVStatusProvider.Key.limit.name(), FVStatusProvider.Type.pay.type,
                new ResultCallback<FVInfo>() {
                    @Override
                    public void onResult(AlResult<FVInfo> result) {
                        infos.add(result.data());
                    }
                });
        // Polls by hand, because this callback does not feed the results list that await reads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && infos.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        FVInfo info = infos.get(0);
        assertEquals(FVStatusProvider.Key.limit.type(), info.status);
        assertEquals("face_detect", info.firstButton.type);
        // The first button's verify data starts with fv- and the login's state, which ties the
        // verification to this login.
        assertTrue(info.firstButton.verifyData.startsWith("fv-" + user.state));

        new FVBaseDialog(activity, info, null, null).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog status = ShadowDialog.getLatestDialog();
        assertTrue(AntiJobsTest.text(status.getWindow().getDecorView()).contains("开始验证"));

        FVNarrativeInfo narrative = new FVNarrativeInfo();
        narrative.parse(new JSONObject("{\"content\":\"说明\",\"buttons\":[{\"name\":\"返回\",\"type\":\"pop_back\"}]}"));
        new FVNarrativeDialog(activity, narrative, null, null).show();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(tips.findViewById(R.id.m4399_ope_id_fv_atv_title));
        // parse must carry the button's pop_back type through to its action.
        assertEquals("pop_back", narrative.firstButton.action);
    }

    @Test
    public void aBeatAskingForFaceVerificationShowsThePromptWhoseButtonStartsItAndTheBubble() throws Exception {
        // a new start: no player left logged in by an earlier test
        AccountManager.getInstance().reset();
        // startAndLogin and await come from RechargeJobsTest, so this test shares its login flow.
        RechargeJobsTest.startAndLogin();
        HeartbeatRoutes.faceVerify = true;
        // Moves the system clock on a minute so the next beat falls due. With faceVerify on, the
        // heartbeat route asks for verification.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        RechargeJobsTest.await(() -> AntiJobsTest.shown("需要人脸识别") != null);
        Dialog prompt = AntiJobsTest.shown("需要人脸识别");
        assertTrue(prompt instanceof FVBaseDialog);
        // The reminder bubble is a popup window, and its second child closes it.
        PopupWindow bubble = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(AntiJobsTest.text(bubble.getContentView()).contains("人脸识别提醒"));
        ((ViewGroup) bubble.getContentView()).getChildAt(1).performClick();
        assertFalse(bubble.isShowing());

        prompt.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        // the face SDK stand-in cancels: the status popup offers to verify again
        RechargeJobsTest.await(() -> AntiJobsTest.shown("人脸识别未通过") != null);
        // The verify request must carry the order made from fv-, the login's state and -play.
        String order = "fv-" + AccountManager.getInstance().getUser().state + "-play";
        assertTrue(new ArrayList<>(server.requests()).stream().anyMatch(r -> r.path.endsWith("/facedetector/index.html")
                && r.param("orderNo", "").equals(order)));
    }

    @Test
    public void thePromptsHelpOpensTheServiceCentreAndAfterItIsClosedAUserChangeIsNotReported() throws Exception {
        List<AlResult<Void>> got = new ArrayList<>();
        // Builds the prompt from JSON: a title, a help link with a name and url, and one
        // fv_exit_popup button.
        new OperateDialogs().showFvDialog(activity, new JSONObject("{\"title\":\"需要人脸识别\",\"link\":{\"name\":\"遇到问题\","
                + "\"url\":\"https://kf.example/fv.html\"},\"buttons\":[{\"name\":\"好的\",\"type\":\"fv_exit_popup\"}]}"), got::add);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The help link must open an OperateActivity page titled as the service centre.
        prompt.findViewById(R.id.m4399_ope_id_fv_tv_doubt).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("客服中心", page.getStringExtra("AbsFragment.KEY_FRAGMENT_TITLE"));

        // The positive button closes the prompt and reports exactly once.
        prompt.findViewById(ResUtils.id("m4399_id_tv_positive")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        // a later user change (a logout) no longer reaches the closed prompt's callback
        AccountManager.getInstance().reset();
        shadowOf(Looper.getMainLooper()).idle();
        // Still one successful result, because the closed prompt no longer listens for user
        // changes.
        assertEquals(1, got.size());
        assertTrue(got.get(0).success());
    }
}
