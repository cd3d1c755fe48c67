/*
 * Drives LoginLabelsProvider's label request through the network layer against StubServer. It
 * covers a parsed success, the request's method, host and params, caching of the labels, and the
 * two failure kinds: a server error status and an unreachable host. loadLabels waits for the
 * callback by polling and idling the main looper, and also asserts that the result was delivered
 * on the main thread. Setup clears the recorded requests, and teardown puts StubServer back up.
 */
package cn.m4399.operate.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welsatec.stub.StubServer;

import cn.m4399.operate.account.onekey.main.LoginLabelsProvider;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResultCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetworkCoreTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.init(new AppContextHolder.Config(RuntimeEnvironment.getApplication()));
        server = StubServer.start();
        // Clearing the shared request log keeps counts tied to this test, apart from background
        // polls from other classes.
        server.requests().clear();
    }

    @After
    public void tearDown() throws Exception {
        // down is static, so a test left failing would answer 503 to every test after it.
        StubServer.down = false;
        StubServer.start();
    }

    /**
     * Waits up to 500 rounds of 10 ms, about 5 seconds. The callback is posted to the main looper
     * and runs only when the test idles it.
     */
    private static <T> AlResult<T> await(AtomicReference<AlResult<T>> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result delivered", ref.get());
        return ref.get();
    }

    private static AlResult<LoginLabelsProvider.Entry> loadLabels(LoginLabelsProvider provider) throws InterruptedException {
        final AtomicReference<AlResult<LoginLabelsProvider.Entry>> ref = new AtomicReference<>();
        // Lets the anonymous callback record its thread.
        final Thread[] deliveredOn = new Thread[1];
        provider.loadLabels(new ResultCallback<LoginLabelsProvider.Entry>() {
            @Override
            public void onResult(AlResult<LoginLabelsProvider.Entry> result) {
                deliveredOn[0] = Thread.currentThread();
                ref.set(result);
            }
        });
        AlResult<LoginLabelsProvider.Entry> result = await(ref);
        // The callback must arrive on the main looper's thread, not the request's worker thread.
        assertEquals(Looper.getMainLooper().getThread(), deliveredOn[0]);
        return result;
    }

    @Test
    public void requestReachesTheStandInServerAndIsParsedIntoItsModel() throws Exception {
        LoginLabelsProvider provider = new LoginLabelsProvider();
        AlResult<LoginLabelsProvider.Entry> result = loadLabels(provider);

        // Passes the result's message so a failed run shows the server's reason.
        assertTrue(result.message(), result.success());
        assertEquals(200, result.code());
        LoginLabelsProvider.Entry labels = result.data();
        assertEquals("账号登录", labels.nameLeft);
        assertEquals("手机号登录", labels.nameRight);
        assertFalse(provider.isAgreementChecked());
        assertEquals(2, provider.getPrivacies().length());

        // only this test's requests: another class's background polls may still reach the server
        List<StubServer.Request> asked = new ArrayList<>();
        // Copies the log before streaming, since background requests may be added meanwhile.
        new ArrayList<>(server.requests()).stream().filter(r -> r.path.equals("/openapiv2/oauth-oneKeyEnter.html")).forEach(asked::add);
        StubServer.Request request = asked.get(0);
        assertEquals("POST", request.method);
        assertEquals("m.gameapi.example", request.host);
        assertEquals("/openapiv2/oauth-oneKeyEnter.html", request.path);
        assertEquals("1", request.params.get("top_bar"));
        // The device param is a JSON string; a nonempty DEVICE_IDENTIFIER shows device info is
        // attached.
        assertFalse(new JSONObject(request.params.get("device")).optString("DEVICE_IDENTIFIER").isEmpty());

        // Labels are kept for a while: the second load asks nobody.
        assertTrue(loadLabels(provider).success());
        // Still one request for the path after the second load, so the provider answered from its
        // kept labels.
        assertEquals(1, new ArrayList<>(server.requests()).stream().filter(r -> r.path.equals(request.path)).count());
    }

    @Test
    public void failedRequestsReachTheCallerAsFailedResults() throws Exception {
        // While down, StubServer answers 503; a server status counts as a failed result, not a
        // network error.
        StubServer.down = true;
        AlResult<LoginLabelsProvider.Entry> result = loadLabels(new LoginLabelsProvider());
        assertFalse(result.success());
        assertEquals(503, result.code());
        assertFalse(result.isNetworkError());

        StubServer.down = false;
        // Points requests at loopback port 1, so they can't get a server answer and come back as a
        // network error with null data.
        System.setProperty("welsatec.host", "http://127.0.0.1:1");
        result = loadLabels(new LoginLabelsProvider());
        assertFalse(result.success());
        assertTrue(result.isNetworkError());
        assertNull(result.data());
    }
}
