/*
 * Sends each preview frame and taken picture to the jing_native library together with the three
 * stored colour values. The fields are read afresh on every call, so a setColor call shows from
 * the next frame on.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

/**
 * Keeps the colours near one chosen colour and turns every other pixel grey.
 */
public class SingleColorFilter extends IFilter {
    // Bytes 0, 1 and 2 of the kept colour; this default is red on screen.
    private int mR = 0;
    private int mG = 0;
    private int mB = 255;

    static {
        System.loadLibrary("jing_native");
    }

    public void setColor(byte r, byte g, byte b) {
        // & 0xff undoes sign extension, so byte -1 becomes 255 and each field stays within 0-255.
        mR = r & 0xff;
        mG = g & 0xff;
        mB = b & 0xff;
    }

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba, mR, mG, mB);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba, mR, mG, mB);
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_singleColor);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_singlecolor;
    }

    public native void taken(int width, int height, int rgba[], int r, int g, int b);

    public native void preview(int width, int height, byte yuv[], int rgba[], int r, int g, int b);
}
