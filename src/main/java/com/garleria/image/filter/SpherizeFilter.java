/*
 * Sends each frame and taken picture to the jing_native library with a centre and a radius in
 * picture pixels. onInit places the centre in the middle and sets the radius. setCenter can move
 * the centre afterwards, but a later onInit puts it back in the middle.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

/**
 * Bulges a circle of the picture outwards, as if seen through a glass ball.
 */
public class SpherizeFilter extends IFilter {
    private int mX;
    private int mY;
    /**
     * All three stay 0 until onInit or setCenter sets them.
     */
    private int mRadius;

    static {
        System.loadLibrary("jing_native");
    }

    /**
     * In picture coordinates.
     */
    public void setCenter(int x, int y) {
        mX = x;
        mY = y;
    }

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba, mX, mY, mRadius);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba, mX, mY, mRadius);
    }

    @Override
    public void onInit(int w, int h) {
        // Example for a 640x480 picture: the centre is (320, 240), and the radius is 240, half the
        // shorter side.
        mX = w / 2;
        mY = h / 2;
        mRadius = Math.min(w, h) / 2;
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_sperize);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_sperize;
    }

    public native void taken(int width, int height, int rgba[], int x, int y, int radius);

    public native void preview(int width, int height, byte yuv[], int rgba[], int x, int y, int radius);
}
