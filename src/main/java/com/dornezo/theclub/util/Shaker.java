/*
 * Turns raw accelerometer readings into shake start and stop callbacks. Each reading's force is
 * the vector's length measured in gravities, and mShaking with mLastShake carry the state from one
 * reading to the next.
 */
package com.dornezo.theclub.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from its creation until close(): a reading over threshold times
 * gravity starts a shake, and the first reading after gap milliseconds with none over it ends it.
 */
public class Shaker implements SensorEventListener {

	public interface Callback {
		void shakingStarted();

		void shakingStopped();
	}

	private final SensorManager mSensorManager;
	private final double mThreshold;
	private final long mGap;
	private final Callback mCallback;
	/**
	 * Uptime of the last reading over the threshold; a quiet stretch is measured from here.
	 */
	private long mLastShake;
	private boolean mShaking;

	public Shaker(Context context, double threshold, long gap, Callback callback) {
		mThreshold = threshold;
		mGap = gap;
		mCallback = callback;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Call this when done; until then the sensor manager keeps sending readings here.
	 */
	public void close() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// At rest the length is about one gravity, so force is near 1.0; a threshold of 2.5 needs
		// a jolt two and a half times that.
		double force = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (force > mThreshold) {
			mLastShake = now;
			if (!mShaking) {
				mShaking = true;
				mCallback.shakingStarted();
			}
		} else if (mShaking && now - mLastShake > mGap) {
			mShaking = false;
			mCallback.shakingStopped();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
