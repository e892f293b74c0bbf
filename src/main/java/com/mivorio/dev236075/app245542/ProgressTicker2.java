/*
 * A main-thread Handler posts the inner tick runnable. tick runs the task and posts itself again
 * only while running is true. stop both clears the flag and removes the queued tick, so no further
 * run happens.
 */
package com.mivorio.dev236075.app245542;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's task (a blinker or a progress update) on the main thread every TICK_INTERVAL
 * ms between start and stop. The other names the screens use (startBlinking, resume /
 * stopBlinking, pause) start and stop it the same way.
 */
class ProgressTicker2
{
    static final long TICK_INTERVAL = 500;

    /**
     * Bound to the main looper, so the task runs on the UI thread whichever thread posts the tick.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, TICK_INTERVAL);
            }
        }
    };

    ProgressTicker2(Runnable task)
    {
        this.task = task;
    }

    /** Starts ticking; a ticker already running keeps its pace. */
    void start()
    {
        if (!this.running) {
            this.running = true;
            // The first run comes one interval after start, that is 500 ms, not at once.
            this.handler.postDelayed(this.tick, TICK_INTERVAL);
        }
    }

    void stop()
    {
        this.running = false;
        this.handler.removeCallbacks(this.tick);
    }

    void resume()
    {
        start();
    }

    void pause()
    {
        stop();
    }

    void startBlinking()
    {
        start();
    }

    void stopBlinking()
    {
        stop();
    }
}
