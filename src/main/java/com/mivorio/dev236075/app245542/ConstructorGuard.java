/*
 * Cannot be instantiated outside the package; the byte constructor ignores its marker and
 * delegates.
 */
package com.mivorio.dev236075.app245542;

public final class ConstructorGuard {
    private ConstructorGuard() {
    }

    ConstructorGuard(byte marker) {
        this();
    }
}
