/*
 * Checks how FloatBall places itself. A drag ends in a snap to the nearest side edge, the ball
 * tucks half off the screen after 3 s without touches, and its vertical place survives a new
 * attach. setUp configures POS_RIGHT so the ball starts on the right edge. attachBall builds and
 * shows the ball the way FabWindow does. The tests then feed MotionEvents straight to
 * onTouchEvent, move the event clock with ShadowSystemClock and advance the looper with runFor so
 * the frame-by-frame snap can run.
 */
package cn.m4399.operate.extension.fab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.welsatec.pool.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppContextHolder.init(new AppContextHolder.WebPageConfig(RuntimeEnvironment.getApplication()).gameKey("game-key"));
        OperateCenter.getInstance().setConfig(new OperateConfig.Builder(RuntimeEnvironment.getApplication())
                .setGameKey("game-key").setPopWinPosition(OperateConfig.PopWinPosition.POS_RIGHT).build());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        AccountManager.getInstance().prepare(activity);
    }

    /** The ball as FabWindow builds and attaches it. */
    private FloatBall attachBall() {
        // Position ordinal and logo style come from the OperateConfig set in setUp.
        FloatBall ball = FabView.newBuilder(activity)
                .position(OperateCenter.getInstance().getConfig().getPopWinPosition().ordinal())
                .logoStyle(OperateCenter.getInstance().getConfig().getPopLogoStyle()).build();
        // restorePosition runs before show, so a place stored by savePosition is used. The second
        // test depends on this.
        ball.restorePosition();
        ball.show();
        return ball;
    }

    /** Runs the main looper for ms of the test clock: the snap moves the ball once a frame. */
    private void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Both down time and event time come from SystemClock, which ShadowSystemClock.advanceBy
        // moves, so the moves below are 10 ms apart.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void draggedBallSnapsToTheNearestEdgeThenTucksHalfAway() {
        FloatBall ball = attachBall();
        // Lets the first placement settle before positions are read.
        runFor(500);
        int w = ball.getScreenWidth(), d = ball.getDiameter();
        // Starts in the right middle, as the game chose.
        assertEquals(w - d, ball.getDragX());
        int y = ball.getDragY();

        // Dragged into the left half of the screen and let go there.
        ball.onTouchEvent(touch(MotionEvent.ACTION_DOWN, w - d / 2f, y + d / 2f));
        // Steps left by 40 px from the ball's centre until x reaches w/4. For example, with w 1080
        // and d 100 the moves run 1030, 990, … 310, and the release is at 270.
        for (int x = w - d / 2; x > w / 4; x -= 40) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            ball.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y + d / 2f));
        }
        ball.onTouchEvent(touch(MotionEvent.ACTION_UP, w / 4f, y + d / 2f));
        // The release point is in the left half, so the snap runs over this second of frames to x
        // 0, leaving y unchanged.
        runFor(1000);
        assertEquals(0, ball.getDragX());
        assertEquals(y, ball.getDragY());

        // After 3 s without touches half the ball is out of the screen.
        runFor(3000);
        // Half the diameter off the left edge, by integer division: a diameter of 100 gives -50.
        assertEquals(-d / 2, ball.getDragX());
    }

    @Test
    public void positionIsKeptBetweenStarts() {
        FloatBall ball = attachBall();
        runFor(500);
        int firstY = ball.getDragY();
        // Presses 5 px inside the ball's top-left corner.
        ball.onTouchEvent(touch(MotionEvent.ACTION_DOWN, ball.getDragX() + 5, ball.getDragY() + 5));
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // Each move's y is taken from the ball's current y, which moves with the drag. Keeping
            // x near the right edge makes the snap return the ball to the right side, only higher.
            ball.onTouchEvent(touch(MotionEvent.ACTION_MOVE, ball.getScreenWidth() - 20, ball.getDragY() - i * 20 + 5));
        }
        ball.onTouchEvent(touch(MotionEvent.ACTION_UP, ball.getScreenWidth() - 20, ball.getDragY()));
        runFor(1000);
        int y = ball.getDragY();
        assertTrue(y < firstY);
        ball.savePosition(false);
        ball.hide(false);

        // The next start places the ball where it was left, not in the game's first place.
        FloatBall next = attachBall();
        assertEquals(next.getScreenWidth() - next.getDiameter(), next.getDragX());
        // The new ball is back on the right edge. Its y may differ from the saved one by at most
        // one pixel.
        assertEquals(y, next.getDragY(), 1);
    }
}
