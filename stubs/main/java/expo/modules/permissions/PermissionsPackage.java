// Stand-in for Expo's PermissionsPackage (see README).
package expo.modules.permissions;

import org.unimodules.core.interfaces.Package;

public class PermissionsPackage implements Package {
}
