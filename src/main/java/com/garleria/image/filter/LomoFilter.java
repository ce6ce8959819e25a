/*
 * Sends each preview frame and taken picture, together with a contrast table, to the jing_native
 * library. The table is built by onInit, so until onInit has run the native calls receive null.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

/**
 * Strong contrast through a lookup table, with darkened corners.
 */
public class LomoFilter extends IFilter {
    /**
     * Rebuilt on every onInit call, and the same table serves both preview frames and taken
     * pictures.
     */
    private byte mMap[];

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
        // Maps 0 to 8 and 255 to 246, steepest around mid-grey.
        mMap = FilterUtils.getContrastMap(0.15f);
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_lomo);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_lomo;
    }

    public native void taken(int width, int height, int rgba[], byte map[]);

    public native void preview(int width, int height, byte yuv[], int rgba[], byte map[]);
}
