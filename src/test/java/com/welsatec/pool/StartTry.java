package com.welsatec.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.welsatec.stub.StubServer;
import com.zeus.core.impl.ZeusSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program: the stand-in server, then the launcher activity; agrees to the privacy prompt
 * and prints the SDK's log and every dialog shown.
 * Run: mvn -B test -Dtest=StartTry -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartTry {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        StubServer.start();
        System.out.println("== stand-in server at " + System.getProperty("welsatec.host"));
        Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            System.out.println("== dialog: " + shadowOf(d).getTitle() + " / " + (message == null ? "" : message.getText()));
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest instanceof AlertDialog && latest.isShowing()) {
            System.out.println("== pressing: " + ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).getText());
            ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        ZeusSDK.getInstance().post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== started; requests served: " + StubServer.start().requests().size());
    }
}
