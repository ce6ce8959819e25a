package com.garleria.camera;

/**
 * The camera surface handed to a filter's gestures. The fake camera has none and passes null.
 */
public class SurfaceViewBase {
}
