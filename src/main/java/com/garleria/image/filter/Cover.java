/*
 * Holds an asset path and decodes it into a Bitmap on the first getBitmap call. It caches that
 * Bitmap until recycle or setCover clears it.
 */
package com.garleria.image.filter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Cover {
    private String mFilePath;
    private Bitmap mCover;

    public Cover() {
    }

    public Cover(String f) {
        mFilePath = f;
    }

    public Bitmap getBitmap() {
        if (mCover == null && mFilePath != null) {
            // An IOException is swallowed and leaves mCover null, so getBitmap returns null and
            // the next call tries again.
            try (InputStream in = Utils.openFileFromAsset(mFilePath)) {
                mCover = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
            }
        }
        return mCover;
    }

    public void setCover(String file) {
        // Dropping the old bitmap first makes the next getBitmap decode the new path.
        recycle();
        mFilePath = file;
    }

    public void recycle() {
        if (mCover != null) {
            mCover.recycle();
            mCover = null;
        }
    }
}
