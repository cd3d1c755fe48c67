/*
 * Headless fragment that leads the user from the microphone permission to the system
 * screen-capture consent, then hands the consent result to RecordService. onCreate shows an
 * introductory dialog once per user id; requestRecordPermission then asks for RECORD_AUDIO or, if
 * it is already held, goes straight to startScreenCapture. The permission answer arrives in
 * onRequestPermissionsResult, which may fall back to a dialog linking to the app's system
 * settings. Results from that settings screen and from the capture consent both return through
 * onActivityResult. Paths that give up finish the host activity and report to FloatWindowBase with
 * the current game, except in onActivityResult while the suspension window is showing.
 */
package cn.m4399.operate.video.record.container;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.PrefsStore;
import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.ActivityChecker;
import cn.m4399.operate.support.AppContextHolder;
import cn.m4399.operate.support.DeviceInfo;
import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.AbsFragment;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.video.record.sus.SuspensionManager;

public class PermissionFragment
        extends AbsFragment {
    /**
     * Request codes that route results: 1 goes to onRequestPermissionsResult, while 2 and 3 go to
     * onActivityResult.
     */
    private static final int REQUEST_PERMISSION_AUDIO = 1;
    private static final int REQUEST_SCREEN_CAPTURE = 2;
    /**
     * Set right after each permission request from the rationale flag as it stood before the user
     * answered; onRequestPermissionsResult compares it with the flag after the answer.
     */
    private boolean permanentlyDenied;
    /**
     * Index-aligned with permissionItems: showPermissionSettings pairs permissions[index] with
     * permissionItems[index], and this array has a single entry.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO
    };
    private final static int REQUEST_APP_SETTINGS = 3;
    /**
     * Each row is {title string id, description string id, icon drawable id}, read by
     * addPermissionItem at indices 0, 1 and 2; row 0 is audio, row 1 is video.
     */
    private final int[][] permissionItems = new int[][]{
            new int[]{
                    ResUtils.stringId("m4399_record_permission_audio_title"),
                    ResUtils.stringId("m4399_record_permission_audio_desc"),
                    ResUtils.drawableId("m4399_record_permission_audio"),
            },
            new int[]{
                    ResUtils.stringId("m4399_record_permission_video_title"),
                    ResUtils.stringId("m4399_record_permission_video_desc"),
                    ResUtils.drawableId("m4399_record_permission_video"),
            },
    };
    /**
     * Delay in milliseconds before the FloatWindowBase report in onActivityResult; it is 0 until
     * showPermissionSettings builds its dialog, which raises it to 50.
     */
    private int dismissDelay;

    public PermissionFragment() {
        dismissDelay = 0;
    }

    /**
     * No layout resource; the fragment draws nothing itself.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {
    }


    /**
     * Returning null gives the fragment no view, so only its dialogs and the system screens it
     * launches are visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flow starts as soon as the fragment is created, with the host activity carrying the
        // dialogs.
        showFirstTimeDialog(getActivity());
    }

    /**
     * Opens the system consent screen for screen capture; it is launched from the fragment, so the
     * answer returns to this fragment's onActivityResult as REQUEST_SCREEN_CAPTURE.
     */
    private void startScreenCapture(Activity activity) {
        MediaProjectionManager mediaProjectionManager =
                ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_SCREEN_CAPTURE);
    }

    /**
     * Does nothing when ActivityChecker says the activity cannot show UI. Otherwise it requests
     * RECORD_AUDIO, or skips to the capture consent if hasRecordPermission already passes.
     */
    private void requestRecordPermission(Activity activity) {
        if (ActivityChecker.canShow(activity)) {
            if (!hasRecordPermission(activity)) {
                requestPermissions(permissions, REQUEST_PERMISSION_AUDIO);
            } else {
                startScreenCapture(activity);
            }

            // requestPermissions returns before the user answers, so this records the rationale
            // flag from before the answer.
            updatePermanentlyDenied(activity);
        }
    }

    /**
     * Stores and returns true when the platform would show no rationale for RECORD_AUDIO. That is
     * the case before the first request, and after the user has chosen not to be asked again.
     */
    private boolean updatePermanentlyDenied(Activity activity) {
        permanentlyDenied = !ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permissions[0]);
        return permanentlyDenied;
    }

    /**
     * On the first call for this user it shows the introductory dialog: the positive button
     * continues to requestRecordPermission, and the close button abandons the flow. Later calls go
     * straight to the request.
     */
    private void showFirstTimeDialog(final Activity activity) {
        if (isFirstEnter()) {    // Only show once for per uid
            new ActionDialog(activity, new AbsDialog.Builder()
                    .setTitle(ResUtils.getString("m4399_record_permission_open_title"))
                    .setWidth(ResUtils.getDimen("m4399_ope_dialog_width_304"))
                    .setLayout(ResUtils.getLayout("m4399_record_permission_set_dialog"))
                    .setPositive(
                            ResUtils.getString("m4399_record_suspension_pop_known"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestRecordPermission(activity);
                                }
                            })
            ) {
                @Override
                protected void initView() {
                    LinearLayout permissionItem =
                            (LinearLayout) findViewById(ResUtils.getId("m4399_record_permission_item"));

                    // With a null listener each row is only informational, so both rows, audio and
                    // video, appear and neither is clickable.
                    for (int[] item : permissionItems) {
                        addPermissionItem(permissionItem, item, null, null);
                    }

                    setClickListener(ResUtils.getId("m4399_ope_id_iv_close"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            activity.finish();
                            FloatWindowBase.notifyResult(AccountManager.getInstance().getGame());
                        }
                    });
                }
            }.show();
        } else {
            requestRecordPermission(activity);
        }
    }

    /**
     * Reading the flag consumes it: the first call for a uid returns the default true and writes
     * false, so later calls for that uid return false.
     */
    private boolean isFirstEnter() {
        String key = "key_first_enter_permission_" + AccountManager.getInstance().getUser().uid;
        boolean res = PrefsStore.getBoolean(key, true);

        if (res) {
            PrefsStore.putBoolean(key, false);
        }

        return res;
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // Use the slide-left animation when the display is rotated by 270 degrees.
        if (getActivity() != null &&
                getActivity().getWindowManager().getDefaultDisplay().getOrientation() ==
                        Surface.ROTATION_270) {
            getActivity().overridePendingTransition(
                    ResUtils.getAnim("m4399_ope_support_slide_in_left"),
                    ResUtils.getAnim("m4399_ope_support_slide_out_left"));
        }
    }

    /**
     * Handles both the app-settings screen and the capture consent. Returning from settings
     * without the permission reopens the settings dialog and keeps the activity open; returning
     * with it goes on to the consent. An accepted consent starts RecordService, and any other
     * result reports to FloatWindowBase after dismissDelay unless the suspension window is
     * showing. Every case except a return from settings finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity activity = getActivity();
        // The fragment may already be detached when the result arrives.
        if (activity == null) {
            return;
        }

        if (requestCode == REQUEST_APP_SETTINGS &&
                ActivityCompat.checkSelfPermission(getActivity(), permissions[0]) !=
                        PackageManager.PERMISSION_GRANTED) {
            // Still denied after returning from the app settings
            showPermissionSettings(activity);
            return;
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // Granted in the app settings; continue to screen capture consent
            startScreenCapture(activity);
            return;
        } else if (resultCode == Activity.RESULT_OK &&
                requestCode == REQUEST_SCREEN_CAPTURE) {
            // The result code and data are passed on unchanged, so the service can turn them into
            // a MediaProjection.
            RecordService.startRecordService(activity, resultCode, data);
        } else if (!SuspensionManager.getInstance().isShowing()) {
            // Posted on RecordContainer after dismissDelay, which is 50 ms once the settings
            // dialog has been built and 0 otherwise.
            RecordContainer.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    FloatWindowBase.notifyResult(AccountManager.getInstance().getGame());
                }
            }, dismissDelay);
        }

        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        if (requestCode != REQUEST_PERMISSION_AUDIO) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Starts false, so an empty grantResults counts as not granted; the loop stops at the
        // first denial.
        boolean allPermissionsGranted = false;
        for (int grantResult : grantResults) {
            allPermissionsGranted = (PackageManager.PERMISSION_GRANTED == grantResult);
            if (!allPermissionsGranted) {
                break;
            }
        }

        // The grant is checked again with hasRecordPermission, which may probe the microphone.
        // Settings are offered only when no rationale applied before the request and none applies
        // after the denial. A first plain denial leaves a rationale afterwards, so it falls to the
        // last branch and finishes.
        if (allPermissionsGranted && hasRecordPermission(activity)) {
            startScreenCapture(activity);
        } else if (permanentlyDenied && updatePermanentlyDenied(activity)) {
            // Go to app settings
            showPermissionSettings(activity);
        } else {
            activity.finish();
            FloatWindowBase.notifyResult(AccountManager.getInstance().getGame());
        }
    }

    /**
     * Goes straight to the capture consent if the permission is already held. Otherwise it shows a
     * dialog whose rows open this app's system details screen.
     */
    private void showPermissionSettings(final Activity activity) {
        if (hasRecordPermission(activity)) {
            startScreenCapture(activity);
            return;
        }

        new ActionDialog(activity, new AbsDialog.Builder()
                .setTitle(ResUtils.getString("m4399_record_permission_open_title"))
                .setWidth(ResUtils.getDimen("m4399_ope_dialog_width_304"))
                .setLayout(ResUtils.getLayout("m4399_record_permission_set_dialog"))
        ) {
            @Override
            protected void initView() {
                // onActivityResult waits this many milliseconds before reporting to
                // FloatWindowBase.
                dismissDelay = 50;
                LinearLayout permissionItem =
                        (LinearLayout) findViewById(ResUtils.getId("m4399_record_permission_item"));
                // The bound is one less than the row count, so with two rows only row 0, audio, is
                // added, and permissions[index] stays within its single entry.
                for (int index = 0; index < permissionItems.length - 1; index++) {
                    addPermissionItem(
                            permissionItem, permissionItems[index], permissions[index],
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    // The result comes back to this fragment's onActivityResult as
                                    // REQUEST_APP_SETTINGS, where the permission is checked again.
                                    PermissionFragment.this.startActivityForResult(intent, REQUEST_APP_SETTINGS);
                                }
                            }
                    );
                }

                setVisible(ResUtils.getId("m4399_record_set_margin"), true);
                setClickListener(ResUtils.getId("m4399_ope_id_iv_close"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                activity.finish();
                                FloatWindowBase.notifyResult(AccountManager.getInstance().getGame());
                            }
                        }
                );
            }
        }.show();
    }

    /**
     * Below Android M, or on the brand named in the check, the microphone is probed by starting a
     * 44100 Hz stereo 16-bit recording, and reaching RECORDSTATE_RECORDING means true. Any
     * exception, including a failed AudioRecord construction, yields false.
     */
    private boolean hasRecordPermission(Activity activity) {
        try {
            if (DeviceInfo.sdkInt < Build.VERSION_CODES.M || Build.BRAND.equalsIgnoreCase("blackshark")) {
                // Probe the microphone by trying to record
                int buf = AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(
                        MediaRecorder.AudioSource.MIC, 44100,
                        AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, buf);
                // A failed start is logged and left to the state check below.
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                // The AudioRecord is stopped and released on both outcomes, so the microphone is
                // not left held.
                if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                    audioRecord.release();
                    return false;
                }
                audioRecord.stop();
                audioRecord.release();
                return true;
            }
            // From Android M, except on that brand, the runtime grant state is the answer.
            return ActivityCompat.checkSelfPermission(
                    activity, permissions[0]) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inflates one row into layout from a {title, description, icon} triple. A listener makes the
     * row clickable and reveals a switch icon tagged with permission, whose on/off drawable
     * follows hasRecordPermission. With a null listener the row is made unclickable.
     */
    private void addPermissionItem(LinearLayout layout, int[] permissionItem,
                                   String permission, View.OnClickListener onClickListener) {
        View rootView = AppContextHolder.inflate(ResUtils.getLayout("m4399_record_permission_item"));
        layout.addView(rootView);
        ((TextView) rootView.findViewById(ResUtils.getId("m4399_record_id_micro_title"))).setText(permissionItem[0]);
        ((TextView) rootView.findViewById(ResUtils.getId("m4399_record_id_micro_desc"))).setText(permissionItem[1]);
        ((ImageView) rootView.findViewById(ResUtils.getId("m4399_record_permission_iv_icon"))).setImageResource(permissionItem[2]);

        if (onClickListener != null) {
            rootView.setOnClickListener(onClickListener);
            ImageView switchIv = (ImageView) rootView.findViewById(ResUtils.getId("m4399_record_id_micro_switch"));
            switchIv.setVisibility(View.VISIBLE);
            switchIv.setTag(permission);
            // Each row built this way may run the microphone probe.
            boolean recordPermission = hasRecordPermission(getActivity());

            switchIv.setBackgroundResource(
                    ResUtils.drawableId(recordPermission ? "m4399_record_set_voice_switch_on" : "m4399_record_sett_voice_switch_off"));
        } else {
            rootView.setClickable(false);
        }
    }
}
