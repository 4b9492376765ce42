/*
 * Exposes FixedAspectSurfaceView to React Native under the name "FixedAspectSurfaceView". Its
 * "ratio" prop goes straight to setAspectRatio, so a zero or negative ratio throws.
 */
package com.alvirio.fitnesscoach;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class FixedAspectSurfaceViewManager extends SimpleViewManager<FixedAspectSurfaceView> {

  @Override
  public FixedAspectSurfaceView createViewInstance(ThemedReactContext context) {
    return new FixedAspectSurfaceView(context);
  }

  @ReactProp(name = "ratio")
  public void setRatio(FixedAspectSurfaceView view, float ratio) {
    view.setAspectRatio(ratio);
  }

  @Override
  public String getName() {
    return "FixedAspectSurfaceView";
  }
}
