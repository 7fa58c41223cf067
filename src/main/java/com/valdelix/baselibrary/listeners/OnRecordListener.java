/*
 * Callback pair with no arguments, one for start, one for stop.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRecordListener {
    void onStart();
    void onStop();
}
