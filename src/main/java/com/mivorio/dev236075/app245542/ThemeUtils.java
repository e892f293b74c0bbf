/*
 * Adds nothing to UiHelper; its private constructor stops instances.
 */
package com.mivorio.dev236075.app245542;

/**
 * UiHelper under the name some screens use.
 */
final class ThemeUtils extends UiHelper
{
    private ThemeUtils()
    {
    }
}
