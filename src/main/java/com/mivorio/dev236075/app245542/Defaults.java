/*
 * Holds one shared Constants instance, built when the class is first used.
 */
package com.mivorio.dev236075.app245542;

final class Defaults {
    /**
     * Shared instance.
     */
    public static final Constants defaults =
            new Constants((byte) 0);
}
