// Plain stand-in for the gesture SDK (native in the real app, served by no registry). It does not
// recognise hands: its answer is computed from the frame's mean luma, above 200 the photo gesture,
// below 50 the record gesture, else none.
package com.valdelix.macrochip.sdk;

public class JNIManage {

    public static final int HAND_NONE = -1;
    public static final int HAND_PHOTO = 0;
    public static final int HAND_RECORD = 1;

    private static String handFilePath;

    /**
     * Where the SDK's model files were put.
     */
    public static void initHandFilePath(String path) {
        handFilePath = path;
    }

    public static String getHandFilePath() {
        return handFilePath;
    }

    /**
     * The gesture seen in an NV21 frame: -1 none, 0 photo, 1 record.
     */
    public static int detectHand(byte[] yuv, int width, int height) {
        int pixels = width * height;
        if (yuv == null || pixels <= 0 || yuv.length < pixels) {
            return HAND_NONE;
        }
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += yuv[i] & 0xff;
        }
        long mean = sum / pixels;
        if (mean > 200) {
            return HAND_PHOTO;
        }
        return mean < 50 ? HAND_RECORD : HAND_NONE;
    }
}
