/*
 * Callback pair with no arguments, one for start, one for end.
 */
package com.valdelix.baselibrary.listeners;

public interface OnRevListener {
    void onStart();
    void onEnd();
}
