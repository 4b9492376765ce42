// Stand-in for Expo's KeepAwakePackage (see README).
package expo.modules.keepawake;

import org.unimodules.core.interfaces.Package;

public class KeepAwakePackage implements Package {
}
