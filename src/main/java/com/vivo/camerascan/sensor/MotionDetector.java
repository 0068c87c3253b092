/*
 * Tracks device orientation and steadiness from the accelerometer and gyroscope between start and
 * stop. Accelerometer samples are low-pass filtered, rejected when total acceleration is far from
 * gravity or the device lies nearly flat, and snapped to 0, 90, 180 or 270 degrees; an angle seen
 * on four qualifying samples in a row goes to the RotationListener. Every sample also yields a
 * stable flag, from acceleration magnitude or gyroscope rotation, that drives report counters for
 * a StableListener and a hold timer for a ShakeListener.
 */
package com.vivo.camerascan.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

public class MotionDetector implements SensorEventListener{

    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor gyroscope;
    private ShakeListener shakeListener;
    private RotationListener rotationListener;
    private boolean running=false;
    /**
     * Minimum continuous stable time in ms before onShake; at -1 any elapsed time, even 0 ms,
     * exceeds it, so onShake fires on the second stable sample in a row.
     */
    private long holdMillis=-1;
    /**
     * Uptime when the current stable run began, or -1 when no run is in progress.
     */
    private long stableStartTime=-1;

    public interface ShakeListener
    {
        void onShake();
    }

    /**
     * Timestamp in ns of the previous kept accelerometer sample; 0 means the next sample only
     * seeds the filter.
     */
    private long lastAccelTime = 0;
    private float lastX = 0, lastY = 0, lastZ = 0;
    /**
     * Snapped angle being confirmed and how many qualifying samples in a row matched it.
     */
    private int candidateCount=0;
    private int candidateOrientation=0;
    /**
     * Timestamp of the previous gyroscope sample; 0 makes the first sample count as unstable.
     */
    private long lastGyroTime;
    private StableListener stableListener;
    /**
     * Both counters rise together and reset together, so they always hold the same value.
     */
    private int stableFrames =0;
    private int unstableFrames=0;

    public interface StableListener
    {
        void onStableChanged(boolean isStable);
    }
    public interface RotationListener
    {
        void onRotation(int orientation);
    }
    public MotionDetector(Context context)
    {
        this.context = context;
    }


    private void initSensors() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

    }

    /**
     * Sensors are looked up again on each start and registered at the UI delay; the hold timer
     * restarts.
     */
    public void start() {
        initSensors();
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_UI);
        running = true;
        stableStartTime=-1;
    }

    /**
     * Does nothing unless running; unregisters this listener from every sensor.
     */
    public void stop() {
        if (running) {
            sensorManager.unregisterListener(this);
            running = false;
            stableStartTime = -1;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer samples are judged by magnitude, gyroscope samples by angle turned, and
        // any other sensor counts as unstable.
        boolean currentStable;
        if(event.sensor==accelerometer) {
            double magnitude = magnitude(event.values[0],event.values[1],event.values[2]);
            // Stability uses the raw magnitude, while processAccelerometer works on filtered
            // values for orientation.
            processAccelerometer(event);
            currentStable = isShakeMagnitude(magnitude);
        }
        else if(event.sensor==gyroscope){
            if (lastGyroTime != 0) {
                // Angle turned since the last sample is rate (rad/s) times dt; scaled by 1000 it
                // is in milliradians, e.g. 0.5 rad/s over 20 ms gives 0.01 rad = 10, which counts
                // as slow.
                float dt = (event.timestamp - lastGyroTime) * 1e-9f; // 纳秒->秒
                float dx = event.values[0] * dt;
                float dy = event.values[1] * dt;
                float dz = event.values[2] * dt;
                currentStable= isSlowRotation(magnitude(dx,dy,dz)*1000);
            }
            else
            {
                currentStable=false;
            }
            lastGyroTime = event.timestamp;
        }
        else
        {
            currentStable=false;
        }
        updateStable(currentStable);

    }

    private double magnitude(float x,float y,float z)
    {
        return Math.sqrt(x * x + y * y + z * z);
    }

    private void processAccelerometer(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        long timestamp = event.timestamp;

        float dt = (timestamp - lastAccelTime) * 1e-6f; // ns -> ms
        if (lastAccelTime == 0) {
            lastX = x;
            lastY = y;
            lastZ = z;
            lastAccelTime = timestamp;
            return;
        }
        // 一阶低通滤波
        float alpha = dt / (200.0f + dt);
        float fx = lastX + alpha * (x - lastX);
        float fy = lastY + alpha * (y - lastY);
        float fz = lastZ + alpha * (z - lastZ);

        // 计算方向
        float mag = (float) Math.sqrt(fx * fx + fy * fy + fz * fz);
        // Tilt of the z axis against the horizontal, in degrees (57.29578 = 180/π).
        int tilt = (int) Math.round(Math.asin(fz/mag) * 57.29578f);
        double accelMagnitude = mag;
        // Total acceleration outside 5.8–13.8 m/s² is far from plain gravity.
        boolean isWeightless = (accelMagnitude > 13.8) || (accelMagnitude < 5.8);
        // z axis 40° or more below horizontal, or within 10° of vertical, meaning the device lies
        // nearly flat.
        boolean isHorizontalZ = (tilt <= -40) || (Math.abs(tilt) > 80);
        boolean isFlatOnTable = isHorizontalZ;

        // A rejected sample clears the candidate and returns before the filter state is updated.
        if (isWeightless || isFlatOnTable) {
            candidateCount=0;
            return;
        }
        // Screen-plane angle of gravity in 0–359°: upright (fx≈0, fy≈9.8) gives 0, fx≈9.8 with
        // fy≈0 gives 90.
        int orientation = (int) Math.round(-Math.atan2(-fx, fy) * 57.29578f);
        if (orientation < 0) orientation += 360;
        // Snaps to the nearest multiple of 90: 100 → 90 (offset −10), 350 → 0 (offset −350).
        int rotateAngle = ((orientation + 45) / 90 * 90) % 360;
        int offset=rotateAngle-orientation;
        // Accepts only within 25° of the snapped angle, the above-335 case covering wrap-around
        // near 0; 300 snaps to 270 with offset −30 and is rejected.
        if ((Math.abs(offset) < 25) ||(Math.abs(offset) > 335)) {
            if (candidateCount == 0) {
                candidateOrientation = rotateAngle;
                candidateCount++;
            } else if (candidateOrientation == rotateAngle) {
                candidateCount++;
            } else {
                // A different angle clears the count, so the next qualifying sample starts a new
                // candidate.
                candidateCount = 0;
            }

            // The fourth matching sample in a row reports the angle, then all filter and candidate
            // state is cleared so the next sample reseeds.
            if (candidateCount > 3) {
                candidateOrientation = rotateAngle;
                candidateCount = 0;
                notifyRotation(rotateAngle);
                lastX = 0;
                lastY = 0;
                lastZ = 0;
                lastAccelTime = 0;
                candidateCount=0;
                candidateOrientation=0;
                return;
            }
        } else {
            candidateCount = 0;
        }
        lastX = fx;
        lastY = fy;
        lastZ = fz;
        lastAccelTime = timestamp;
    }
    public void setRotationListener(RotationListener listener) {
        this.rotationListener = listener;
    }
    /**
     * Ignored when stopped. With a StableListener set, every twelfth sample reports the current
     * flag: both counters rise on each other sample and must exceed 10 before a report.
     */
    private void updateStable(boolean currentStable)
    {
        if(!running)
            return;
        if (stableListener != null) {
            if (currentStable && stableFrames>10) {
                stableListener.onStableChanged(true);
                stableFrames=0;
                unstableFrames=0;
            } else if (!currentStable && unstableFrames>10){
                stableListener.onStableChanged(false);
                unstableFrames=0;
                stableFrames=0;
            }
            else
            {
                stableFrames++;
                unstableFrames++;
            }
        }
        // Stable samples time a continuous run; once it lasts longer than holdMillis onShake fires
        // and timing restarts from that sample, and any unstable sample ends the run.
        if (currentStable) {

            if (stableStartTime != -1
                    && shakeListener != null
                    && SystemClock.uptimeMillis() - stableStartTime > holdMillis) {

                shakeListener.onShake();
                stableStartTime = -1;
            }

            if (stableStartTime == -1) {
                stableStartTime = SystemClock.uptimeMillis();
            }

        } else {
            stableStartTime = -1;
        }

    }
    private void notifyRotation(int orientation) {
        if (rotationListener != null) {
            rotationListener.onRotation(orientation);
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }
    /**
     * Raw acceleration between 9.0 and 10.5 m/s², close to gravity alone, counts as stable.
     */
    private boolean isShakeMagnitude(double magnitude) {
        return 9.0 < magnitude && magnitude < 10.5; // 判断是否在正常范围内
    }
    /**
     * Threshold is in milliradians turned per gyroscope sample.
     */
    private boolean isSlowRotation(double omiga)
    {
        return omiga<15;
    }
}
