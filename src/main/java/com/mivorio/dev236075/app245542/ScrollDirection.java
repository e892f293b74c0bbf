/*
 * Scroll direction values: none, down or up.
 */
package com.mivorio.dev236075.app245542;

public enum ScrollDirection {
    NONE, DOWN, UP
}
