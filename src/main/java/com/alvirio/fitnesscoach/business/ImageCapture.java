/*
 * Receives camera stills as JPEG and hands each one to a callback as a Base64 string. The
 * constructor starts a background looper thread, creates a 320x240 JPEG ImageReader and registers
 * the listener on that thread. The camera is pointed at the reader through getImageSurface(), and
 * each available image is copied, resized if needed, encoded and passed to the callback. close()
 * stops the thread and releases the reader.
 */
package com.alvirio.fitnesscoach.business;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.logging.Logger;

/**
 * Creates a background thread for image capture and image processing.
 */
class ImageCapture {

    private static final Logger logger = Logger.getLogger(ImageCapture.class.getName());
    private final Handler backgroundHandler;
    private final HandlerThread backgroundThread = new HandlerThread("CameraBackground");
    private final ImageReader imageReader;
    private final Camera2Wrapper.ImageCaptured imageCapturedCallback;

    ImageCapture(Camera2Wrapper.ImageCaptured imageCapturedCallback) {
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // With at most one image held, the reader cannot deliver another image until the current
        // one is closed.
        imageReader = ImageReader.newInstance(320, 240, ImageFormat.JPEG, 1);
        // Because the listener runs on the background handler, copying, scaling, encoding and the
        // callback all run on that thread.
        imageReader.setOnImageAvailableListener(mOnImageAvailableListener, backgroundHandler);
        this.imageCapturedCallback = imageCapturedCallback;
    }

    /**
     * Retrieves the captured JPEG image, scales it if it is not 320x240, and passes it
     * Base64-encoded to the capture callback.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    try {
                        // Takes the newest queued image, dropping older ones, and may return null
                        // when none is ready.
                        Image image = reader.acquireLatestImage();
                        if (image != null) {
                            // A JPEG image has one plane holding the compressed bytes.
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            byte [] b = new byte[buffer.remaining()];
                            buffer.get(b);

                            if (image.getWidth() != 320 || image.getHeight() != 240) {
                                b = scaleImage(b);
                            }

                            // NO_WRAP keeps the result on one line with no inserted newlines.
                            String encoded = Base64.encodeToString(b, Base64.NO_WRAP);
                            image.close();
                            imageCapturedCallback.onImageCaptured(encoded);
                        }
                    } catch (Exception e) {
                        // A failure is logged and that frame is dropped, while later images are
                        // still handled.
                        logger.severe(e.getMessage());
                    }
                }
            };

    Surface getImageSurface() {
        return imageReader.getSurface();
    }

    private byte[] scaleImage(byte[] b) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length, null);
        // Resizes to 240 wide by 320 high, with filtering turned on.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 240, 320, true);

        // The buffer is sized to the bitmap's full pixel data, for example 240*320*4 = 307200
        // bytes for a four-byte-per-pixel bitmap.
        int size = scaledBitmap.getByteCount();
        ByteBuffer buffer = ByteBuffer.allocate(size);
        scaledBitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    void close() {
        // quitSafely lets messages already queued finish before the looper stops.
        backgroundThread.quitSafely();
        imageReader.close();
    }
}
