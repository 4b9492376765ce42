package com.alvirio.fitnesscoach.business;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Camera API 1 path: previews the front camera on the view, turns each NV21 preview frame upright
 * by the camera's orientation, and hands it Base64-encoded as JPEG to the capture callback.
 */
public class Camera1Wrapper {
    private static final Logger logger = Logger.getLogger(Camera1Wrapper.class.getName());
    private static final int JPEG_QUALITY = 80;

    private final SurfaceView previewView;
    private final Camera2Wrapper.ImageCaptured imageCapturedCallback;
    private Camera camera;
    /**
     * Degrees the frames must be turned clockwise to be upright.
     */
    private int orientation;
    private int previewWidth;
    private int previewHeight;

    /**
     * Camera API 1 opens cameras without a context, so the context is not kept.
     */
    public Camera1Wrapper(Context context, SurfaceView previewView,
                          Camera2Wrapper.ImageCaptured imageCapturedCallback) {
        this.previewView = previewView;
        this.imageCapturedCallback = imageCapturedCallback;
    }

    /**
     * Opens the front camera on the first call, then previews and sends its frames.
     */
    public void start() {
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(id);
                    orientation = info.orientation;
                }
            }
            if (camera == null) {
                logger.severe("No front-facing camera.");
                return;
            }
            try {
                camera.setPreviewDisplay(previewView.getHolder());
            } catch (IOException e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
        camera.setPreviewCallback((data, unused) -> onPreviewFrame(data));
        camera.startPreview();
    }

    /**
     * Stops the preview and its frames; start resumes them.
     */
    public void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    public void close() {
        stop();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void onPreviewFrame(byte[] data) {
        int width = previewWidth;
        int height = previewHeight;
        switch (orientation) {
            case 90:
                data = ImageRotator.rotateYUV420Degree90(data, width, height);
                width = previewHeight;
                height = previewWidth;
                break;
            case 180:
                data = ImageRotator.rotateYUV420Degree180(data, width, height);
                break;
            case 270:
                data = ImageRotator.rotateYUV420Degree270(data, width, height);
                width = previewHeight;
                height = previewWidth;
                break;
            default:
                break;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        if (!new YuvImage(data, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), JPEG_QUALITY, jpeg)) {
            logger.severe("JPEG encoding failed.");
            return;
        }
        // NO_WRAP as in ImageCapture, so the string can be embedded in JSON.
        imageCapturedCallback.onImageCaptured(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }
}
