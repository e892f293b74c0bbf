/*
 * Only stores the target; clearing and reloading happen in whatever calls Target's two methods.
 */
package com.mivorio.dev236075.app245542;

/**
 * Holds the target that a {@link RefreshRunnable} empties and reloads.
 */
final class RefreshHolder {
    final Target target;

    RefreshHolder(Target target) {
        this.target = target;
    }

    interface Target {
        void clear();

        void reload();
    }
}
