/*
 * Detects a quick wrist twist with the gyroscope, then opens the floating-ball controller with the
 * ASSIST_HIDE_DIALOG source unless it is already open. init must run first to look up the sensor
 * service. startListening registers 100 ms later, and stopListening unregisters; both clear the
 * accumulated angles. The x and y angular rates are integrated over time, and a turn past 145
 * degrees on either axis counts if it came within a second of the timing start. listening and
 * sensorAvailable are static, so every instance shares them.
 */
package cn.m4399.operate.extension.fab;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.provider.AccountManager;
import cn.m4399.operate.support.DeviceInfo;

public class GyroDetector implements SensorEventListener {
    /**
     * Converts nanoseconds to seconds.
     */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /**
     * Integer division gives 145 degrees, so the timing window below runs from about 48.3 to 72.5
     * degrees.
     */
    private static final int ROTATION_THRESHOLD_DEG = 435 / 3;
    private static boolean listening;
    private static boolean sensorAvailable;
    private SensorManager sensorManager;
    private float timestamp;
    private float startTime;
    private final float angles[] = new float[2];

    private void resetAngles() {
        startTime = 0;
        angles[0] = 0;
        angles[1] = 0;
        timestamp = 0;
    }

    public static boolean isSensorAvailable() {
        return sensorAvailable;
    }

    public void startListening() {
        resetAngles();
        final SensorEventListener listener = this;
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Registers only when init found a gyroscope and nothing is registered yet; one
                // specific device model gets the faster game rate.
                if (sensorAvailable && !listening) {
                    int gyroSenstivityType = SensorManager.SENSOR_DELAY_NORMAL;
                    if (DeviceInfo.model.equals("vivo V3Max A"))
                        gyroSenstivityType = SensorManager.SENSOR_DELAY_GAME;

                    sensorManager.registerListener(
                            listener,
                            sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                            gyroSenstivityType
                    );
                }

                // This is set even when no listener was registered.
                listening = true;
            }
        }, 100);

    }

    public void stopListening() {
        resetAngles();

        if (sensorManager != null && listening) {
            sensorManager.unregisterListener(
                    this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            );
        }

        listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // The first event only records its timestamp, since a time step needs two events.
            // Example: a rate of 2 rad/s over a 20 ms step adds 0.04 rad.
            if (timestamp != 0) {
                final float dT = (sensorEvent.timestamp - timestamp) * NS2S;

                angles[0] += sensorEvent.values[0] * dT;
                angles[1] += sensorEvent.values[1] * dT;

                double handOneDeg = Math.abs(Math.toDegrees(angles[0]));
                double handTwoDeg = Math.abs(Math.toDegrees(angles[1]));
                // Start timing once an angle lies between a third and a half of the threshold
                if ((startTime == 0
                        && (handOneDeg > ROTATION_THRESHOLD_DEG / 3.0
                        && handOneDeg < ROTATION_THRESHOLD_DEG * 0.50)) ||
                        (handTwoDeg > ROTATION_THRESHOLD_DEG / 3.0
                                && handTwoDeg < ROTATION_THRESHOLD_DEG * 0.50)) {
                    // The startTime == 0 check applies only to the first axis, so a second-axis
                    // angle inside the window restarts timing on every such event. The start is
                    // the previous event's timestamp.
                    startTime = timestamp;
                }

                // done
                if (Math.abs(Math.toDegrees(angles[0])) > ROTATION_THRESHOLD_DEG
                        || Math.abs(Math.toDegrees(angles[1])) > ROTATION_THRESHOLD_DEG) {
                    // startTime is 0 if no event fell inside the window, in which case this is the
                    // raw sensor timestamp.
                    float shakeSpeedInNs = sensorEvent.timestamp - startTime;
                    // use seconds for human's sake
                    float time = shakeSpeedInNs * NS2S;

                    // 时间差大于1s返回
                    if (time > 1) {
                        resetAngles();
                        return;
                    }

                    // The angles are cleared before opening, so one twist opens the controller at
                    // most once.
                    resetAngles();
                    if (!AccountManager.getInstance().getFabController().isOpened()) {
                        AccountManager
                                .getInstance()
                                .getFabController()
                                .open(FabController.ShowSource.ASSIST_HIDE_DIALOG);
                    }
                }
            }
            timestamp = sensorEvent.timestamp;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public void init(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Without a gyroscope the manager reference is dropped, which keeps startListening and
        // stopListening from touching the sensor.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) == null) {
            sensorManager = null;
        } else {
            sensorAvailable = true;
        }
        resetAngles();
    }
}
