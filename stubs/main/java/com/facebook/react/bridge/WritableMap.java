// Stand-in for React Native's WritableMap (see README); getString comes from ReadableMap there.
package com.facebook.react.bridge;

public interface WritableMap {
  void putString(String key, String value);

  String getString(String name);
}
