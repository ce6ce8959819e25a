/*
 * Full-screen activity that shows a bundled picture in place of a camera preview and lets the user
 * restyle it with filters and overlay frames. Picking a filter sets mFilter and mTouchListener,
 * then performFilter rebuilds the shown bitmap from mSampleBmp's pixels. Taps and scrolls reach
 * that filter through GestureListener, and a confirmed single tap runs performFilter again. Sound
 * and flash toggles are loaded from shared preferences in onCreate and saved in onStop. The
 * settings strip slides by animating its container's bottom padding with SmoothOpenRunnable, and
 * most button, tab and strip choices report a MobclickAgent event.
 */
package com.garleria.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garleria.image.filter.Cover;
import com.garleria.image.filter.IFilter;
import com.garleria.image.filter.SingleColorFilter;
import com.garleria.image.filter.SpherizeFilter;
import com.garleria.image.filter.SurfaceGestureListener;
import com.garleria.image.filter.Utils;
import com.garleria.widget.HorizontalListView;
import com.garleria.widget.RotatableImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FakeCameraActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

  private static final String TAG = FakeCameraActivity.class.getName();
  /**
   * Latest filtered copy of mSampleBmp, replaced each time performFilter runs with a non-null
   * filter.
   */
  private Bitmap mResultBmp;

  /**
   * Filter chosen in the strip; null means the untouched sample is shown.
   */
  private IFilter mFilter;

  private ImageView mCaptureBtn;
  private HorizontalListView mFiltersGallery;
  private ImageView mFrameIv;
  private ImageView mStaticFrameIv;
  /**
   * Latest accelerometer values; the sensor listener stops updating them once mTakingPic is set.
   */
  private float[] mAccelerometer = new float[3];
  private float[] mMagnetic = new float[3];
  private SensorManager mSensorManager;
  private Sensor mSensor;
  private FiltersAdapter mFilterGalleryAdapter;
  private RotatableImageView mPicGalleryIv;

  private Bitmap mThumbnail;
  /**
   * Label sent with analytics: the chosen filter's simple class name, or this spelling when no
   * filter is chosen.
   */
  private String mFilterName = "Orignal";
  /**
   * Set by the capture button so that further capture taps do nothing and the accelerometer values
   * stay frozen.
   */
  private boolean mTakingPic = false;
  private ImageView mSettingIv;
  private ViewGroup mSettingContainer;
  private Handler mHandler = new Handler();
  /**
   * Whether the settings strip is open; it starts true, matching the selected state given to
   * mSettingIv in onCreate.
   */
  private boolean mOpened = true;
  /**
   * Distance the container's bottom padding goes below zero to hide the strip.
   */
  private int mFilterGalleryHeight;
  private int mPicGalleryIvHeight;
  private int mPicGalleryIvWidth;
  private SmoothOpenRunnable mCurrentOpenRunnable;
  private AnimationSet mUpdatePicAnim;
  private Bitmap mSampleBmp;
  private int mLaunchMode = Global.REQUEST_CAPTURE_NORMAL;
  private int mDegree;
  private ImageView mCamSwitcherIv;
  private ImageView mSoundIv;
  private ImageView mFlashIv;
  private TextView mTabFilterTv;
  private TextView mTabFrameTv;
  private HorizontalListView mFramesGallery;
  private Uri mOutputUri;
  /**
   * Position of the chosen frame, sent with the capture analytics event.
   */
  private int mFrameIdx;
  private SeekBar mZoomSb;

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // The menu is rebuilt on every prepare, so clearing it first stops the two entries from piling
    // up.
    menu.clear();
    menu.add(Menu.NONE, MENU_FEEDBACK, 0, R.string.feedback);
    menu.add(Menu.NONE, MENU_ABOUT, 0, R.string.about);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
    case MENU_FEEDBACK:
      // 启动反馈界面
      MobclickAgent.onEvent(this, "Feedback");
      UMFeedbackService.setGoBackButtonVisible();
      UMFeedbackService.openUmengFeedbackSDK(this);
      break;
    case MENU_ABOUT:
      MobclickAgent.onEvent(this, "About");
      Intent intent = new Intent(this, AboutActivity.class);
      startActivity(intent);
      break;
    }
    // Returns true even for ids not matched above, so every item counts as handled.
    return true;
  }

  /**
   * Writes one PNG for each non-null filter in FiltersAdapter.mFilters. Each PNG is the sample
   * drawable after that filter, saved in a CameraExtra folder on external storage and named by the
   * filter's getName().
   */
  public void generateIcons() {
    File dir = new File(Environment.getExternalStorageDirectory(), "CameraExtra");
    if (!dir.exists()) {
      dir.mkdir();
    }
    Bitmap sampleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.sample);
    int width = sampleBmp.getWidth();
    int height = sampleBmp.getHeight();
    // One buffer serves all filters; getPixels refills it with the unfiltered sample before each
    // onTakePicture, because the filter's output is read back from the same array.
    int pix[] = new int[width * height];

    for (IFilter filter : FiltersAdapter.mFilters) {
      if (filter == null) {
        continue;
      }

      // onInit receives the size before onTakePicture runs, the same order the filter strip's
      // click handler uses.
      filter.onInit(width, height);
      sampleBmp.getPixels(pix, 0, width, 0, 0, width, height);
      filter.onTakePicture(pix, width, height);
      Bitmap result = Bitmap.createBitmap(pix, width, height, sampleBmp.getConfig());
      File imageFile = new File(dir, filter.getName() + ".png");
      // try-with-resources closes the stream even when compress or flush fails; errors are only
      // printed, and the loop moves on to the next filter.
      try (FileOutputStream out = new FileOutputStream(imageFile)) {
        result.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getWindow().setFormat(PixelFormat.TRANSLUCENT);

    // Window features must be requested before setContentView adds content, so this runs first.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    Intent intent = getIntent();
    mLaunchMode = intent.getIntExtra(Global.KEY_LAUNCH_MODE, Global.REQUEST_CAPTURE_NORMAL);
    // Null when the caller supplied no output Uri.
    mOutputUri = (Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

    setContentView(R.layout.fakecamera_layout);

    mCaptureBtn = (ImageView) findViewById(R.id.btn_capture);
    mStaticFrameIv = (ImageView) findViewById(R.id.sv_camera_preview);

    mCamSwitcherIv = (ImageView) findViewById(R.id.iv_cam_switcher);
    mPicGalleryIv = (RotatableImageView) findViewById(R.id.iv_pic_gallery);
    mSettingIv = (ImageView) findViewById(R.id.iv_setting);
    mSettingIv.setSelected(mOpened);

    mSettingContainer = (ViewGroup) findViewById(R.id.settings_container);

    mCaptureBtn.setOnClickListener(this);
    // The switch button gets a click listener only when a front camera exists; otherwise it is
    // removed from the layout.
    if (CameraUtil.hasFrontFacingCamera()) {
      mCamSwitcherIv.setOnClickListener(this);
    } else {
      mCamSwitcherIv.setVisibility(View.GONE);
    }

    SharedPreferences sp = getSharedPreferences(Global.PREFS, Context.MODE_PRIVATE);
    mShutterSound = sp.getBoolean(Global.PREFS_SOUND, false);
    // Flash is stored as the string "on" or "off"; any other stored value reads as off.
    mShutterFlash = sp.getString(Global.PREFS_FLASH, "off").equals("on");

    mPicGalleryIv.setOnClickListener(this);
    mSettingIv.setOnClickListener(this);

    mSoundIv = (ImageView) findViewById(R.id.iv_cam_sound);
    mSoundIv.setOnClickListener(this);
    mFlashIv = (ImageView) findViewById(R.id.iv_cam_flash);
    mFlashIv.setOnClickListener(this);
    mSoundIv.setSelected(mShutterSound);
    mFlashIv.setSelected(mShutterFlash);

    mZoomSb = (SeekBar) findViewById(R.id.sb_zoom);
    mZoomSb.setOnSeekBarChangeListener(this);

    mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    // Only the accelerometer is fetched; its listener is registered in onResume.
    mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    mFiltersGallery = (HorizontalListView) findViewById(R.id.lv_filters);
    mFilterGalleryAdapter = new FiltersAdapter();
    mFiltersGallery.setAdapter(mFilterGalleryAdapter);
    mFiltersGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null item is the original entry. In that case onInit is skipped and
        // performFilter(null) shows the plain sample.
        mFilter = (IFilter) mFilterGalleryAdapter.getItem(position);
        if (mFilter != null) {
          mFilterName = mFilter.getClass().getSimpleName();
          // Initialised with the sample's size because performFilter always works on mSampleBmp.
          mFilter.onInit(mSampleBmp.getWidth(), mSampleBmp.getHeight());
        } else {
          mFilterName = "Orignal";
        }
        MobclickAgent.onEvent(FakeCameraActivity.this, "ChooseFilter", mFilterName);
        performFilter(mFilter);
        mFilterGalleryAdapter.setSelection(position);
      }
    });

    mTabFilterTv = (TextView) findViewById(R.id.tv_tab_filter);
    mTabFilterTv.setOnClickListener(this);
    mTabFilterTv.setSelected(true);
    mTabFrameTv = (TextView) findViewById(R.id.tv_tab_frame);
    mTabFrameTv.setOnClickListener(this);

    mFramesGallery = (HorizontalListView) findViewById(R.id.lv_frames);
    mFramesGalleryAdapter = new FramesAdapter();
    mFramesGallery.setAdapter(mFramesGalleryAdapter);
    mFramesGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null frame entry clears the overlay; otherwise a Cover is built from the entry's
        // string and its bitmap is shown.
        mFrameIdx = position;
        String frameRes = (String) mFramesGalleryAdapter.getItem(position);
        if (frameRes == null) {
          addFrame(null);
        } else {
          addFrame(new Cover(frameRes));
        }
        mFramesGalleryAdapter.setSelection(position);

        MobclickAgent.onEvent(FakeCameraActivity.this, "ChooseFrame", String.valueOf(position));
      }

    });

    mFilterGalleryHeight = getResources().getDimensionPixelSize(R.dimen.settings_gallery_height);
    // The view is measured by hand here because layout has not run yet in onCreate, so getWidth
    // would still be zero.
    measureView(mPicGalleryIv);
    mPicGalleryIvWidth = mPicGalleryIv.getMeasuredWidth();
    mPicGalleryIvHeight = mPicGalleryIv.getMeasuredHeight();

    mFrameIv = (ImageView) findViewById(R.id.iv_camera_frame);

    // Every filter works on this bundled picture, and it is shown unfiltered until a filter is
    // chosen.
    mSampleBmp = BitmapFactory.decodeResource(getResources(), R.drawable.original);
    mStaticFrameIv.setImageBitmap(mSampleBmp);

    mGestureListener = new GestureListener();
    mGestureDetector = new GestureDetector(this, mGestureListener, null);
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // The detector's result is ignored, so the activity's default touch handling still runs for
    // every event.
    mGestureDetector.onTouchEvent(ev);
    return super.onTouchEvent(ev);
  }

  private void performFilter(IFilter filter) {
    // The chosen filter also becomes the gesture target; with null, taps and scrolls are forwarded
    // to nothing.
    mTouchListener = filter;
    if (filter == null) {
      mStaticFrameIv.setImageBitmap(mSampleBmp);
      return;
    }

    int width = mSampleBmp.getWidth();
    int height = mSampleBmp.getHeight();
    // Each run starts from mSampleBmp's own pixels, so repeated taps re-filter the original rather
    // than stacking effects on the last result.
    int pix[] = new int[width * height];
    mSampleBmp.getPixels(pix, 0, width, 0, 0, width, height);
    filter.onTakePicture(pix, width, height);
    mResultBmp = Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_8888);
    mStaticFrameIv.setImageBitmap(mResultBmp);

  }

  private void addFrame(Cover cover) {
    if (cover == null) {
      // A transparent colour resource empties the frame overlay.
      mFrameIv.setImageResource(android.R.color.transparent);
    } else {
      Bitmap bmp = cover.getBitmap();
      mFrameIv.setImageBitmap(bmp);
    }
  }

  private void loadLastPicThumbnail() {
    List<PhotoInfo> infos = Utils.getPhotosInfo(1);
    // Uses the first PhotoInfo returned. A null or empty list shows the default icon with zero
    // rotation.
    if (infos != null && infos.size() >= 1) {
      PhotoInfo photoInfo = infos.get(0);
      mThumbnail = Utils.getFileBmp(photoInfo.fileName, THUMBNAIL_SIZE, THUMBNAIL_SIZE, false);
      mPicGalleryIv.setImageBitmap(mThumbnail);
      // The photo's rotation is applied to the view rather than to the decoded thumbnail.
      mPicGalleryIv.setRotation(photoInfo.degree);
    } else {
      mPicGalleryIv.setImageResource(R.drawable.ic_default_thumb);
      mPicGalleryIv.setRotation(0);
    }
  }

  /**
   * Returns the pitch in degrees, the second value from getOrientation, built from the
   * accelerometer and magnetic arrays. If getRotationMatrix fails it returns Float.MIN_VALUE, the
   * smallest positive float rather than a negative value.
   */
  private float calculateOrientation() {
    float deg = Float.MIN_VALUE;
    float R[] = new float[9];
    if (SensorManager.getRotationMatrix(R, null, mAccelerometer, mMagnetic)) {
      // Orientation has azimuth, pitch and roll
      float values[] = new float[3];
      SensorManager.getOrientation(R, values);
      deg = (float) Math.toDegrees(values[1]);
    }
    return deg;
  }

  @Override
  protected void onResume() {
    // Registered here and removed in onPause, so no sensor updates arrive while the activity is in
    // the background. The thumbnail is reloaded on each resume.
    mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    loadLastPicThumbnail();
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    mSensorManager.unregisterListener(mSensorEventListener);
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onStop() {
    SharedPreferences sp = getSharedPreferences(Global.PREFS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    // The flash is written back as "on" or "off", the same strings onCreate parses.
    editor.putString(Global.PREFS_FLASH, mShutterFlash ? "on" : "off");
    editor.putBoolean(Global.PREFS_SOUND, mShutterSound);
    // commit writes synchronously, so the toggles are stored before the activity stops.
    editor.commit();
    super.onStop();
  }

  private SensorEventListener mSensorEventListener = new SensorEventListener() {

    @Override
    public void onSensorChanged(SensorEvent event) {
      switch (event.sensor.getType()) {
      case Sensor.TYPE_ACCELEROMETER:
        // Once a capture has started, later readings are ignored.
        if (!mTakingPic) {
          mAccelerometer = event.values;

        }
        break;
      }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };
  private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

    @Override
    public void onShutter() {
      if (mShutterSound) {
        // A new player is created for each shutter, and its completion listener releases it once
        // the sound ends.
        MediaPlayer shootMP = MediaPlayer.create(FakeCameraActivity.this, R.raw.shutter);
        shootMP.start();
        shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

          @Override
          public void onCompletion(MediaPlayer mp) {
            mp.release();
          }

        });
      }

    }
  };
  private boolean mShutterSound = false;
  private boolean mShutterFlash = false;
  private boolean mCamFrontFacing = false;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.iv_cam_switcher:
      MobclickAgent.onEvent(this, "SwitchCamera");
      break;
    case R.id.iv_cam_sound:
      MobclickAgent.onEvent(this, "SwitchSound");
      mShutterSound = !mShutterSound;
      v.setSelected(mShutterSound);
      break;
    case R.id.iv_cam_flash:
      MobclickAgent.onEvent(this, "SwitchFlash");
      mShutterFlash = !mShutterFlash;
      v.setSelected(mShutterFlash);
      break;
    case R.id.iv_pic_gallery:
      MobclickAgent.onEvent(this, "GotoGallery");
      Intent intent = new Intent(this, PhotosGalleryActivity.class);
      // The view's tag string is passed to PhotosGalleryActivity as the photo to open.
      String uri = (String) v.getTag();
      intent.putExtra(Global.KEY_PHOTO_FILE, uri);
      startActivity(intent);
      break;
    case R.id.btn_capture:

      if (!mTakingPic) {
        // Example label: with no filter and the first frame this sends "Orignal : 0".
        MobclickAgent.onEvent(this, "Capture", String.format("%s : %d", mFilterName, mFrameIdx));
        mTakingPic = true;
        // The shutter callback is called directly, which only plays the sound when mShutterSound
        // is on.
        mShutterCallback.onShutter();
      }
      break;
    case R.id.iv_setting:
      MobclickAgent.onEvent(this, "FilterSetting");
      mOpened = !mOpened;
      // openFilterGallery animates from the current padding, so tapping mid-slide reverses
      // smoothly.
      openFilterGallery(mOpened);
      v.setSelected(mOpened);
      break;
    case R.id.tv_tab_filter:
      MobclickAgent.onEvent(this, "FiltersTab");
      mFiltersGallery.setVisibility(View.VISIBLE);
      mFramesGallery.setVisibility(View.GONE);
      mTabFilterTv.setSelected(true);
      mTabFrameTv.setSelected(false);
      break;
    case R.id.tv_tab_frame:
      MobclickAgent.onEvent(this, "FramesTab");
      mFiltersGallery.setVisibility(View.GONE);
      mFramesGallery.setVisibility(View.VISIBLE);
      mTabFilterTv.setSelected(false);
      mTabFrameTv.setSelected(true);
      break;
    }
  }

  /**
   * Stops any running slide first. It then animates the bottom padding from its current value to 0
   * when opening or to -mFilterGalleryHeight when closing. Example: with height 120, closing from
   * padding 0 animates 0 to -120. If the padding is already at the target, nothing starts.
   */
  private void openFilterGallery(boolean open) {
    if (mCurrentOpenRunnable != null) {
      mCurrentOpenRunnable.stop();
    }
    int padding = mSettingContainer.getPaddingBottom();
    if (open && padding != 0) {
      mCurrentOpenRunnable = new SmoothOpenRunnable(mHandler, padding, 0);
      mHandler.post(mCurrentOpenRunnable);
    } else if (!open && padding > -mFilterGalleryHeight) {
      mCurrentOpenRunnable = new SmoothOpenRunnable(mHandler, padding, -mFilterGalleryHeight);
      mHandler.post(mCurrentOpenRunnable);
    }
  }

  /**
   * Measures a view before layout. The width spec comes from the layout width against an
   * unspecified parent of size 0. The height is exact when a positive pixel height is set and
   * unconstrained otherwise; missing layout params default to fill-parent width and wrap-content
   * height.
   */
  private void measureView(View child) {
    ViewGroup.LayoutParams p = child.getLayoutParams();
    if (p == null) {
      p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
    int lpHeight = p.height;
    int childHeightSpec;
    if (lpHeight > 0) {
      childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
    } else {
      childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
    child.measure(childWidthSpec, childHeightSpec);

  }

  /**
   * Animates the settings container's bottom padding from mScrollFromY to mScrollToY over about
   * 190 ms by reposting itself on the handler each frame.
   */
  final class SmoothOpenRunnable implements Runnable {
    static final int ANIMATION_DURATION_MS = 190;
    /**
     * Integer division gives 16 ms between frames, about 60 per second.
     */
    static final int ANIMATION_FRAME_DELAY_MS = 1000 / 60;

    private final Interpolator mInterpolator;
    private final int mScrollToY;
    private final int mScrollFromY;

    private final Handler mHandler;

    private boolean mContinueRunning = true;
    private long mStartTime = -1;
    private int mCurrentY = -1;

    public SmoothOpenRunnable(Handler handler, int fromY, int toY) {
      mHandler = handler;
      mScrollFromY = fromY;
      mScrollToY = toY;
      mInterpolator = new AccelerateDecelerateInterpolator();
    }

    @Override
    public void run() {
      // The first run only records the start time; movement begins on the next frame.
      if (mStartTime == -1) {
        mStartTime = System.currentTimeMillis();
      } else {

        // Elapsed time is scaled to 0 to 1000: 95 ms of 190 gives 500, and anything past the
        // duration is clamped to 1000.
        long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / ANIMATION_DURATION_MS;
        normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

        // Example: going from 0 to -120 with an interpolation of 0.5 gives deltaY 60, so mCurrentY
        // is -60. At 1000 the interpolator returns 1, mCurrentY equals the target, and no further
        // frame is posted.
        final int deltaY = Math.round((mScrollFromY - mScrollToY)
            * mInterpolator.getInterpolation(normalizedTime / 1000f));
        mCurrentY = mScrollFromY - deltaY;
        setFiltersContainerHeight(mCurrentY);
      }

      // If we're not at the target Y, keep going...
      if (mContinueRunning && mScrollToY != mCurrentY) {
        mHandler.postDelayed(this, ANIMATION_FRAME_DELAY_MS);
      }
    }

    /**
     * Clears the flag and drops any pending post, so a slide that is interrupted stops changing
     * the padding.
     */
    public void stop() {
      mContinueRunning = false;
      mHandler.removeCallbacks(this);
    }
  }

  private void setFiltersContainerHeight(int y) {
    // Bottom padding of 0 shows the strip fully, and -mFilterGalleryHeight is the closed position.
    mSettingContainer.setPadding(0, 0, 0, y);
    mSettingContainer.requestLayout();
  }

  /**
   * Used as both size bounds when decoding the gallery thumbnail.
   */
  private static final int THUMBNAIL_SIZE = 50;
  private static final int MENU_FEEDBACK = 1;
  private static final int MENU_ABOUT = 2;
  protected GestureDetector mGestureDetector;
  private SurfaceGestureListener mTouchListener = null;
  protected GestureListener mGestureListener;
  private FramesAdapter mFramesGalleryAdapter;

  /**
   * Zoom progress is not applied; only the start of a drag is reported to analytics.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    MobclickAgent.onEvent(this, "CamZoom");
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  /**
   * Forwards gestures to mTouchListener, the active filter, always passing null as the first
   * argument.
   */
  private class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (mTouchListener != null) {
        mTouchListener.onDoubleTapAt(null, e);
      }
      return super.onDoubleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
      // The detector can report a null start event, for example when it never saw the down event;
      // such scrolls are not forwarded and return false.
      if (e1 != null && e2 != null) {
        if (mTouchListener != null) {
          mTouchListener.onScroll(null, e1, e2, distanceX, distanceY);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
      }
      return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
      if (e1 != null && e2 != null) {
        return super.onFling(e1, e2, velocityX, velocityY);
      }
      return false;

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      if (mTouchListener != null) {
        // Inverting the preview's image matrix turns view coordinates into bitmap pixel
        // coordinates. With the image scaled by 2 and no offset, a tap at (200, 100) maps to (100,
        // 50).
        Matrix tMatrix = new Matrix();
        Matrix vMatrix = mStaticFrameIv.getImageMatrix();
        vMatrix.invert(tMatrix);
        float[] tPoints = new float[2];
        float[] src = new float[]{e.getX(), e.getY()};
        tMatrix.mapPoints(tPoints, src);
        
        if (mTouchListener instanceof SingleColorFilter) {
          // A tap beside the drawn picture picks no colour.
          if (tPoints[0] >= 0 && tPoints[1] >= 0
              && tPoints[0] < mSampleBmp.getWidth() && tPoints[1] < mSampleBmp.getHeight()) {
            int color = mSampleBmp.getPixel((int)tPoints[0], (int)tPoints[1]);
            // Each byte is taken by shifting 16, 8 and 0 bits and masking the low eight bits; the
            // byte cast makes values above 127 negative.
            byte b = (byte)((color >> 8*2) & 0x000000FF);
            byte g = (byte)((color >> 8*1) & 0x000000FF);
            byte r = (byte)((color >> 8*0) & 0x000000FF);
            ((SingleColorFilter)mTouchListener).setColor(r, g, b);
          }
        } else if (mTouchListener instanceof SpherizeFilter) {
          ((SpherizeFilter)mTouchListener).setCenter((int)tPoints[0], (int)tPoints[1]);
        } else {
          // Filters of other kinds receive the raw tap event with view coordinates.
          mTouchListener.onSingleTapAt(null, e);
        }
        
        // The filter is re-run on the sample so the new colour, centre or tap takes effect on
        // screen.
        performFilter(mFilter);
      }
      return super.onSingleTapConfirmed(e);
    }

  }
}
