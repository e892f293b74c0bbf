package com.mivorio.dev236075.app245542;

/**
 * Maps CacheError and RepeatMode ordinals to case numbers 1 to 3. Each store has its own try, so a
 * missing constant leaves its slot at 0 instead of failing class initialization.
 */
final class RepeatModeSwitchMaps {
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$CacheError = new int[CacheError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode;

  static {
    try {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheError[CacheError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheError[CacheError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      $SwitchMap$com$mivorio$dev236075$app245542$CacheError[CacheError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }

    // Sized from values(), so every ordinal is a valid index.
    $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      $SwitchMap$com$mivorio$dev236075$app245542$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError ignored) {
    }
  }
}
