package com.elvatix.adunion;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.elvatix.adunion.listener.OnAuInitListener;
import com.elvatix.adunion.listener.OnAuSplashAdListener;
import com.welsatec.stub.AdRoutes;
import com.welsatec.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdUnionSmokeTest {

    @Test
    public void splash() throws Exception {
        StubServer.start();
        AdRoutes.place("splash", "s1", "1", "9001");
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUnionSDK.init(activity, "app1", true, new OnAuInitListener() {
            public void onSucceed() { events.add("init"); }
            public void onFailed(String m) { events.add("initFailed " + m); }
        });
        for (int i = 0; i < 200 && events.isEmpty(); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertEquals("[init]", events.toString());
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new AdUnionSplash().loadSplashAd(activity, container, "s1", new OnAuSplashAdListener() {
            public void onSplashLoadFailed(String m) { events.add("failed " + m); }
            public void onSplashExposure() { events.add("exposure"); }
            public void onSplashClicked() { }
            public void onSplashDismissed() { events.add("dismissed"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[init, exposure]", events.toString());
        assertEquals(1, container.getChildCount());
    }
}
