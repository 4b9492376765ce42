// Stand-in for React Native's ViewManager (see README): createView is how the host makes a view.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public abstract String getName();
}
