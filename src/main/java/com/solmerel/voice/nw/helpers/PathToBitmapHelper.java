/*
 * Turns a list of amplitude values into a filled waveform shape that is mirrored about the
 * horizontal centre line, and renders it into two bitmaps of maxX by maxY pixels, one per colour.
 * The setters must run before init, which builds both paths from the stored samples and then draws
 * them. Each bitmap is created and drawn only the first time init sees a positive size, so later
 * init calls rebuild the paths but leave the existing bitmaps unchanged.
 */
package com.solmerel.voice.nw.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

public class PathToBitmapHelper {

    private Paint paint;
    private Path path, mirroredPath;

    /**
     * Bitmap size in pixels; the samples are spread across maxX, and nothing is built or drawn
     * unless both are positive.
     */
    private int maxX, maxY;
    /**
     * Amplitude that maps to the smallest bar height, offsetParam; maxAmpValue maps to half the
     * bitmap height.
     */
    private int minAmpValue;

    public void setMaxAmpValue(int maxAmpValue) {
        this.maxAmpValue = maxAmpValue;
    }

    private int maxAmpValue;
    /**
     * Amplitude samples in drawing order; setYs stores the caller's list itself.
     */
    private ArrayList<Integer> mYs;
    private Bitmap bitmap, bitmapForAnimation;



    public PathToBitmapHelper() {
        path = new Path();
        mirroredPath = new Path();
        mYs = new ArrayList<>();

        paint = new Paint();
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public void setMinAmpValue(int minAmpValue) {
        this.minAmpValue = minAmpValue;
    }

    public void setYs(ArrayList<Integer> mYs) {
        this.mYs = mYs;
    }

    public void init(int bitmapColor, int bitmapAnimationColor) {
        createPath();
        drawPathToBitmap(bitmapColor, bitmapAnimationColor);
    }

    private void createPath() {
        if (maxX > 0 && maxY > 0) {
            // Horizontal step per sample, so the last sample lands exactly at maxX.
            float dx = (float) maxX / mYs.size();
            float x = 0;

            // Integer division runs before the float conversion: for maxY 160 this gives 80 - 10 =
            // 70 and offsetParam 10, so heights span 10 to 80, the top half of the bitmap.
            float extensionParam = maxY / 2 - maxY / 16;
            float ampRange = maxAmpValue  - minAmpValue;
            float offsetParam = maxY / 16;
            float y;

            path = new Path();
            mirroredPath = new Path();
            for (int i = 0; i < mYs.size(); i++) {
                // Linear map of the sample into [offsetParam, offsetParam + extensionParam]; with
                // min 0, max 100 and sample 50 at maxY 160: 50 * 70 / 100 + 10 = 45.
                y = (mYs.get(i) - minAmpValue) * extensionParam / ampRange + offsetParam;
                // x advances before the point is added, so the first sample sits at dx rather than
                // 0 while the fresh path starts at the origin.
                x += dx;

                path.lineTo(x, y );
                mirroredPath.lineTo(x, -y );

            }
            // Dropping back to the centre line and closing to the origin makes the shape the area
            // between the curve and the centre.
            path.lineTo(x, 0);
            mirroredPath.lineTo(x, 0);

            path.close();
            mirroredPath.close();
        }
    }

    private void drawPathToBitmap(int bitmapColor, int bitmapAnimationColor) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(bitmapColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(0.1f);

        if (bitmap == null && maxX > 0 && maxY > 0) {
            bitmap = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            // Moves y = 0 to the vertical middle, so the positive-y path fills downward and the
            // negated mirror fills upward.
            canvas.translate(0, maxY / 2);
            canvas.drawPath(path, paint);
            canvas.drawPath(mirroredPath, paint);
        }



        // The second bitmap uses the same two paths in a second colour.
        paint.setColor(bitmapAnimationColor);
        if (bitmapForAnimation == null && maxX > 0 && maxY > 0) {

            bitmapForAnimation = Bitmap.createBitmap(maxX, maxY, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(bitmapForAnimation);
            canvas.translate(0, maxY / 2);
            canvas.drawPath(path, paint);
            canvas.drawPath(mirroredPath, paint);
        }

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBitmapForAnimation() {
        return bitmapForAnimation;
    }
}
