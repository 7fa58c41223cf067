/*
 * Callback pair with no arguments, one for open, one for close.
 */
package com.valdelix.baselibrary.listeners;

public interface OnSwitchVRModeListener {
    void onOpen();
    void onClose();
}
