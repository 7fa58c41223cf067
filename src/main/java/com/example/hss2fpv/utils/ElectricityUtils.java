/*
 * Turns a battery voltage into a number of lit bars and limits a throttle level by voltage.
 * control reads one cell's voltage and returns 1 to 6. newPlane and oldPlane hold the same
 * thresholds: they treat up to 4.5 V as a single cell and anything higher as a multi-cell pack,
 * and lower the level as the voltage drops.
 */
package com.example.hss2fpv.utils;

public class ElectricityUtils {

    /**
     * 控制灯
     *
     * @param vol 电量
     * @return 返回几个灯亮
     */
    public static int control(float vol) {
        // Every branch below overwrites this 3, because the ranges cover every voltage that is a
        // number. For NaN every comparison is false, so 3 is returned. For 3.55 V the 3.5–3.6 band
        // also gives 3.
        int result = 3;
        if (vol >= 4)
            result = 6;
        else if (vol < 4 && vol >= 3.8f) {
            result = 5;
        } else if (vol < 3.8f && vol >= 3.6f) {
            result = 4;
        } else if (vol < 3.6f && vol >= 3.5f) {
            result = 3;
        } else if (vol < 3.5f && vol >= 3.4f) {
            result = 2;
        } else if (vol < 3.4f)
            result = 1;

        return result;
    }



    /**
     * 电压
     * @param voltage 电压
     * @param rockerPercent 当前百分比
     * */
    public static int newPlane(float voltage, int rockerPercent) {
        // Only ever lowers the level. At 3.5 V on a single cell, a rockerPercent of 4 is capped to
        // 3 by the 3.48–3.6 band, while 1 stays 1. Between 3.22 and 3.40 V no band matches and the
        // level passes through unchanged. Below 3.22 V any non-negative level becomes 0, and a
        // negative one is kept.
        int result = rockerPercent;
        if (voltage <= 4.5f) {//单节控制
            if (voltage >= 3.6f) {
                if (rockerPercent >= 4) {
                    result = 4;
                }
            } else if (voltage >= 3.48f) {
                if (rockerPercent >= 3) {
                    result = 3;
                }
            } else if (voltage >= 3.40f) {
                if (rockerPercent >= 2) {
                    result = 2;
                }
            } else if (voltage < 3.22f) {
                if (rockerPercent >= 0) {
                    result = 0;
                }
            }
        } else {//多结控制
            // The multi-cell bands mirror the single-cell ones: caps of 4, 3 and 2 from 8.2, 7.5
            // and 7.3 V, no change between 7.10 and 7.30 V, and 0 below 7.10 V. That last band
            // also covers the range just above 4.5 V.
            if(voltage >= 8.2f){
                if (rockerPercent >= 4) {
                    result = 4;
                }
            } else if (voltage >= 7.50f) {
                if (rockerPercent >= 3) {
                    result = 3;
                }
            } else if (voltage >= 7.30f) {
                if (rockerPercent >= 2) {
                    result = 2;
                }
            } else if (voltage < 7.10f) {
                if (rockerPercent >= 0) {
                    result = 0;
                }
            }
        }
        return result;
    }



    /**
     * 电压
     * @param voltage 电压
     * @param rockerPercent 当前百分比
     * */
    public static int oldPlane(float voltage, int rockerPercent) {
        // Gives the same result as newPlane for every input, so both methods have to be edited
        // together to keep them in step.
        int result = rockerPercent;
        if (voltage <= 4.5f) {//单节控制
            if (voltage >= 3.6f) {
                if (rockerPercent >= 4) {
                    result = 4;
                }
            } else if (voltage >= 3.48f) {
                if (rockerPercent >= 3) {
                    result = 3;
                }
            } else if (voltage >= 3.40f) {
                if (rockerPercent >= 2) {
                    result = 2;
                }
            } else if (voltage < 3.22f) {
                if (rockerPercent >= 0) {
                    result = 0;
                }
            }
        } else {//多结控制
            if(voltage >= 8.2f){
                if (rockerPercent >= 4) {
                    result = 4;
                }
            } else if (voltage >= 7.50f) {
                if (rockerPercent >= 3) {
                    result = 3;
                }
            } else if (voltage >= 7.30f) {
                if (rockerPercent >= 2) {
                    result = 2;
                }
            } else if (voltage < 7.10f) {
                if (rockerPercent >= 0) {
                    result = 0;
                }
            }
        }
        return result;
    }
}
