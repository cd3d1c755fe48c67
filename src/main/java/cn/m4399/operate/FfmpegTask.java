/*
 * Runs one ffmpeg command as a blocking background task and returns its exit code, duration and
 * optional log path. While the command runs, ProgressAnimator posts main-thread ticks that move
 * the reported progress with elapsed time toward 0.94, then creep toward 0.99. cancel can stop the
 * session once exec has returned its id.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.m4399.operate.ffmpeg.Ffmpeg;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FfmpegTask extends ProgressTask<FfmpegResult> {
    private final String[] command;
    private final ProgressProfile profile;
    /**
     * Stays 0 until Ffmpeg.exec returns; cancel only acts on a positive value.
     */
    private int sessionId;

    public FfmpegTask(String[] command, ProgressProfile profile) {
        this.command = command;
        this.profile = profile;
    }

    private File createTempDir() {
        File dir = new File(AppContextHolder.getContext().getFilesDir(), "m4399_temp");
        FileUtils.makeDirs(dir);

        return dir;
    }

    /**
     * Creates a uniquely named ffmpeg_cmd_*.log in m4399_temp for ffmpeg to write into; on I/O
     * failure returns null, which doInBackground treats as no log.
     */
    private String createLogFile() {
        try {
            return File.createTempFile("ffmpeg_cmd_", ".log", createTempDir()).toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void cancel() {
        if (this.sessionId > 0) {
            Ffmpeg.cancel(this.sessionId);
        }
    }

    /**
     * Starts the animation, runs the command, waits for it, dumps the log when there is one, then
     * stops the animation. A non-positive session id means exec failed, and the code becomes -1
     * without waiting.
     */
    @Override
    protected FfmpegResult doInBackground(ProgressListener onProgress) {
        long ts = SystemClock.elapsedRealtime();
        String logPath = null;

        if (Logger.isEnabled()) {
            logPath = createLogFile();
        }

        ProgressAnimator anim = new ProgressAnimator(profile.getSpeed(), profile.getDuration(), onProgress);
        anim.start();

        this.sessionId = Ffmpeg.exec(command, logPath);
        int code = this.sessionId > 0 ? Ffmpeg.waitFor(this.sessionId) : -1;

        if (logPath != null) {
            Logger.dump(FileUtils.readTextFromPath(logPath));
        }

        anim.stop();

        long dur = SystemClock.elapsedRealtime() - ts;
        if (Logger.isEnabled()) Logger.debug("duration:%d", dur);
        return new FfmpegResult(code, dur, logPath);
    }

    public interface ProgressProfile {
        float getSpeed();

        float getDuration();
    }

    /**
     * Reports speed * elapsedMs / duration every 33 ms up to 0.94, then adds RAMP_STEP per frame
     * up to 0.99. For example, speed 1 and duration 5000 report 0.5 at 2500 ms and hand over to
     * the ramp after about 4700 ms. Values past each limit go to the next phase's callback, so the
     * listener never sees more than 0.99.
     */
    protected static class ProgressAnimator {
        private static final float RAMP_STEP = 2.7500006e-05F;
        private static final long FRAME_INTERVAL_MS = 33;
        private static final float EASE_IN_LIMIT = 0.94f;
        private static final float EASE_OUT_LIMIT = 0.99f;
        private static final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final float duration;
        private final float speed;
        private final ProgressTask.ProgressListener listener;
        /**
         * Every ticker checks this before doing anything, which is how stop ends the chain on its
         * next frame.
         */
        private final AtomicBoolean running = new AtomicBoolean(false);

        public ProgressAnimator(float speed, float duration, ProgressTask.ProgressListener listener) {
            this.duration = duration;
            this.speed = speed;
            this.listener = listener;
        }

        public void start() {
            this.running.set(true);

            // When TimedTicker passes its limit it calls back with 0.94, which starts a RampTicker
            // from that value; the ramp's end callback runs a NoopTicker, which ends the chain.
            TimedTicker timedTicker = new TimedTicker(progress -> new RampTicker(progress1 -> new NoopTicker(null).run(), progress).run());
            mainHandler.post(timedTicker);
        }

        public void stop() {
            this.running.set(false);
        }

        private interface ProgressCallback {
            void onProgress(float progress);
        }

        private abstract static class TickerBase implements Runnable {
            private final ProgressCallback listener;

            public TickerBase(ProgressCallback listener) {
                this.listener = listener;
            }

            protected void notifyProgress(float progress) {
                if (this.listener != null) {
                    this.listener.onProgress(progress);
                }
            }
        }

        private static class NoopTicker extends TickerBase {
            public NoopTicker(ProgressCallback listener) {
                super(listener);
            }

            @Override
            public void run() {
                // do nothing
            }
        }

        private class TimedTicker extends TickerBase {

            final long startTime = SystemClock.elapsedRealtime();

            public TimedTicker(ProgressCallback listener) {
                super(listener);
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }

                long elapsed = SystemClock.elapsedRealtime() - startTime;
                // A zero duration makes this infinite or NaN; both fail the test below, so the
                // ramp begins on the first frame.
                float progress = speed * elapsed / duration;
                if (progress <= EASE_IN_LIMIT) {
                    ProgressAnimator.this.listener.onProgress(progress);
                    mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
                } else {
                    notifyProgress(EASE_IN_LIMIT);
                }
            }
        }

        private class RampTicker extends TickerBase {
            float progress;

            public RampTicker(ProgressCallback listener, float progress) {
                super(listener);
                this.progress = progress;
            }

            @Override
            public void run() {
                if (!running.get()) {
                    return;
                }

                progress += RAMP_STEP;
                if (progress <= EASE_OUT_LIMIT) {
                    ProgressAnimator.this.listener.onProgress(progress);
                    mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
                } else {
                    notifyProgress(progress);
                }
            }
        }
    }
}
