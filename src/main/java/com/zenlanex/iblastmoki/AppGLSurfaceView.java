/*
 * Hosts the OpenGL view that drives AppRenderer and forwards each touch and key-down event to
 * native code as plain integers. Touches are split per pointer, so native code gets one call per
 * finger, tagged with its pointer id and an action code, while key presses go to nativeOnKeyEvent
 * with the key code and the event's action.
 */
package com.zenlanex.iblastmoki;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class AppGLSurfaceView extends GLSurfaceView {
    public AppGLSurfaceView(Context context) {
        super(context);

        // The renderer is kept in mRenderer, and setRenderer starts the GL thread that calls it.
        mRenderer = new AppRenderer();
        setRenderer(mRenderer);
    }

    @Override    
    public boolean onTouchEvent(MotionEvent event) {   
        final int action = event.getAction();
        // Masking drops the pointer-index bits, so a second-finger down or up for any finger lands
        // in the same case.
        final int touchAction = (action & MotionEvent.ACTION_MASK);      

        switch (touchAction){
            case MotionEvent.ACTION_MOVE: {
                final int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                   // Each pointer gets its own call with the unmasked action, and the int cast
                   // truncates fractional pixel coordinates toward zero.
                   nativeOnTouchEvent((int)event.getX(i), (int)event.getY(i), event.getPointerId(i), action);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The index sits in the high bits: action 0x0105 gives index 1, so only the second
                // pointer is reported, as a plain ACTION_DOWN.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                nativeOnTouchEvent((int)event.getX(pointerIndex), (int)event.getY(pointerIndex), event.getPointerId(pointerIndex), MotionEvent.ACTION_DOWN);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                nativeOnTouchEvent((int)event.getX(pointerIndex), (int)event.getY(pointerIndex), event.getPointerId(pointerIndex), MotionEvent.ACTION_UP);
                break;
            }
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                   nativeOnTouchEvent((int)event.getX(i), (int)event.getY(i), event.getPointerId(i), action);
                }
                break;
            }
        }
        // Returning true consumes every touch, even actions no case above matches.
        return true;
    }

    @Override   
	public boolean onKeyDown(int keyCode,KeyEvent event)      
	{
        // Every key is forwarded first, and returning true for all of them, Back included, keeps
        // the system from acting on any key.
        nativeOnKeyEvent(keyCode, event.getAction());
        switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
			return true;
        }
        
        return true; 
	}
     
    
    AppRenderer mRenderer;

    private native void nativeOnTouchEvent(int x, int y, int pointerId, int action);
    private native void nativeOnKeyEvent(int keyCode, int action);

}
