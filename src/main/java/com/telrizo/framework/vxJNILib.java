/*
 * Declares the entry points between Java and native code used by vxActivity and vxView, along with
 * the integer codes they pass. The static block loads the vxframework library the first time the
 * class is used, and every native method here depends on that load. Activity and view callbacks
 * pass their Java object so native code can tell which caller is reporting.
 */
package com.telrizo.framework;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;

public class vxJNILib {
	static {
		System.loadLibrary( "vxframework" );
	}
	/**
	 * Codes vxView passes as the action argument of onTouchEvent: 0 for down, 1 for up and 2 for
	 * move.
	 */
	public static int TouchDownAction = 0;
	public static int TouchUpAction = 1;
	public static int TouchMoveAction = 2;
	/**
	 * Copied from Android's constants, so native code receives the platform's own sensor type
	 * values.
	 */
	public static int SensorTypeOrientation = Sensor.TYPE_ORIENTATION;
	public static int SensorTypeAccelerometer = Sensor.TYPE_ACCELEROMETER;
	public static int SensorTypeGyroscope = Sensor.TYPE_GYROSCOPE;
	/**
	 * Match the delay values SensorManager accepts when a listener is registered.
	 */
	public static int SensorDelayFastest = SensorManager.SENSOR_DELAY_FASTEST;
	public static int SensorDelayGame = SensorManager.SENSOR_DELAY_GAME;
	public static int SensorDelayUI = SensorManager.SENSOR_DELAY_UI;
	public static int SensorDelayNormal = SensorManager.SENSOR_DELAY_NORMAL;
	
	public static native void onCreateNative(vxActivity thiz, int scrWidth, int scrHeight);
    public static native void onRestartNative();
    public static native void onStartNative();
    public static native void onResumeNative();
    public static native void onPauseNative();
    public static native void onStopNative();
    public static native void onDestroyNative();
    public static native void onSaveInstanceStateNative(Bundle outState);
    public static native void onRestoreInstanceStateNative(Bundle savedInstanceState);
    
    public static native void onViewSurfaceCreate(vxView view, SurfaceHolder holder);
    public static native void onViewSurfaceChange(vxView view, SurfaceHolder holder, int format, int width, int height);
    public static native void onViewSurfaceDestroy(vxView view, SurfaceHolder holder);
    
    public static native void onTouchEvent(vxView view, int id, int action, float x, float y);
    
    public static native void onSensorAccuracy(int type, int accuracy);
    public static native void onSensorEvent(int type, int accuracy, long timestamp, float valx, float valy, float valz);

    /**
     * Receives the func and data given to performOnMainThread, unchanged, on the Handler's thread.
     */
    public static native void onPerformMainThread(long func, long data);
}
