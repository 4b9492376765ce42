// Stand-in for the camera device (see README): Robolectric's ShadowCamera, which also records the
// Camera that the app opened, so that the tests and the example can feed it frames.
package com.alvirio.fitnesscoach.standins;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowRecordingCamera extends ShadowCamera {
  private static Camera lastOpened;

  @Implementation
  protected static Camera open(int cameraId) {
    lastOpened = ShadowCamera.open(cameraId);
    return lastOpened;
  }

  /**
   * Lists a front camera whose frames must be turned by orientation degrees to be upright.
   */
  public static void addFrontCamera(int orientation) {
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    info.orientation = orientation;
    addCameraInfo(0, info);
  }

  public static Camera getLastOpened() {
    return lastOpened;
  }

  /**
   * An NV21 frame whose left half is bright and right half dark, with neutral chroma.
   */
  public static byte[] brightLeftHalf(int width, int height) {
    byte[] frame = new byte[width * height * 3 / 2];
    for (int i = 0; i < frame.length; i++) {
      frame[i] = (byte) (i >= width * height ? 128 : i % width < width / 2 ? 235 : 16);
    }
    return frame;
  }
}
