/*
 * Holds two lookup tables that map each StorageError and RepeatMode constant's ordinal to a fixed
 * case number from 1 to 3, so switch code can branch on stable numbers. Each table is sized from
 * values().length, and any constant not listed keeps 0.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMapHolder3 {
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$StorageError = new int[StorageError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

    static {
        // Each entry sits in its own try, so a listed constant that cannot be resolved at run time
        // is skipped without blocking the others.
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$StorageError[StorageError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$StorageError[StorageError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$StorageError[StorageError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // For example, ONE_TRACK always maps to 2, whatever its position in the enum.
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
