/*
 * Immutable record of how one ffmpeg command ended: its exit code, elapsed milliseconds and the
 * path of its log.
 */
package cn.m4399.operate;

/** The end of one ffmpeg command: its exit code (0 done, -1 not started), run time (ms) and log file. */
public class FfmpegResult {
    public final int code;
    public final long duration;
    public final String logPath;

    public FfmpegResult(int code, long duration, String logPath) {
        this.code = code;
        this.duration = duration;
        this.logPath = logPath;
    }
}
