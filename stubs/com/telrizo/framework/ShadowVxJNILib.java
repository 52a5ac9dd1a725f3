/*
 * Each native method of vxJNILib is replaced by a recorder that reaches no native code. It appends
 * a list of its name followed by its arguments to the static calls list, in call order, and prints
 * that list as one line. Nothing here clears calls; tests do.
 */
package com.telrizo.framework;

import android.os.Bundle;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the native engine, libvxframework, which is not here and is not rebuilt.
 * A Robolectric shadow of vxJNILib: each native method records its call, the name first and then
 * the arguments, in calls, in order, and prints one line for it.
 */
@Implements(vxJNILib.class)
public class ShadowVxJNILib {
	public static final List<List<Object>> calls = new ArrayList<>();

	private static void record(Object... call) {
		calls.add(Arrays.asList(call));
		System.out.println("engine <- " + Arrays.toString(call));
	}

	@Implementation
	protected static void onCreateNative(vxActivity thiz, int scrWidth, int scrHeight) { record("onCreateNative", thiz, scrWidth, scrHeight); }
	@Implementation
	protected static void onRestartNative() { record("onRestartNative"); }
	@Implementation
	protected static void onStartNative() { record("onStartNative"); }
	@Implementation
	protected static void onResumeNative() { record("onResumeNative"); }
	@Implementation
	protected static void onPauseNative() { record("onPauseNative"); }
	@Implementation
	protected static void onStopNative() { record("onStopNative"); }
	@Implementation
	protected static void onDestroyNative() { record("onDestroyNative"); }
	@Implementation
	protected static void onSaveInstanceStateNative(Bundle outState) { record("onSaveInstanceStateNative", outState); }
	@Implementation
	protected static void onRestoreInstanceStateNative(Bundle savedInstanceState) { record("onRestoreInstanceStateNative", savedInstanceState); }

	@Implementation
	protected static void onViewSurfaceCreate(vxView view, SurfaceHolder holder) { record("onViewSurfaceCreate", view, holder); }
	@Implementation
	protected static void onViewSurfaceChange(vxView view, SurfaceHolder holder, int format, int width, int height) { record("onViewSurfaceChange", view, holder, format, width, height); }
	@Implementation
	protected static void onViewSurfaceDestroy(vxView view, SurfaceHolder holder) { record("onViewSurfaceDestroy", view, holder); }

	@Implementation
	protected static void onTouchEvent(vxView view, int id, int action, float x, float y) { record("onTouchEvent", view, id, action, x, y); }

	@Implementation
	protected static void onSensorAccuracy(int type, int accuracy) { record("onSensorAccuracy", type, accuracy); }
	@Implementation
	protected static void onSensorEvent(int type, int accuracy, long timestamp, float valx, float valy, float valz) { record("onSensorEvent", type, accuracy, timestamp, valx, valy, valz); }

	@Implementation
	protected static void onPerformMainThread(long func, long data) { record("onPerformMainThread", func, data); }
}
