/*
 * Native React Native module "VayCameralib" that shows a camera preview and streams frames over a
 * VayClient. init finds the preview view on the UI thread, opens the client and picks Camera2 with
 * the front camera, falling back to Camera1 when no front camera id is returned. start, stop and
 * close then act on whichever wrapper exists. Captured frames pass through imageCallback, which a
 * shared flag limits to one unanswered frame at a time. Each server message clears that flag and
 * reaches JS as an "onResponse" event. Reads and writes of vayClient are synchronized on the
 * module.
 */
package com.alvirio.fitnesscoach;

import android.util.Size;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.alvirio.fitnesscoach.business.Camera1Wrapper;
import com.alvirio.fitnesscoach.business.Camera2Wrapper;
import com.alvirio.fitnesscoach.business.VayClient;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class VayCameralibModule extends ReactContextBaseJavaModule implements
    LifecycleEventListener {
  private static final Logger logger =
      Logger.getLogger(VayCameralibModule.class.getName());

  private int viewId;
  private FixedAspectSurfaceView previewView;
  private String url;
  private String exerciseName;
  private int setNumber;
  private String username;
  private VayClient vayClient;
  private String cameraId;
  /**
   * True while no frame awaits a reply. It starts true so the first frame is sent.
   */
  private AtomicBoolean responseReceived = new AtomicBoolean(true);
  private Camera2Wrapper cameraOperations;
  private Camera1Wrapper api1;

  private final Camera2Wrapper.ImageCaptured imageCallback = new Camera2Wrapper.ImageCaptured() {
    @Override
    public void onImageCaptured(String base64ImageData) {
      // Claims the slot atomically, and frames arriving while a reply is pending are dropped. If
      // there is no client, it is disconnected or the send fails, the flag is reset so the next
      // frame tries again.
      if (responseReceived.getAndSet(false)) {
        boolean webSocketError = false;
        synchronized (VayCameralibModule.this) {
          if (vayClient == null || !vayClient.isConnected() || !vayClient.sendImage(base64ImageData)) {
            webSocketError = true;
            responseReceived.set(true);
          }
        }
        if (webSocketError) {
          logger.severe("WebSocket error!");
        }
      }
    }
  };

  /**
   * Used only on the Camera2 path. It matches the view's ratio and buffer size to the camera's
   * chosen output size.
   */
  private final Camera2Wrapper.OutputSizeChanged outputSizeChangedCallback =
      new Camera2Wrapper.OutputSizeChanged() {
        @Override
        public void outputSizeChanged(float aspectRatio, Size size) {
          previewView.setAspectRatio(aspectRatio);
          previewView.getHolder().setFixedSize(size.getWidth(), size.getHeight());
        }
      };

  private final VayClient.MessageListener messageListener = new VayClient.MessageListener() {
    @Override
    public void onMessage(String response) {
      // Reopens the gate before emitting, so the next captured frame may be sent.
      responseReceived.set(true);
      WritableMap eventParams = Arguments.createMap();
      eventParams.putString("response", response);
      getReactApplicationContext()
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit("onResponse", eventParams);
    }
  };

  VayCameralibModule(ReactApplicationContext context) {
    super(context);
    // Only registers for lifecycle events, whose handlers below do nothing.
    context.addLifecycleEventListener(this);
  }

  @ReactMethod
  public void init(final int viewId, final String url, final String exerciseName,
                   final int setNumber, final String username, final Promise promise) {
    this.viewId = viewId;
    this.url = url;
    this.exerciseName = exerciseName;
    this.setNumber = setNumber;
    this.username = username;

    logger.info("viewId: " + viewId);
    // The view is resolved inside a block queued ahead of other pending UI operations. The promise
    // settles only when that block runs.
    getReactApplicationContext().getNativeModule(UIManagerModule.class)
        .prependUIBlock(new UIBlock() {
          @Override
          public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
            previewView = (FixedAspectSurfaceView) nativeViewHierarchyManager.resolveView(viewId);
            logger.info(String.format("previewView: %s", previewView));
            if (previewView == null) {
              logger.severe("preview view is null for viewId: " + viewId);
              promise.reject("3", "preview view is null for viewId: " + viewId);
              return;
            }

            // Resets the gate so a frame left unanswered by an earlier client does not block the
            // new one.
            responseReceived.set(true);
            try {
              synchronized (VayCameralibModule.this) {
                vayClient = new VayClient(url, exerciseName, setNumber, username, messageListener);
              }
            } catch (Exception e) {
              logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
              // Clears any client left from an earlier init, so setExercise and setSet reject
              // until init succeeds.
              vayClient = null;
              promise.reject("3", e.getLocalizedMessage());
              return;
            }

            ReactApplicationContext reactContext = getReactApplicationContext();
            cameraOperations = new Camera2Wrapper(reactContext, previewView, imageCallback,
                outputSizeChangedCallback);
            // A null id sends setup to Camera1, which has no size callback, so the view keeps its
            // current ratio.
            cameraId = cameraOperations.getFrontCameraId();
            if (cameraId == null) {
              cameraOperations = null;
              api1 = new Camera1Wrapper(reactContext, previewView, imageCallback);
              logger.info("CameraAPI 1 initialized.");
            }
            promise.resolve("Camera initialized.");
          }
        });
  }

  @ReactMethod
  public void start(Promise promise) {
    logger.info("cameraInfo: openingFrontCamera");
    // Camera2 is tried first. With neither wrapper, init has not succeeded or close already ran.
    if (cameraOperations != null) {
      try {
        logger.info("cameraInfo: cameraId: " + cameraId);
        cameraOperations.openCamera(cameraId);
      } catch (Exception e) {
        promise.reject("Camera open failed!", e.getMessage());
        return;
      }
    } else if (api1 == null) {
      promise.reject("Camera open failed!", "Camera not initialized!");
      return;
    } else {
      logger.info("Starting CameraAPI 1.");
      api1.start();
    }

    promise.resolve("Camera started.");
  }

  @ReactMethod
  public void stop(Promise promise) {
    // A Camera2 camera is closed, so that start opens it again and close finds it closed.
    if (cameraOperations == null) {
      // Before a successful init, or after close, no camera runs.
      if (api1 != null) {
        api1.stop();
      }
    } else {
      cameraOperations.closeCameraAndWait();
    }
    promise.resolve("Camera stopped.");
  }

  @ReactMethod
  public void setExercise(String exercise, Promise promise) {
    // Reject codes differ by call: "1" here, "2" in setSet, "3" in init, "0" in close.
    boolean webSocketError = false;
    synchronized (this) {
      if (vayClient != null) {
        vayClient.setExercise(exercise);
      } else {
        webSocketError = true;
      }
    }
    if (webSocketError) {
      logger.severe("websocket not initialized!");
      promise.reject("1", "websocket not initialized!");
    } else {
      promise.resolve("");
    }
  }

  @ReactMethod
  public void setSet(int set, Promise promise) {
    boolean webSocketError = false;
    synchronized (this) {
      if (vayClient != null) {
        vayClient.setSet(set);
      } else {
        webSocketError = true;
      }
    }
    if (webSocketError) {
      logger.severe("websocket not initialized!");
      promise.reject("2", "websocket not initialized!");
    } else {
      promise.resolve("");
    }
  }

  @ReactMethod
  public void close(Promise promise) {
      // Resolves only if the Camera2 close finishes within the wrapper's wait.
      if (close()) {
          promise.resolve("Camera closed.");
      } else {
          promise.reject("0", "Timeout closing the camera!");
      }
  }

  private boolean close() {
    // A camera already closed by stop is skipped. A failed wait returns early, leaving Camera1 and
    // the client open for a later close to retry.
    if (cameraOperations != null && !cameraOperations.isClosed()) {
      if (!cameraOperations.closeCameraAndWait()) {
        return false;
      }
    }
    if (api1 != null) {
      api1.close();
      api1 = null;
    }
    // Under the lock, imageCallback cannot use the client mid-close. Afterwards it sees null and
    // logs a WebSocket error.
    synchronized (this) {
      if (vayClient != null) {
        vayClient.close();
        vayClient = null;
      }
    }
    return true;
  }

  @Nonnull
  @Override
  public String getName() {
    return "VayCameralib";
  }

  /**
   * Host lifecycle events are ignored, so camera and client are freed only through close.
   */
  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
  }
}
