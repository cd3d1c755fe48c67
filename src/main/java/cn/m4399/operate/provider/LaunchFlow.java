/*
 * Runs queued steps one at a time in the order they were added. Nothing runs until proceed is
 * called, and each step must call proceed itself for the next one to start.
 */
package cn.m4399.operate.provider;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The steps the SDK takes after init, one after another (such as the startup ad, then the
 * login): each step ends by calling {@link #proceed()}, which runs the next one queued.
 */
public class LaunchFlow {
    private final Deque<Runnable> mSteps = new ArrayDeque<>();

    public synchronized LaunchFlow then(Runnable step) {
        mSteps.add(step);
        return this;
    }

    public void proceed() {
        Runnable next;
        // Only the removal is locked and the step runs outside the lock, so a step may queue more
        // steps or call proceed again. An empty queue makes proceed do nothing.
        synchronized (this) {
            next = mSteps.poll();
        }
        if (next != null) {
            next.run();
        }
    }
}
