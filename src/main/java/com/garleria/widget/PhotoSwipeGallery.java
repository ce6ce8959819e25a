/*
 * Shows photos one at a time in a horizontal LinearLayout of at most two ZoomImageView children,
 * with swipe paging, pinch zoom and a stepped double-tap zoom. Every touch is intercepted here and
 * passed first to a GestureDetector, whose GestureListener pans the zoomed image or, at an image
 * edge, loads the neighbouring photo from the OnSwipePhotoListener into the spare view and scrolls
 * the layout toward it. On finger-up or fling, smoothScrollBy animates the scroll to one page or
 * the other and then calls removeImageViewAt, which drops the view scrolled out, resets the scroll
 * to 0 and makes the remaining view current. mCurrentView, mImageViewAdded and mFling carry this
 * paging state between the gesture callbacks and onTouchEvent.
 */
package com.garleria.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garleria.camera.PhotoInfo;
import com.garleria.camera.R;
import com.garleria.image.filter.Utils;
import com.garleria.widget.imagezoom.Cubic;
import com.garleria.widget.imagezoom.Reflect;
import com.garleria.widget.imagezoom.ZoomImageView;

public class PhotoSwipeGallery extends LinearLayout {
    /**
     * Right margin after each image, so one page step is mPageWidth + IMAGE_GAP pixels of scroll.
     */
    private static final int IMAGE_GAP = 15;
    /**
     * Compared with GestureDetector fling velocities, which are in pixels per second.
     */
    private static final int DEFAULT_SWIPE_THRESHOLD = 500;
    private int mPageWidth = 0;
    /**
     * Both views are created once and reused; the one at mCurrentView is shown, the other is
     * filled only when a swipe needs the neighbouring photo.
     */
    private ZoomImageView[] mImageViews = new ZoomImageView[2];
    /**
     * Always 0 or 1 and switched with XOR, so mCurrentView ^ 1 names the spare view.
     */
    private int mCurrentView = 0;
    /**
     * Set by onFling when it starts its own page animation, so the following ACTION_UP skips its
     * snap; cleared on every ACTION_UP.
     */
    private boolean mFling = false;
    private Handler mHandler = new Handler();
    /**
     * True while the spare view is a second child of the layout; a drag at an image edge then only
     * scrolls instead of loading another photo.
     */
    private boolean mImageViewAdded = false;
    private Context mContext;
    private OnSwipePhotoListener mSwipeListener;
    /**
     * Shared by both children, so each is exactly one page wide with the same gap.
     */
    private LayoutParams mImageViewParams;
    
    public PhotoSwipeGallery(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }
    
    public PhotoSwipeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        initView();
    }
    
    public void setOnSwipePhotoListener(OnSwipePhotoListener l) {
        mSwipeListener = l;
    }
       
    
    /*************************************   Implements   *************************************/
    private void initView() {
        mSDKLevel5 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(this.getContext(), mGestureListener, null);
        
        WindowManager wm = (WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        // Page width comes from the default display, not from this view's measured width, so
        // paging assumes the gallery spans the full screen.
        mScreenWidth = display.getWidth();

        mPageWidth = mScreenWidth;

        mImageViews[0] = new ZoomImageView(mContext);
        mImageViews[1] = new ZoomImageView(mContext);
        mImageViews[0].setId(R.id.iv_swipe0);
        mImageViews[1].setId(R.id.iv_swipe1);
        
        mCurrentScaleFactor = 1.f;
        mLastScaleFactor = 1.f;
        
        mDoubleTapDirection = 1;
        if (mSDKLevel5) {
            mMidPoint = new PointF();
        }
        
        mImageViewParams = new LayoutParams(mPageWidth, LayoutParams.FILL_PARENT);
        mImageViewParams.rightMargin = IMAGE_GAP;
        // Only the current view is added at first; the spare is added by the gesture code when
        // needed.
        this.addView(mImageViews[mCurrentView], mImageViewParams);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming every event means children never get touches and all input goes through
        // onTouchEvent.
        return true;
    }

    /**
     * Animates a scroll of dx, dy over duration milliseconds on the main thread by reposting one
     * Runnable until the time is used up, then finishes the page change when dx is not zero.
     */
    protected void smoothScrollBy(final float dx, final float dy, final float duration) {
        final long startTime = System.currentTimeMillis();
        mHandler.post(new Runnable() {

            float old_x = 0, old_y = 0;

            public void run() {
                long now = System.currentTimeMillis();

                // Capping the elapsed time at duration makes the last frame land on the full eased
                // distance and ends the loop.
                float currentMs = Math.min(duration, now - startTime);

                // Cubic ease-out from 0 to dx, so moves are large at first and slow near the end.
                float x = Cubic.easeOut(currentMs, 0, dx, duration);
                float y = Cubic.easeOut(currentMs, 0, dy, duration);
                // The view is scrolled only by the change since the last frame, so the frames add
                // up to the eased total rather than each jumping from the start.
                scrollBy((int) (x - old_x), (int) (y - old_y));
                old_x = x;
                old_y = y;

                if (currentMs < duration) {
                    mHandler.post(this);
                } else {
                    if (dx != 0) {
                        // A negative dx scrolls toward index 0, a positive one toward index 1, so
                        // this is the child the animation ended on.
                        View curView = getChildAt(dx < 0 ? 0 : 1);
                        if (curView != null) {
                            // Ending on the current view means the page did not change; the
                            // listener is then asked again for the previous or next photo and the
                            // result is not used.
                            if (curView.getId() == mImageViews[mCurrentView].getId()) {
                                if(dx < 0) {
                                    mSwipeListener.getPreviousPhoto();
                                } else {
                                    mSwipeListener.getNextPhoto();
                                }
                            } else {
                                // Ending on the spare view: the old image is unzoomed and the
                                // spare becomes current before the other child is removed.
                                mImageViews[mCurrentView].resetImageMatrix();
                                mCurrentScaleFactor = 1.0f;
                                mCurrentView ^= 1;
                            }
                        }
                        // dx > 0 ended on index 1, so index 0 is removed; otherwise index 1 goes.
                        removeImageViewAt(dx > 0);
                    }
                }
            }
        });
    }

    /*************************************	 Touch Deal 	*************************************/
    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;
    private boolean mSDKLevel5;

    private int mScreenWidth;

    /**
     * Pinch Deal
     */
    static final float MIN_ZOOM = 0.9f;
    protected static final float mScaleFactor = 2.0f;
    protected float mCurrentScaleFactor;
    protected float mLastScaleFactor = 1.0f;
    protected int mDoubleTapDirection;

    /**
     * Scale Deal
     */
    private final static int NONE = 0;
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private float mOldDist;
    private PointF mMidPoint;
    private int mTouchMode;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so onFling has already set mFling by the time the ACTION_UP
        // branch below reads it.
        mGestureDetector.onTouchEvent(event);

        int action = event.getAction();
        if (mSDKLevel5) {
            // Masking strips the pointer index so multi-touch actions compare equal to the
            // constants; on older levels only ACTION_UP is handled.
            action = action & MotionEvent.ACTION_MASK;
        }
        if ((action) == MotionEvent.ACTION_UP) {
            // A pinch may leave the image below 1x (MIN_ZOOM is 0.9); releasing springs it back to
            // 1x.
            if (mImageViews[mCurrentView].getScale() < 1.f) {
                mImageViews[mCurrentView].zoomTo(1f, 50);
            }
            mTouchMode = NONE;
            float dx;
            if (!mFling) {
                // Snaps to the nearer page: with a page width of 1080, a scroll above 555 moves to
                // 1095 (e.g. 700 gives dx 395); 555 or less returns to 0.
                if (getScrollX() > mPageWidth / 2 + IMAGE_GAP) {
                    dx = mPageWidth + IMAGE_GAP - getScrollX();
                } else {
                    dx = -getScrollX();
                }
                smoothScrollBy(dx, 0, 50);
            }
            mFling = false;
        } else if (mSDKLevel5) {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Fingers closer than 10 pixels give an unreliable ratio, so zoom mode starts only
                // above that.
                mOldDist = spacing(event);
                if (mOldDist > 10f) {
                    midPoint(mMidPoint, event);
                    // The scale at the start of the pinch, which each ratio in onScale multiplies.
                    mLastScaleFactor = mCurrentScaleFactor;
                    mTouchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == DRAG) {
                // ---no need to do anything---
                } else if (mTouchMode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // Ratio of current to starting finger spacing: 200 px growing to 300 px
                        // gives 1.5.
                        float scale = (newDist / mOldDist);
                        onScale(scale, mMidPoint);
                    }
                }
                break;
            }
        }
        return true;
    }

    public boolean onScale(float scale, PointF detector) {
        // Scale is relative to the pinch start: mLastScaleFactor 2 and ratio 1.5 ask for 3, then
        // clamped to between MIN_ZOOM and the view's max zoom.
        float targetScale = mLastScaleFactor * scale;

        float max_zoom = mImageViews[mCurrentView].getMaxZoom();
        targetScale = Math.min(max_zoom, Math.max(targetScale, MIN_ZOOM));
        
        mImageViews[mCurrentView].zoomTo(targetScale, detector.x, detector.y);

        mCurrentScaleFactor = Math.min(max_zoom, Math.max(targetScale, MIN_ZOOM));
        // A pinch restarts the double-tap cycle from its first stage.
        mDoubleTapDirection = 1;
        invalidate();
        return true;
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1 only, so the caller must have at least two pointers down.
        float x = Reflect.getX(event, 0) - Reflect.getX(event, 1);
        float y = Reflect.getY(event, 0) - Reflect.getY(event, 1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the mid point of the first two fingers
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = Reflect.getX(event, 0) + Reflect.getX(event, 1);
        float y = Reflect.getY(event, 0) + Reflect.getY(event, 1);
        point.set(x / 2, y / 2);
    }

    /**
     * Next double-tap zoom in three stages held in mDoubleTapDirection: steps of 2 toward the best
     * zoom (1), then steps of 2 toward maxZoom (2), then back to 1x (-1). With best 3 and max 8
     * from 1x: 1+4 is not below 3 so 3; 3+4 is below 8 so 5; 5+4 is not so 8; then 1.
     */
    public float onDoubleTapPost(float scale, float maxZoom) {
        if (mDoubleTapDirection == 1) {
            if ((scale + (mScaleFactor * 2)) < mImageViews[mCurrentView].getBestZoom()) {
                return scale + mScaleFactor;
            } else {
                mDoubleTapDirection = 2;
                return mImageViews[mCurrentView].getBestZoom();
            }
        } else if (mDoubleTapDirection == 2) {
            if ((scale + (mScaleFactor * 2)) < maxZoom) {
                return scale + mScaleFactor;
            } else {
                mDoubleTapDirection = -1;
                return maxZoom;
            }
        } else {
            mDoubleTapDirection = 1;
            return 1f;
        }
    }

    /**
     * Touch Deal Class
     * 
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = mImageViews[mCurrentView].getScale();
            float target_scale = onDoubleTapPost(scale, mImageViews[mCurrentView].getMaxZoom());
            target_scale = Math.min(mImageViews[mCurrentView].getMaxZoom(),
                    Math.max(target_scale, MIN_ZOOM));

            // Stored so a following pinch starts from the double-tap scale.
            mCurrentScaleFactor = target_scale;

            // Animated zoom around the tapped point over 200 time units of ZoomImageView.
            mImageViews[mCurrentView].zoomTo(target_scale, e.getX(), e.getY(), 200);
            invalidate();
            return super.onDoubleTap(e);
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handled = false;
            // The detector may report a scroll without a start event; it is then not handled.
            if (e1 == null || e2 == null) {
                return handled;
            }

            if (mSDKLevel5) {
                int p1 = Reflect.getPointerCount(e1);
                int p2 = Reflect.getPointerCount(e2);

                // Pinches are left to onTouchEvent, so multi-finger moves neither pan nor swipe.
                if (p1 > 1 || p2 > 1) {
                    return false;
                }
            }

            // distanceX is last minus current x, so a negative value means the finger moves right,
            // toward the previous photo, once the image is already at its left edge.
            if (mImageViews[mCurrentView].leftMost() && distanceX < 0) {
                if (!mImageViewAdded) {
                    PhotoInfo photo = null;
                    if (mSwipeListener != null) {
                        photo = mSwipeListener.getPreviousPhoto();
                    }
                    if (photo != null && showPhoto(photo, mImageViews[mCurrentView^1])) {
                        PhotoSwipeGallery.this.addView(mImageViews[mCurrentView^1], 0,
                                mImageViewParams);
                        // Inserting at index 0 pushes the current view one page right; scrolling
                        // by a page plus the gap keeps it on screen, and adding distanceX applies
                        // this drag step too.
                        scrollBy((int) distanceX + mPageWidth + IMAGE_GAP, 0);
                        mImageViewAdded = true;
                    }
                } else {
                    scrollBy((int) distanceX, 0);
                    // At scroll 0 the neighbour at index 0 fills the page, so removing index 1
                    // keeps it and makes it current. The listener moved on when it was loaded.
                    if (getScrollX() <= 0) {
                        // Remove ImageView
                        removeImageViewAt(false);
                    }
                }
            } else if (mImageViews[mCurrentView].rightMost() && distanceX > 0) {
                if (!mImageViewAdded) {
                    PhotoInfo photo = null;
                    if (mSwipeListener != null) {
                        photo = mSwipeListener.getNextPhoto();
                    }
                    // The next photo is appended at index 1, so the scroll position of the current
                    // view does not change.
                    if (photo != null && showPhoto(photo, mImageViews[mCurrentView^1])) {
                        PhotoSwipeGallery.this.addView(mImageViews[mCurrentView^1], mImageViewParams);
                        mImageViewAdded = true;
                        scrollBy((int) distanceX, 0);
                    }
                } else {
                    scrollBy((int) distanceX, 0);
                    // Scroll has reached the appended view, so index 0, the old current view, is
                    // removed and the new one becomes current.
                    if (getScrollX() >= mPageWidth + IMAGE_GAP) {
                        // Remove ImageView
                        removeImageViewAt(true);
                    }
                }
            } else {
                // At 1x away from the edge branches there is nothing to pan, so the event is
                // reported unhandled.
                if (mImageViews[mCurrentView].getScale() == 1.f) {
                    return handled;
                }
                // Content moves against the scroll distance so the image follows the finger.
                mImageViews[mCurrentView].scrollBy(-distanceX, -distanceY);
            }

            invalidate();
            handled = super.onScroll(e1, e2, distanceX, distanceY);
            return handled;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            if (e1 == null || e2 == null) {
                return handled;
            }

            if (mSDKLevel5) {
                int p1 = Reflect.getPointerCount(e1);
                int p2 = Reflect.getPointerCount(e2);

                if (p1 > 1 || p2 > 1) {
                    return false;
                }

            }

            float dx, dy;
            dx = e2.getX() - e1.getX();
            dy = e2.getY() - e1.getY();

            // A fast fling also pans the image by half the fling distance.
            if (Math.abs(velocityX) > DEFAULT_SWIPE_THRESHOLD) {
                mImageViews[mCurrentView].scrollBy(dx / 2, dy / 2, 300);
                invalidate();
            }

            // A leftward fling goes to the next page if the neighbour is already in place or the
            // listener reports another photo.
            if ((velocityX < -DEFAULT_SWIPE_THRESHOLD) && (mImageViewAdded || mSwipeListener.hasNext())) {
                if (!mImageViewAdded) {
                    PhotoInfo photo = null;
                    if (mSwipeListener != null) {
                        photo = mSwipeListener.getNextPhoto();
                    }
                    if (photo != null && showPhoto(photo, mImageViews[mCurrentView^1])) {
                        PhotoSwipeGallery.this.addView(mImageViews[mCurrentView^1], 
                                mImageViewParams);
                        mImageViewAdded = true;
                    }
                }
                // Distance from the current scroll to the second page, where the appended view
                // sits.
                dx = mPageWidth + IMAGE_GAP - getScrollX();
                mFling = true;
                smoothScrollBy(dx, 0, 50);
            } else if ((velocityX > DEFAULT_SWIPE_THRESHOLD) && (mImageViewAdded || mSwipeListener.hasPrevious())) {
                mFling = true;
                // Back to scroll 0, which shows the previous photo when one was inserted at index
                // 0, or the current view otherwise.
                dx = -getScrollX();
                smoothScrollBy(dx, 0, 50);
            } else {
                // A slow fling leaves the snap to the ACTION_UP branch of onTouchEvent.
                mFling = false;
            }

            handled = super.onFling(e1, e2, velocityX, velocityY);
            return handled;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }
    }
    
    /*************************************	Private Methods	*************************************/
    public boolean showPhoto(PhotoInfo photo) {
        // Loads the photo's file into the current view with its rotation; false when the photo is
        // null or the bitmap cannot be loaded, leaving the view unchanged.
        boolean result = false;
        if (photo != null) {
            Bitmap bmp = Utils.getFileBmp(photo.fileName);
            if (bmp != null) {
                mImageViews[mCurrentView].setImageBitmapReset(bmp, photo.degree, true);
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Loads into the given view; the photo must not be null, since its fileName is read at once.
     */
    private boolean showPhoto(PhotoInfo photo, ZoomImageView img) {
        boolean result = true;
        Bitmap bmp = Utils.getFileBmp(photo.fileName);
        if (bmp == null) {
            result = false;
        } else {
            img.setImageBitmapReset(bmp, photo.degree, true);
        }
        return result;
    }
    
    private void removeImageViewAt(boolean start) {
        // With one child there is no page change to finish.
        if (getChildCount() < 2) {
            return;
        }
        removeViewAt(start?0:1);
        // The remaining child sits at x 0, so the scroll resets to 0. If that child is the
        // neighbour, it becomes current, unzoomed.
        if (getChildAt(0).getId() != mImageViews[mCurrentView].getId()) {
            mCurrentView ^= 1;
            mCurrentScaleFactor = 1.0f;
        }
        PhotoSwipeGallery.this.scrollTo(0, 0);
        // Cleared so the next drag past an edge loads a new neighbour.
        mImageViewAdded = false;
    }
    
    /*************************************	Inner Classes	*************************************/
    public interface OnSwipePhotoListener {
        boolean hasNext();
        boolean hasPrevious();
        PhotoInfo getCurrentPhoto();
        PhotoInfo getNextPhoto();
        PhotoInfo getPreviousPhoto();
    }
}
