/*
 * Wraps one MediaRecorder and the VirtualDisplay that feeds it. Callers set the output path first.
 * setProjection then builds and prepares the recorder and creates the display on its surface. The
 * service starts the recorder, and release tears down the display and then the recorder.
 */
package cn.m4399.operate.video.record.container;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Records the screen (a virtual display of the projection drawn on the recorder's surface) and the
 * microphone into an MP4 file. The recorder is prepared here and started by the service.
 */
class ScreenRecorder {
    private final Context context;
    String outputPath;
    MediaRecorder mediaRecorder;
    VirtualDisplay virtualDisplay;

    ScreenRecorder(Context context) {
        this.context = context;
    }

    ScreenRecorder setOutputPath(String path) {
        outputPath = path;
        return this;
    }

    ScreenRecorder setProjection(MediaProjection projection) throws IOException {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Encoders want even sizes.
        int width = dm.widthPixels / 2 * 2;
        // Integer division rounds each side down to an even number, so 2401 px becomes 2400.
        int height = dm.heightPixels / 2 * 2;
        // MediaRecorder setters must follow this order: sources, output format, file, size,
        // encoders and rates, then prepare. Another order throws IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // outputPath must already be set through setOutputPath when this runs.
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Five bits per pixel per second, so 1080 x 2400 gives 12,960,000 bps.
        mediaRecorder.setVideoEncodingBitRate(5 * width * height);
        mediaRecorder.setVideoFrameRate(30);
        // An IOException from prepare reaches the caller before any display or callback exists.
        mediaRecorder.prepare();
        // Stopped from outside (the system or the user), the display stops feeding the recorder.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                if (virtualDisplay != null) {
                    virtualDisplay.setSurface(null);
                }
            }
        }, new Handler(Looper.getMainLooper()));
        // Created last, drawing into the prepared recorder's surface. AUTO_MIRROR mirrors the
        // default display's content.
        virtualDisplay = projection.createVirtualDisplay("m4399_record", width, height, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        return this;
    }

    void release() {
        // The display is released first, so it no longer draws into the recorder's surface while
        // the recorder stops.
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // Not started, or stopped already by a pause.
        }
        // Runs even when stop failed. After this call the recorder cannot be used again.
        mediaRecorder.release();
    }
}
