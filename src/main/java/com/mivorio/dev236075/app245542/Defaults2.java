package com.mivorio.dev236075.app245542;

// Holds the shared instance
final class Defaults2 {

    /**
     * Single instance, created when this class is first initialized, so every reader sees the same
     * object.
     */
    public static final ConstructorGuard DEFAULTS = new ConstructorGuard( (byte)(0) );
}
