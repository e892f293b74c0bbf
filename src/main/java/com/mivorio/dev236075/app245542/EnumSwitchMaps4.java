/*
 * Builds two lookup tables from enum ordinals to case numbers 1 to 3, one for ResultCode and one
 * for RepeatMode, so a switch can branch on table[value.ordinal()]. Each table is sized by
 * values().length and filled once in the static initializer.
 */
package com.mivorio.dev236075.app245542;

final class EnumSwitchMaps {

    static final int[] SWITCH_MAP_com_mivorio_dev236075_app245542_ResultCode;
    static final int[] SWITCH_MAP_com_mivorio_dev236075_app245542_RepeatMode;

    static {
        SWITCH_MAP_com_mivorio_dev236075_app245542_ResultCode = new int[ResultCode.values().length];
        // Each store is wrapped on its own, so a NoSuchFieldError for one constant leaves only
        // that slot at the default 0. For example, if ERROR_LOADING were absent, ERROR_SAVING
        // would still map to 1 and ERROR_EXPANDING to 3.
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_ResultCode[ResultCode.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_ResultCode[ResultCode.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) {
        }
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_ResultCode[ResultCode.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }
        SWITCH_MAP_com_mivorio_dev236075_app245542_RepeatMode = new int[RepeatMode.values().length];
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }
        try {
            SWITCH_MAP_com_mivorio_dev236075_app245542_RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }
    }

}
