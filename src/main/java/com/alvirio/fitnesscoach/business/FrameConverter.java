package com.alvirio.fitnesscoach.business;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Size;
import android.view.Surface;

/**
 *
 * FrameConverter class uses RenderScript to run the yuv_rgb_conversion.rs script. This script will convert an "input"
 * CameraDevice Surface that provides a YUV_420_888 from the camera to an output Surface.
 *
 */
class FrameConverter {
    /**
     * Sized to outputSize with USAGE_IO_INPUT so the camera can write into its Surface. The script
     * reads it with the same width and height as the output.
     */
    private final Allocation inputAllocation;
    private final Allocation outputAllocation;
    private Handler processingHandler;
    private final HandlerThread processingThread;
    private final ScriptC_yuv_rgb_conversion conversionScript;
    private final ProcessingTask normalTask;

    /**
     * Holds concurrent state for a {@link Runnable} that is capable of processing ready input
     * buffers through the conversion script.
     */
    class ProcessingTask implements Runnable, Allocation.OnBufferAvailableListener {

        /**
         * Counts buffers announced but not yet received. Guarded by this task's monitor; written
         * by the listener thread and reset by run().
         */
        private int pendingFrames = 0;
        private Allocation inputAllocation;

        ProcessingTask(Allocation inputAllocation) {
            this.inputAllocation = inputAllocation;
            this.inputAllocation.setOnBufferAvailableListener(this);
        }

        @Override
        public void onBufferAvailable(Allocation a) {
            synchronized (this) {
                pendingFrames++;
                // Posts once per buffer. run() removes surplus posts, so a burst of frames costs
                // one conversion.
                processingHandler.post(this);
            }
        }

        @Override
        public void run() {
            // Find out how many frames have arrived.
            int pendingFrames;

            // Go ahead and check future frames when notified.
            synchronized (this) {
                // Takes and clears the count in one locked step, so a buffer announced meanwhile
                // is counted for the next run rather than lost.
                pendingFrames = this.pendingFrames;
                this.pendingFrames = 0;

                // Discard extra messages in case processing is slower than frame rate.
                processingHandler.removeCallbacks(this);
            }

            // Every announced buffer must be received to keep the input queue moving. Only the
            // newest one stays in the allocation, so older frames are skipped, not converted. With
            // zero pending, the last received frame is converted again.
            for(int i = 0; i < pendingFrames; i++) {
                // ReceiveFrames so we can modify them
                inputAllocation.ioReceive();
            }

            // Here you can run any renderscript script on the input, modifying the allocation (currentframe), then output it
            conversionScript.set_gCurrentFrame(inputAllocation);
            // The kernel writes every output pixel and reads input only through gCurrentFrame,
            // which must be set first.
            conversionScript.forEach_convertFrames(outputAllocation);

            // Send frame through the rest of the pipeline:
            outputAllocation.ioSend();
        }
    }

    FrameConverter(RenderScript rs, Size outputSize) {
        // Create the input allocation that receives the camera frames.
        // Input allocation are of the "YUV" variant (MIME = YUV_420_888)
        Type.Builder yuvTypeBuilder = new Type.Builder(rs, Element.YUV(rs));
        yuvTypeBuilder.setX(outputSize.getWidth());
        yuvTypeBuilder.setY(outputSize.getHeight());
        yuvTypeBuilder.setYuvFormat(ImageFormat.YUV_420_888);
        inputAllocation = Allocation.createTyped(rs, yuvTypeBuilder.create(),
                Allocation.USAGE_IO_INPUT | Allocation.USAGE_SCRIPT);

        // Output allocation is of RGBA variant (MIME = RGBA_8888)
        Type.Builder rgbTypeBuilder =
                new Type.Builder(rs, Element.RGBA_8888(rs));
        rgbTypeBuilder.setX(outputSize.getWidth());
        rgbTypeBuilder.setY(outputSize.getHeight());
        outputAllocation =
                Allocation.createTyped(rs, rgbTypeBuilder.create(),
                        Allocation.USAGE_IO_OUTPUT | Allocation.USAGE_SCRIPT);

        // Conversion runs on this dedicated thread, off the camera and UI threads, until close().
        processingThread = new HandlerThread("ViewfinderProcessor");
        // HandlerThread qualifies for background processing
        processingThread.start();
        processingHandler = new Handler(processingThread.getLooper());

        // Init yuv_conversion script
        conversionScript = new ScriptC_yuv_rgb_conversion(rs);

        // Create a default task.
        normalTask = new ProcessingTask(inputAllocation);
    }

    /**
     * Return the {@link Surface} the client should produce frames into.
     */
    Surface getInputSurface() {
        return inputAllocation.getSurface();
    }

    /**
     * Set the {@link Surface} to draw processed frames to.
     */
    void setOutputSurface(Surface output) {
        // Frames converted before an output Surface is set have nowhere to go.
        outputAllocation.setSurface(output);
    }

    void close() {
        processingThread.quitSafely();
    }
}
