/*
 * Ids come from a counter starting at 1. Each command runs nativeExecute on its own new thread,
 * wrapped in a FutureTask stored under its id. Through that map, waitFor blocks on the task and
 * cancel reaches the native side. waitFor removes the entry, so a session can be waited on only
 * once.
 */
package cn.m4399.operate.ffmpeg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ffmpeg commands in the library that {@link FfmpegSoLoader} loads. Each command is a session
 * on its own thread; its id (positive) is used to wait for it or cancel it.
 */
public final class Ffmpeg {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    /**
     * A concurrent map, because sessions are added, read and removed from different threads.
     */
    private static final Map<Integer, FutureTask<Integer>> sSessions = new ConcurrentHashMap<>();

    private Ffmpeg() {
    }

    /** Starts the command; -1 when the library is not loaded in this process. */
    public static int exec(final String[] command, final String logPath) {
        if (!FfmpegSoLoader.isLoaded()) {
            return -1;
        }
        final int id = sNextId.getAndIncrement();
        // The lambda captures the id, so the native side receives the same number the caller
        // holds.
        FutureTask<Integer> session = new FutureTask<>(() -> nativeExecute(id, command, logPath));
        sSessions.put(id, session);
        new Thread(session, "ffmpeg-" + id).start();
        return id;
    }

    /** Blocks until the session ends and gives its return code (-1 for an unknown or failed one). */
    public static int waitFor(int sessionId) {
        FutureTask<Integer> session = sSessions.get(sessionId);
        if (session == null) {
            return -1;
        }
        try {
            return session.get();
        } catch (Exception e) {
            // Any failure while waiting, including an exception thrown by nativeExecute or an
            // interruption, yields -1.
            return -1;
        } finally {
            sSessions.remove(sessionId);
        }
    }

    public static void cancel(int sessionId) {
        // An id that was never issued, or has already been waited on, is ignored.
        if (sSessions.containsKey(sessionId)) {
            nativeCancel(sessionId);
        }
    }

    private static native int nativeExecute(int sessionId, String[] command, String logPath);

    private static native void nativeCancel(int sessionId);
}
