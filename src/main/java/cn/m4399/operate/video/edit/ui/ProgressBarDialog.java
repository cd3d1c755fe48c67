/*
 * Shows a progress dialog whose bar and percentage label follow the stored max and progress
 * values. Each setter saves its value, pushes it to the bar if the bar has been found, then
 * rewrites the label. initViews looks up the bar and replays both values, so calls made before the
 * views exist still show.
 */
package cn.m4399.operate.video.edit.ui;

import android.app.Activity;
import android.widget.ProgressBar;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

import java.util.Locale;

public class ProgressBarDialog extends ActionDialog {
    private ProgressBar progressBar;
    private int max = 100;
    private int progress = 0;

    public ProgressBarDialog(Activity context, AbsDialog.Options<?> builder) {
        super(context, builder);
    }

    private void updateMax() {
        if (progressBar != null) progressBar.setMax(max);
    }

    private void updateProgress() {
        if (progressBar != null) progressBar.setProgress(progress);
    }

    private void updateText() {
        int percent;
        // A zero max shows 100% rather than dividing by zero.
        if (max == 0) {
            percent = 100;
        } else {
            // For example, progress 33 of max 200 gives 16.5, which rounds to 17.
            percent = Math.round(progress * 100.0f / max);
        }
        setText(ResUtils.id("m4399_ope_id_tv_progress"), String.format(Locale.CHINA, "%d", percent) + "%");
    }

    public void setMax(int max) {
        this.max = max;
        updateMax();
        updateText();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
        updateText();
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(ResUtils.id("m4399_ope_id_pb_progress"));
        // Applies values that were set before the bar was found.
        updateMax();
        updateProgress();
        updateText();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
}
