/*
 * Reveals a bitmap from left to right on a transparent surface by widening the drawn slice each
 * frame from a start percentage of the view width to an end percentage. startAnimation stops any
 * earlier draw thread, computes the end column and per-frame step, sets the starting column, then
 * starts an AmplitudeDrawThread. That thread calls update and then draw under the holder lock each
 * frame. Destroying the surface stops and joins the thread.
 */
package com.solmerel.voice.nw.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solmerel.voice.nw.helpers.VConstants;

public class AmplitudeSurfaceView extends SurfaceView {
	private Bitmap bitmap;
	private AmplitudeDrawThread animationThread;
	private int stopAnimationFactorX;
	private float progress, animationOffset;
	private RectF dst;
	private Rect src;
	private Paint paintBitmap;
	boolean isLoop = false;
	
	public void setIsLoop(boolean isLoop){
		this.isLoop = isLoop;
	}
	
	public AmplitudeSurfaceView(Context context) {
		super(context);
		progress = 0;
		paintBitmap = new Paint();
		SurfaceHolder sh = getHolder();
		sh.setFormat(PixelFormat.TRANSPARENT);
		sh.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// properly stop the thread
				stopAndReleaseThread();
			}
		});
	}

	/** properly wait the thread to end. */
	private void stopAndReleaseThread() {
		// Clearing the volatile running flag ends the thread's loop after its current frame, and
		// join is retried until it completes without interruption, so no frame is still drawing
		// when this returns.
		if (animationThread != null && animationThread.isAlive()) {
			boolean retry = true;
			animationThread.setRunning(false);
			while (retry) {
				try {
					animationThread.join();
					retry = false;
				} catch (InterruptedException e) {
					// we will try it again and again...
				}
			}
		}
	}
	int startOffset = 0;
	int endOffset = 0;
	int duration = 0;
	public void setEndOffset(int endOffset){
		this.endOffset = endOffset;
		// Uses integer math on the current width, so it must be called after layout; for example,
		// width 600 and endOffset 75 give column 450.
		stopAnimationFactorX = (getWidth() * endOffset) / 100;
	}
	public void setStartOffset(int startOffset){
		// Time in milliseconds
		// frames * (1/sec) * (seconds/1000 ms)
		this.startOffset = startOffset;
		animationOffset = ((duration - startOffset) * VConstants.FPS) / 1000L;
		animationOffset = getWidth()/animationOffset;
	}

	public void setDuration(int newDuration){
		this.duration = newDuration;
		// The step is the width divided by the number of frames; for example, if FPS were 20, a
		// 2000 ms duration with startOffset 0 gives 40 frames and a 15 px step on a 600 px view.
		animationOffset = ((duration - startOffset) * VConstants.FPS) / 1000L;
		animationOffset = getWidth()/animationOffset;
	}

	private void setUpForAnimation() {
		progress = (getWidth() * startOffset) / 100;
		animationOffset = ((duration - startOffset) * VConstants.FPS) / 1000L;
		animationOffset = getWidth()/animationOffset;
		
		// The rectangles are created only on the first setup; later calls move their left edges to
		// the start column so a loop reveals from there again.
		if (null == src || null == dst) {
			dst = new RectF(0f, 0f, progress, getHeight());
			src = new Rect(0, 0, (int) progress, getHeight());
		} else {
			src.left = (int) progress;
			dst.left = (int) progress;
		}
	}
	public void startAnimation(int startPercent, int endPercent, int durationInMili, boolean isLoop){
		this.isLoop = isLoop;
		if(animationThread != null){
			stopAndReleaseThread();
		}
		this.setEndOffset(endPercent);
		this.setStartOffset(startPercent);
		this.setDuration(durationInMili);
		setUpForAnimation();
		animationThread = new AmplitudeDrawThread(this);
	    animationThread.setRunning(true);
	    animationThread.start();
	}

	public void update() {
		// Each frame extends the visible slice by one step until it reaches the end column.
		if (progress < stopAnimationFactorX) {
			dst.right = progress;
			src.right = (int) progress;
			progress += animationOffset;
		}else if(isLoop){
			setUpForAnimation();
		}else {
			// Zero-width rectangles draw nothing, and clearing running lets the thread exit after
			// this frame.
			dst.right = 0;
			src.right = 0;
			animationThread.setRunning(false);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (null == canvas || null == bitmap)
			return;
		// clear the previous frame
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// draw the bitmap
		canvas.drawBitmap(bitmap, src, dst, paintBitmap);
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
		// The rectangles are rebuilt from the left edge, as wide as the current progress and as
		// tall as the view.
		dst = new RectF(0f, 0f, progress, getHeight());
		src = new Rect(0, 0, (int) progress, getHeight());
		paintBitmap.setAntiAlias(true);
	}
}
