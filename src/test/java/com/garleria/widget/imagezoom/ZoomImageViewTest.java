/*
 * Tests ZoomImageView geometry without gestures. Each test shows a 200x100 bitmap in a 400x400
 * view that is measured and laid out by hand, then maps the bitmap's own rectangle through
 * getImageMatrix to see where the photo lands after rotation, zoomTo, scrollBy or
 * resetImageMatrix. setUp runs before every test, so each one starts fitted at scale 1. The
 * animated zoom is checked by letting real time pass between main-looper runs.
 */
package com.garleria.widget.imagezoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View.MeasureSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageViewTest {
    /**
     * Matrix results are floats, so positions and scales are compared within a hundredth.
     */
    private static final float EPS = 0.01f;
    private ZoomImageView mView;

    @Before
    public void setUp() {
        mView = new ZoomImageView(RuntimeEnvironment.getApplication());
        // A 200x100 photo in a 400x400 view fits at 400x200, so zoom 2 fills the height.
        showPhoto(0);
    }

    private void showPhoto(int degree) {
        mView.setImageBitmapReset(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888),
                degree, true);
        int spec = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
        // Without measure and layout the view has no size, and the fit against 400x400 could not
        // be computed.
        mView.measure(spec, spec);
        mView.layout(0, 0, 400, 400);
    }

    private RectF photoRect() {
        // The bitmap's bounds in its own pixels; mapRect returns the screen box around the whole
        // photo, which stays axis-aligned when rotated.
        RectF rect = new RectF(0, 0, 200, 100);
        mView.getImageMatrix().mapRect(rect);
        return rect;
    }

    private static void assertRect(float l, float t, float r, float b, RectF rect) {
        assertEquals(l, rect.left, EPS);
        assertEquals(t, rect.top, EPS);
        assertEquals(r, rect.right, EPS);
        assertEquals(b, rect.bottom, EPS);
    }

    @Test
    public void fitsRotatedPhotoWholeAndCentred() {
        showPhoto(90);
        // Turned, the photo is 100x200, so it fits at 200x400 in the middle of the view.
        assertRect(100, 0, 300, 400, photoRect());
        assertEquals(1f, mView.getScale(), EPS);
        // At 200x400, zoom 2 makes the photo 400x800, which fills the width.
        assertEquals(2f, mView.getBestZoom(), EPS);
        // The whole photo is visible, so both edges count as reached.
        assertTrue(mView.leftMost());
        assertTrue(mView.rightMost());
    }

    @Test
    public void zoomToPointKeepsThatPointFixed() {
        float[] pt = {100, 200};
        Matrix inverse = new Matrix();
        mView.getImageMatrix().invert(inverse);
        // The inverse turns screen point (100, 200) into bitmap point (50, 50), given the fit
        // scale of 2 and the top offset of 100.
        inverse.mapPoints(pt);

        mView.zoomTo(2f, 100, 200);

        mView.getImageMatrix().mapPoints(pt);
        assertEquals(100, pt[0], EPS);
        assertEquals(200, pt[1], EPS);
        assertEquals(2f, mView.getScale(), EPS);
        // At scale 2 the photo is 800x400; keeping (100, 200) fixed puts the left at 100 - 2 × 100
        // = -100 and the top at 200 - 2 × 100 = 0.
        assertRect(-100, 0, 700, 400, photoRect());
    }

    @Test
    public void scrollByKeepsPhotoWithinViewEdges() {
        // Float arguments: scrollBy(int, int) is View's own. A photo smaller than the view
        // does not move.
        mView.scrollBy(50f, 50f);
        assertRect(0, 100, 400, 300, photoRect());

        // About the centre the photo spans -200 to 600 across, so neither edge is reached.
        mView.zoomTo(2f, 200, 200);
        assertFalse(mView.leftMost());
        assertFalse(mView.rightMost());

        // A positive x moves the photo right until its left edge stops at 0; the height already
        // fills the view, so y stays put.
        mView.scrollBy(1000f, 50f);
        assertRect(0, 0, 800, 400, photoRect());
        assertTrue(mView.leftMost());
        assertFalse(mView.rightMost());

        // The large negative x stops with the right edge at 400, so the left edge sits at -400.
        mView.scrollBy(-5000f, -50f);
        assertRect(-400, 0, 400, 400, photoRect());
        assertFalse(mView.leftMost());
        assertTrue(mView.rightMost());

        mView.resetImageMatrix();
        // Reset goes back to the fitted, centred placement at scale 1.
        assertEquals(1f, mView.getScale(), EPS);
        assertRect(0, 100, 400, 300, photoRect());
    }

    @Test
    public void animatedZoomReachesTarget() throws InterruptedException {
        mView.zoomTo(3f, 50);
        // The animation runs on real time, so let it pass between looper runs.
        for (int i = 0; i < 20 && Math.abs(mView.getScale() - 3f) > EPS; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3f, mView.getScale(), EPS);
        // Scale 3 about the view centre gives a 1200x600 photo: 200 - 600 = -400 on the left and
        // 200 - 300 = -100 at the top.
        assertRect(-400, -100, 800, 500, photoRect());
    }
}
