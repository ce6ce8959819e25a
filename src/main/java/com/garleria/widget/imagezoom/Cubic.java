/*
 * Stateless cubic easing for the zoom view's animations: halfway through the duration, easeOut has
 * covered 87.5% of change, and at t=duration it returns start+change.
 */
package com.garleria.widget.imagezoom;

public class Cubic {
    /** Cubic ease-out: value at time t of a move from start by change over duration. */
    public static float easeOut(float t, float start, float change, float duration) {
        t = t / duration - 1;
        return change * (t * t * t + 1) + start;
    }
}
