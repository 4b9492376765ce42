// Stand-in for React Native's ReactApplicationContext (see README): it holds its UI manager.
package com.facebook.react.bridge;

import android.content.Context;

import com.facebook.react.uimanager.UIManagerModule;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context);
    registerModule(UIManagerModule.class, new UIManagerModule(this));
  }
}
