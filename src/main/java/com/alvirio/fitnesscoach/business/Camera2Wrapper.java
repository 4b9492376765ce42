/*
 * Drives the front camera through Camera2. openCamera picks an output size, reports its portrait
 * ratio, points FrameConverter's output at the preview view and an ImageCapture at the capture
 * callback, then opens the device on its own handler thread. The device callback creates a session
 * over both surfaces, and the session callback starts one repeating preview request that feeds
 * them. closeCameraAndWait follows openCamera: under the object lock it flags closing and closes
 * the session and device, then waits on a latch that onClosed counts down before it releases the
 * surfaces and the thread.
 */
package com.alvirio.fitnesscoach.business;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.RenderScript;
import android.util.Size;
import android.view.SurfaceView;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Camera2 path: the front camera's frames go through FrameConverter into the preview view and
 * through ImageCapture, as JPEG, to the capture callback.
 */
public class Camera2Wrapper {
    private static final Logger logger = Logger.getLogger(Camera2Wrapper.class.getName());
    /**
     * Bound for the wait in closeCameraAndWait; once it passes, the method returns false and keeps
     * the converter, the capture and the thread.
     */
    private static final long CLOSE_TIMEOUT_MS = 2500;

    public interface ImageCaptured {
        void onImageCaptured(String base64ImageData);
    }

    public interface OutputSizeChanged {
        void outputSizeChanged(float aspectRatio, Size size);
    }

    private final Context context;
    private final SurfaceView previewView;
    private final ImageCaptured imageCapturedCallback;
    private final OutputSizeChanged outputSizeChangedCallback;
    private final CameraManager cameraManager;
    private FrameConverter frameConverter;
    private ImageCapture imageCapture;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private volatile CameraDevice camera;
    private volatile CameraCaptureSession session;
    /**
     * Read by onOpened under the object lock; each openCamera resets it to false.
     */
    private volatile boolean closing;
    /**
     * Counted down when the opened camera reports that it has closed; at zero the camera is closed.
     */
    private volatile CountDownLatch cameraClosed = new CountDownLatch(0);

    private final CameraDevice.StateCallback cameraCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            synchronized (Camera2Wrapper.this) {
                // Closing the late device still leads to onClosed, which releases the waiter in
                // closeCameraAndWait.
                if (closing) {
                    device.close();
                    return;
                }
                camera = device;
            }
            try {
                // Runs outside the lock; the repeating request later targets these same two
                // surfaces, which must be among the session's outputs.
                device.createCaptureSession(Arrays.asList(frameConverter.getInputSurface(),
                        imageCapture.getImageSurface()), sessionCallback, cameraHandler);
            } catch (CameraAccessException e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            // Closing here, as in onError, ends in onClosed, so a disconnect also counts down the
            // latch.
            device.close();
        }

        @Override
        public void onError(CameraDevice device, int error) {
            logger.severe("Camera error: " + error);
            device.close();
        }

        @Override
        public void onClosed(CameraDevice device) {
            // openCamera sets the count to 1, so one close brings it to zero; later calls leave it
            // at zero.
            cameraClosed.countDown();
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        CaptureRequest.Builder request = captureSession.getDevice()
                                .createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        request.addTarget(frameConverter.getInputSurface());
                        request.addTarget(imageCapture.getImageSurface());
                        // One repeating request feeds both surfaces on every frame.
                        // IllegalStateException covers a session that was closed in the meantime.
                        captureSession.setRepeatingRequest(request.build(), null, cameraHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    logger.severe("Camera session configuration failed.");
                }
            };

    public Camera2Wrapper(Context context, SurfaceView previewView,
                          ImageCaptured imageCapturedCallback,
                          OutputSizeChanged outputSizeChangedCallback) {
        this.context = context;
        this.previewView = previewView;
        this.imageCapturedCallback = imageCapturedCallback;
        this.outputSizeChangedCallback = outputSizeChangedCallback;
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * The id of the first front-facing camera that CameraManager lists, or null when there is none.
     */
    public String getFrontCameraId() {
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Integer facing = cameraManager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            // On an access error the search stops and null is returned, the same result as when no
            // camera faces front.
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return null;
    }

    public void openCamera(String cameraId) throws CameraAccessException {
        // Worked example: a best size of 1280x720 gives the callback 720/1280 = 0.5625, so a view
        // 720 wide measures 1280 tall.
        Size size = PreviewCalculations.findBestOutputSize(
                cameraManager.getCameraCharacteristics(cameraId));
        // Camera sizes are landscape; the view shows them in portrait.
        outputSizeChangedCallback.outputSizeChanged(
                (float) size.getHeight() / (float) size.getWidth(), size);
        if (frameConverter == null) {
            // Made once and kept across opens until closeCameraAndWait clears it; only its output
            // surface is re-bound on each open.
            frameConverter = new FrameConverter(RenderScript.create(context), size);
        }
        frameConverter.setOutputSurface(previewView.getHolder().getSurface());
        imageCapture = new ImageCapture(imageCapturedCallback);

        cameraThread = new HandlerThread("CameraThread");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        closing = false;
        // The flag and the latch are reset before the open request, so the onOpened and onClosed
        // of this open see them.
        cameraClosed = new CountDownLatch(1);
        try {
            cameraManager.openCamera(cameraId, cameraCallback, cameraHandler);
        } catch (CameraAccessException | RuntimeException e) {
            // When the open request itself throws, no device callback follows, so the latch is
            // released here; isClosed stays true and closeCameraAndWait does not wait out its
            // timeout.
            cameraClosed.countDown();
            throw e;
        }
    }

    public boolean isClosed() {
        // True before any open, after an open request that threw, and once onClosed has fired.
        return cameraClosed.getCount() == 0;
    }

    /**
     * Closes the session and the camera and waits, bounded, until the camera has closed.
     * @return false when the camera did not close in time.
     */
    public boolean closeCameraAndWait() {
        synchronized (this) {
            // A camera that opens after this is closed at once.
            closing = true;
            // The session is closed before the device; both are nulled, so a second call only
            // waits on the latch.
            if (session != null) {
                session.close();
                session = null;
            }
            if (camera != null) {
                camera.close();
                camera = null;
            }
        }
        try {
            // The surfaces and the thread below stay alive until the device has closed, since it
            // may still write frames into them.
            if (!cameraClosed.await(CLOSE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                return false;
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; resources are kept, as after a timeout.
            Thread.currentThread().interrupt();
            return false;
        }
        if (imageCapture != null) {
            imageCapture.close();
            imageCapture = null;
        }
        if (frameConverter != null) {
            frameConverter.close();
            frameConverter = null;
        }
        if (cameraThread != null) {
            // quitSafely lets messages already queued on the camera thread run before the thread
            // ends.
            cameraThread.quitSafely();
            cameraThread = null;
        }
        return true;
    }
}
