/*
 * Checks frames received from the drone, splits them and passes their payload to an
 * AnalysisListener under an integer type. A frame has two header bytes, a length byte, an action
 * byte, the payload and a trailing XOR checksum. MyApplication calls check first and calls sjrc
 * only when the checksum passes; sjrc then picks the listener type from the action byte.
 */
package com.example.hss2fpv.utils;

import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class AnalysisUtils {


    public static final int NOTIFY_TYPE_CLOSE_FLY_ALERT = 4027;
    public static final int NOTIFY_TYPE_UPDATE_FLY_ALERT = 4027;
    public static final int NOTIFY_STOP_POINT_FLYING = 2019;
    public static final int NOTIFY_TYPE_UPDATE_POINT = 4029;
    public static final int NOTIFY_TYPE_UPDATE_SETTING = 4030;
    public static final int NOTIFY_TYPE_DRONE_STATUS = 4031;

    /**
     * These hex values are listener type codes that some cases below pass as decimal literals:
     * 0X07e1 is 2017, and 0X07e6 to 0X07e9 are 2022 to 2025.
     */
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE = 0X07e1;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_ANGLE = 0X07e8;
    //自定义
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_HORIZONTAL_ANGLE = 0X07e9;
    public static final int NOTIFY_TYPE_GET_DRONE_INFO = 0X2e7dd;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW = 0X0c2;

    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS = 0X07e6;
    public static final int NOTIFY_TYPE_UPDATE_FLY_INFO_GPS_STATUS = 0X07e7;

    public static final int NOTIFY_TYPE_STREAM_INFO = 0X07e2;


    /**
     * Strips the four leading bytes and the checksum byte. A 9-byte frame gives a 4-byte payload
     * taken from indexes 4 to 7. Frames shorter than 5 bytes are ignored, and an action byte with
     * no matching case is dropped without a call.
     */
    public static void sjrc(AnalysisListener analysisListener, byte[] data) {
        if (data == null || data.length < 4 + 1) {
            return;
        }
        byte[] realData = new byte[data.length - 4 - 1];
        System.arraycopy(data, 4, realData, 0, realData.length);
        byte[] actionByte = {data[3]};
        // The action byte is compared as a two-character hex string.
        switch (ObjectUtils.bytesToHexString(actionByte)) {
            case "03":
                analysisListener.data(209, realData);
                break;
            case "0b"://设置
                LogUtils.print(ObjectUtils.bytesToHexString(data));
                analysisListener.data(NOTIFY_TYPE_UPDATE_SETTING, realData);
                break;
            case "00":
                // Needs at least 4 payload bytes, which it splits into two 2-byte values sent as
                // types 215 and 216. A shorter payload sends nothing.
                if (realData.length >= 4) {
                    analysisListener.data(215, new byte[]{realData[0], realData[1]});
                    analysisListener.data(216, new byte[]{realData[2], realData[3]});
                }
                break;
            case "01":
                // Splits the first 13 payload bytes as 8 + 1 + 2 + 2 and ignores any further
                // bytes. The four literals equal the GPS, GPS_STATUS, ANGLE and HORIZONTAL_ANGLE
                // constants (2022 to 2025).
                if (realData.length >= 13) {
                    analysisListener.data(2022, new byte[]{realData[0], realData[1], realData[2], realData[3], realData[4], realData[5], realData[6], realData[7]});
                    analysisListener.data(2023, new byte[]{realData[8]});
                    analysisListener.data(2024, new byte[]{realData[9], realData[10]});
                    analysisListener.data(2025, new byte[]{realData[11], realData[12]});
                }
                break;
            case "02":
                // 2017 equals NOTIFY_TYPE_UPDATE_FLY_INFO_DISTANCE (0X07e1).
                analysisListener.data(2017, realData);
                break;
            case "04":
                analysisListener.data(208, realData);

            case "05":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, realData);
                break;

            case "06":
                //关闭飞行提示
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_ALERT, null);
                break;
            case "07":
                analysisListener.data(NOTIFY_TYPE_UPDATE_FLY_INFO_FOLLOW, realData);
                break;
            case "08":
                analysisListener.data(NOTIFY_TYPE_UPDATE_POINT, realData);
                break;
            case "09":
                analysisListener.data(NOTIFY_TYPE_GET_DRONE_INFO, realData);
                break;

            case "0c":
                analysisListener.data(NOTIFY_TYPE_DRONE_STATUS, realData);
                break;
        }
    }


    /**
     * XORs the bytes from index 2 up to the one before last, which skips the two header bytes, and
     * compares the result with the last byte. For example, 5a 5f 01 03 07 2a gives 01^03^07 = 05,
     * which does not match 2a, so the frame fails. An empty array throws on realData[-1];
     * MyApplication catches that.
     */
    public static boolean check(byte[] realData) {
        byte sum = 0x00;
        for (int i = 2; i < realData.length - 1; i++) {
            sum ^= realData[i];
        }
        return sum == realData[realData.length - 1];
    }
}
