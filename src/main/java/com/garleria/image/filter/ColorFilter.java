/*
 * Changes a colour filter's strength with scroll gestures and passes frames to native code. onInit
 * resets the strength to 50 and onScroll moves it within 10 to 100. Both copy it into the shared
 * float array that onPreview and onTakePicture hand to the native library loaded in the static
 * block.
 */
package com.garleria.image.filter;

import android.view.MotionEvent;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;
import com.garleria.camera.SurfaceViewBase;

public class ColorFilter extends IFilter {
    private static final float DEFAULT_STRENGTH = 50f;
    private static final float MAX_STRENGTH = 100f;
    private static final float MIN_STRENGTH = 10f;

    private float mStrength = DEFAULT_STRENGTH;

    static {
        System.loadLibrary("jing_native");
    }

    /**
     * Entries 7 and 11 hold the strength.
     */
    float matrix[] = {1, 0, 0, 0, 0, 1, 0, DEFAULT_STRENGTH, 0, 0, 1, DEFAULT_STRENGTH};

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba, matrix);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba, matrix);
    }

    @Override
    public void onInit(int w, int h) {
        mStrength = DEFAULT_STRENGTH;
        matrix[7] = matrix[11] = mStrength;
    }

    @Override
    public boolean onScroll(SurfaceViewBase view, MotionEvent e1, MotionEvent e2, float disX, float disY) {
        // The larger axis wins, and a horizontal distance is negated: disX -40 with disY 10 gives
        // 40.
        float dist = Math.abs(disX) > Math.abs(disY) ? -disX : disY;
        // Twenty units of scroll move the strength by one, so 50 plus 40/20 gives 52 before the
        // clamp below.
        mStrength = mStrength + dist / 20;
        if (mStrength > MAX_STRENGTH) {
            mStrength = MAX_STRENGTH;
        } else if (mStrength < MIN_STRENGTH) {
            mStrength = MIN_STRENGTH;
        }

        matrix[7] = matrix[11] = mStrength;

        // Returns false whether or not the strength changed.
        return false;
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_color);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_yellow;
    }

    public native void taken(int width, int height, int rgba[], float matrix[]);

    public native void preview(int width, int height, byte yuv[], int rgba[], float matrix[]);
}
