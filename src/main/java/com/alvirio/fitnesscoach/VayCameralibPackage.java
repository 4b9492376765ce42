/*
 * Hands React Native one native module and one view manager, each made fresh on every call. Only
 * the module is bound to the given context.
 */
package com.alvirio.fitnesscoach;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the "VayCameralib" module and the "FixedAspectSurfaceView" view manager with React
 * Native.
 */
public class VayCameralibPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // One module instance per call, so each React context gets its own module bound to it.
    return Collections.<NativeModule>singletonList(new VayCameralibModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.<ViewManager>singletonList(new FixedAspectSurfaceViewManager());
  }
}
