/*
 * Robolectric tests that drive the camera screen through its views. Each test launches its own
 * activity, taps rows of the filter and frame strips, and touches points of the picture. It then
 * checks the bitmaps shown, the recorded event names, the saved preferences and the written files.
 * The helpers turn picture coordinates into window touches through the preview's image matrix,
 * bring a strip row into view before tapping it, and read a row's highlight colour.
 */
package com.garleria.camera;

import static com.garleria.camera.StartApp.events;
import static com.garleria.camera.StartApp.idle;
import static com.garleria.camera.StartApp.launch;
import static com.garleria.camera.StartApp.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garleria.image.filter.IFilter;
import com.garleria.widget.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    private static Bitmap shown(ImageView view) {
        // Assumes the view shows a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps row i of a strip, first dragging the strip when the row is not wholly in sight. */
    private static void tapRow(HorizontalListView strip, int i) {
        View row = strip.getChildAt(i);
        if (row.getRight() > strip.getWidth()) {
            // A drag of row.getLeft() pixels to the left adds that much to the strip's offset,
            // moving the row towards x=0; for example, a row at 480 is dragged from 300 to -180.
            touch(strip, 300, 20, 300 - row.getLeft(), 20);
            idle(20);
            // The strip lays its rows out again after the drag, so the child is read afresh for
            // its new position.
            row = strip.getChildAt(i);
        }
        float x = (row.getLeft() + row.getRight()) / 2f;
        touch(strip, x, 20);
        idle(20);
    }

    /** A tap on the camera picture at (x, y) of the picture, confirmed as a single tap. */
    private static void tapPicture(Activity activity, float x, float y) {
        float point[] = {x, y};
        ((ImageView) activity.findViewById(R.id.sv_camera_preview)).getImageMatrix().mapPoints(point);
        touch(activity.getWindow().getDecorView(), point[0], point[1]);
        idle(400);
    }

    private static int rowIconBackground(HorizontalListView strip, int i) {
        View icon = strip.getChildAt(i).findViewById(R.id.iv_filter_icon);
        // Pixel (0,0) of the icon background holds the row's highlight colour.
        return ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void startShowsTheCameraScreen() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof FakeCameraActivity);
        assertTrue(RuntimeEnvironment.getApplication() instanceof JingCamApp);
        // Launching must leave the fake camera activity, the JingCamApp application and a
        // CrashSaver as the default handler in place.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashSaver);
        assertTrue(events().contains("onError"));
        assertEquals(240, shown((ImageView) activity.findViewById(R.id.sv_camera_preview)).getWidth());
        HorizontalListView filters = (HorizontalListView) activity.findViewById(R.id.lv_filters);
        // There are twelve filter rows with Original first, and the frame strip stays hidden until
        // its tab is chosen.
        assertEquals(12, filters.getChildCount());
        assertEquals("Original", ((TextView) filters.getChildAt(0).findViewById(R.id.tv_filter_name)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_frames).getVisibility());
    }

    @Test
    public void crashSaverLogsThenHandsOn() throws Exception {
        launch();
        CrashSaver saver = (CrashSaver) Thread.getDefaultUncaughtExceptionHandler();
        // The handler to hand on to is swapped for a counter and restored in finally, so later
        // tests see the original.
        Thread.UncaughtExceptionHandler previous = saver.defaultHandler;
        final int handed[] = {0};
        saver.defaultHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handed[0]++;
            }
        };
        try {
            saver.uncaughtException(Thread.currentThread(), new IllegalStateException("lens cap on"));
            assertEquals(1, handed[0]);
            File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "error.log");
            // The first error, which is not a memory error, is handed on at once and appended to
            // error.log with its class and message.
            assertTrue(new String(Files.readAllBytes(log.toPath())).contains("IllegalStateException: lens cap on"));
            // Ten out-of-memory errors are swallowed, the eleventh is handed on.
            for (int i = 0; i < 10; ++i) {
                saver.uncaughtException(Thread.currentThread(), new OutOfMemoryError());
            }
            assertEquals(1, handed[0]);
            saver.uncaughtException(Thread.currentThread(), new OutOfMemoryError());
            assertEquals(2, handed[0]);
        } finally {
            saver.defaultHandler = previous;
        }
    }

    @Test
    public void eachFilterRowRendersAndHighlights() throws Exception {
        Activity activity = launch().get();
        ImageView picture = (ImageView) activity.findViewById(R.id.sv_camera_preview);
        HorizontalListView filters = (HorizontalListView) activity.findViewById(R.id.lv_filters);
        Bitmap original = shown(picture);
        // Rows 1 to 11 are tapped in turn. sameAs compares pixels, so every filter must change at
        // least one pixel of the original.
        for (int i = 1; i < 12; ++i) {
            tapRow(filters, i);
            Bitmap result = shown(picture);
            assertFalse("row " + i, result.sameAs(original));
            // Only the tapped row takes the highlight colour, while row 0 keeps the idle one.
            assertEquals(Color.rgb(255, 160, 0), rowIconBackground(filters, i));
            assertEquals(Color.rgb(50, 50, 50), rowIconBackground(filters, 0));
        }
        tapRow(filters, 0);
        // Row 0 must show the very bitmap object first shown, not a filtered copy.
        assertSame(original, shown(picture));
    }

    @Test
    public void tapsAndScrollsTuneTheFilter() throws Exception {
        Activity activity = launch().get();
        ImageView picture = (ImageView) activity.findViewById(R.id.sv_camera_preview);
        HorizontalListView filters = (HorizontalListView) activity.findViewById(R.id.lv_filters);
        View window = activity.getWindow().getDecorView();
        // The colour at (80, 75) of the unfiltered picture, used below as the reference for kept
        // and moved colours.
        int orange = shown(picture).getPixel(80, 75);

        tapRow(filters, 1); // Smooth: a scroll changes the curve
        int smooth = shown(picture).getPixel(5, 5);
        // An upward drag of 200 pixels on the window changes the curve, and pixel (5,5) is read
        // after a tap there.
        touch(window, 160, 300, 160, 100);
        tapPicture(activity, 5, 5);
        assertNotEquals(smooth, shown(picture).getPixel(5, 5));

        tapRow(filters, 2); // SingleColor keeps the tapped colour, the rest turns grey
        tapPicture(activity, 80, 75);
        // y=-10 lies above the picture, so this tap must leave the colour picked at (80,75) in
        // place.
        tapPicture(activity, 80, -10); // beside the picture: no colour is picked
        assertEquals(orange, shown(picture).getPixel(80, 75));
        int ground = shown(picture).getPixel(5, 5);
        // Equal red, green and blue at (5,5) show that the rest of the picture turned grey.
        assertTrue(Color.red(ground) == Color.green(ground) && Color.green(ground) == Color.blue(ground));

        tapRow(filters, 4); // Spherize: the bulge moves to the tapped point
        // The default bulge does not carry the reference colour to (130,75), but centred at
        // (80,75) it stretches that colour there.
        assertNotEquals(orange, shown(picture).getPixel(130, 75));
        tapPicture(activity, 80, 75);
        assertEquals(orange, shown(picture).getPixel(130, 75));

        tapRow(filters, 8); // Color: a scroll sets the strength, clamped at 100
        // The expected values are written as 140 plus the strength: 50 at start, 60 after one
        // 200-pixel upward drag, and 100 after a 3000-pixel drag, which hits the clamp.
        assertEquals(140 + 50, Color.green(shown(picture).getPixel(5, 5)));
        touch(window, 160, 300, 160, 100);
        tapPicture(activity, 5, 5);
        assertEquals(140 + 60, Color.green(shown(picture).getPixel(5, 5)));
        touch(window, 160, 3000, 160, 0);
        tapPicture(activity, 5, 5);
        assertEquals(140 + 100, Color.green(shown(picture).getPixel(5, 5)));
    }

    @Test
    public void framesTabLaysAFrameOverThePicture() throws Exception {
        Activity activity = launch().get();
        HorizontalListView frames = (HorizontalListView) activity.findViewById(R.id.lv_frames);
        ImageView frame = (ImageView) activity.findViewById(R.id.iv_camera_frame);
        activity.findViewById(R.id.tv_tab_frame).performClick();
        idle(20);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_filters).getVisibility());
        // Ten frame rows; row 1 puts a coloured border at corner (2,2) and leaves the centre
        // (120,90) transparent.
        assertEquals(10, frames.getChildCount());
        tapRow(frames, 1);
        assertEquals(Color.rgb(212, 175, 55), shown(frame).getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, shown(frame).getPixel(120, 90));
        assertTrue(events().contains("onEvent ChooseFrame 1"));
        tapRow(frames, 0);
        // Row 0 removes the frame, so the view no longer holds a bitmap drawable.
        assertFalse(frame.getDrawable() instanceof BitmapDrawable);
        activity.findViewById(R.id.tv_tab_filter).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_filters).getVisibility());
        assertEquals(View.GONE, frames.getVisibility());
    }

    @Test
    public void settingsButtonSlidesThePanel() throws Exception {
        Activity activity = launch().get();
        View settings = activity.findViewById(R.id.iv_setting);
        View panel = activity.findViewById(R.id.settings_container);
        // The panel hides with a bottom padding of minus this height and shows at padding 0.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.settings_gallery_height);
        for (int target : new int[] {-height, 0}) {
            settings.performClick();
            // Each pass sleeps 20 ms of real time and then idles the looper, for up to 50 passes,
            // about a second in all.
            for (int i = 0; i < 50 && panel.getPaddingBottom() != target; ++i) {
                Thread.sleep(20);
                idle(20);
            }
            assertEquals(target, panel.getPaddingBottom());
            // The button is selected only when the panel has reached padding 0.
            assertEquals(target == 0, settings.isSelected());
        }
    }

    @Test
    public void soundAndFlashAreKeptAcrossAStop() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        controller.get().findViewById(R.id.iv_cam_sound).performClick();
        controller.get().findViewById(R.id.iv_cam_flash).performClick();
        controller.pause().stop();
        // By the time of the stop, the flash choice is stored as "on" in the shared preferences.
        assertEquals("on", RuntimeEnvironment.getApplication()
                .getSharedPreferences(Global.PREFS, Context.MODE_PRIVATE).getString(Global.PREFS_FLASH, null));
        Activity again = launch().get();
        // A fresh launch reads the saved choices back into the selected state of both buttons.
        assertTrue(again.findViewById(R.id.iv_cam_sound).isSelected());
        assertTrue(again.findViewById(R.id.iv_cam_flash).isSelected());
    }

    @Test
    public void switcherShowsOnlyWithAFrontCamera() throws Exception {
        // With no camera info registered, no front camera exists and the switcher is hidden.
        assertEquals(View.GONE, launch().get().findViewById(R.id.iv_cam_switcher).getVisibility());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registering a front-facing camera at index 0 with ShadowCamera makes the platform camera
        // list report it on the next launch.
        ShadowCamera.addCameraInfo(0, front);
        View switcher = launch().get().findViewById(R.id.iv_cam_switcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        switcher.performClick();
        assertTrue(events().contains("onEvent SwitchCamera"));
    }

    @Test
    public void captureCountsOnceAndPlaysTheShutter() throws Exception {
        final MediaPlayer played[] = {null};
        // Giving every data source an empty MediaInfo lets ShadowMediaPlayer accept it, and the
        // create listener keeps the player the screen makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        Activity activity = launch().get();
        activity.findViewById(R.id.iv_cam_sound).performClick();
        activity.findViewById(R.id.btn_capture).performClick();
        activity.findViewById(R.id.btn_capture).performClick();
        // The second capture press must not record a second Capture event.
        assertEquals(1, Collections.frequency(events(), "onEvent Capture Orignal : 0"));
        // The kept player must have been started, which is the shutter sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(played[0]).getState());
    }

    @Test
    public void zoomBarDragIsRecorded() throws Exception {
        View zoom = launch().get().findViewById(R.id.sb_zoom);
        // A drag from x=20 to x=120 across the zoom bar.
        touch(zoom, 20, 10, 120, 10);
        assertTrue(events().contains("onEvent CamZoom"));
    }

    @Test
    public void menuOpensFeedbackAndAbout() throws Exception {
        Activity activity = launch().get();
        RoboMenu menu = new RoboMenu(activity);
        // onPrepareOptionsMenu fills a RoboMenu, so its items can be read and selected without a
        // menu on screen.
        activity.onPrepareOptionsMenu(menu);
        assertEquals("Feedback", menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        // The feedback item is checked through the second entry logged under the feedback
        // service's tag.
        assertEquals("openUmengFeedbackSDK", ShadowLog.getLogsForTag("UMFeedbackService").get(1).msg);
        activity.onOptionsItemSelected(menu.getItem(1));
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        android.view.ViewGroup content = (android.view.ViewGroup) about.findViewById(android.R.id.content);
        // The text is read from the second child of the about layout's root view.
        assertEquals("JingCam", ((TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(1)).getText());
    }

    @Test
    public void generateIconsWritesOnePngPerFilter() throws Exception {
        FakeCameraActivity activity = (FakeCameraActivity) launch().get();
        activity.generateIcons();
        File dir = new File(Environment.getExternalStorageDirectory(), "CameraExtra");
        // Eleven files for twelve rows: null entries in mFilters are skipped by the loop below,
        // which checks that each named filter has a non-empty PNG.
        assertEquals(11, dir.list().length);
        for (IFilter filter : FiltersAdapter.mFilters) {
            if (filter != null) {
                assertTrue(filter.getName(), new File(dir, filter.getName() + ".png").length() > 0);
            }
        }
    }
}
