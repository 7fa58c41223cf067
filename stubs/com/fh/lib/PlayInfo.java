// Stand-in for the camera's video SDK (com.fh.lib), which no registry serves: what the device told.
package com.fh.lib;

public class PlayInfo {

    /**
     * The firmware version the device sent when the video link opened; null until then.
     */
    public static volatile String firmwareVer;
}
