/*
 * Callback that takes an int command code and a byte array.
 */
package com.valdelix.baselibrary.listeners;

public interface AnalysisListener {
    void data(int cmd, byte[] rev);
}
