package com.ixlerel.dev425039.app710032;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task over and over at a fixed interval on the main thread, for views that blink (the
 * current time while playback is paused).
 */
public class Blinker {

    /**
     * Time between two ticks, in milliseconds.
     */
    private static final long INTERVAL = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable task;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                task.run();
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public Blinker(Runnable task) {
        this.task = task;
    }

    /**
     * Starts ticking; the first tick comes at once. Does nothing while already running.
     */
    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    /**
     * Stops ticking.
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
