/*
 * Declares an empty package-private final class with no members.
 */
package com.mivorio.dev236075.app245542;

final class SwitchMaps {
}
