package com.alvirio.fitnesscoach.business;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;
import android.view.SurfaceHolder;

import java.util.logging.Logger;

/**
 * Methods to facilitate calculation and conversion of units for previewing from the camera.
 */

class PreviewCalculations {

    private static final Logger logger = Logger.getLogger(PreviewCalculations.class.getName());
    private static final int MAX_WIDTH = 1280;
    private static final float TARGET_ASPECT = 16.f / 9.f;
    private static final float ASPECT_TOLERANCE = 0.1f;

    private PreviewCalculations() {}

    static Size findBestOutputSize(CameraCharacteristics camChar) {
        // Determine the maximum size available to the camera
        // (only take into account sizes within a reasonable bound)
        final StreamConfigurationMap scm = camChar.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (scm == null) {
            throw new RuntimeException("Cannot get available picture/preview sizes.");
        }
        // Prefer sizes with an aspect ratio near TARGET_ASPECT, then the widest one,
        // considering only sizes whose width is at most MAX_WIDTH
        final Size[] sizes = scm.getOutputSizes(SurfaceHolder.class);
        // Seeds with the first size, which the first size within MAX_WIDTH replaces; when none is
        // within it, the first size is returned. An empty list throws here.
        Size bestSize = sizes[0];
        float bestRatio = (float) bestSize.getWidth() / (float) bestSize.getHeight();
        for (Size size : sizes) {
            if (size.getWidth() > MAX_WIDTH) {
                continue;
            }
            float ratio = (float) size.getWidth() / (float) size.getHeight();
            // A wider size within MAX_WIDTH wins whatever its ratio. A near-16:9 size also wins
            // over a best that is not near 16:9, even if narrower. For example, 1280x720 gives
            // 1.778, inside the 0.1 tolerance, while 640x480 gives 1.333, outside it.
            if ((Math.abs(ratio - TARGET_ASPECT) < ASPECT_TOLERANCE
                    && !(Math.abs(bestRatio - TARGET_ASPECT) < ASPECT_TOLERANCE))
                    || (size.getWidth() > bestSize.getWidth())
                    || bestSize.getWidth() > MAX_WIDTH) {
                bestSize = size;
                bestRatio = ratio;
            }
        }

        return bestSize;
    }
}
