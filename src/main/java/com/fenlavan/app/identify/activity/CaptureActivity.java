/*
 * Scans QR codes from the live camera preview and returns the first decoded text to the caller.
 * The surface callbacks and onResume/onPause open and close the camera, with a one-time runtime
 * permission request in between. While previewing, each frame goes to previewCallback, which hands
 * at most one frame at a time to a single background thread for ZXing decoding. A successful
 * decode hops back to the UI thread, where returnResult closes the camera, sets RESULT_OK with
 * extra result and finishes. The decoding and finished flags are shared between the camera
 * callback, the decode thread and the UI thread.
 */
package com.fenlavan.app.identify.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenlavan.app.identify.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件名称: CaptureActivity.java
 * <br/>主要功能: 扫描二维码，识别后以 RESULT_OK 返回，结果放在 extra "result" 中
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 201;

    private SurfaceView captureSurfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Set true by surfaceCreated and false by surfaceDestroyed; the camera is only opened while
     * the surface exists, because the preview is drawn on it.
     */
    private boolean hasSurface = false;
    private Camera camera;

    private MultiFormatReader multiFormatReader;
    private ExecutorService decodeExecutor;
    // 同一时间只解码一帧
    private volatile boolean decoding = false;
    /**
     * Set once by returnResult; after that, further frames are ignored and a second result cannot
     * finish the activity twice.
     */
    private boolean finished = false;
    // 只申请一次摄像头权限，拒绝后不再反复弹出
    private boolean permissionRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initStatusBar(this, R.color.theme_white, true);
        initHeader("扫一扫", false);

        captureSurfaceView = (SurfaceView) findViewById(R.id.captureSurfaceView);
        surfaceHolder = captureSurfaceView.getHolder();
        surfaceHolder.addCallback(this);

        // 只识别二维码
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // TRY_HARDER spends more time per frame for accuracy; frames that arrive while one is
        // decoding are dropped, so slow decodes do not queue up.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        // One worker thread, so decodes never run in parallel.
        decodeExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first start the surface does not exist yet, so opening is left to surfaceCreated; on
        // a later resume the camera is reopened here if the surface is still there.
        if (hasSurface) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // The camera is released before super.onPause so it is free while this screen is in the
        // background.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow discards any queued decode and interrupts the worker.
        decodeExecutor.shutdownNow();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        closeCamera();
    }

    /**
     * 打开摄像头并开始预览；没有权限时先申请，没有摄像头时提示
     */
    private void openCamera() {
        // Both onResume and surfaceCreated can call this, so an already open camera is left as it
        // is.
        if (camera != null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // After one request, a denial is not asked about again during this activity's
            // lifetime; the field resets only when the activity is recreated.
            if (permissionRequested) {
                return;
            }
            permissionRequested = true;
            // The answer comes back in onRequestPermissionsResult, which calls openCamera again if
            // the surface exists.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        try {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // the device has none.
            camera = Camera.open();
            if (camera == null) {
                toastShort("无法打开摄像头");
                return;
            }
            // Rotates only the on-screen preview to portrait; the byte arrays passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only when listed as supported; otherwise the device's
            // default focus mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "open camera failed", e);
            // A failure part way leaves a half-configured camera, so it is released here;
            // closeCamera also resets camera to null so a later call can retry.
            closeCamera();
            toastShort("无法打开摄像头");
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // Clearing the callback first stops new frames from reaching previewCallback while
                // the camera is torn down.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                Log.e(TAG, "close camera failed", e);
            }
            // Reset even when release threw, so openCamera's null check does not block a future
            // attempt.
            camera = null;
        }
    }

    /**
     * 预览帧回调：在后台线程解码
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera cam) {
            // Frames that arrive while a decode runs, after a result, or without data are dropped
            // rather than queued, so the worker never builds a backlog.
            if (decoding || finished || data == null) {
                return;
            }
            Camera.Size size;
            try {
                // Read from the camera for each frame; if the parameters cannot be read, the frame
                // is skipped.
                size = cam.getParameters().getPreviewSize();
            } catch (Exception e) {
                return;
            }
            final int width = size.width;
            final int height = size.height;
            // Set on the callback side before submitting and cleared in the worker's finally
            // block, so even a decode that throws lets the next frame through.
            decoding = true;
            decodeExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        decode(data, width, height);
                    } finally {
                        decoding = false;
                    }
                }
            });
        }
    };

    /**
     * 解码一帧 YUV（NV21）预览数据，识别成功时返回结果并结束页面
     *
     * @return 二维码内容，未识别出时为 null
     */
    public String decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // The full frame is the crop area, with no horizontal flip; ZXing reads the first
        // width*height bytes, which is the NV21 luminance plane. For example, a 1280x720 preview
        // gives a 921600-byte luminance area.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        // The lock serialises use of the shared reader, which keeps per-decode state; reset in
        // finally clears that state whether or not a code was found.
        synchronized (this) {
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                // 本帧没有二维码
            } finally {
                multiFormatReader.reset();
            }
        }
        if (rawResult == null) {
            return null;
        }
        final String text = rawResult.getText();
        Log.i(TAG, "scan result:" + text);
        // returnResult touches the camera and finishes the activity, so it is posted to the UI
        // thread rather than run on the decode thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                returnResult(text);
            }
        });
        return text;
    }

    private void returnResult(String text) {
        // Several frames can decode successfully before the first posted returnResult runs; only
        // the first one returns a result.
        if (finished) {
            return;
        }
        finished = true;
        closeCamera();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", text);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // If the surface is not ready yet, surfaceCreated opens the camera once it is.
                if (hasSurface) {
                    openCamera();
                }
            } else {
                toastShort("请允许使用摄像头");
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
