/*
 * Lets a screen cancel its pending metadata task without knowing the task's concrete type.
 */
package com.mivorio.dev236075.app245542;

/**
 * A running metadata task as a screen holds it, to cancel it.
 */
interface PodcastMetadataTask2 {
    boolean cancel(boolean mayInterruptIfRunning);
}
