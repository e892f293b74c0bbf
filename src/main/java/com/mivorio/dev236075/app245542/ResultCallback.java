/*
 * Both lists arrive in one call as raw Lists, so their element types go unchecked.
 */
package com.mivorio.dev236075.app245542;

import java.util.List;

/**
 * Receives the chooser model's activities and its history, to weight and order the activities.
 */
interface ResultCallback
{
    void deliver(List activities, List history);
}
