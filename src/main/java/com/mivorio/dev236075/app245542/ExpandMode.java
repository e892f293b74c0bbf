/*
 * Lists the ways a playlist can be expanded; MANUAL is the only one.
 */
package com.mivorio.dev236075.app245542;

/**
 * How a playlist is expanded: MANUAL = on request of its screen.
 */
enum ExpandMode
{
    MANUAL
}
