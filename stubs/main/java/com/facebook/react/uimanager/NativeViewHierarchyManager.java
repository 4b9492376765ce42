// Stand-in for React Native's NativeViewHierarchyManager (see README): the views under their tags.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeViewHierarchyManager {
  private final Map<Integer, View> tagsToViews = new HashMap<>();

  public synchronized void addRootView(int tag, View view) {
    tagsToViews.put(tag, view);
  }

  /**
   * Null when no view stands under the tag.
   */
  public synchronized View resolveView(int tag) {
    return tagsToViews.get(tag);
  }
}
