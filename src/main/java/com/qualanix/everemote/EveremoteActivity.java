/*
 * Hosts a web page on top of the framework's native-driven screen. On start it tries to switch on
 * Wi-Fi and mobile data, then hands its layout container to vxActivity. createWeb adds one WebView
 * through vxAddView and remembers its size. RotateWeb turns and resizes that view, and DestroyWeb
 * removes it and resets the state so createWeb can build a new one. RotateLayout is a frame that
 * remaps touch points for a child turned a quarter turn.
 */
package com.qualanix.everemote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telrizo.framework.vxActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EveremoteActivity extends vxActivity {
	
	/**
	 * Only one web view exists at a time; createWeb does nothing while this is non-null.
	 */
	private WebView mWebView = null;
	private RotateLayout mWebFrame = null;
	/**
	 * The unrotated size taken from createWeb's bounds, which RotateWeb swaps and restores.
	 */
	private int mWebWidth = 0, mWebHeight = 0;
	/**
	 * Holds the negated angle last passed to RotateWeb, which is the rotation the animation has
	 * left on the view.
	 */
	private float mWebOldRotate = 0;
	
	private class RotateLayout extends FrameLayout {
		private float mDegrees = 0;

		public RotateLayout(Context context) { super(context); }
		public RotateLayout(Context context, AttributeSet attrs) { super(context, attrs); }
		public RotateLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
		
		// Maps touch coordinates into the rotated frame before dispatching
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			int w = this.getWidth();
			int h = this.getHeight();
			float x = ev.getX();
			float y = ev.getY();
			// At 90 degrees a point (x, y) becomes (h - y, x); in a 400 by 300 frame, (100, 50)
			// becomes (250, 100). Any angle other than exactly 90 or -90 leaves the point
			// unchanged.
			if( mDegrees == 90.0f )
				ev.setLocation( h - y, x );
			else if( mDegrees == -90.0f )
				ev.setLocation( y, w - x );
			return super.dispatchTouchEvent(ev);
		}
		
		/**
		 * Only records the angle; the remapping happens on the next dispatched touch.
		 */
		public void vxRotate(float degrees) {
			mDegrees = degrees;
		}
	}
	
    private void createWeb(String url, int left, int top, int right, int bottom) {
        if( mWebView == null ) {
        	// The size is captured only on first creation, so later calls with other bounds do
        	// nothing until DestroyWeb clears the view.
        	mWebWidth = right - left;
        	mWebHeight = bottom - top;
        	mWebView = new WebView(this);
        	mWebView.getSettings().setJavaScriptEnabled(true);
        	mWebView.setWebViewClient(new WebViewClient() {			
        		@Override
        		public boolean shouldOverrideUrlLoading(WebView view, String url) {
        			// Returning false lets the WebView load every link itself instead of handing
        			// it to another app.
        			return false;
        		}
			});
        	// vxAddView does nothing when the framework was given no layout container, and then
        	// the page loads into a view that is in no layout.
        	super.vxAddView(mWebView, left, top, right, bottom);
        	mWebView.loadUrl(url);
        }        
    }
    
    private void DestroyWeb() {
    	if( mWebView != null ) {
    		// The view is removed from the layout before it is destroyed. The rotation is reset so
    		// the next createWeb starts unrotated.
    		super.vxRemoveView(mWebView);
    		mWebView.destroy();
    		mWebView = null;
    		mWebFrame = null;
    		mWebOldRotate = 0;
    	}
    }
    
    /**
     * Turning from 0 to a quarter turn swaps width and height, and turning back to 0 restores
     * them. Any other transition, such as 90 to -90, keeps the current size. The margins stay.
     */
    private void RotateWeb(float angle) {
    	if( mWebView != null ) {
	    	if( angle == -90.f && mWebOldRotate == 0.0f ) {
	            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
	            lp.width = mWebHeight; lp.height = mWebWidth;
	            mWebView.setLayoutParams(lp);
	    	} else
	    	if( angle == 90.f && mWebOldRotate == 0.0f ) {
	            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
	            lp.width = mWebHeight; lp.height = mWebWidth;
	            mWebView.setLayoutParams(lp);
	    	} else
	    	if( angle == 0.f && mWebOldRotate == -90.0f ) {
	            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
	            lp.width = mWebWidth; lp.height = mWebHeight;
	            mWebView.setLayoutParams(lp);
	    	} else
	    	if( angle == 0.f && mWebOldRotate == 90.0f ) {
	            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
	            lp.width = mWebWidth; lp.height = mWebHeight;
	            mWebView.setLayoutParams(lp);
	    	}
	    	
	    	mWebView.requestLayout();
	    	
            // The pivot is the view's center, and a duration of 0 with fillAfter applies the turn
            // at once and keeps it. For example, RotateWeb(90) turns from 0 to -90 and stores -90.
            // A later RotateWeb(0) then restores the size and turns from -90 back to 0.
            RotateAnimation ranim = new RotateAnimation(mWebOldRotate, -angle, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            ranim.setDuration(0);
            ranim.setFillAfter(true);
            mWebView.setAnimation(ranim);
            mWebOldRotate = -angle;
    	}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Turn on Wi-Fi and mobile data (hidden API, via reflection)
    	try {
            WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
            
            ConnectivityManager dataManager  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        	@SuppressWarnings("unchecked")
			Method dataMtd = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            dataMtd.setAccessible(true);
            dataMtd.invoke(dataManager, true);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
		} catch (Exception e) {
		}
    	
    	// Inflates main only while no vxView has been supplied. Its mainLayout container becomes
    	// the parent for views added through vxAddView.
    	if( super.NeedLayout() ) {
	        setContentView(R.layout.main);
	        ViewGroup lv = findViewById(R.id.mainLayout);
	        super.onCreate(lv, savedInstanceState);
    	}
    }
}
