// Stand-in for React Native's Arguments (see README): maps are plain Java maps here.
package com.facebook.react.bridge;

import java.util.HashMap;

public class Arguments {
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }

  private static class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
      put(key, value);
    }

    @Override
    public String getString(String name) {
      return (String) get(name);
    }
  }
}
