/*
 * Filter contract: preview takes RGBA and YUV buffers, capture takes RGBA, plus a name and icon.
 * onInit does nothing by default.
 */
package com.garleria.image.filter;

abstract public class IFilter extends SurfaceGestureListener {
    abstract public void onPreview(int[] rgba, byte[] yuv, int width, int height);
    abstract public void onTakePicture(int[] rgba, int width, int height);
    public void onInit(int width, int height) {};
    public abstract String getName();
    public abstract int getIconId();
}
