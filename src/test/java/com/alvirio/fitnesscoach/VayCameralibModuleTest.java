package com.alvirio.fitnesscoach;

import static com.facebook.react.ReactHostStandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Size;
import android.view.View;

import com.alvirio.fitnesscoach.standins.ShadowRecordingCamera;
import com.alvirio.fitnesscoach.standins.VayServer;
import com.facebook.react.ReactHostStandIn;
import com.facebook.react.bridge.WritableMap;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.permissions.PermissionsPackage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class VayCameralibModuleTest {
  /**
   * Polled with timeouts, so a test can wait for a reply and can also assert that none comes.
   */
  private final BlockingQueue<String> responses = new LinkedBlockingQueue<>();
  private VayServer server;
  private ReactHostStandIn host;
  private VayCameralibModule module;

  @Before
  public void setUp() throws Exception {
    server = VayServer.startLocal();
    host = new ReactHostStandIn(RuntimeEnvironment.getApplication(), (name, data) -> {
      if (name.equals("onResponse")) {
        responses.add(((WritableMap) data).getString("response"));
      }
    });
    module = (VayCameralibModule) host.nativeModules.get("VayCameralib");
  }

  @After
  public void tearDown() throws Exception {
    // The server is stopped after each test; the module is closed only where a test calls close.
    server.stop();
  }

  @Test
  public void applicationPackagesHoldTheModuleAndTheExpoRegistry() {
    // Indexes 0 and 1 follow the order of MainApplication's package list, and the Expo list below
    // is checked in order too.
    assertTrue(host.packages.get(0) instanceof VayCameralibPackage);
    assertTrue(host.viewManagers.get("FixedAspectSurfaceView") instanceof FixedAspectSurfaceViewManager);
    ModuleRegistryAdapter registry = (ModuleRegistryAdapter) host.packages.get(1);
    assertEquals(Arrays.asList(ConstantsPackage.class, FileSystemPackage.class,
        KeepAwakePackage.class, PermissionsPackage.class),
        registry.getModuleRegistryProvider().getPackages().stream().map(Object::getClass)
            .collect(Collectors.toList()));
  }

  @Test
  public void framesComeBackAsOnResponseEventsUntilStopAndClose() throws Exception {
    // Before init the two setters reject with codes 1 and 2; init's own failures use code 3.
    assertEquals("rejected 1: websocket not initialized!", settle(p -> module.setExercise("squat", p)));
    assertEquals("rejected 2: websocket not initialized!", settle(p -> module.setSet(2, p)));
    // The sensor is mounted at 270 degrees, so 640x480 frames come back as 480x640.
    ShadowRecordingCamera.addFrontCamera(270);
    init(0.75f);
    assertEquals("resolved: Camera started.", settle(module::start));
    Camera camera = ShadowRecordingCamera.getLastOpened();

    // The reply echoes init's user, exercise and set, plus the size of the upright frame.
    assertEquals("anna pushup 1 480x640", describe(replyToFrame(camera)));
    assertEquals("resolved: ", settle(p -> module.setExercise("squat", p)));
    assertEquals("resolved: ", settle(p -> module.setSet(3, p)));
    // The setters resolve with an empty string, and the next reply carries their new values.
    assertEquals("anna squat 3 480x640", describe(replyToFrame(camera)));

    assertEquals("resolved: Camera stopped.", settle(module::stop));
    assertFalse(shadowOf(camera).isPreviewing());
    // Once stopped, a preview callback yields no reply within 300 ms.
    shadowOf(camera).invokePreviewCallback(ShadowRecordingCamera.brightLeftHalf(640, 480));
    assertNull(responses.poll(300, TimeUnit.MILLISECONDS));

    assertEquals("resolved: Camera closed.", settle(module::close));
    assertTrue(shadowOf(camera).isReleased());
    // close also ends the websocket: the server sees the connection close within five seconds.
    assertTrue(server.closedConnections.tryAcquire(5, TimeUnit.SECONDS));
  }

  @Test
  public void initTakesCamera2WhenItListsAFrontCamera() throws Exception {
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING,
        CameraCharacteristics.LENS_FACING_FRONT);
    shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
        StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
    Context context = RuntimeEnvironment.getApplication();
    // A front camera with one 1280x720 output, listed under CameraManager, which init takes as the
    // Camera2 case.
    shadowOf(context.getSystemService(CameraManager.class)).addCamera("1", characteristics);
    View view = init(0.75f);

    // Robolectric refuses RenderScript's scripts, so the Camera2 path stops at FrameConverter,
    // after it has given the view the camera's portrait ratio.
    assertTrue(settle(module::start).startsWith("rejected Camera open failed!: ScriptC"));
    view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    // A width of 720 at the portrait ratio 720/1280 gives a height of 1280, showing that the ratio
    // reached the view before the failure.
    assertEquals(1280, view.getMeasuredHeight());
  }

  @Test
  public void initWithoutViewOrValidUrlRejectsAndStartAndStopSettle() throws Exception {
    // No view is registered under tag 99, so init rejects before it opens anything.
    assertEquals("rejected 3: preview view is null for viewId: 99",
        settle(p -> module.init(99, server.url(), "pushup", 1, "anna", p)));
    int tag = host.addRootView(host.createView("FixedAspectSurfaceView", "ratio", 0.75f));
    // A registered view with an unparseable URL also rejects with code 3.
    assertTrue(settle(p -> module.init(tag, "not a url", "pushup", 1, "anna", p))
        .startsWith("rejected 3: Expected URL scheme"));
    // After a failed init, start rejects but stop still resolves.
    assertEquals("rejected Camera open failed!: Camera not initialized!", settle(module::start));
    assertEquals("resolved: Camera stopped.", settle(module::stop));
  }

  private View init(float ratio) throws Exception {
    // Registers a fresh view as a root, runs init on its tag and returns the view for measuring.
    View view = host.createView("FixedAspectSurfaceView", "ratio", ratio);
    assertEquals("resolved: Camera initialized.", settle(
        p -> module.init(host.addRootView(view), server.url(), "pushup", 1, "anna", p)));
    return view;
  }

  /**
   * Frames are dropped until the socket has opened, so they are fed until one is answered.
   */
  private JSONObject replyToFrame(Camera camera) throws Exception {
    // At most 100 frames at 100 ms each, about ten seconds, before the test fails.
    for (int i = 0; i < 100; i++) {
      shadowOf(camera).invokePreviewCallback(ShadowRecordingCamera.brightLeftHalf(640, 480));
      String response = responses.poll(100, TimeUnit.MILLISECONDS);
      if (response != null) {
        return new JSONObject(response);
      }
    }
    fail("no reply to the frames");
    // Never reached, since fail throws; the method still needs a return for the compiler.
    return null;
  }

  private static String describe(JSONObject reply) throws Exception {
    // A reply with an error field fails the test with the whole reply as the message.
    assertFalse(reply.toString(), reply.has("error"));
    return reply.get("user") + " " + reply.get("exercise") + " " + reply.get("set") + " "
        + reply.get("width") + "x" + reply.get("height");
  }
}
