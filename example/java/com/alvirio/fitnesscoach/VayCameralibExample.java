package com.alvirio.fitnesscoach;

import static com.facebook.react.ReactHostStandIn.settle;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.View;

import com.alvirio.fitnesscoach.standins.ShadowRecordingCamera;
import com.alvirio.fitnesscoach.standins.VayServer;
import com.facebook.react.ReactHostStandIn;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (mvn -q test -Dtest=VayCameralibExample): it plays React Native's host with
 * the application's packages, and JavaScript, against the Vay server stand-in, with frames from
 * Robolectric's front camera. It prints each promise's result and every onResponse event.
 */
@RunWith(RobolectricTestRunner.class)
public class VayCameralibExample {
  @Test
  public void run() throws Exception {
    VayServer server = VayServer.startLocal();
    ReactHostStandIn host = new ReactHostStandIn(RuntimeEnvironment.getApplication(),
        (name, data) -> System.out.println(name + ": " + ((WritableMap) data).getString("response")));
    VayCameralibModule module = (VayCameralibModule) host.nativeModules.get("VayCameralib");

    System.out.println("setSet(2) before init: " + settle(p -> module.setSet(2, p)));
    View view = host.createView("FixedAspectSurfaceView", "ratio", 0.75f);
    int tag = host.addRootView(view);
    System.out.println("init(" + tag + ", " + server.url() + ", pushup, 1, anna): "
        + settle(p -> module.init(tag, server.url(), "pushup", 1, "anna", p)));
    ShadowRecordingCamera.addFrontCamera(270);
    System.out.println("start: " + settle(module::start));
    Camera camera = ShadowRecordingCamera.getLastOpened();
    feedFrames(camera);
    System.out.println("setExercise(squat): " + settle(p -> module.setExercise("squat", p)));
    System.out.println("setSet(2): " + settle(p -> module.setSet(2, p)));
    feedFrames(camera);
    System.out.println("stop: " + settle(module::stop));
    feedFrames(camera);
    System.out.println("close: " + settle(module::close));
    server.stop();
  }

  /**
   * Five 640x480 NV21 frames, 200 ms apart; frames that come while a reply is pending are dropped.
   */
  private static void feedFrames(Camera camera) throws InterruptedException {
    for (int i = 0; i < 5; i++) {
      System.out.println("frame");
      shadowOf(camera).invokePreviewCallback(ShadowRecordingCamera.brightLeftHalf(640, 480));
      Thread.sleep(200);
    }
  }
}
