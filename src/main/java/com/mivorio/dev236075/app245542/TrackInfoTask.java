/*
 * Lets a screen stop a fetch without knowing the task's concrete type.
 */
package com.mivorio.dev236075.app245542;

/**
 * A running metadata task as a screen holds it, to cancel it.
 */
interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
