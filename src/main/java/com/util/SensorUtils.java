/*
 * Detects shakes from accelerometer events and reports them through ShakeListener.
 * registerListener starts the events and unRegisterListener stops them. onSensorChanged calls only
 * shakeType2, which samples at most once every 70 ms and computes a speed from the x and y change
 * since the last sample. It fires shakeSuccess when the speed reaches 900 and at least 1500 ms
 * have passed since the last success. shakeLongWait fires on every sample taken more than 5000 ms
 * after the last success.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测。传感器返回的原始数据是float 类型的数组，values[0]表示X轴方向的加速度，
 * values[1]表示Y轴方向的加速度，values[2]表示Z轴方向的加速度，单位是m/s^2
 */
// 实现SensorEventListener 接口
public class SensorUtils implements SensorEventListener {

    // 两次检测的间隔时间
    private static final int UPDATE_INTERVAL_TIME = 70;

    // 传感器管理器
    private SensorManager mSensorManager;

    /**
     * Used only to show the toast; registerListener gets its SensorManager from its own parameter.
     */
    private Activity context;

    //记录最后一次检测的时间
    private long lastUpdateTime;

    //记录最后一次摇一摇成功的时间
    private long lastSuccessTime;

    //记录摇一摇等待的时间
    private long timeLongWait;

    //上次检测时，加速度在x、y、z方向上的分量，用于和当前加速度比较求差。
    private float lastX;
    private float lastY;
    private float lastZ;

    // 手机摇动速度的阀值，大于此值才有效
    private static final int SPEED_SHRESHOLD = 900;

    /**
     * The minimum gap in ms between two shakeSuccess calls.
     */
    private static final int SUCCESS_INTERVAL_TIME = 1500;
    //长时间没有操作的判定时间
    private static final int LONG_WAIT_TIME = 5000;

    private ShakeListener shakeListener;

    public SensorUtils(Activity context, ShakeListener shakeListener) {
        super();
        this.context = context;
        this.shakeListener = shakeListener;
    }

    /**
     * Computed in shakeType2 as (|dx|+|dy|) / ms * 10000. For example, a change of 3 over 100 ms
     * gives 300.
     */
    private double speed;

    /**
     * 注册传感器事件
     * @param context
     */
    public void registerListener(Activity context) {
        // With a null activity, no listener is registered and no toast is shown.
        if (context != null) {
            mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager.registerListener(this, mSensorManager
                            .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
            ToastUtil.showToast(this.context, "开始摇一摇");
        }
    }

    /**
     * 取消传感器监听事件
     */
    public void unRegisterListener() {
        // Does nothing if registerListener never obtained a manager.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        shakeType2(event);
    }

    /**
     * 根据改变速度判断摇一摇
     *
     * @param event
     */
    private void shakeType2(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first event always passes the interval check.
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        // The time is updated only for accepted samples, so skipped events do not push the next
        // sample further out.
        lastUpdateTime = currentUpdateTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        // On the first sample, lastX, lastY and lastZ are still 0, so the deltas are the raw
        // readings.
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // deltaZ is not used. The float sum divided by the long interval is float division: a
        // change of 7 over 70 ms gives 7 / 70 * 10000 = 1000, which reaches the 900 threshold.
        speed = (Math.abs(deltaX) + Math.abs(deltaY)) / timeInterval * 10000;
        // lastSuccessTime starts at 0, so the first sample, and every later one until a success,
        // calls shakeLongWait.
        timeLongWait = currentUpdateTime - lastSuccessTime;
        if (timeLongWait > LONG_WAIT_TIME) {
            shakeListener.shakeLongWait();
        }
        if (speed >= SPEED_SHRESHOLD) {
            if (currentUpdateTime - lastSuccessTime >= SUCCESS_INTERVAL_TIME) {
                lastSuccessTime = currentUpdateTime;
                shakeListener.shakeSuccess();
            }
        }
    }

    /**
     * 根据加速度分量的大小判断是否摇一摇
     *
     * @param event
     */
    private void shakeType1(SensorEvent event) {
        long currentUpdateTime = System.currentTimeMillis();
        long timeInterval = currentUpdateTime - lastUpdateTime;
        if (timeInterval < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = currentUpdateTime;
        timeLongWait = currentUpdateTime - lastSuccessTime;
        if (timeLongWait > LONG_WAIT_TIME) {
            shakeListener.shakeLongWait();
        }
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        if (sensorType != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        // Needs all three axes above 11 m/s^2 (z by signed value) and x or y at 17 or more.
        if ((Math.abs(values[0]) > 11 && Math.abs(values[1]) > 11 && values[2] > 11)
                && (Math.abs(values[0]) >= 17 || Math.abs(values[1]) >= 17)) {
            if (currentUpdateTime - lastSuccessTime >= SUCCESS_INTERVAL_TIME) {
                shakeListener.shakeSuccess();
                lastSuccessTime = currentUpdateTime;
            }
        }
    }

    public interface ShakeListener {
        public void shakeSuccess();

        public void shakeLongWait();
    }
}
