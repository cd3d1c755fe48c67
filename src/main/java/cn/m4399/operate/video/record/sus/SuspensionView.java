/*
 * Builds a horizontal bar with two text buttons and switches it between its recording and idle
 * looks. The recording flag decides what onTapped reports. A tap is sorted by its x offset and
 * sent to the callback as an AlResult. Its code is a SuspensionManager action and its message
 * carries that action's argument. createWindow makes a new SuspensionWindow with the same capture
 * type and padding flag.
 */
package cn.m4399.operate.video.record.sus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.ResultCallback;
import cn.m4399.operate.video.record.container.RecordContainer;

/**
 * The record control's face: one button (record, or finish while recording) and a close button
 * shown when idle. A tap is turned into a SuspensionManager action.
 */
class SuspensionView extends LinearLayout {
    final CaptureType captureType;
    final boolean showPadding;
    private final TextView primary;
    private final TextView close;
    private boolean recording;

    SuspensionView(Context context, CaptureType captureType, boolean showPadding) {
        super(context);
        this.captureType = captureType;
        this.showPadding = showPadding;
        setOrientation(HORIZONTAL);
        setBackgroundResource(ResUtils.drawableId("m4399_record_sus_bg"));
        // Eight dp converted to pixels for the current density. The same padding goes on every
        // side of both buttons.
        int padding = ResUtils.dp(8);
        primary = addButton(context, padding);
        // close is added after primary, so it sits to primary's right. onTapped relies on this
        // order.
        close = addButton(context, padding);
        close.setText(ResUtils.stringId("m4399_record_suspension_close"));
    }

    private TextView addButton(Context context, int padding) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        addView(button);
        return button;
    }

    SuspensionWindow createWindow() {
        return new SuspensionWindow(getContext(), captureType, showPadding);
    }

    void setRecordingState() {
        recording = true;
        primary.setText(ResUtils.stringId("m4399_record_suspension_finish"));
        // GONE, not INVISIBLE, so the bar shrinks to the primary button alone.
        close.setVisibility(View.GONE);
    }

    void setIdleState() {
        recording = false;
        primary.setText(captureType.label);
        close.setVisibility(View.VISIBLE);
    }

    void initIdleState() {
        setIdleState();
    }

    /** Recording: finish and confirm the file; idle: a new record, or close (stop the service). */
    void onTapped(int offsetX, ResultCallback<Void> callback) {
        if (recording) {
            // getResult(false) passes on the file being written without clearing last.
            String path = RecordContainer.getInstance().recorder.getResult(false);
            callback.onResult(new AlResult<Void>(SuspensionManager.ACTION_CONFIRM, true, path));
        } else if (offsetX < primary.getRight()) {
            callback.onResult(new AlResult<Void>(SuspensionManager.ACTION_OPEN, true, null));
        } else {
            callback.onResult(new AlResult<Void>(SuspensionManager.ACTION_STOP, true, "false"));
        }
    }

    /** What is captured: the screen with sound, named on the idle button. */
    static class CaptureType {
        final int label = ResUtils.stringId("m4399_record_suspension_start");
    }
}
