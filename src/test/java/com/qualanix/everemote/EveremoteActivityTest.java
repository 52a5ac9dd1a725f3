/*
 * Robolectric tests drive EveremoteActivity and plain vxActivity subclasses through the lifecycle,
 * engine views, web pages, touches, sensors and main-thread posts. Each test then compares the
 * exact list of native calls recorded in ShadowVxJNILib.calls. Methods the engine reaches from
 * native code are invoked by name through engine(), and call() builds records in the same shape,
 * so whole lists compare with equals. Each test gets an activity that is built but not yet
 * created; it runs setup() itself and often clears calls again.
 */
package com.qualanix.everemote;

import static com.telrizo.framework.ShadowVxJNILib.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.telrizo.framework.vxActivity;
import com.telrizo.framework.vxJNILib;
import com.telrizo.framework.vxView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EveremoteActivityTest.ShadowRateSensorManager.class)
public class EveremoteActivityTest {

	/** Keeps the delay each sensor was registered with, which Robolectric's shadow drops. */
	@Implements(SensorManager.class)
	public static class ShadowRateSensorManager extends ShadowSensorManager {
		/**
		 * Static and keyed by Sensor object, so it outlives each test. Tests read it only for a
		 * sensor they just created, and registering the same sensor again overwrites its rate.
		 */
		static final Map<Sensor, Integer> rates = new HashMap<>();

		@Implementation
		@Override
		protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
			// The rate is stored before delegating, so it is kept whatever the parent shadow
			// returns.
			rates.put(sensor, rate);
			return super.registerListener(listener, sensor, rate);
		}
	}

	/**
	 * Hands its own vxView to vxActivity.onCreate; such an activity then reports NeedLayout false
	 * and refuses vxViewCreate with 0.
	 */
	public static class OwnViewActivity extends vxActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(new vxView(this), savedInstanceState);
		}
	}

	private ActivityController<EveremoteActivity> controller;
	private EveremoteActivity activity;

	@Before
	public void launch() {
		// calls is one static list for all tests, so records from an earlier test are dropped
		// here.
		calls.clear();
		controller = Robolectric.buildActivity(EveremoteActivity.class);
		// get() returns the activity before onCreate, so a test can change state first, as the
		// Wi-Fi test turns Wi-Fi off before setup().
		activity = controller.get();
	}

	/**
	 * Recorded arguments are boxed, so literals here must box to the same type: 10f equals a
	 * recorded float, while 10 gives an Integer and never equals it.
	 */
	private static List<Object> call(Object... call) {
		return Arrays.asList(call);
	}

	/** Calls a method by name, private ones too, as the engine does through JNI. */
	private static Object engine(Object target, String name, Object... args) throws Exception {
		// Searches the runtime class first, then its superclasses, and invokes the first method
		// whose name matches, whatever its parameter types. An exception thrown inside that method
		// arrives wrapped in InvocationTargetException.
		for( Class<?> c = target.getClass(); c != null; c = c.getSuperclass() )
			for( Method m : c.getDeclaredMethods() )
				if( m.getName().equals(name) ) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
		throw new NoSuchMethodException(name);
	}

	private RelativeLayout mainLayout() {
		return activity.findViewById(R.id.mainLayout);
	}

	/**
	 * Reads the requested RelativeLayout margins and size, so no layout pass is needed.
	 */
	private static void assertBounds(View view, int left, int top, int width, int height) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(Arrays.asList(left, top, width, height), Arrays.asList(lp.leftMargin, lp.topMargin, lp.width, lp.height));
	}

	@Test
	public void startSwitchesWifiOnAndHandsTheMainLayoutToTheEngine() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		controller.setup();

		assertTrue(wifi.isWifiEnabled());
		assertSame(activity.findViewById(android.R.id.content), mainLayout().getParent());
		Display scr = activity.getWindowManager().getDefaultDisplay();
		// Only the first record is checked: onCreateNative comes before any other engine call and
		// carries the activity and the default display's size.
		assertEquals(call("onCreateNative", activity, scr.getWidth(), scr.getHeight()), calls.get(0));
	}

	@Test
	public void lifecycleReachesTheEngineWithTheBundle() {
		controller.setup();
		calls.clear();
		Bundle state = new Bundle();
		// Save falls between pause and stop, and restore between start and resume. Restart is
		// followed directly by onStartNative.
		controller.pause().saveInstanceState(state).stop().restart().restoreInstanceState(state).resume();

		assertEquals(Arrays.asList(call("onPauseNative"), call("onSaveInstanceStateNative", state), call("onStopNative"),
				call("onRestartNative"), call("onStartNative"), call("onRestoreInstanceStateNative", state), call("onResumeNative")), calls);
	}

	@Test
	public void engineViewGoesIntoTheMainLayoutOnceAndForwardsItsSurface() throws Exception {
		controller.setup();
		calls.clear();
		// Arguments are left, top, right, bottom: 10, 20, 110, 220 becomes margins 10, 20 and size
		// 100 by 200. The first call returns 1 and clears NeedLayout; a second returns 0 and adds
		// no view.
		assertEquals(1, engine(activity, "vxViewCreate", 10, 20, 110, 220));
		assertFalse(activity.NeedLayout());
		assertEquals(0, engine(activity, "vxViewCreate", 0, 0, 50, 50));
		assertEquals(1, mainLayout().getChildCount());
		vxView view = (vxView) mainLayout().getChildAt(0);
		assertBounds(view, 10, 20, 100, 200);

		SurfaceHolder holder = view.getHolder();
		// The fake holder keeps the callbacks the view registered. Firing each one must yield
		// exactly these three records, so only one callback reports to the engine.
		for( SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks() ) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 100, 200);
			callback.surfaceDestroyed(holder);
		}
		assertEquals(Arrays.asList(call("onViewSurfaceCreate", view, holder), call("onViewSurfaceChange", view, holder, PixelFormat.RGBA_8888, 100, 200),
				call("onViewSurfaceDestroy", view, holder)), calls);
	}

	@Test
	public void withoutALayoutTheEngineViewIsTheWholeContentAndViewsAreNotAdded() throws Exception {
		// With no mainLayout, the engine view becomes the content view's first child, and
		// vxAddView and vxRemoveView both return 0.
		vxActivity plain = Robolectric.buildActivity(vxActivity.class).setup().get();
		assertEquals(1, engine(plain, "vxViewCreate", 10, 20, 110, 220));
		ViewGroup content = plain.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof vxView);
		assertEquals(0, engine(plain, "vxAddView", new View(plain), 0, 0, 10, 10));
		assertEquals(0, engine(plain, "vxRemoveView", content.getChildAt(0)));

		controller.setup();
		assertEquals(0, engine(activity, "vxAddView", null, 0, 0, 10, 10));
		// The cast makes args a one-element array holding null, not a null array.
		assertEquals(0, engine(activity, "vxRemoveView", (Object) null));

		vxActivity own = Robolectric.buildActivity(OwnViewActivity.class).setup().get();
		assertFalse(own.NeedLayout());
		assertEquals(0, engine(own, "vxViewCreate", 10, 20, 110, 220));
	}

	/**
	 * Creates one pointer per id, taking x and y in pairs from xy, so xy needs two values per id.
	 */
	private static MotionEvent touch(int action, int[] ids, float... xy) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for( int i = 0; i < ids.length; i++ ) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineWithPointerIdsAndCodes() throws Exception {
		controller.setup();
		engine(activity, "vxViewCreate", 0, 0, 100, 200);
		vxView view = (vxView) mainLayout().getChildAt(0);
		calls.clear();
		int down = vxJNILib.TouchDownAction, up = vxJNILib.TouchUpAction, move = vxJNILib.TouchMoveAction;
		// Pointer index 1 in the action's index bits; POINTER_UP below has no index bits, so it
		// means index 0.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent[] gesture = {
			touch(MotionEvent.ACTION_DOWN, new int[] { 7 }, 10, 20),
			touch(MotionEvent.ACTION_POINTER_DOWN | second, new int[] { 7, 3 }, 10, 20, 30, 40),
			touch(MotionEvent.ACTION_MOVE, new int[] { 7, 3 }, 11, 21, 31, 41),
			touch(MotionEvent.ACTION_POINTER_UP, new int[] { 7, 3 }, 12, 22, 32, 42),
			touch(MotionEvent.ACTION_UP, new int[] { 3 }, 33, 43),
			touch(MotionEvent.ACTION_CANCEL, new int[] { 5, 6 }, 1, 2, 3, 4),
		};
		for( MotionEvent event : gesture )
			assertTrue(view.dispatchTouchEvent(event));

		// DOWN reports id 7 down. POINTER_DOWN with index 1 reports only id 3 down. MOVE reports
		// every pointer. POINTER_UP with index 0 reports only id 7 up. UP reports id 3. CANCEL
		// reports both 5 and 6 as up.
		assertEquals(Arrays.asList(call("onTouchEvent", view, 7, down, 10f, 20f), call("onTouchEvent", view, 3, down, 30f, 40f),
				call("onTouchEvent", view, 7, move, 11f, 21f), call("onTouchEvent", view, 3, move, 31f, 41f),
				call("onTouchEvent", view, 7, up, 12f, 22f), call("onTouchEvent", view, 3, up, 33f, 43f),
				call("onTouchEvent", view, 5, up, 1f, 2f), call("onTouchEvent", view, 6, up, 3f, 4f)), calls);
	}

	@Test
	public void installedSensorRegistersOnResumeAndForwardsItsEvents() throws Exception {
		controller.setup();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);

		// A handled, present type returns 1 but is only remembered; registration happens on the
		// next resume, with this delay.
		assertEquals(1, engine(activity, "installSensorListener", Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME));
		assertFalse(shadowOf(sensors).hasListener(activity));
		controller.pause().resume();
		assertTrue(shadowOf(sensors).hasListener(activity, accel));
		assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) ShadowRateSensorManager.rates.get(accel));

		calls.clear();
		SensorEvent event = SensorEventBuilder.newBuilder(accel, new float[] { 1f, 2f, 3f })
				.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setTimestamp(123L).build();
		shadowOf(sensors).sendSensorEventToListeners(event);
		activity.onAccuracyChanged(accel, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		// The Android type is replaced by the engine's code, followed by accuracy, timestamp and
		// the three values.
		assertEquals(Arrays.asList(call("onSensorEvent", vxJNILib.SensorTypeAccelerometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 123L, 1f, 2f, 3f),
				call("onSensorAccuracy", vxJNILib.SensorTypeAccelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW)), calls);

		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(activity));
	}

	@Test
	public void sensorsOutsideTheHandledAndPresentOnesAreLeftOut() throws Exception {
		controller.setup();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// An unhandled type such as light returns 0. A gyroscope returns 1 although none exists,
		// yet nothing registers on resume, so presence is checked at registration.
		assertEquals(0, engine(activity, "installSensorListener", Sensor.TYPE_LIGHT, SensorManager.SENSOR_DELAY_UI));
		assertEquals(1, engine(activity, "installSensorListener", Sensor.TYPE_GYROSCOPE, SensorManager.SENSOR_DELAY_UI));
		controller.pause().resume();
		assertFalse(shadowOf(sensors).hasListener(activity));

		calls.clear();
		SensorEvent event = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_LIGHT), new float[] { 1f, 2f, 3f }).build();
		activity.onSensorChanged(event);
		activity.onAccuracyChanged(event.sensor, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void performOnMainThreadRunsOnTheMainLooper() throws Exception {
		controller.setup();
		calls.clear();
		// From another thread performOnMainThread only posts, so nothing is recorded until the
		// main looper is idled.
		Thread engineThread = new Thread(() -> activity.performOnMainThread(5L, 6L));
		engineThread.start();
		engineThread.join();
		assertTrue(calls.isEmpty());

		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(call("onPerformMainThread", 5L, 6L)), calls);
	}

	/**
	 * Gives the web animation's final angle in whole degrees: for a turn by t the matrix holds cos
	 * t at MSCALE_X and sin t at MSKEW_Y, so sin -1 and cos 0 give -90.
	 */
	private static float rotation(WebView web) {
		Transformation turned = new Transformation();
		web.getAnimation().initialize(100, 100, 100, 100);
		web.getAnimation().getTransformation(Long.MAX_VALUE / 2, turned);
		float[] m = new float[9];
		turned.getMatrix().getValues(m);
		return (float) Math.round(Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])));
	}

	@Test
	public void webPageIsAddedOnceRotatedAndDestroyed() throws Exception {
		controller.setup();
		engine(activity, "createWeb", "http://localhost/", 10, 20, 110, 220);
		// A second createWeb while a page exists is ignored: one child remains, with the first URL
		// and bounds.
		engine(activity, "createWeb", "http://localhost/other", 0, 0, 50, 50);
		assertEquals(1, mainLayout().getChildCount());
		WebView web = (WebView) mainLayout().getChildAt(0);
		assertBounds(web, 10, 20, 100, 200);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost/next"));
		assertEquals("http://localhost/", shadowOf(web).getLastLoadedUrl());

		// RotateWeb(90) swaps the size to 200 by 100 and turns the page -90 degrees; 0 restores
		// both.
		engine(activity, "RotateWeb", 90f);
		assertBounds(web, 10, 20, 200, 100);
		assertEquals(-90f, rotation(web), 0f);
		engine(activity, "RotateWeb", 0f);
		assertBounds(web, 10, 20, 100, 200);
		assertEquals(0f, rotation(web), 0f);
		// Rotations do not add up: only the last call, -90, counts, giving the swapped size and a
		// +90 turn.
		engine(activity, "RotateWeb", 90f);
		engine(activity, "RotateWeb", -90f);
		assertBounds(web, 10, 20, 200, 100);
		assertEquals(90f, rotation(web), 0f);

		// DestroyWeb detaches the page; a later createWeb builds a new WebView, which RotateWeb
		// then acts on.
		engine(activity, "DestroyWeb");
		assertNull(web.getParent());
		engine(activity, "createWeb", "http://localhost/", 10, 20, 110, 220);
		assertNotSame(web, mainLayout().getChildAt(0));
		engine(activity, "RotateWeb", 90f);
		assertBounds(mainLayout().getChildAt(0), 10, 20, 200, 100);
	}
}
