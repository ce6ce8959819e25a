/*
 * Applies a curve read from an asset to preview frames and taken pictures through the jing_native
 * library. The curve is read once, by onInit, so until onInit has run the curve handed to native
 * code is null.
 */
package com.garleria.image.filter;

import com.garleria.camera.JingCamApp;
import com.garleria.camera.R;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Maps each byte through a curve read from an asset: 768 bytes, the maps for bytes 0, 1 and 2 in
 * turn.
 */
public class CurveFilter extends IFilter {
    private final String mAssetPath;
    private byte mCurve[];

    static {
        System.loadLibrary("jing_native");
    }

    public CurveFilter(String assetPath) {
        mAssetPath = assetPath;
    }

    @Override
    public void onPreview(int[] rgba, byte[] yuv, int w, int h) {
        preview(w, h, yuv, rgba, mCurve);
    }

    @Override
    public void onTakePicture(int[] rgba, int width, int height) {
        taken(width, height, rgba, mCurve);
    }

    @Override
    public void onInit(int w, int h) {
        // Read here rather than in the constructor, which runs before the app can open assets.
        if (mCurve != null) {
            return;
        }
        byte curve[] = new byte[768];
        try {
            // The caller owns the asset stream, so it is closed in the finally block even when the
            // read fails.
            DataInputStream in = new DataInputStream(Utils.openFileFromAsset(mAssetPath));
            try {
                // readFully fails with an EOFException when the asset holds fewer than 768 bytes,
                // and bytes beyond 768 are never read.
                in.readFully(curve);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Assigned only after a full read, so a failed read leaves mCurve null and the next onInit
        // tries again.
        mCurve = curve;
    }

    @Override
    public String getName() {
        return JingCamApp.get().getString(R.string.filter_curve);
    }

    @Override
    public int getIconId() {
        return R.drawable.filter_hot;
    }

    public native void taken(int width, int height, int rgba[], byte curve[]);

    public native void preview(int width, int height, byte yuv[], int rgba[], byte curve[]);
}
