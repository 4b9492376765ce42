// Stand-in for React Native's ReactContext (see README). It plays the part of React Native's
// bridge: getNativeModule and getJSModule give what was registered for the type.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReactContext extends ContextWrapper {
  private final Map<Class<?>, Object> modules = new ConcurrentHashMap<>();

  public ReactContext(Context base) {
    super(base);
  }

  /**
   * The host's part: a native module, or whoever plays a JavaScript module, for the type.
   */
  public <T> void registerModule(Class<T> type, T module) {
    modules.put(type, module);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> type) {
    return type.cast(modules.get(type));
  }

  public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
    return type.cast(modules.get(type));
  }

  /**
   * The stand-in host has no activity whose lifecycle it would report.
   */
  public void addLifecycleEventListener(LifecycleEventListener listener) {
  }
}
