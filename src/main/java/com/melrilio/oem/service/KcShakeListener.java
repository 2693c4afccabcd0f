/*
 * Detects shakes from the accelerometer. It registers itself in the constructor and stays
 * registered until stop is called. Each sample is compared with the previous one. When the summed
 * absolute change over the three axes exceeds SHAKE_THRESHOLD and more than MIN_INTERVAL ms have
 * passed since the last reported shake, onShake is posted to the main thread. stop drops the
 * sensor manager, so a stopped instance cannot be restarted.
 */
package com.melrilio.oem.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * 摇一摇检测: 创建后即开始监听加速度传感器
 */
public class KcShakeListener implements SensorEventListener {
	/** 加速度变化超过此值视为摇动 */
	private static final float SHAKE_THRESHOLD = 15f;
	/**
	 * Milliseconds that must pass between reported shakes, so a burst within one second yields one
	 * callback.
	 */
	private static final long MIN_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SensorManager mSensorManager;
	private OnShakeListener mListener;
	private float lastX, lastY, lastZ;
	/**
	 * The first sample only seeds lastX/Y/Z, because there is nothing to compare it with yet.
	 */
	private boolean hasLast = false;
	private long lastShakeTime = 0;

	public KcShakeListener(Context context) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager == null ? null : mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void stop() {
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
			mSensorManager = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (hasLast) {
			// For example, moving from (0, 9.8, 0) to (8, 2, 3) gives 8 + 7.8 + 3 = 18.8, which is
			// above 15 and counts as a shake.
			float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
			long now = System.currentTimeMillis();
			if (delta > SHAKE_THRESHOLD && now - lastShakeTime > MIN_INTERVAL && mListener != null) {
				lastShakeTime = now;
				mHandler.post(new Runnable() {
					public void run() {
						// Checked again because the listener may be cleared between posting and
						// running.
						if (mListener != null) {
							mListener.onShake();
						}
					}
				});
			}
		}
		lastX = x; lastY = y; lastZ = z;
		hasLast = true;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
