package com.example.hss2fpv.utils;

/**
 * The voice commands.
 */
public enum VoiceEnum {
    FOR_WARD, BACK_WARD, LEFT, RIGHT, FLY, LAND
}
