/*
 * Connects an Android activity to native code, forwarding each lifecycle callback, sensor reading
 * and main-thread request through vxJNILib's static native methods. One of the three onCreate
 * variants must run first. It creates the Handler used by performOnMainThread and records screen
 * size and assets in static fields shared by all instances. It also fixes whether views go into a
 * given layout container. Sensors chosen through installSensorListener are registered in onResume
 * and dropped in onPause, and vxAddView and vxRemoveView place extra views in the container at
 * pixel margins.
 */
package com.telrizo.framework;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class vxActivity extends Activity implements SensorEventListener {
	
	/**
	 * Static, so every onCreate overwrites these for all instances.
	 */
	private static AssetManager gAssets = null;
	private static int gScrWidth = 0, gScrHeight = 0;
	
	private Handler mHandler = null;
	/**
	 * Set either by onCreate(vxView, ...) or by vxViewCreate; while it is null, NeedLayout reports
	 * true.
	 */
	private vxView mView = null;
	/**
	 * Set only by onCreate(ViewGroup, ...). While it is null, vxAddView and vxRemoveView return 0
	 * and vxViewCreate makes its view the whole content.
	 */
	private ViewGroup mLayout = null;
	private SensorManager mSensorMng = null;
	private Sensor mSensOrientation = null;
	private Sensor mSensAccelerometer = null;
	private Sensor mSensGyroscope = null;
	/**
	 * Each delay stays at the normal rate until installSensorListener stores another.
	 */
	private int mSensDelayOrient = SensorManager.SENSOR_DELAY_NORMAL;
	private int mSensDelayAccel = SensorManager.SENSOR_DELAY_NORMAL;
	private int mSensDelayGyro = SensorManager.SENSOR_DELAY_NORMAL;
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Sensors are matched by identity against the stored objects, and callbacks from any other
		// sensor are ignored.
		if( sensor == mSensOrientation )
			vxJNILib.onSensorAccuracy( vxJNILib.SensorTypeOrientation, accuracy );
		else
		if( sensor == mSensAccelerometer )
			vxJNILib.onSensorAccuracy( vxJNILib.SensorTypeAccelerometer, accuracy );
		else
		if( sensor == mSensGyroscope )
			vxJNILib.onSensorAccuracy( vxJNILib.SensorTypeGyroscope, accuracy );
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if( event.sensor == mSensOrientation )
			vxJNILib.onSensorEvent( vxJNILib.SensorTypeOrientation, event.accuracy, event.timestamp, event.values[0], event.values[1], event.values[2] );
		else
		if( event.sensor == mSensAccelerometer )
			vxJNILib.onSensorEvent( vxJNILib.SensorTypeAccelerometer, event.accuracy, event.timestamp, event.values[0], event.values[1], event.values[2] );
		else
		if( event.sensor == mSensGyroscope )
			vxJNILib.onSensorEvent( vxJNILib.SensorTypeGyroscope, event.accuracy, event.timestamp, event.values[0], event.values[1], event.values[2] );
	}

	public boolean NeedLayout() {
		return mView == null;
	}
	
	private int installSensorListener(int type, int delay) {
		// Returns 1 when the type is one of the three handled, even if the device lacks that
		// sensor and getDefaultSensor gives null; onResume then skips it. Unknown types, a missing
		// sensor service or an exception return 0.
		int res = 0;
		try {            
            // The manager is fetched only here, so onPause's null check covers the case where no
            // sensor was ever chosen.
            mSensorMng = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
			if( mSensorMng == null ) {
				res = 0;
			} else {
				switch( type ) {
	        	case android.hardware.Sensor.TYPE_GYROSCOPE:
	        		mSensGyroscope = mSensorMng.getDefaultSensor(type);
	        		mSensDelayGyro = delay;
	        		res = 1;
	    			break;
	        	case android.hardware.Sensor.TYPE_ACCELEROMETER:
	        		mSensAccelerometer = mSensorMng.getDefaultSensor(type);
	        		mSensDelayAccel = delay;
	        		res = 1;
	    			break;
	        	case android.hardware.Sensor.TYPE_ORIENTATION:
	        		mSensOrientation = mSensorMng.getDefaultSensor(type);
	        		mSensDelayOrient = delay;
	        		res = 1;
	    			break;
	        	default:
	        		break;
				}
			}
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * func and data are passed back to native code unchanged on the thread that created mHandler.
	 * This needs onCreate to have run, because mHandler is created there.
	 */
	public void performOnMainThread(final long func, final long data) {
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				vxJNILib.onPerformMainThread( func, data );
			}
		});
	}
	
	protected int vxAddView(View view, int left, int top, int right, int bottom) {
		int res = 0;
		if( view != null && mLayout != null ) {
            // Size comes from the corners; for example (10, 20, 330, 260) gives a 320 by 240 view
            // placed 10 from the left and 20 from the top.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(right - left, bottom - top);
            lp.leftMargin = left;
            lp.topMargin = top;
            mLayout.addView( view, lp );
            res = 1;
        }
		return res;
	}

	protected int vxRemoveView(View view) {
		int res = 0;
		if( view != null && mLayout != null ) {
			mLayout.removeView( view );
			res = 1;
		}
		return res;
	}
	
	private int vxViewCreate(int left, int top, int right, int bottom) {
		int res = 0;
		// Only one vxView is made; a second call returns 0 and keeps the existing view.
		if( mView != null )
			res = 0;
		else {
			mView = new vxView( this );
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(right - left, bottom - top);
            lp.leftMargin = left;
            lp.topMargin = top;
            // Without a container the view becomes the whole content, and lp goes unused.
            if( mLayout != null )
            	mLayout.addView( mView, lp );
            else
            	setContentView( mView );
			res = 1;
		}
		return res;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // In this variant there is no container and no view, so NeedLayout stays true and a later
        // vxViewCreate fills the screen.
        super.onCreate(savedInstanceState);
		mHandler = new Handler();
		gAssets = getAssets();
		
		Display scr = this.getWindowManager().getDefaultDisplay();
		// Native code receives the display's pixel size as it is at creation.
		gScrWidth = scr.getWidth();
		gScrHeight = scr.getHeight();
		
		vxJNILib.onCreateNative( this, gScrWidth, gScrHeight );
    }

    protected void onCreate(ViewGroup layout, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mHandler = new Handler();
		gAssets = getAssets();
		
		Display scr = this.getWindowManager().getDefaultDisplay();
		gScrWidth = scr.getWidth();
		gScrHeight = scr.getHeight();
		
		// Later vxAddView, vxRemoveView and vxViewCreate calls place their views inside this
		// container.
		mLayout = layout;
		
		vxJNILib.onCreateNative( this, gScrWidth, gScrHeight );
    }

    protected void onCreate( vxView view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mHandler = new Handler();
		gAssets = getAssets();
		
		Display scr = this.getWindowManager().getDefaultDisplay();
		gScrWidth = scr.getWidth();
		gScrHeight = scr.getHeight();
		
		// Supplying a ready view makes NeedLayout false and makes vxViewCreate return 0.
		mView = view;
		
		vxJNILib.onCreateNative( this, gScrWidth, gScrHeight );
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
		vxJNILib.onRestartNative();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    	vxJNILib.onStartNative();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each sensor is registered with the delay stored by installSensorListener.
        if( mSensOrientation != null ) mSensorMng.registerListener(this, mSensOrientation, mSensDelayOrient);
        if( mSensAccelerometer != null ) mSensorMng.registerListener(this, mSensAccelerometer, mSensDelayAccel);
        if( mSensGyroscope != null ) mSensorMng.registerListener(this, mSensGyroscope, mSensDelayGyro);
		vxJNILib.onResumeNative();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // unregisterListener(this) drops all three sensors in one call.
        if( mSensorMng != null ) mSensorMng.unregisterListener(this);
		vxJNILib.onPauseNative();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	vxJNILib.onStopNative();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	vxJNILib.onDestroyNative();
        // Ends the whole process after native teardown, so the static fields and native state
        // start fresh on the next launch.
        System.exit(0);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	vxJNILib.onSaveInstanceStateNative(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	vxJNILib.onRestoreInstanceStateNative(savedInstanceState);
    }
}
