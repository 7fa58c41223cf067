/*
 * Checks ElectricityUtils' battery mapping against fixed tables. control turns a voltage into a
 * number of lights. newPlane and oldPlane both take a voltage and a current level, and they must
 * agree on every row. Starting from level 4, the level steps down or stays at 4, and a level of 1
 * never rises even at a full voltage.
 */
package com.example.hss2fpv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElectricityUtilsTest {

    @Test
    public void controlGivesLightsByVoltage() {
        // The bands are read from the table: 4.0 V gives 6 lights, 3.99 V gives 5 and 3.39 V gives
        // 1. NaN gives 3, the same as 3.5 V.
        float[] volts = {4.0f, 3.99f, 3.8f, 3.6f, 3.5f, 3.4f, 3.39f, Float.NaN};
        int[] lights = {6, 5, 5, 4, 3, 2, 1, 3};
        for (int i = 0; i < volts.length; i++) {
            assertEquals("at " + volts[i], lights[i], ElectricityUtils.control(volts[i]));
        }
    }

    @Test
    public void planeLevelsOnlyStepDownForOneAndSeveralCells() {
        // The values near 3 to 4 V and 7 to 8 V fall in the same bands in both ranges. 3.3 V and
        // 7.2 V leave level 4 unchanged, while 3.21 V and 7.0 V bring it to 0.
        float[] volts = {3.6f, 3.48f, 3.40f, 3.3f, 3.21f, 8.2f, 7.5f, 7.3f, 7.2f, 7.0f};
        int[] fromFour = {4, 3, 2, 4, 0, 4, 3, 2, 4, 0};
        for (int i = 0; i < volts.length; i++) {
            assertEquals("at " + volts[i], fromFour[i], ElectricityUtils.newPlane(volts[i], 4));
            assertEquals("at " + volts[i], fromFour[i], ElectricityUtils.oldPlane(volts[i], 4));
        }
        assertEquals(1, ElectricityUtils.newPlane(3.6f, 1));
        assertEquals(1, ElectricityUtils.oldPlane(8.2f, 1));
        // A level of -1 comes back unchanged.
        assertEquals(-1, ElectricityUtils.newPlane(3.0f, -1));
    }
}
