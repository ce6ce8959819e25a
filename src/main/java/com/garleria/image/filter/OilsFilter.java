/*
 * Forwards each preview frame, as yuv bytes plus the rgba array, and each taken picture to the
 * jing_native library. The filter holds no fields, so any instance can be used without onInit.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

/**
 * Oil paint: each pixel takes the average colour of the most common brightness level around it.
 */
public class OilsFilter extends IFilter {
    static {
        // A missing library fails here, when the class is first loaded, rather than at the first
        // frame.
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
        return JingCamApp.get().getString(R.string.filter_oils);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_oils;
    }

    public native void taken(int width, int height, int rgba[]);

    public native void preview(int width, int height, byte yuv[], int rgba[]);
}
