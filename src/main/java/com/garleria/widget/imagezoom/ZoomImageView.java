/*
 * Displays a bitmap whose on-screen matrix is always the base matrix followed by the supplementary
 * one. setBaseMatrix fits the rotated bitmap to the current view size, while zoomTo and scrollBy
 * change only the supplementary matrix. center then corrects that matrix and pushes the product to
 * the ImageView. The animated variants post Runnables on a Handler that step along an ease-out
 * curve until the duration has passed. The fit is redone on every layout, so a bitmap set before
 * the view has a size (base scale 0) is fitted later.
 */
package com.garleria.widget.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.ImageView;

/**
 * Shows a bitmap through base * supplementary matrices: the base one rotates the bitmap and fits
 * it to the view (zoom 1), the supplementary one holds the user's zoom and pan.
 */
public class ZoomImageView extends ImageView {
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Reused holder for the base matrix times the supplementary one; getImageViewMatrix overwrites
     * it on each call.
     */
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    /**
     * Bound to the looper of the thread that builds the view, so animation steps run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    private Bitmap mBitmap;
    private int mDegree;

    public ZoomImageView(Context context) {
        super(context);
        // The MATRIX scale type makes the ImageView draw with the matrix given to setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBitmapReset(Bitmap bitmap, int degree, boolean reset) {
        mBitmap = bitmap;
        mDegree = degree;
        setImageBitmap(bitmap);
        if (reset) {
            // With reset false, the user's zoom and pan carry over to the new bitmap.
            mSuppMatrix.reset();
        }
        setBaseMatrix();
        center();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view size, which is known only now.
        if (mBitmap != null) {
            setBaseMatrix();
            center();
        }
    }

    public float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Only scales and translations are ever posted to mSuppMatrix, so MSCALE_X is the zoom
        // relative to the fit: 1 means fitted, 2 means twice that.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    public float getMaxZoom() {
        float fw = getRotatedWidth() / (float) getWidth();
        float fh = getRotatedHeight() / (float) getHeight();
        // Example: a 2000x1500 bitmap at 0° in a 1000x1000 view gives fw=2, so the cap is 8. A
        // 100x100 bitmap gives 0.4, so the cap falls back to max(bestZoom, 1).
        return Math.max(Math.max(getBestZoom(), 1f), Math.max(fw, fh) * 4);
    }

    public float getBestZoom() {
        float ws = getWidth() / (float) getRotatedWidth();
        float hs = getHeight() / (float) getRotatedHeight();
        // The zoom at which the fitted bitmap fills both sides. For the 2000x1500 bitmap, ws=0.5
        // and hs=0.667, giving 1.333.
        return Math.max(ws, hs) / Math.min(ws, hs);
    }

    public void zoomTo(float scale, float durationMs) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
    }

    public void zoomTo(float scale, float centerX, float centerY) {
        // The step is relative: going from zoom 2 to zoom 3 posts a scale of 1.5 about the centre
        // point.
        float delta = scale / getScale();
        mSuppMatrix.postScale(delta, delta, centerX, centerY);
        center();
    }

    public void zoomTo(final float scale, final float centerX, final float centerY,
            final float durationMs) {
        final long startTime = System.currentTimeMillis();
        final float oldScale = getScale();
        mHandler.post(new Runnable() {
            public void run() {
                // Elapsed time is clamped to the duration, so the last step lands exactly on
                // scale, because easeOut at t=duration returns start+change.
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                zoomTo(Cubic.easeOut(currentMs, oldScale, scale - oldScale, durationMs),
                        centerX, centerY);
                if (currentMs < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }

    public void scrollBy(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        center();
    }

    public void scrollBy(final float dx, final float dy, final float durationMs) {
        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {
            float old_x = 0, old_y = 0;

            public void run() {
                float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
                // x and y are eased total offsets. Only their growth since the last step is
                // applied, so the steps add up to dx and dy before center's corrections.
                float x = Cubic.easeOut(currentMs, 0, dx, durationMs);
                float y = Cubic.easeOut(currentMs, 0, dy, durationMs);
                scrollBy(x - old_x, y - old_y);
                old_x = x;
                old_y = y;
                if (currentMs < durationMs) {
                    mHandler.post(this);
                }
            }
        });
    }

    // Edges are compared with a pixel of slack for float rounding in the matrices.
    public boolean leftMost() {
        return getBitmapRect().left >= -1f;
    }

    public boolean rightMost() {
        return getBitmapRect().right <= getWidth() + 1f;
    }

    public void resetImageMatrix() {
        mSuppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }

    private int getRotatedWidth() {
        // 90 and 270 degrees swap the sides; the degree is expected to be a multiple of 90.
        return mDegree % 180 == 0 ? mBitmap.getWidth() : mBitmap.getHeight();
    }

    private int getRotatedHeight() {
        return mDegree % 180 == 0 ? mBitmap.getHeight() : mBitmap.getWidth();
    }

    private void setBaseMatrix() {
        float rw = getRotatedWidth();
        float rh = getRotatedHeight();
        // Example: a 400x300 bitmap at 90° in a 600x1000 view gives rw=300, rh=400 and scale
        // min(2, 2.5) = 2.
        float scale = Math.min(getWidth() / rw, getHeight() / rh);
        mBaseMatrix.reset();
        // Turn about the bitmap centre so the rotated photo lies at (0, 0, rw, rh).
        mBaseMatrix.postTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
        mBaseMatrix.postRotate(mDegree);
        mBaseMatrix.postTranslate(rw / 2, rh / 2);
        mBaseMatrix.postScale(scale, scale);
        // Centres the leftover space: in the example, the 600x800 picture moves down by 100.
        mBaseMatrix.postTranslate((getWidth() - rw * scale) / 2, (getHeight() - rh * scale) / 2);
    }

    private Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        // postConcat applies the supplementary matrix after the base one, so zoom centres and pan
        // distances are in view pixels.
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    private RectF getBitmapRect() {
        RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        return rect;
    }

    /** Centres a side smaller than the view, and closes any gap at the edges of a larger one. */
    private void center() {
        RectF rect = getBitmapRect();
        float dx = 0, dy = 0;
        int width = getWidth(), height = getHeight();
        if (rect.width() < width) {
            // Example: in a view 1000 wide, a rect spanning 100..800 gets dx = 150 - 100 = 50,
            // leaving 150 on each side.
            dx = (width - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < width) {
            dx = width - rect.right;
        }
        if (rect.height() < height) {
            dy = (height - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < height) {
            dy = height - rect.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        // Every zoom and scroll ends here, so this is where the ImageView receives the new matrix.
        setImageMatrix(getImageViewMatrix());
    }
}
