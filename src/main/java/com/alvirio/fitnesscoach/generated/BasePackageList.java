/*
 * Supplies the app's unimodules package list, building one new instance each of the constants,
 * file system, keep-awake and permissions packages in a fixed order.
 */
package com.alvirio.fitnesscoach.generated;

import expo.modules.constants.ConstantsPackage;
import expo.modules.filesystem.FileSystemPackage;
import expo.modules.keepawake.KeepAwakePackage;
import expo.modules.permissions.PermissionsPackage;

import java.util.Arrays;
import java.util.List;

public class BasePackageList {
  /**
   * Each call creates fresh package objects, and Arrays.asList returns a fixed-size list, so
   * callers can't add or remove entries.
   */
  public List<org.unimodules.core.interfaces.Package> getPackageList() {
    return Arrays.<org.unimodules.core.interfaces.Package>asList(
        new ConstantsPackage(),
        new FileSystemPackage(),
        new KeepAwakePackage(),
        new PermissionsPackage()
    );
  }
}
