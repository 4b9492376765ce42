// Stand-in for React Native's host, test side (see README): it joins an application's packages
// as React Native does, creates views through their managers, sets their props and puts them
// under tags, hands emitted events to whoever plays JavaScript, and settles promises.
package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ReactHostStandIn {
  public final ReactApplicationContext context;
  public final List<ReactPackage> packages;
  public final Map<String, NativeModule> nativeModules = new HashMap<>();
  public final Map<String, ViewManager> viewManagers = new HashMap<>();

  public ReactHostStandIn(Application application, RCTDeviceEventEmitter javaScript) {
    context = new ReactApplicationContext(application);
    context.registerModule(RCTDeviceEventEmitter.class, javaScript);
    packages = ((ReactApplication) application).getReactNativeHost().getPackages();
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(context)) {
        nativeModules.put(module.getName(), module);
      }
      for (ViewManager manager : reactPackage.createViewManagers(context)) {
        viewManagers.put(manager.getName(), manager);
      }
    }
  }

  /**
   * Creates a view of the named manager and sets one prop through its @ReactProp setter.
   */
  public View createView(String managerName, String prop, Object value) throws Exception {
    ViewManager manager = viewManagers.get(managerName);
    View view = manager.createView(new ThemedReactContext(context, context));
    for (Method setter : manager.getClass().getMethods()) {
      ReactProp annotation = setter.getAnnotation(ReactProp.class);
      if (annotation != null && annotation.name().equals(prop)) {
        setter.invoke(manager, view, value);
      }
    }
    return view;
  }

  /**
   * Puts the view under a new tag, which it returns.
   */
  public int addRootView(View view) {
    return context.getNativeModule(UIManagerModule.class).addRootView(view);
  }

  /**
   * Calls a method that takes a promise and lets the UI thread run what it posted, as while
   * JavaScript awaits; returns how the promise settled, or "pending".
   */
  public static String settle(Consumer<Promise> call) {
    String[] result = {"pending"};
    call.accept(new Promise() {
      @Override
      public void resolve(Object value) {
        result[0] = "resolved: " + value;
      }

      @Override
      public void reject(String code, String message) {
        result[0] = "rejected " + code + ": " + message;
      }
    });
    shadowOf(Looper.getMainLooper()).idle();
    return result[0];
  }
}
