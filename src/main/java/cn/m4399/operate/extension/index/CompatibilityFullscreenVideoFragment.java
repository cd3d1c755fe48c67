/*
 * Builds its view in code: a black frame holding a centred VideoView with playback controls. It
 * starts the URL given in the arguments and finishes the hosting activity when playback completes.
 */
package cn.m4399.operate.extension.index;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the page's video (extra VIDEO_URL) full screen; the page closes when the video ends. */
public class CompatibilityFullscreenVideoFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        VideoView video = new VideoView(inflater.getContext());
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        video.setMediaController(new MediaController(inflater.getContext()));
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The fragment may be detached by the time playback ends; then getActivity() is
                // null and nothing is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        // With no arguments, or no VIDEO_URL among them, nothing plays and only the black frame is
        // shown, with no completion to close the page.
        String url = getArguments() == null ? null : getArguments().getString("VIDEO_URL");
        if (url != null) {
            video.setVideoURI(Uri.parse(url));
            video.start();
        }
        return root;
    }
}
