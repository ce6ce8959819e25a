/*
 * Default gesture callbacks for a SurfaceViewBase, each returning false. Subclasses override only
 * the gestures they handle, as both filters do with onScroll.
 */
package com.garleria.image.filter;

import android.view.MotionEvent;

import com.garleria.camera.SurfaceViewBase;

public abstract class SurfaceGestureListener {
    public boolean onSingleTapAt(SurfaceViewBase view, MotionEvent e){
        return false;
    }

    public boolean onDoubleTapAt(SurfaceViewBase view, MotionEvent e){
        return false;
    }

    public boolean onScroll(SurfaceViewBase view, MotionEvent e1, MotionEvent e2, float distX, float distY) {
        return false;
    }
}
