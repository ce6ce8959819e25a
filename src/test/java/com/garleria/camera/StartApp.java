/*
 * Shared test helpers. launch starts the manifest's launcher activity, takes it to resumed and
 * runs pending main-looper work; idle moves the main looper's clock forward; touch turns a list of
 * points into one finger's down, move and up events spaced 10 ms apart; events collects log
 * messages under one tag. The start test renders the launched window to a PNG.
 */
package com.garleria.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its manifest declares it: Robolectric makes the manifest's application
 * (JingCamApp), the launcher activity is found through the package manager and started, the main
 * looper runs, and a picture of the window goes to target/jingcam.png. Not part of the default
 * test run: mvn test -Dtest=StartApp. The tests start the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the installed package, so the test follows whatever
        // activity the manifest marks as launcher.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(launcher, intent).setup();
        // A zero-length idle runs the tasks that are already due without moving the clock.
        idle(0);
        return controller;
    }

    /** Runs the main looper, moving its clock on by the given milliseconds. */
    public static void idle(long ms) {
        // Every task due within the window runs, including tasks that are posted while the window
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger put down at (x, y) in the view, moved to each further point, and lifted. */
    public static void touch(View view, float... xy) {
        // All events share down time t; for three points the events are down at t, moves at t+10
        // and t+20, and up at t+30 at the last point.
        long t = SystemClock.uptimeMillis();
        int n = xy.length / 2;
        for (int i = 0; i < n; ++i) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[2 * i], xy[2 * i + 1], 0));
        }
        // The up repeats the last point, so lifting adds no movement; xy needs at least one x,y
        // pair or this indexing fails.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * n, MotionEvent.ACTION_UP,
                xy[2 * n - 2], xy[2 * n - 1], 0));
    }

    /** What the analytics stand-in was told, one entry a call. */
    public static List<String> events() {
        List<String> events = new ArrayList<String>();
        // Only the message text is kept, in the order it was logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            events.add(item.msg);
        }
        return events;
    }

    @Test
    public void start() throws Exception {
        View window = launch().get().getWindow().getDecorView();
        // The decor view already has its size after setup, so the bitmap matches the window.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target directory must already exist for this stream to open.
        FileOutputStream out = new FileOutputStream("target/jingcam.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
