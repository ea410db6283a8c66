package com.solmerel.voice.nw.customComponents;

import android.graphics.Canvas;
import android.util.Log;

public class AmplitudeDrawThread extends Thread {
    private AmplitudeSurfaceView view;
    /**
     * Volatile so setRunning(false) from the UI thread is seen by this loop.
     */
    private volatile boolean running = false;

    public AmplitudeDrawThread(AmplitudeSurfaceView view) {
        this.view = view;
    }

    public void setRunning(boolean run) {
    	running = run;
    }
    
    @Override
    public void run() {
        while (running) {
        	long t1 = System.currentTimeMillis();
        	Canvas canvas = null;
            try {
            	// Make sure the surface has been created.
                if (!view.getHolder().getSurface().isValid())
                    continue;
                canvas = view.getHolder().lockCanvas();
                synchronized (view.getHolder()) {    
                	// Call update method to change position of graphics if any.
                    view.update();
                    // Draw the canvas on the panel.  
                    view.draw(canvas);            
                }
            } finally {
                // in case of an exception the surface is not left in 
                // an inconsistent state
                if (canvas != null) {
                    view.getHolder().unlockCanvasAndPost(canvas);
                }
            }
            // sleep time
            long t2 = System.currentTimeMillis();
            long frameTime = 50L;
            // The frame budget is 50 ms, about 20 frames a second, so a frame that took 12 ms
            // sleeps 38 ms.
            long sleepTime = frameTime - (t2-t1);
            try {
            	Log.d("sleept", String.valueOf(sleepTime));
                if (sleepTime > 0) {
                	this.sleep(sleepTime);
                }
                else {
                	// A frame over budget still pauses briefly, giving other threads a turn before
                	// the next one.
                	this.sleep(10);
                }
            } 
            catch (Exception e) {}
        }
    }
}
