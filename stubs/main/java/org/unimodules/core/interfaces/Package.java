// Stand-in for Expo's unimodules Package (see README): the Expo and unimodules npm packages ship
// Android sources that need React Native's bridge.
package org.unimodules.core.interfaces;

public interface Package {
}
