/*
 * Runs under Robolectric, which supplies an application context, a shadowed CameraManager whose
 * camera list the test fills, and CameraCharacteristics built from scratch. One test checks
 * Camera2Wrapper's front-camera lookup as cameras are added one by one. The other passes lists of
 * output sizes, through a stream configuration map, to PreviewCalculations.findBestOutputSize.
 */
package com.alvirio.fitnesscoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class Camera2WrapperTest {
    @Test
    public void frontCameraIdIsTheListedFrontCameraElseNull() {
        Context context = RuntimeEnvironment.getApplication();
        Camera2Wrapper wrapper = new Camera2Wrapper(context, new SurfaceView(context), null, null);
        // No camera is listed yet, so there is no front camera to find.
        assertNull(wrapper.getFrontCameraId());
        CameraManager manager = context.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera("0", facing(CameraCharacteristics.LENS_FACING_BACK));
        // A back-facing camera alone still gives null, because only LENS_FACING_FRONT is accepted.
        assertNull(wrapper.getFrontCameraId());
        shadowOf(manager).addCamera("1", facing(CameraCharacteristics.LENS_FACING_FRONT));
        assertEquals("1", wrapper.getFrontCameraId());
    }

    @Test
    public void bestOutputSizeIsNear16To9WithinMaxWidthElseTheWidestWithin() {
        // 1280x720 is chosen over the larger 16:9 sizes 1920x1080 and 3840x2160, so those wider
        // sizes are passed over. 1280x960 loses because it is 4:3.
        assertEquals(new Size(1280, 720), bestOf(new Size(3840, 2160), new Size(1920, 1080),
                new Size(1280, 960), new Size(1280, 720), new Size(640, 480)));
        // No size here is 16:9, so the widest size that is allowed, 1280x960, wins. It beats
        // 4000x3000, which is too wide, and the narrower 960x720 and 640x480.
        assertEquals(new Size(1280, 960), bestOf(new Size(4000, 3000), new Size(640, 480),
                new Size(1280, 960), new Size(960, 720)));
    }

    /**
     * These characteristics carry only LENS_FACING, which is all that the front-camera lookup
     * reads in these tests.
     */
    private static CameraCharacteristics facing(int lensFacing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing);
        return characteristics;
    }

    /**
     * Wraps the sizes in characteristics that hold only a stream configuration map, which is the
     * input findBestOutputSize reads here.
     */
    private static Size bestOf(Size... sizes) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : sizes) {
            map.addOutputSize(size);
        }
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        return PreviewCalculations.findBestOutputSize(characteristics);
    }
}
