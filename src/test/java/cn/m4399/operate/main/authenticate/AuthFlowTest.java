/*
 * Walks the real-name authentication flow end to end. A logged-in player starts AuthFlow, and the
 * auth dialog's main button opens an OperateActivity holding a BindIdCardFragment. The form is
 * then posted to the server, and a close message through the fragment's bridge ends the flow. The
 * callback's code and message are joined into one string; the test expects "50" with the passed
 * message and the user's validateState set to 1.
 */
package cn.m4399.operate.main.authenticate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.welsatec.pool.GameActivity;
import com.welsatec.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.network.Method;
import cn.m4399.operate.support.network.NetworkClient2;

@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Idles the main looper and sleeps 5 ms between checks, for up to 10 s; it does not advance
     * the looper's clock, so only tasks already due run.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean ok;
        while (!(ok = done.call()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(ok);
    }

    @Test
    public void theIdCardStepSubmittedIsReportedPassed() throws Exception {
        StubServer.start();
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication()).setGameKey("game-key").build());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
        UserModel user = NetworkClient2.create().url("https://m.4399api.com/openapi/oauth-callback.html")
                .param("username", "player1").param("password", "pass1234").execute(UserModel.class).data();
        AccountManager.getInstance().setUser(user);

        final List<String> results = new ArrayList<>();
        new AuthFlow().startAuth(activity, (code, message) -> results.add(code + " " + message));
        // A one-element array lets the wait's lambda hand out the very dialog it found, since a
        // lambda cannot assign a local.
        final Dialog[] shown = new Dialog[1];
        await(() -> (shown[0] = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AuthDialog && d.isShowing()).findFirst().orElse(null)) != null);
        Dialog dialog = shown[0];
        dialog.findViewById(ResUtils.viewId("m4399_ope_auth_logic_main_btn")).performClick();

        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the page is built from the one captured
        // here.
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ActivityController<OperateActivity> page = Robolectric.buildActivity(OperateActivity.class, next[0]).setup();
        BindIdCardFragment fragment = (BindIdCardFragment) page.get().getSupportFragmentManager()
                .findFragmentById(ResUtils.id("m4399_id_fragment_container"));

        // The page posts its form, then tells the SDK through its bridge
        assertEquals(200, NetworkClient2.create().url("https://auth.example/openapiv2/realname-bind.html")
                .method(Method.POST).param("name", "张三").param("id_card", "11010519491231002X")
                .param("state", user.state).execute().json().optInt("code"));
        // A message named sec:close with ok set to "1" closes the page; the assertion right after
        // shows it is finishing as soon as send returns.
        fragment.send("{\"name\":\"sec:close\",\"params\":{\"ok\":\"1\"}}");
        assertTrue(page.get().isFinishing());
        // The page's lifecycle is ended before the wait for the callback's answer.
        page.pause().stop().destroy();
        await(() -> !results.isEmpty());
        assertEquals("50 认证已通过", results.get(0));
        assertEquals(1, AccountManager.getInstance().getUser().validateState);
    }
}
