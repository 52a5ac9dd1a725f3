/*
 * Gives native code a drawing surface and its touch input, forwarding each through vxJNILib with
 * this view as the first argument. Every constructor registers the view as its own holder
 * callback, so surface creation, changes and destruction reach native code. Touches are split per
 * pointer and tagged with vxJNILib's down, up or move code.
 */
package com.telrizo.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class vxView extends SurfaceView implements SurfaceHolder.Callback {

	public vxView(Context context) {
		super(context);
		getHolder().addCallback(this);
    	// Focusable so the view can take input focus.
    	setFocusable(true);
	}

    public vxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
    	setFocusable(true);
    }

	public vxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
    	setFocusable(true);
	}
	
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
		vxJNILib.onViewSurfaceCreate( this, holder );
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		vxJNILib.onViewSurfaceChange( this, holder, format, width, height );
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		vxJNILib.onViewSurfaceDestroy( this, holder );
	}
	
	@Override
    public boolean onTouchEvent( MotionEvent event ) {
        int action = event.getAction();
        // The low 8 bits hold the action kind and the next bits the pointer index. For example,
        // action 0x0105 is ACTION_POINTER_DOWN for index 1.
        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN: {
	        	// A first down has zero index bits, so this reads pointer 0, matching getX(0) and
	        	// getY(0).
	        	int id = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	        	vxJNILib.onTouchEvent( this, id, vxJNILib.TouchDownAction, event.getX(0), event.getY(0) );
	            break;
	        }
	        case MotionEvent.ACTION_POINTER_DOWN: {
	        	int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        	int id = event.getPointerId(index);
	        	vxJNILib.onTouchEvent( this, id, vxJNILib.TouchDownAction, event.getX(index), event.getY(index) );
	            break;
	        }
	        case MotionEvent.ACTION_MOVE: {
	            // One move event carries every current pointer, so each is reported as its own
	            // move.
	            final int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                	vxJNILib.onTouchEvent( this, event.getPointerId(i), vxJNILib.TouchMoveAction, event.getX(i), event.getY(i) );
                }
	            break;
	        }
		    case MotionEvent.ACTION_UP: {
	        	int id = event.getPointerId((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	        	vxJNILib.onTouchEvent( this, id, vxJNILib.TouchUpAction, event.getX(0), event.getY(0) );
		        break;
		    }
		    case MotionEvent.ACTION_POINTER_UP: {
	        	int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        	int id = event.getPointerId(index);
	        	vxJNILib.onTouchEvent( this, id, vxJNILib.TouchUpAction, event.getX(index), event.getY(index) );
		        break;
			}
		    // A cancel is reported to native code as an up for every pointer still down.
		    case MotionEvent.ACTION_CANCEL: {
	        	for (int i = 0; i < event.getPointerCount(); i++)
	        		vxJNILib.onTouchEvent( this, event.getPointerId(i), vxJNILib.TouchUpAction, event.getX(i), event.getY(i) );
		        break;
			}
        }
        // Returning true consumes every event, including unhandled actions, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }

}
