/*
 * Supplies React Native's host with two packages: the VayCameralib package, and an adapter that
 * exposes the Expo unimodule packages listed by BasePackageList. The same host is returned on
 * every call.
 */
package com.alvirio.fitnesscoach;

import android.app.Application;

import com.alvirio.fitnesscoach.generated.BasePackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Built once per application object; each adapter that getPackages creates wraps this one
   * provider, so every package list shares it.
   */
  private final ReactModuleRegistryProvider moduleRegistryProvider =
      new ReactModuleRegistryProvider(new BasePackageList().getPackageList(), null);

  private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
          new VayCameralibPackage(),
          new ModuleRegistryAdapter(moduleRegistryProvider));
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }
}
