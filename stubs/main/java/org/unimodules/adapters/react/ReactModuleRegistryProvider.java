// Stand-in for Expo's unimodules ReactModuleRegistryProvider (see README): it holds the packages.
package org.unimodules.adapters.react;

import org.unimodules.core.interfaces.Package;
import org.unimodules.core.interfaces.SingletonModule;

import java.util.List;

public class ReactModuleRegistryProvider {
  private final List<Package> packages;

  public ReactModuleRegistryProvider(List<Package> initialPackages,
                                     List<SingletonModule> singletonModules) {
    packages = initialPackages;
  }

  public List<Package> getPackages() {
    return packages;
  }
}
