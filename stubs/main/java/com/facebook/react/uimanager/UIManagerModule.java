// Stand-in for React Native's UIManagerModule (see README): UI blocks run on the main looper with
// the views that the host put under their tags.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class UIManagerModule extends ReactContextBaseJavaModule {
  private final NativeViewHierarchyManager nativeViewHierarchyManager =
      new NativeViewHierarchyManager();
  private int nextRootTag = 1;

  public UIManagerModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Puts the view under a new root tag (1, 11, 21, ... as React Native numbers them) and returns it.
   */
  public synchronized <T extends View> int addRootView(T rootView) {
    int tag = nextRootTag;
    nextRootTag += 10;
    nativeViewHierarchyManager.addRootView(tag, rootView);
    return tag;
  }

  /**
   * Runs the block on the main looper ahead of the blocks already waiting there.
   */
  public void prependUIBlock(UIBlock block) {
    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(
        () -> block.execute(nativeViewHierarchyManager));
  }

  @Override
  public String getName() {
    return "UIManager";
  }
}
