// Stand-in for React Native's DeviceEventManagerModule (see README): whoever plays JavaScript
// implements the emitter and registers it on the ReactContext.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
  public interface RCTDeviceEventEmitter extends JavaScriptModule {
    void emit(String eventName, Object data);
  }
}
