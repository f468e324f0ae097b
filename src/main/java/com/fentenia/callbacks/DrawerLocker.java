/*
 * Callback with one method that takes a flag to enable or disable a drawer.
 */
package com.fentenia.callbacks;

public interface DrawerLocker {
    void setDrawerEnabled(boolean enabled);
}
