/*
 * load has an empty body, so calling it at any time has no effect.
 */
package com.mivorio.dev236075.app245542;

/**
 * Loads the ad networks' settings. The networks are not part of this build, so there is nothing to
 * load.
 */
final class AdConfigLoader {

    void load() {
    }
}
