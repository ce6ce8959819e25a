/*
 * Smooths frames in native code with a byte curve built by FilterUtils.getBrightCurve. onInit
 * resets the strength to 30 and builds the curve for 0.6, and each scroll rebuilds it from the new
 * strength. onPreview and onTakePicture pass whatever curve is current, so until onInit has run
 * they pass a null map.
 */
package com.garleria.image.filter;

import android.view.MotionEvent;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;
import com.garleria.camera.SurfaceViewBase;

public class SmoothFilter extends IFilter {
    private byte mMap[];

    private static final int MAX_STRENGTH = 100;
    private static final int DEFAULT_STRENGTH = 30;
    private float mStrength = DEFAULT_STRENGTH;

    static {
        System.loadLibrary("jing_native");
    }

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba, mMap);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba, mMap);
    }

    @Override
    public void onInit(int w, int h) {
        mStrength = DEFAULT_STRENGTH;
        mMap = FilterUtils.getBrightCurve(0.6f);
    }

    @Override
    public boolean onScroll(SurfaceViewBase view, MotionEvent e1, MotionEvent e2, float disX, float disY) {
        // Uses the larger axis with the horizontal distance negated, so disX -60 with disY 20
        // gives 60.
        float dist = Math.abs(disX) > Math.abs(disY) ? -disX : disY;
        // Twenty units of scroll move the strength by one: 30 plus 60/20 gives 33. The clamp keeps
        // it within 0 to 100, so the curve argument runs from 0 to 2.
        mStrength = mStrength + dist / 20;
        if (mStrength > MAX_STRENGTH) {
            mStrength = MAX_STRENGTH;
        } else if (mStrength < 0) {
            mStrength = 0;
        }
        // 30, the default strength, gives onInit's 0.6.
        mMap = FilterUtils.getBrightCurve(mStrength / 50);

        return false;
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_smooth);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_smooth;
    }

    public native void taken(int width, int height, int rgba[], byte map[]);

    public native void preview(int width, int height, byte yuv[], int rgba[], byte map[]);
}
