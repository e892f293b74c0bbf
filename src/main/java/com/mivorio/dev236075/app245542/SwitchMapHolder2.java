/*
 * Lookup tables that turn ErrorType and RepeatMode ordinals into case numbers 1 to 3 for switch
 * statements; any ordinal not assigned stays 0. Each entry is set in its own try block, so a
 * constant missing at run time (NoSuchFieldError) leaves the other entries filled. For example,
 * errorTypeSwitchMap[ERROR_LOADING.ordinal()] holds 2.
 */
package com.mivorio.dev236075.app245542;

/**
 * Maps the ordinals of {@link ErrorType} and {@link RepeatMode} to the case
 * indices used by switch statements.
 */
final class SwitchMapHolder2
{
    static final int[] errorTypeSwitchMap = new int[ErrorType.values().length];
    static final int[] repeatModeSwitchMap;

    static {
        try {
            errorTypeSwitchMap[ErrorType.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            errorTypeSwitchMap[ErrorType.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            errorTypeSwitchMap[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Sized from values().length when the class initializes, so every ordinal has a slot.
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
