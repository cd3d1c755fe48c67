package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Ticks its tasks on the main thread once a period (seconds) while started. */
public class TimeMachine {
    private final long mPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<CountdownTask> mTasks = new CopyOnWriteArrayList<>();
    private boolean mRunning;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            for (CountdownTask task : mTasks) {
                task.elapsed += mPeriod;
                task.onTick(false, mPeriod, task.elapsed, System.currentTimeMillis());
            }
            if (mRunning) {
                mHandler.postDelayed(this, mPeriod * 1000);
            }
        }
    };

    public TimeMachine(long periodSeconds) {
        mPeriod = periodSeconds;
    }

    public void add(CountdownTask task) {
        mTasks.add(task);
    }

    public void remove(CountdownTask task) {
        mTasks.remove(task);
    }

    public void addTask(CountdownTask task) {
        add(task);
    }

    public void removeTask(CountdownTask task) {
        remove(task);
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mHandler.postDelayed(mTick, mPeriod * 1000);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /** Counts towards its threshold (seconds); each tick hands over the seconds elapsed so far. */
    public abstract static class CountdownTask {
        public final long threshold;
        long elapsed;

        public CountdownTask(long threshold) {
            this.threshold = threshold;
            this.period = threshold;
        }

        public abstract void onTick(boolean canceled, long period, long elapsed, long now);

        /** The threshold under the name the comment prompt uses. */
        public final long period;
    }
}
