/*
 * Renders frames through native code and starts native loading once per process. The first surface
 * creation initializes the engine and launches a background thread for nativeLoading, while the GL
 * thread keeps calling nativeRender.
 */
package com.zenlanex.iblastmoki;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AppRenderer implements GLSurfaceView.Renderer {
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// m_inited is static, so a recreated surface or a new renderer in the same process skips
    	// initialization and does not start a second loading thread.
    	if (!m_inited) {
    		nativeInit();
        	nativeLoadingStart();
    		new LoadingThread().start();
    		m_inited = true;
    	} 
   
    }

    public synchronized void onSurfaceChanged(GL10 gl, int w, int h) {
    	nativeResize(w, h);
    }

    public synchronized void onDrawFrame(GL10 gl) {
    	int isRun = nativeRender();					
		// A zero from nativeRender ends the whole process at once.
		if (0 == isRun) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
    }
    
    private static boolean m_inited = false;    
    
    private static native void nativeInit();
    private static native void nativeLoadingStart();
    private static native void nativeDone();
    private static native void nativeResize(int w, int h);
    private static native int nativeRender();
    private static native void nativeLoading();
    
    class LoadingThread extends Thread {
        LoadingThread() {
        }

        @Override
        public void run() {
        	AppRenderer.nativeLoading();
        }
    }
    

}
