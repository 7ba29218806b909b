/*
 * Shows a live preview from the camera whose id MainApp supplies, and takes JPEG pictures from it.
 * Surface callbacks drive the lifecycle: surfaceCreated starts an orientation listener and queues
 * an open, surfaceChanged records the size used to pick a preview size, and surfaceDestroyed stops
 * the listener and queues a release. Opening picks near-4:3 picture and preview sizes, sets the
 * display rotation from the screen rotation and starts the preview, and the orientation listener
 * later flips that rotation when the device turns to about 0° or 180°. isPreviewing is shared by
 * these paths and gates takePicture.
 */
package com.selvino.mobileir.mobileirparts.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selvino.mobileir.mobileirparts.MainApp;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Camera preview surface. The camera opens when the surface is created and is released when it is
 * destroyed, both on one background thread, in that order.
 */
public class VisCameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraSurfaceView";
    /** Runs each open and release of the camera in the order the surface asked for them. */
    private static final ExecutorService CAMERA_THREAD = Executors.newSingleThreadExecutor();

    private Context mContext;
    private SurfaceHolder mSurfaceHolder;

    private volatile int cameraId = 0;
    /**
     * Set in surfaceChanged and zero until then, in which case every supported preview size passes
     * the size bound.
     */
    private int mSurfaceViewWidth;
    private int mSurfaceViewHeight;
    private Camera mCamera;
    private Camera.Parameters mParams;
    /**
     * True once a preview starts and again after each picture, false after release; takePicture
     * and the orientation listener check it.
     */
    private boolean isPreviewing = false;

    /**
     * Must be set before takePicture, because the picture callback calls it without a null check.
     */
    private CamOpenOverCallback callback;

    public void setCamOpenOverCallback(CamOpenOverCallback camOpenOverCallback) {
        this.callback = camOpenOverCallback;
    }

    public interface CamOpenOverCallback {
        void onPreviewSucc();

        void onTakeVisPicSucc(byte[] data);
    }

    /**
     * Taking a picture stops the preview, so it is restarted after the JPEG bytes are handed on,
     * letting further pictures be taken.
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            callback.onTakeVisPicSucc(data);
            mCamera.startPreview();
            isPreviewing = true;
        }
    };


    public VisCameraSurfaceView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VisCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mSurfaceHolder = getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new listener is made on each surface creation; surfaceDestroyed relies on it existing.
        initOrientationEventListener();
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }
        Log.d(TAG, "surfaceCreated");
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only stored; the running preview keeps its size until the camera is opened again.
        mSurfaceViewWidth = width;
        mSurfaceViewHeight = height;
        Log.d(TAG, "surfaceChanged width:"+width + " height:"+height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.disable();
        }
        // Queued on CAMERA_THREAD, so it runs after any open still pending there.
        stopCamera();
    }

    private void openCamera() {
        // Runs on CAMERA_THREAD, so onPreviewSucc is called on that background thread, not the UI
        // thread.
        CAMERA_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // stopCamera releases on the same thread, before this runs. Waiting here, in 10 ms
                // steps, until mCamera is null keeps Camera.open from running while the previous
                // instance is still held.
                while (mCamera != null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Read on every open, so a changed id in MainApp applies the next time the surface
                // is created.
                cameraId = MainApp.Companion.getVisCameraId();
                mCamera = Camera.open(cameraId);
                Log.d(TAG, "Camera.open");
                startPreview(mSurfaceHolder);
                if (callback != null) {
                    callback.onPreviewSucc();
                }
            }
        });
    }

    public boolean isPreview() {
        return isPreviewing;
    }

    private void startPreview(SurfaceHolder holder) {
        // When getInnerMozuDevice is false, ROTATION_0 gives 90 and ROTATION_180 gives 270; when
        // true, ROTATION_90 gives 90 and ROTATION_270 gives 270. Any other rotation keeps the
        // previous cameraOrite.
        int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        Log.d(TAG, "cameraOrite rotation = " + rotation);
        if (MainApp.Companion.getInnerMozuDevice()) {
            if (rotation == Surface.ROTATION_90) {
                cameraOrite = 90;
            } else if (Surface.ROTATION_270 == rotation) {
                cameraOrite = 270;
            }
        } else {
            if (rotation == Surface.ROTATION_0) {
                cameraOrite = 90;
            } else if (Surface.ROTATION_180 == rotation) {
                cameraOrite = 270;
            }
        }
        Log.d(TAG, "cameraOrite = " + cameraOrite);

        // The rotation is computed even without a camera, but nothing else happens then.
        if (mCamera == null) {
            return;
        }
        mParams = mCamera.getParameters();
        mParams.setPictureFormat(ImageFormat.JPEG);
        // Null when no supported size matches, in which case the camera's default picture size
        // stays.
        Camera.Size pictureSize = getBestPictureSize(mParams);
        if (null != pictureSize) {
            mParams.setPictureSize(pictureSize.width, pictureSize.height);
            Log.d(TAG, "Camera pictureSize width:"+pictureSize.width + " height:"+pictureSize.height);
        }

        Camera.Size previewSize = getBestPreviewSize(mParams);
        if (previewSize != null) {
            mParams.setPreviewSize(previewSize.width, previewSize.height);
            Log.d(TAG, "Camera previewSize width:"+previewSize.width + " height:"+previewSize.height);
        }
        //设置预览显示的角度
        mCamera.setDisplayOrientation(cameraOrite);
        mCamera.setParameters(mParams);
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isPreviewing = true;
    }

    private OrientationEventListener mOrientationEventListener;
    private int mLastOrientation = 0;
    /**
     * Starts at 90, which startPreview keeps when the screen rotation matches neither of its
     * branches.
     */
    private int cameraOrite = 90;

    private void initOrientationEventListener() {
        mOrientationEventListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                int currentOrientation = 0;
                // Readings are bucketed into quadrants within 10° of each axis: 355 gives 0, 95
                // gives 1, and 45 is ignored. Only quadrants 0 and 2 change the display, and 1 and
                // 3 leave mLastOrientation untouched, so turning 0 to 90 and back does nothing.
                if (orientation == ORIENTATION_UNKNOWN) return;  //手机平放时，检测不到有效的角度
                //只检测是否有四个角度的改变
                if (orientation > 350 || orientation < 10) { //0度
                    currentOrientation = 0;
                } else if (orientation > 80 && orientation < 100) { //90度
                    currentOrientation = 1;
                } else if (orientation > 170 && orientation < 190) { //180度
                    currentOrientation = 2;
                } else if (orientation > 260 && orientation < 280) { //270度
                    currentOrientation = 3;
                } else {
                    return;
                }
                // mLastOrientation starts at 0, so the first reading near 0 changes nothing while
                // the first near 180 flips the rotation.
                if (currentOrientation == 0 && mLastOrientation != 0) {
                    mLastOrientation = 0;
                    if (MainApp.Companion.getInnerMozuDevice()) {
                        cameraOrite = 270;
                    } else {
                        cameraOrite = 90;
                    }
                    /**此处切屏角度和显示角度不同，**/
                    if (isPreviewing) {
                        Log.d(TAG, "设置90");
                        mCamera.stopPreview();
                        mCamera.setDisplayOrientation(cameraOrite);
                        mCamera.startPreview();
                    }

                }else if(currentOrientation == 2 && mLastOrientation != 2) {
                    mLastOrientation = 2;
                    if (MainApp.Companion.getInnerMozuDevice()) {
                        cameraOrite = 90;
                    } else {
                        cameraOrite = 270;
                    }
                    /**此处切屏角度和显示角度不同，**/
                    if (isPreviewing) {
                        Log.d(TAG, "设置270");
                        mCamera.stopPreview();
                        mCamera.setDisplayOrientation(cameraOrite);
                        mCamera.startPreview();
                    }
                }
            }
        };
    }

    /**
     * Keeps the smallest supported size whose width is at least the view's height, whose height is
     * at least the view's width, and whose height/width lies within 0.1 of 0.75. For a 720x1280
     * view, 1280x960 passes, while 1280x720 fails the ratio check at 0.5625.
     */
    private Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width >= mSurfaceViewHeight && size.height >= mSurfaceViewWidth) {
                if (Math.abs((float) ((float) size.height / size.width) - (float) 0.75) <= 0.1) {
                    if (null == result) {
                        result = size;
                    } else {
                        int resultArea = result.width * result.height;
                        int newArea = size.width * size.height;
                        if (newArea < resultArea) result = size;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same rule against a fixed 1920x1080 minimum: 2048x1536 and 1920x1440 both pass at 0.75, and
     * 1920x1440 wins with area 2,764,800 against 3,145,728.
     */
    private Camera.Size getBestPictureSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPictureSizes()) {
            if (size.width >= 1920 && size.height >= 1080) {
                if (Math.abs((float) ((float) size.height / size.width) - (float) 0.75) <= 0.1) {
                    if (null == result) {
                        result = size;
                    } else {
                        int resultArea = result.width * result.height;
                        int newArea = size.width * size.height;
                        if (newArea < resultArea) result = size;
                    }
                }
            }
        }
        return result;
    }

    private void stopCamera() {
        CAMERA_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // Setting mCamera to null last is what lets a queued open stop waiting and call
                // Camera.open.
                if (mCamera != null) {
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview(); // 停止预览
                    isPreviewing = false; // 预览标志位置为false
                    mCamera.release(); // 释放相机
                    Log.d(TAG, "Camera.release");
                    mCamera = null;
                }
            }
        });
    }


    /**
     * Does nothing when no preview is running or no camera is open; the result arrives through
     * onTakeVisPicSucc.
     */
    public void takePicture() {
        if (isPreviewing && (mCamera != null)) {
            mCamera.takePicture(null, null, mJpegPictureCallback);
        }
    }
}
