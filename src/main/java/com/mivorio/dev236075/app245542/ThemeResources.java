package com.mivorio.dev236075.app245542;

/**
 * ThemeHelper under the name Podcast3919_Episode uses.
 */
class ThemeResources extends ThemeHelper
{
}
