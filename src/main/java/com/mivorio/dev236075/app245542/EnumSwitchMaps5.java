/*
 * Holds an empty final class with no fields, constructors or methods declared.
 */
package com.mivorio.dev236075.app245542;

final class EnumSwitchMaps5 {
}
