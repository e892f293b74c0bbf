/*
 * Empties the holder's target and then reloads it, so the reload starts from a cleared state.
 */
package com.mivorio.dev236075.app245542;

final class RefreshRunnable implements Runnable {
    final RefreshHolder holder;

    RefreshRunnable(RefreshHolder refreshHolder) {
        this.holder = refreshHolder;
    }

    @Override
    public final void run() {
        this.holder.target.clear();
        this.holder.target.reload();
    }
}
