/*
 * Thin pass-throughs to MotionEvent's pointer getters; pointerIndex must lie within
 * 0..getPointerCount()-1.
 */
package com.garleria.widget.imagezoom;

import android.view.MotionEvent;

public class Reflect {
    public static int getPointerCount(MotionEvent event) {
        return event.getPointerCount();
    }

    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
