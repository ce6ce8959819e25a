/*
 * Drives the camera app's gallery through Robolectric. Each test launches the app, writes
 * solid-colour JPEGs into the public DCIM/Camera folder, opens the gallery by clicking the camera
 * screen's thumbnail, and then checks which file and colour are on show after synthetic swipes,
 * taps, pinches, share and delete clicks. The fields f and a are shared state: start3, or a test
 * that sets them itself, must run before at and shown read them. Gestures are sent through swipe,
 * send and pinch, which dispatch MotionEvents and then run the main looper, so animations and
 * timeouts finish before anything is asserted.
 */
package com.garleria.camera;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.*;
import android.widget.ImageView;

import com.garleria.widget.imagezoom.ZoomImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /** A 640x480 JPEG of one colour in DCIM/Camera, age s old, EXIF orientation ort. */
    static File photo(String name, int color, int age, int ort) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory("DCIM"), "Camera/" + name);
        // The Camera subfolder may not exist yet in a fresh sandbox, so it is created before the
        // stream opens.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Orientation is written after compress, and saveAttributes rewrites the file with the new
        // tag.
        var exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ort);
        exif.saveAttributes();
        // The timestamp is set last, because the EXIF rewrite above changes the file again; a
        // larger age means older, so ages 0, 1 and 2 give the newest-first order r, g, b.
        f.setLastModified(1600000000000L - age * 1000L);
        return f;
    }

    /**
     * f[i] is the photo the gallery should show at position i, with index 0 the newest.
     */
    File[] f;
    PhotosGalleryActivity a;

    /** Opens the gallery on red (newest), green, blue; returns its PhotoSwipeGallery. */
    View start3() throws Exception {
        // The camera activity starts before any photo is written; the gallery lists the folder
        // only when open runs.
        Activity cam = StartApp.launch().get();
        f = new File[] {photo("r.jpg", Color.RED, 0, 0), photo("g.jpg", Color.GREEN, 1, 0),
                photo("b.jpg", Color.BLUE, 2, 0)};
        a = open(cam);
        return a.findViewById(R.id.iv_photo_gallery);
    }

    void at(int i, int colour) {
        // Both the activity's current photo and the pixels of the page on screen must agree, so a
        // stale bitmap on a correct index still fails.
        assertEquals(f[i].getPath(), a.getCurrentPhoto().fileName);
        assertEquals(colour, colour(shown()));
    }

    static PhotosGalleryActivity open(Activity cam) {
        cam.findViewById(R.id.iv_pic_gallery).performClick();
        // Robolectric records the started intent instead of starting anything, so the gallery is
        // built from that intent and taken through setup by hand.
        Intent i = shadowOf(cam).getNextStartedActivity();
        assertEquals(PhotosGalleryActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(PhotosGalleryActivity.class, i).setup().get();
    }

    ZoomImageView shown() {
        // Child 0 of the gallery is taken as the page on show; at and the zoom checks rely on
        // this.
        return (ZoomImageView) ((ViewGroup) a.findViewById(R.id.iv_photo_gallery)).getChildAt(0);
    }

    static int colour(ImageView v) {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // Only the centre pixel is sampled and thresholded at 128, so JPEG noise does not matter;
        // any pixel that is neither clearly red nor clearly green counts as blue.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(p) > 128 ? Color.RED : Color.green(p) > 128 ? Color.GREEN : Color.BLUE;
    }

    /** step px a 10 ms at y 200; 20+ moves fill the velocity tracker's ring. Then idle(400): the
     *  animations repost until their real-time end, and the double-tap timeout passes. */
    static void swipe(View v, float x0, float x1, float step) {
        // From 250 to 90 with step 8: 160 / 8 = 20, plus 1 gives 21 points, so 20 moves of 8 px
        // every 10 ms, which is 800 px/s over 160 px.
        int n = (int) (Math.abs(x1 - x0) / step) + 1;
        float[] xy = new float[2 * n];
        for (int i = 0; i < n; i++) {
            // signum sets the direction; the last point lands on x1 only when the distance is a
            // multiple of step.
            xy[2 * i] = x0 + Math.signum(x1 - x0) * step * i;
            xy[2 * i + 1] = 200;
        }
        StartApp.touch(v, xy);
        StartApp.idle(400);
    }

    static void send(View v, long t, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] p = new PointerProperties[n];
        PointerCoords[] c = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointerProperties();
            // Pointer ids equal their index, so pointer 1 is always the second x,y pair.
            p[i].id = i;
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Down time and event time are both t, and every pointer is reported on each event.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void thumbnail() throws Exception {
        var c = StartApp.launch();
        ImageView thumb = c.get().findViewById(R.id.iv_pic_gallery);
        // With no photo on disk, the thumbnail keeps the default drawable and is not rotated.
        assertEquals(c.get().getDrawable(R.drawable.ic_default_thumb).getConstantState(),
                thumb.getDrawable().getConstantState());
        assertEquals(0f, thumb.getRotation(), 0f);

        photo("old.jpg", Color.RED, 1, 0);
        photo("new.jpg", Color.GREEN, 0, ExifInterface.ORIENTATION_ROTATE_90);
        // The photos are written after launch, so pausing and resuming is what makes the activity
        // load the newest one again.
        c.pause().resume();
        Bitmap b = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // The 640x480 photo is scaled so that its longer side is 50 px.
        assertEquals(50, Math.max(b.getWidth(), b.getHeight()));
        assertEquals(Color.GREEN, colour(thumb));
        // The view's rotation comes from the EXIF tag of the newest file, green here, and not from
        // the older red one.
        assertEquals(90f, thumb.getRotation(), 0f);
    }

    @Test
    public void openShowsNewestOrToastsWhenEmpty() throws Exception {
        Activity cam = StartApp.launch().get();
        a = open(cam);
        // With an empty folder the gallery toasts and finishes at once.
        assertEquals(cam.getString(R.string.no_photo_in_gallery), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        f = new File[] {photo("r.jpg", Color.RED, 0, 0)};
        a = open(cam);
        assertFalse(a.isFinishing());
        at(0, Color.RED);
        swipe(a.findViewById(R.id.iv_photo_gallery), 250, 90, 8); // a lone photo stays
        at(0, Color.RED);
    }

    @Test
    public void flingToNextDragBackToPrevious() throws Exception {
        View g = start3();
        swipe(g, 250, 90, 8); // 800 px/s, 160 px: as a mere drag it would snap back
        at(1, Color.GREEN);
        swipe(g, 250, 90, 8); // onto the last photo
        at(2, Color.BLUE);
        swipe(g, 250, 90, 8); // nothing after it: stays
        at(2, Color.BLUE);
        // A slow drag: 240 px at 2 px per 10 ms is 200 px/s, so only the distance dragged decides
        // whether the previous photo settles in.
        swipe(g, 40, 280, 2);
        at(1, Color.GREEN);
        // scrollX back at 0 shows that the pager settled fully on the page rather than stopping
        // part way.
        assertEquals(0, g.getScrollX());
        swipe(g, 40, 280, 2);
        at(0, Color.RED);
        swipe(g, 336, 0, 2); // dragged until the next photo fills the page
        at(1, Color.GREEN);
        swipe(g, 250, 90, 8);
        swipe(g, 0, 336, 2); // and back from the last one
        at(1, Color.GREEN);
    }

    /** Two fingers 100 px apart spread to 200: twice the scale. */
    static void pinch(View g) {
        long t = SystemClock.uptimeMillis();
        send(g, t, ACTION_DOWN, 100, 200);
        // The pointer index 1 is shifted into the action's index bits, so this marks the second
        // finger going down.
        send(g, t, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200);
        // The second finger moves 5 px every 10 ms from 205 to 300, taking the finger gap from 100
        // to 200.
        for (int i = 1; i <= 20; i++) send(g, t + 10 * i, ACTION_MOVE, 100, 200, 200 + 5 * i, 200);
        send(g, t + 210, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 200, 300, 200);
        send(g, t + 220, ACTION_UP, 100, 200);
        StartApp.idle(400);
    }

    @Test
    public void doubleTapPinchAndPan() throws Exception {
        View g = start3();
        ZoomImageView v = shown();
        float max = v.getMaxZoom();
        // best zoom, +2 while two steps fit under max, max, 1
        for (float want = v.getBestZoom(); ; want = want == max ? 1 : want + 4 < max ? want + 2 : max) {
            long t = SystemClock.uptimeMillis();
            // Delays 0 and 100 are downs and 10 and 110 are ups, giving two taps 100 ms apart at
            // (160, 200), which form a double tap.
            for (long d : new long[] {0, 10, 100, 110}) send(g, t + d, d % 100 == 0 ? ACTION_DOWN : ACTION_UP, 160, 200);
            // Waiting 400 ms lets the zoom animation end and the double-tap timeout pass, so the
            // next pair is not read as a third tap.
            StartApp.idle(400);
            assertEquals(want, v.getScale(), 0.01f);
            // The loop stops once scale 1 is confirmed, so the pinch below starts from 1 and
            // should give exactly 2.
            if (want == 1) break;
        }

        pinch(g);
        assertEquals(2f, v.getScale(), 0.01f);

        float[] m0 = new float[9], m1 = new float[9];
        v.getImageMatrix().getValues(m0);
        // At scale 2 a 40 px drag left only pans the image by -40 and keeps the same page.
        swipe(g, 200, 160, 2);
        v.getImageMatrix().getValues(m1);
        assertEquals(-40f, m1[Matrix.MTRANS_X] - m0[Matrix.MTRANS_X], 1f);
        assertEquals(2f, v.getScale(), 0.01f);
        at(0, Color.RED);
        swipe(g, 600, 0, 2); // pans to the edge, then drags the next photo in
        at(1, Color.GREEN);
        pinch(g);
        // The newly shown page starts at scale 1, so one pinch again gives 2.
        assertEquals(2f, shown().getScale(), 0.01f);
    }

    @Test
    public void shareSendsFileUri() throws Exception {
        start3();
        a.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file Uri of the newest photo, the one on show after opening.
        assertEquals(Uri.fromFile(f[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Waits for the AsyncTask, which re-enables the button. */
    static void delete(View del) throws Exception {
        del.performClick();
        // The loop waits up to 200 rounds of 10 ms and stops early once the button is enabled
        // again; it returns quietly on timeout and leaves the failure to later assertions.
        for (int i = 0; i < 200 && !del.isEnabled(); i++) {
            // Sleeping gives the background work real time to run, and idle then runs its
            // completion, which was posted to the main looper.
            Thread.sleep(10);
            StartApp.idle(10);
        }
    }

    @Test
    public void deleteShowsNextThenCloses() throws Exception {
        View g = start3();
        View del = a.findViewById(R.id.iv_delete);
        delete(del);
        // Deleting the newest photo removes its file and brings up the next one as the first page.
        assertFalse(f[0].exists());
        at(1, Color.GREEN);
        swipe(g, 40, 280, 2); // nothing before it now
        at(1, Color.GREEN);
        delete(del);
        delete(del);
        assertFalse(f[1].exists() || f[2].exists());
        // Once the last photo is deleted, the gallery finishes and shows the same empty-gallery
        // toast as opening it empty.
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.no_photo_in_gallery), ShadowToast.getTextOfLatestToast());
    }
}
