/*
 * Lookup tables that map ErrorCode and RepeatMode constants, by ordinal, to case numbers 1 to 3,
 * so code can branch on a plain int. Each table is sized to its enum's values() length, so every
 * ordinal indexes in range.
 */
package com.mivorio.dev236075.app245542;

final class EnumSwitchMaps2 {
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$ErrorCode = new int[ErrorCode.values().length];
    /**
     * Allocated inside the static block after all ErrorCode entries are set, not at declaration.
     */
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        // Each entry sits in its own try. If a constant is missing at run time (NoSuchFieldError),
        // only that slot stays 0, a number none of the assigned cases use, and the other slots are
        // still filled.
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorCode[ErrorCode.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError noFieldSaving) {
        }

        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorCode[ErrorCode.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError noFieldLoading) {
        }

        try {
            $SwitchMap$com$mivorio$dev236075$app245542$ErrorCode[ErrorCode.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError noFieldExpanding) {
        }

        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError noFieldOff) {
        }

        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError noFieldOneTrack) {
        }

        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError noFieldAllTracks) {
        }
    }
}
