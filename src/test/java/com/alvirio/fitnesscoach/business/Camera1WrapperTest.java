/*
 * Drives Camera1Wrapper against a Robolectric front camera mounted at 270 degrees and decodes the
 * JPEG it hands over.
 */
package com.alvirio.fitnesscoach.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.alvirio.fitnesscoach.standins.ShadowRecordingCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class Camera1WrapperTest {
    @Test
    public void framesArriveUprightAsJpegUntilStopAndCloseReleasesTheCamera() throws Exception {
        ShadowRecordingCamera.addFrontCamera(270);
        Context context = RuntimeEnvironment.getApplication();
        List<String> images = new ArrayList<>();
        // The capture callback only collects the Base64 strings, for decoding below.
        Camera1Wrapper wrapper = new Camera1Wrapper(context, new SurfaceView(context), images::add);
        wrapper.start();
        Camera camera = ShadowRecordingCamera.getLastOpened();
        shadowOf(camera).invokePreviewCallback(ShadowRecordingCamera.brightLeftHalf(640, 480));

        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(
                Base64.getDecoder().decode(images.get(0))));
        // A 640x480 landscape frame turned by 270 degrees comes out 480 wide and 640 tall.
        assertEquals(480, jpeg.getWidth());
        assertEquals(640, jpeg.getHeight());
        // Turned 270 degrees clockwise, the bright left half lies at the bottom.
        assertTrue((jpeg.getRGB(240, 480) & 0xff) > 200);
        // The low byte of getRGB is blue; a pixel in the top third stays dark.
        assertTrue((jpeg.getRGB(240, 160) & 0xff) < 50);

        wrapper.stop();
        assertFalse(shadowOf(camera).isPreviewing());
        shadowOf(camera).invokePreviewCallback(ShadowRecordingCamera.brightLeftHalf(640, 480));
        // Still one image: after stop, the preview callback no longer reaches the wrapper.
        assertEquals(1, images.size());
        // start on the same wrapper reuses the camera it already opened and only restarts the
        // preview.
        wrapper.start();
        assertTrue(shadowOf(camera).isPreviewing());
        wrapper.close();
        // close releases the camera and clears it, so a later start would open a camera again.
        assertTrue(shadowOf(camera).isReleased());
    }
}
