/*
 * A main-thread ticker. After start, mTick runs every period seconds: it adds the period to a
 * running total, passes the machine to each registered task and reposts itself while still
 * running. Separately, watch routes activity lifecycle callbacks into setActive, which tells
 * listeners only when the active flag actually flips. Tasks read the machine's period, running
 * total and active flag while they tick, so these fields are shared between the machine and its
 * tasks.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.m4399.operate.support.component.ActivityLifecycleAdapter;

/**
 * Ticks its tasks on the main thread once a period (seconds) while started. It also knows whether
 * the game is active (one of its activities resumed) and tells its listeners when that changes.
 */
public class TimeMachine {
    /** A change of the game's state, reported by its name. */
    public enum Action {
        APP_DID_BECOME_ACTIVE, APP_WILL_RESIGN_ACTIVE
    }

    public interface ActionListener {
        void onAction(Action action);
    }

    private final long mPeriod;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a task or listener add or remove entries while a loop is iterating
     * them, without disturbing that pass.
     */
    private final List<CountdownTask> mTasks = new CopyOnWriteArrayList<>();
    private final List<ActionListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mRunning;
    private boolean mActive;
    /**
     * Seconds counted since construction; stop and start never reset it.
     */
    private long mTotal;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTotal += mPeriod;
            for (CountdownTask task : mTasks) {
                task.tick(TimeMachine.this);
            }
            // This check comes after the tasks run, so a task that calls stop during its tick
            // prevents the next post.
            if (mRunning) {
                mHandler.postDelayed(this, mPeriod * 1000);
            }
        }
    };

    public TimeMachine(long periodSeconds) {
        mPeriod = periodSeconds;
    }

    /**
     * add, addTask and addTicker all do the same thing, and one list holds every kind of task.
     */
    public void add(CountdownTask task) {
        mTasks.add(task);
    }

    public void addTask(CountdownTask task) {
        add(task);
    }

    public void addTicker(CountdownTask task) {
        add(task);
    }

    public void remove(CountdownTask task) {
        mTasks.remove(task);
    }

    public void removeTask(CountdownTask task) {
        remove(task);
    }

    public void removeTicker(CountdownTask task) {
        remove(task);
    }

    public void addListener(ActionListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        // Clearing any pending tick first keeps repeated start calls from running two chains at
        // once. The first tick comes one full period later, e.g. 60 seconds after start for a
        // period of 60.
        mHandler.removeCallbacks(mTick);
        mRunning = true;
        mHandler.postDelayed(mTick, mPeriod * 1000);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }

    /** Follows the application's activities: the game is active while one of them is resumed. */
    public void watch(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity activity) {
                setActive(true);
            }

            // Moving between two of the game's activities pauses one before resuming the next, so
            // listeners see a resign followed at once by a become-active.
            @Override
            public void onActivityPaused(Activity activity) {
                setActive(false);
            }
        });
    }

    public void setActive(boolean active) {
        // Repeated values are ignored, so listeners hear only transitions. Since mActive starts
        // false, an initial pause reports nothing and the first resume reports
        // APP_DID_BECOME_ACTIVE.
        if (mActive == active) {
            return;
        }
        mActive = active;
        for (ActionListener listener : mListeners) {
            listener.onAction(active ? Action.APP_DID_BECOME_ACTIVE : Action.APP_WILL_RESIGN_ACTIVE);
        }
    }

    /** Counts towards its threshold (seconds); each tick hands over the seconds elapsed so far. */
    public abstract static class CountdownTask {
        public final long threshold;
        protected long elapsed;

        public CountdownTask(long threshold) {
            this.threshold = threshold;
            // period is a second name for the threshold and always holds the same value.
            this.period = threshold;
        }

        void tick(TimeMachine machine) {
            // The base tick adds one period to elapsed and always reports canceled as false. For
            // example, a period of 5 gives elapsed 5, 10 and 15 over three ticks.
            elapsed += machine.mPeriod;
            onTick(false, machine.mPeriod, elapsed, System.currentTimeMillis());
        }

        public abstract void onTick(boolean canceled, long period, long elapsed, long now);

        /** The threshold under the name the comment prompt uses. */
        public final long period;
    }

    /** A countdown to a limit (seconds). */
    public abstract static class Ticker extends CountdownTask {
        public final long limit;

        public Ticker(long limit) {
            super(limit);
            this.limit = limit;
        }
    }

    /**
     * Counts for itself towards its interval (seconds): each tick hands over whether the game is
     * active, the time, the machine's running seconds and the seconds of this tick.
     */
    public abstract static class Task extends CountdownTask {
        protected final long interval;

        public Task(int interval) {
            super(interval);
            this.interval = interval;
        }

        @Override
        void tick(TimeMachine machine) {
            // Task reuses the onTick parameters with other meanings: the first carries the active
            // flag, the second the current time, the third the machine's total and the last the
            // period. Its elapsed is not advanced.
            onTick(machine.mActive, System.currentTimeMillis(), machine.mTotal, machine.mPeriod);
        }
    }
}
