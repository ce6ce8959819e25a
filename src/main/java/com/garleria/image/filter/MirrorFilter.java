/*
 * Hands each preview frame and each taken picture with its size straight to the jing_native
 * library. The filter keeps no state and does not override onInit, so it needs no setup before
 * use.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

/**
 * Mirrors the left half of the picture onto the right half.
 */
public class MirrorFilter extends IFilter {
    static {
        // Loaded when the class is first used, so the native methods resolve before any instance
        // calls them.
        System.loadLibrary("jing_native");
    }

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba);
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_mirror);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_mirror;
    }

    public native void taken(int width, int height, int rgba[]);

    public native void preview(int width, int height, byte yuv[], int rgba[]);
}
