/*
 * Declaration order fixes ordinal(), PENDING 0 through CANCELLED 4.
 */
package com.mivorio.dev236075.app245542;

/**
 * States of a playlist loader task; the main thread cancels by setting CANCELLED.
 */
enum LoaderState
{
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
