/*
 * Single-method contract for objects that report whether they are ready.
 */
package com.mivorio.dev236075.app245542;

public interface Checkable {
    public abstract boolean isReady();
}
