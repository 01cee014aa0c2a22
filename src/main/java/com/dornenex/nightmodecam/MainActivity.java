/*
 * Runs a full-screen camera screen: a live preview passes through a filter chain (green
 * monochrome, exposure, saturation, then a movie writer), and the user can take photos, record
 * video, use the torch, tap to focus and pinch to zoom. Each onResume builds a new GPUImageView,
 * opens the camera through CameraLoader and installs a fresh filter chain; onPause turns off the
 * flash, stops any recording, releases the camera and removes the view. Flash, focus and zoom all
 * act on the one camera held in mCamera.mCameraInstance, which is null while closed. Storage and
 * audio permissions are requested only when capturing or recording, and the action is retried
 * after a grant. Interstitial ads are loaded in the background and shown on a local broadcast, at
 * most once per 40 s and never during recording.
 */
package com.dornenex.nightmodecam;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornenex.nightmodecam.utils.AppManager;
import com.dornenex.nightmodecam.utils.CameraHelper;
import com.dornenex.nightmodecam.utils.FileManager;
import com.dornenex.nightmodecam.utils.GPUImageFilterTools;
import com.dornenex.nightmodecam.utils.GPUImageMonochromeFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is the listener for both seek bars and every control button, so onClick and
 * onProgressChanged switch on the view id; any SeekBar other than the exposure bar is handled as
 * the saturation bar.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Type codes for getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Minimum gap between interstitials in milliseconds, compared against lastAdShown in
     * showInterstitial.
     */
    private static final long AdInterval = 40 * 1000;
    private TextView btnFlash;
    private ImageView imgGallery, btnSwitchCamera, btnCapture, btnGreen, imgPV, bgPV, btnRecord, btnRefresh, imgAnim;
    private RelativeLayout layRoot;
    private View layChangeCameraType, layInfo, layColor, viewAnim;
    private TextView txtInfo, txtDuration;
    /**
     * The file of the recording in progress; set when recording starts and read again when it
     * stops, to register and index the video.
     */
    File recordFile;
    private GPUImageView mGPUImageView;
    private GPUImageFilter mFilter;
    /**
     * Created fresh by each setFilter call as the last filter of the group, so record always
     * drives the writer of the chain currently installed.
     */
    private GPUImageMovieWriter mMovieWriter;
    /**
     * True between the start and stop branches of record; while it is set, showInterstitial does
     * nothing and onPause stops the recording.
     */
    private boolean mIsRecording = false;
    private SeekBar seekBarExposure, seekBarColor;
    /**
     * Built in setFilter around the exposure and saturation filters; both are null until the first
     * setFilter, which onProgressChanged checks before adjusting.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster, mFilterAdjusterColor;
    /**
     * screenHeight is derived from the width, not read from the display; see initScreenSize.
     */
    private int screenWidth, screenHeight;
    private ImageView imgFocus;
    private CameraHelper mCameraHelper;
    private CameraLoader mCamera;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Rotation bucket from the orientation listener, 0, 90 or 270; passed to saveToPictures and
     * startRecording so the output follows how the phone is held.
     */
    private int screenDegree = 0;
    private boolean canFocus = true;
    private GPUImageMonochromeFilter greenFilter;
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    /**
     * Recorded seconds shown in txtDuration; incremented by each timer tick and zeroed by
     * stopTimer.
     */
    private long duration = 0;
    /**
     * One Timer for the activity's lifetime, created in onCreate and cancelled in onDestroy; each
     * recording schedules a new TimerTask on it.
     */
    private Timer timer;
    private TimerTask tTask;
    private InterstitialAd mInterstitialAd;
    /**
     * Time of the last interstitial in milliseconds. Left at 0, it lets the first ad show as soon
     * as one is loaded; onCreate may set it 20 s in the past instead.
     */
    private long lastAdShown;
    /**
     * focusRunnable hides the focus marker. autoFocus removes any pending run before posting a new
     * one, so an older tap cannot hide a newer marker early.
     */
    private Handler focusHandler = new Handler();
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    /**
     * hasFlash comes from the package manager feature check; isFlashOn mirrors the torch state set
     * through the camera parameters.
     */
    private boolean hasFlash;
    private boolean isFlashOn;

    /**
     * Sizes the preview as a 16:9 portrait box filling the width, whatever the real display
     * height: a 1080 px wide display gives 1080 x 1920 and a 720 px one gives 720 x 1280. The same
     * size is used for recording.
     */
    public void initScreenSize() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = displaymetrics.widthPixels;
        screenHeight = (screenWidth * 16) / 9;

    }

    /**
     * Scales by the horizontal dpi over the 160 dpi baseline and rounds: at 320 xdpi, 32 dp gives
     * 64 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature must be requested before setContentView, which is why these window
        // calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        initScreenSize();

        // If an ad has already been shown, the 40 s gap is counted as if the last ad were 20 s
        // ago, so the next interstitial may show 20 s from now.
        if (AppManager.getInstance().isAdShowed) {
            lastAdShown = System.currentTimeMillis() - 20 * 1000;
        }

        layInfo = findViewById(R.id.layInfo);
        txtInfo = findViewById(R.id.txtInfo);
        txtDuration = findViewById(R.id.txtDuration);

        viewAnim = findViewById(R.id.viewAnim);
        layRoot = findViewById(R.id.layRoot);
        layColor = findViewById(R.id.layColor);

        imgFocus = findViewById(R.id.imgFocus);
        btnFlash = findViewById(R.id.btnFlash);
        btnCapture = findViewById(R.id.btnCapture);
        btnRecord = findViewById(R.id.btnRecord);
        btnGreen = findViewById(R.id.btnGreen);
        layChangeCameraType = findViewById(R.id.layChangeCameraType);
        bgPV = findViewById(R.id.bgPV);
        imgPV = findViewById(R.id.imgPV);
        imgGallery = findViewById(R.id.imgGallery);
        btnRefresh = findViewById(R.id.btnRefresh);
        imgAnim = findViewById(R.id.imgAnim);

        btnRefresh.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        layChangeCameraType.setOnClickListener(this);
        imgGallery.setOnClickListener(this);

        seekBarExposure = findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);

        seekBarColor = findViewById(R.id.seekBarColor);
        seekBarColor.setOnSeekBarChangeListener(this);

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        btnSwitchCamera = findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);

        // Switching needs both a front and a back camera; with only one of them the switch button
        // is hidden.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) btnSwitchCamera.setVisibility(View.GONE);

        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
            findViewById(R.id.btnRemoveAds).setVisibility(View.GONE);
        }
        // Adds RemoveAdsFragment over the screen and puts it on the back stack; its callback hides
        // this button once either ad-removal flag is set. Nothing happens unless some activity is
        // visible.
        findViewById(R.id.btnRemoveAds).setOnClickListener(view -> {
            if (!NVApplication.isAnyActivityVisible()) return;
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.adRemovalContainer, RemoveAdsFragment.getInstance(() -> {
                        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved) {
                            view.setVisibility(View.GONE);
                        }
                    }))
                    .addToBackStack("").commit();
        });

        // Buckets the sensor angle into screenDegree. ORIENTATION_UNKNOWN, reported for example
        // when the phone lies flat, keeps the previous value. 45 to 134 gives 90, 225 to 314 gives
        // 270, and every other angle gives 0.
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }

                if (orientation >= 315 || orientation < 45) {
                    screenDegree = 0;
                } else if (orientation >= 45 && orientation < 135) {
                    screenDegree = 90;
                } else if (orientation >= 135 && orientation < 225) {
                    screenDegree = 0;
                } else if (orientation >= 225 && orientation < 315) {
                    screenDegree = 270;
                }
            }
        };

        // Runs once after the first layout, when layColor and topBar have real sizes; the listener
        // removes itself first, so later layout passes do not move the panel again.
        layColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions only offer the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layColor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                View v = findViewById(R.id.topBar);
                // Example: a 200 px wide panel under a 100 px top bar, with 32 dp equal to 64 px,
                // lands at x = 100 - 64 = 36 and y = 100 + 100 = 200.
                layColor.setX((layColor.getWidth() / 2) - dpToPx(32));
                layColor.setY(v.getHeight() + (layColor.getWidth() / 2));
            }
        });
        // A long press on the settings button shows a dialog whose title and message are stored as
        // hex and turned back into text by bbb.
        findViewById(R.id.btnTurnOn).setOnLongClickListener(view -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
            dialog.setTitle(bbb("436f7079726967687473"));
            dialog.setMessage(bbb("546869732070726f64756374206372656174656420616e6420636f70797269676874656420627920224461726b204375626522"));
            dialog.setPositiveButton("OK", null);
            dialog.show();
            return true;
        });
        hasFlash = getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // Below API 18 the photo/video switch is hidden, which leaves photo mode as the only mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layChangeCameraType.setVisibility(View.GONE);
        }

        // These are the default slider positions. setFilter(true) in onResume later pushes them
        // into the newly built filters.
        seekBarColor.setProgress(50);
        seekBarExposure.setProgress(0);

        timer = new Timer();

        // Unless ads were removed, AdActivity.showAd is called once, 10 s after creation, if some
        // activity is visible then; the tick interval equals the total time, so onTick has nothing
        // to do.
        if (!AppManager.getInstance().isAdsRemovedWithRewardedVideo() && !AppManager.getInstance().isAdsRemoved) {
            new CountDownTimer(10 * 1000, 10 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (NVApplication.isAnyActivityVisible())
                        AdActivity.showAd(MainActivity.this);
                }
            }.start();
        }
        initAdMob();
        // Other parts of the app request an interstitial from this screen by sending
        // NVApplication.SHOW_AD as a local broadcast; the receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer drops any scheduled tick. Clearing mInterstitialAd makes later
        // loadAds calls, such as a pending 10 s retry, return without loading.
        timer.cancel();
        mInterstitialAd = null;
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new preview view on every onResume, and onPause removes it again. It is inserted at
     * index 0 so the controls from the layout draw above it, and it sits below topBar at the 16:9
     * size.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.topBar);

        layRoot.addView(mGPUImageView, 0, layoutParams);

        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {
            private float startX, startY;
            private int CLICK_ACTION_THRESHHOLD = 200;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // With no open camera the event is not consumed; returning false on ACTION_DOWN
                // also means the rest of that gesture is not delivered here.
                if (mCamera == null || mCamera.mCameraInstance == null)
                    return false;

                // A single finger that goes down and up without drifting past the threshold is
                // treated as a tap, and focus is set at the point where it lifts.
                if (motionEvent.getPointerCount() == 1 && canFocus) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = motionEvent.getX();
                            startY = motionEvent.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            float endX = motionEvent.getX();
                            float endY = motionEvent.getY();
                            if (isAClick(startX, endX, startY, endY)) autoFocus(motionEvent);
                            break;
                    }
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    canFocus = true;
                }

                // With two or more fingers, each move may step the zoom; the parameters are read
                // fresh so each step starts from the camera's current zoom.
                try {
                    Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                    int action = motionEvent.getAction();
                    if (motionEvent.getPointerCount() > 1) {

                        if (action == MotionEvent.ACTION_MOVE) {
                            if (params.isZoomSupported()) {
                                handleZoom(motionEvent, params);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Consuming the event keeps the following MOVE and UP events coming to this
                // listener, which both tap detection and pinch zoom rely on.
                return true;
            }

            // A tap may drift up to 200 px on each axis separately: 150 px right and 30 px down
            // still counts, but 250 px right does not.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                if (differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD) {
                    return false;
                }
                return true;
            }

            // Steps the zoom by one per move event, and only when the finger spacing differs by
            // more than 5 px from mDist, the spacing stored at the last step. Zoom stays within 0
            // and getMaxZoom, and at a limit mDist is still updated. Example: with mDist 300 and
            // zoom 4 of 10, a spacing of 310 gives zoom 5 and mDist 310, while 303 changes
            // nothing.
            private void handleZoom(MotionEvent event, Camera.Parameters params) {
                int maxZoom;
                int zoom;
                maxZoom = params.getMaxZoom();
                zoom = params.getZoom();

                float newDist = getFingerSpacing(event);
                if (newDist > mDist + 5) {
                    //zoom in
                    if (zoom < maxZoom) {
                        zoom++;
                    }
                    mDist = newDist;
                    params.setZoom(zoom);
                } else if (newDist < mDist - 5) {
                    //zoom out
                    if (zoom > 0) {
                        zoom--;
                    }
                    mDist = newDist;
                    params.setZoom(zoom);
                }
                try {
                    mCamera.mCameraInstance.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Straight-line distance between the first two pointers: offsets of 30 px and 40 px
            // give 50 px.
            private float getFingerSpacing(MotionEvent event) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    /**
     * Reads the input two hex digits at a time, parses each pair in base 16 and appends that code
     * as one char. With an odd length the last digit is ignored, because the loop stops at length
     * - 1. A non-hex pair throws NumberFormatException.
     */
    public String bbb(String hex) {
        StringBuilder sb = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {

            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
        }

        return sb.toString();
    }

    /**
     * Centres the focus marker on the touch point, switches the camera to single-shot auto focus
     * and starts a focus run. In the callback, changeToVideo or changeToPhoto, picked by the mode
     * switch's selected state, restores that mode's continuous focus. The marker then shows
     * success or failure and hides 1 s later. If any camera call throws, the failed marker is
     * shown instead.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera == null || mCamera.mCameraInstance == null) return;
        focusHandler.removeCallbacks(focusRunnable);
        imgFocus.setX(event.getX() - (imgFocus.getWidth() / 2));
        imgFocus.setY(event.getY() - (imgFocus.getHeight() / 2));
        imgFocus.setImageResource(R.drawable.focus);
        imgFocus.setVisibility(View.VISIBLE);
        try {
            Camera camera = mCamera.mCameraInstance;
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();

            // A single autoFocus run needs auto mode. A continuous mode set by CameraLoader is
            // replaced here and put back by the callback.
            if (!parameters.getFocusMode().contentEquals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            camera.startPreview();
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (layChangeCameraType.isSelected()) changeToVideo();
                    else changeToPhoto();

                    imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            imgFocus.setImageResource(R.drawable.focus_failed);
            focusHandler.postDelayed(focusRunnable, 1000);
        }
    }

    /**
     * Builds a fresh chain whose last element is the movie writer, so recording receives frames
     * after every effect. The green intensity is taken from btnGreen, so the toggle survives a
     * rebuild. With initial set, onProgressChanged is called directly because the sliders keep
     * their positions and would not notify. Otherwise the sliders are set back to their defaults.
     */
    private void setFilter(boolean initial) {
        List<GPUImageFilter> filters = new LinkedList<>();
        filters.add(greenFilter = new GPUImageMonochromeFilter(btnGreen.isSelected() ? 1 : 0, new float[]{0f, 1f, 0f, 1f}));
        filters.add(exposureFilter = new GPUImageExposureFilter(0.0f));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mFilterAdjusterColor = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);

        mGPUImageView.setFilter(mFilter);

        if (initial) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            // A SeekBar notifies only when its progress changes, so when the sliders already sit
            // at 50 and 0, as after btnRefresh, no callback fires and the new filters keep their
            // constructor values.
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * The order matters: the torch is turned off while the camera is still open, and a running
     * recording is stopped through record. Only then is the camera released and the preview view
     * paused and removed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnOffFlash();
        if (mIsRecording) record();
        stopTimer();
        mCamera.onPause();
        if (mGPUImageView != null) mGPUImageView.onPause();
        layRoot.removeView(mGPUImageView);
        myOrientationEventListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the camera permission this screen hands over to PermissionsActivity and closes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            startActivity(new Intent(this, PermissionsActivity.class));
            finish();
        } else {
            imgFocus.setVisibility(View.GONE);
            // The preview view must exist before mCamera.onResume, because setUpCamera attaches
            // the camera to it; setFilter(true) then installs the filter chain on that same view.
            initGpuImageView();
            mCamera.onResume();
            setFilter(true);

            if (myOrientationEventListener.canDetectOrientation()) myOrientationEventListener.enable();
            displayImage(false);
            FileManager.getInstance().initPhotosPaths();
        }
    }

    /**
     * Shows the newest media from FileManager in the gallery thumbnail when there is any. With
     * anim, viewAnim fades in over 200 ms and is reset to transparent at the end, which gives a
     * brief flash.
     */
    private void displayImage(boolean anim) {
        String uri = FileManager.getInstance().getNewPhotoUri();
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, imgGallery);
        }
        if (anim) {
            viewAnim.animate().alpha(1).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    viewAnim.setAlpha(0);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }

    /**
     * Both volume keys take a photo on key down. Returning true for both down and up of these keys
     * keeps the system volume unchanged; every other key goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    capture();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    capture();
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * If storage permission is missing, capture sends the request and returns;
     * onRequestPermissionsResult retries the capture after a grant.
     */
    private void capture() {
        if (!checkPermissionsForCapture()) return;
        takePicture();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnFlash:
                if (!hasFlash) {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isFlashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.btnGreen:
                // Toggles green mode on the existing filter without rebuilding the chain; the
                // colour panel is shown only while green mode is off.
                btnGreen.setSelected(!btnGreen.isSelected());
                if (btnGreen.isSelected()) {
                    layColor.setVisibility(View.GONE);
                    greenFilter.setIntensity(1);
                } else {
                    layColor.setVisibility(View.VISIBLE);
                    greenFilter.setIntensity(0);
                }
                break;
            case R.id.btnRecord:
                record();
                break;
            case R.id.btnRefresh:
                // Reopens the current camera and rebuilds the filter chain with the sliders at
                // their default positions.
                mCamera.refreshCamera();
                seekBarColor.setProgress(50);
                seekBarExposure.setProgress(0);
                setFilter(false);
                break;
            case R.id.btnSwitchCamera:
                mCamera.switchCamera();
                break;
            case R.id.imgGallery:
                // GalleryActivity opens first, and when at least one file exists,
                // PhotoViewActivity opens above it at position 0.
                startActivity(new Intent(this, GalleryActivity.class));
                if (FileManager.getInstance().getFilesCount() > 0) {
                    Intent i = new Intent(this, PhotoViewActivity.class);
                    i.putExtra("pos", 0);
                    startActivity(i);
                }
                break;
            case R.id.layChangeCameraType:
                // The selected state of this view records photo or video mode; autoFocus reads it
                // to restore the matching focus mode.
                layChangeCameraType.setSelected(!layChangeCameraType.isSelected());

                if (layChangeCameraType.isSelected()) {
                    changeToVideo();
                } else {
                    changeToPhoto();
                }
                break;
        }
    }

    /**
     * Uses torch mode, so the light stays on through the preview, photos and recording. Does
     * nothing when the light is already on or no camera is open; if setting the parameters throws,
     * isFlashOn stays false.
     */
    private void turnOnFlash() {

        if (isFlashOn) return;
        if (mCamera.mCameraInstance == null)
            return;

        try {
            // turn on flash
            Camera.Parameters params = mCamera.mCameraInstance.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            mCamera.mCameraInstance.setParameters(params);

            // update flash button
            isFlashOn = true;
            toggleButtonImage();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless the flash is on and a camera is open. releaseCamera calls this before
     * releasing, while the camera can still accept parameters.
     */
    private void turnOffFlash() {
        try {
            if (isFlashOn) {
                // turn off flash
                if (mCamera.mCameraInstance != null) {
                    Camera.Parameters parameters = mCamera.mCameraInstance.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.mCameraInstance.setParameters(parameters);

                    // update flash button
                    isFlashOn = false;
                    toggleButtonImage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the flash label and its colour to match isFlashOn.
     */
    private void toggleButtonImage() {
        if (isFlashOn) {
            btnFlash.setText(" ON ");
            btnFlash.setTextColor(Color.parseColor("#01df1b"));
        } else {
            btnFlash.setText(" OFF");
            btnFlash.setTextColor(Color.WHITE);
        }
    }

    /**
     * Ticks once per second after a 1 s delay. duration is incremented and formatted on the UI
     * thread, where a tick of a stopped task is dropped; imgAnim blinks by toggling each tick. E.g.
     * 3725 s gives 1 h, 2 min, 5 s, shown as "01:02:05".
     */
    void startTimer() {
        txtDuration.setVisibility(View.VISIBLE);
        // At most one task runs: a previous task is cancelled before the new one is created.
        if (tTask != null) tTask.cancel();
        tTask = new TimerTask() {
            @Override
            public void run() {
                // The UI runnable compares this task with tTask, which stopTimer clears and
                // startTimer replaces, so a tick already queued when the task changed is ignored.
                final TimerTask task = this;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tTask != task) return;
                        duration++;
                        long hours = (duration / 3600);
                        long minutes = ((duration - hours * 3600) / 60);
                        long seconds = duration - (hours * 3600 + minutes * 60);

                        String m = (minutes < 10 ? String.format(Locale.US, "0%d", minutes) : String.valueOf(minutes));
                        String sec = (seconds < 10 ? String.format(Locale.US, "0%d", seconds) : String.valueOf(seconds));
                        if (hours == 0) txtDuration.setText(m + ":" + sec);
                        else
                            txtDuration.setText("0" + hours + ":" + m + ":" + sec);
                        if (imgAnim.getVisibility() != View.VISIBLE) imgAnim.setVisibility(View.VISIBLE);
                        else imgAnim.setVisibility(View.GONE);
                    }
                });

            }
        };
        // The first tick comes after 1000 ms and then every 1000 ms, on the Timer's own thread;
        // that is why the update is posted with runOnUiThread.
        timer.schedule(tTask, 1000, 1000);

    }

    /**
     * Does nothing when no task is running. Otherwise it hides the counter and the blinking icon
     * and zeroes duration, so the next recording counts from 0.
     */
    void stopTimer() {
        if (tTask == null) return;
        duration = 0;
        txtDuration.setVisibility(View.GONE);
        imgAnim.setVisibility(View.GONE);
        tTask.cancel();
        tTask = null;
    }

    /**
     * Toggles recording, and both branches first need storage and audio permission, requested if
     * missing. Starting writes a new timestamped .mp4 at the preview size and the current
     * screenDegree, and disables refresh, gallery, mode switch and camera switch so the camera and
     * filters stay fixed while recording. Stopping re-enables them, registers the file in
     * FileManager and adds it to the MediaStore.
     */
    private void record() {
        if (!checkPermissionsForRecord()) return;

        if (mIsRecording) {
            mIsRecording = false;
            mMovieWriter.stopRecording();

            FileManager.getInstance().addVideo(recordFile);
            // The thumbnail is refreshed at once with the flash animation and again 1 s later.
            new Handler().postDelayed(() -> displayImage(false), 1000);
            displayImage(true);

            stopTimer();
            btnRefresh.setVisibility(View.VISIBLE);
            imgGallery.setEnabled(true);
            layChangeCameraType.setEnabled(true);
            btnSwitchCamera.setEnabled(true);
            addVideoToGallery(recordFile);
        } else {
            recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
            // getOutputMediaFile returns null when the folder cannot be created; recording then
            // does not start.
            if (recordFile == null) {
                Toast.makeText(this,
                        "Unable to start recording. Could not create a file.", Toast.LENGTH_LONG).show();
                return;
            }
            mIsRecording = true;
            mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);
            btnRefresh.setVisibility(View.GONE);
            imgGallery.setEnabled(false);
            layChangeCameraType.setEnabled(false);
            btnSwitchCamera.setEnabled(false);
            startTimer();
        }
    }

    /**
     * Inserts a MediaStore row pointing at the file so gallery apps list it; the bucket id is the
     * hash of the lowercased path. If the insert throws, the file goes to the media scanner
     * instead.
     */
    private void addVideoToGallery(File outputFile) {
        boolean success = false;
        try {
            ContentValues videos = new ContentValues();

            videos.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
            videos.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
            videos.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            videos.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString()
                    .toLowerCase(Locale.US).hashCode());
            videos.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName()
                    .toLowerCase(Locale.US));
            videos.put(MediaStore.Video.Media.DATA, outputFile.getAbsolutePath());

            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);

            success = true;
        } catch (Exception e) {
            success = false;
        }

        if (!success) {
            try {
                MediaScannerConnection.scanFile(this, new String[]{outputFile.getAbsolutePath()},
                        null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the filtered frame, named to the millisecond, so captures within one second keep
     * their own files. The callback adds the file to FileManager and the MediaStore.
     */
    private void takePicture() {

        String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        mGPUImageView.saveToPictures(getString(R.string.folder_name), imageName, screenDegree, new GPUImageView.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(final File file) {
                FileManager.getInstance().addPhoto(file);
                displayImage(true);

                // Indexing failures are only logged; the file stays saved and listed in
                // FileManager.
                try {
                    ContentValues image = new ContentValues();

                    image.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                    image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    image.put(MediaStore.Images.Media.BUCKET_ID, file.toString()
                            .toLowerCase(Locale.US).hashCode());
                    image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName()
                            .toLowerCase(Locale.US));
                    image.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the record button in place of the capture button, switches to video focus and slides
     * imgPV to the right end of bgPV over 300 ms.
     */
    private void changeToVideo() {
        btnCapture.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.VISIBLE);

        mCamera.changeToVideo();

        imgPV.animate().x(bgPV.getWidth() - imgPV.getWidth()).setDuration(300).start();
    }

    /**
     * The reverse of changeToVideo: capture button, photo focus, and imgPV slides back to x = 0.
     */
    private void changeToPhoto() {
        btnCapture.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.INVISIBLE);

        mCamera.changeToPhoto();

        imgPV.animate().x(0).setDuration(300).start();

    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // Images and videos both go into the same named folder under the public Pictures
        // directory.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), getString(R.string.folder_name));

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            return null;
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Progress goes to the matching FilterAdjuster, which maps it onto its filter. Before the
     * first setFilter both adjusters are null and changes are dropped; setFilter(true) applies the
     * slider positions afterwards.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBarExposure) {
            if (mFilterAdjuster != null) {
                mFilterAdjuster.adjust(progress);
            }
        } else {
            if (mFilterAdjusterColor != null) {
                mFilterAdjusterColor.adjust(progress);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * After a close, the next ad is loaded right away. After a failed load, it retries every 10 s
     * until onDestroy.
     */
    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAds();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                new Handler().postDelayed(() -> loadAds(), 10 * 1000);
            }
        });

        loadAds();
    }

    /**
     * Shows an interstitial only when ads were not removed, no recording runs, some activity is
     * visible, an ad is loaded and more than 40 s have passed since lastAdShown. Example: an ad
     * shown 30 s ago blocks it, while one shown 41 s ago lets it show and resets lastAdShown to
     * now. When it is blocked while an activity is visible, a load is requested so an ad is ready
     * next time.
     */
    private void showInterstitial() {

        if (AppManager.getInstance().isAdsRemovedWithRewardedVideo() || AppManager.getInstance().isAdsRemoved)
            return;

        if (mIsRecording) return;
        if (NVApplication.isAnyActivityVisible() && mInterstitialAd != null && mInterstitialAd.isLoaded() && System.currentTimeMillis() - lastAdShown > AdInterval) {
            lastAdShown = System.currentTimeMillis();
            // Shared flag, read in onCreate of a later instance of this activity to shorten the
            // first wait.
            AppManager.getInstance().isAdShowed = true;
            mInterstitialAd.show();
        } else if (NVApplication.isAnyActivityVisible()) {
            loadAds();
        }
    }

    /**
     * Requests an ad only when none is loading or loaded, so calls from the listener, the retries
     * and showInterstitial start at most one request at a time. Returns at once after onDestroy
     * has cleared the ad.
     */
    final void loadAds() {
        if (mInterstitialAd == null) return;
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Returns true only when storage permission is already granted; otherwise it sends a request
     * with code 100 and returns false.
     */
    private boolean checkPermissionsForCapture() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Same as checkPermissionsForCapture for storage and audio together, under code 200; both must
     * already be granted for it to return true.
     */
    private boolean checkPermissionsForRecord() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED
                ) {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO
                    },
                    200);

            return false;
        }
        return true;
    }

    /**
     * One denied entry counts as refusal of the whole request, while an empty grantResults leaves
     * isAllowed true. After a grant, the action is retried 1 s later if the preview view exists,
     * and the retried call checks permissions again. After a refusal, layInfo shows which
     * permission is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean isAllowed = true;
        for (int res : grantResults) {
            if (res != PackageManager.PERMISSION_GRANTED) {
                isAllowed = false;
                break;
            }
        }
        switch (requestCode) {
            case 100:
                if (isAllowed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) capture();
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case 200:
                if (isAllowed) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) record();
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Public with a single View parameter, the signature of an onClick handler named in layout
     * XML. Hides the notice and opens this app's page in system settings, where permissions can be
     * granted.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first closes the permission notice when it is showing; only otherwise does the activity
     * handle back.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE)
            layInfo.setVisibility(View.GONE);
        else super.onBackPressed();
    }

    /**
     * Owns the open camera. mCurrentCameraId survives pause and resume, so onResume reopens the
     * same camera. Other activity methods read mCameraInstance directly and check it for null,
     * which is its value while closed.
     */
    private class CameraLoader {
        private Camera mCameraInstance;
        private int mCurrentCameraId = 0;

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
        }

        /**
         * Cycles through the camera ids: with 2 cameras, id 0 becomes 1 and id 1 becomes 0.
         */
        void switchCamera() {
            releaseCamera();
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera, prefers continuous picture focus when supported, and hands the camera
         * with its display rotation to the current preview view's GPUImage; front cameras are
         * mirrored horizontally. A failed open leaves mCameraInstance null and returns before
         * touching the view.
         */
        private void setUpCamera(final int id) {

            mCameraInstance = getCameraInstance(id);

            if (mCameraInstance == null) {
                return;
            }

            try {
                Camera.Parameters params = mCameraInstance.getParameters();
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                // Parameter errors are only logged, so the preview still starts with the camera's
                // own settings.
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int degrees = mCameraHelper.getCameraDisplayOrientation(MainActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 info =
                    new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, info);
            boolean flipHorizontal = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

            mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, degrees, flipHorizontal, false);

        }

        /**
         * Returns null instead of throwing when the camera cannot be opened; every caller checks
         * for it.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;

        }

        /**
         * Turns off the torch while the camera is still open, clears the preview callback, then
         * releases the camera and nulls the field so the rest of the activity sees it closed.
         */
        void releaseCamera() {
            turnOffFlash();
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        /**
         * Opens the camera if it is closed, selects continuous video focus when supported and
         * resets focus areas to the camera default where focus areas are supported.
         */
        void changeToVideo() {

            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(mCurrentCameraId);
            }

            if (mCameraInstance == null) {
                return;
            }

            try {
                Camera.Parameters params = mCameraInstance.getParameters();
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }

                int max_num = params.getMaxNumFocusAreas();
                if (max_num > 0) {
                    params.setFocusAreas(null);
                }
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The same steps as changeToVideo, but with continuous picture focus.
         */
        void changeToPhoto() {
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(mCurrentCameraId);
            }

            if (mCameraInstance == null) {
                return;
            }

            try {
                Camera.Parameters params = mCameraInstance.getParameters();
                if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }

                int max_num = params.getMaxNumFocusAreas();
                if (max_num > 0) {
                    params.setFocusAreas(null);
                }
                mCameraInstance.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Receives the SHOW_AD local broadcast registered in onCreate.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };
    /**
     * Finger spacing at the last zoom step, used by handleZoom; it starts at 0 and keeps its value
     * from one gesture to the next.
     */
    float mDist = 0;
}
