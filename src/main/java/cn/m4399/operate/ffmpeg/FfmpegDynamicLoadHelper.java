/*
 * Starts loading the FFmpeg native library as soon as it is constructed and lets callers wait for
 * the outcome. The load status lives in an Observable, and each observer is told the current
 * status as soon as it is added, so a caller that subscribes after loading finished still gets its
 * result at once. load() and loadWithCallback() can show the loader's progress dialog and dismiss
 * it when SUCCESS or FAILURE arrives.
 */
package cn.m4399.operate.ffmpeg;

import android.app.Activity;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResultCallback;

import java.util.Observable;
import java.util.Observer;

public class FfmpegDynamicLoadHelper {
    private final FfmpegSoLoader loader;

    private final StatusObservable statusHolder = new StatusObservable();

    public FfmpegDynamicLoadHelper(Activity activity) {
        loader = new FfmpegSoLoader(activity, new ResultCallback<Void>() {
            @Override
            public void onResult(AlResult<Void> result) {
                // Maps the loader's result to a final status, which notifies every registered
                // observer.
                statusHolder.setStatus(result.success() ? Status.SUCCESS : Status.FAILURE);
            }
        });

        start();
    }

    private void start() {
        statusHolder.setStatus(Status.STARTED);

        loader.start();
    }

    public void load(ResultCallback<Void> callback) {
        loadWithCallback(true, callback);
    }

    public void loadWithCallback(final boolean showProgress, final ResultCallback<Void> callback) {
        if (showProgress) {
            loader.showProgress();
        }

        // Acts only on SUCCESS or FAILURE; NOT_START and STARTED pass through without calling the
        // callback.
        statusHolder.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Status status = statusHolder.getStatus();
                if (status == Status.SUCCESS || status == Status.FAILURE) {
                    if (showProgress) {
                        loader.dismissProgress();
                    }

                    callback.onResult(status == Status.SUCCESS ? AlResult.OK : AlResult.BAD);
                }
            }
        });
    }

    private enum Status {
        NOT_START, STARTED, FAILURE, SUCCESS
    }

    private static class StatusObservable extends Observable {
        private Status status = Status.NOT_START;

        public synchronized void setStatus(Status event) {
            status = event;

            setChanged();
            notifyObservers(event);
        }

        @Override
        public synchronized void addObserver(Observer o) {
            super.addObserver(o);

            // Replays the current status to the new observer while holding the same lock as
            // setStatus, so no status change can slip in between registering and the first update.
            o.update(this, status);
        }

        public synchronized Status getStatus() {
            return status;
        }
    }
}
