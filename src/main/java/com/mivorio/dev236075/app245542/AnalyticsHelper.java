/*
 * Exposes one static call with an empty body and cannot be instantiated, so recordDialogShown has
 * no effect.
 */
package com.mivorio.dev236075.app245542;

/**
 * Records that the About dialog was built. The app sends no analytics, so nothing is recorded
 * (the dialog hides its analytics notice).
 */
final class AnalyticsHelper
{
    private AnalyticsHelper()
    {
    }

    static void recordDialogShown()
    {
    }
}
