// Stand-in for Expo's unimodules SingletonModule (see README).
package org.unimodules.core.interfaces;

public interface SingletonModule {
}
