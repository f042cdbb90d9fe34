/*
 * Runs every listener on one shared daemon thread. A slow tick therefore delays all the others,
 * and the thread does not keep the JVM alive. Each listener is ticked at once when added, then
 * rescheduled after each run with the interval it reports at that moment.
 */
package com.taobao.csp.sentinel.util;

import com.taobao.csp.courier.RecordLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One daemon timer thread that ticks each added listener when it is added and then after the listener's current interval.
 */
public class SentinelTimer {

    public interface TimerListener {

        void tick();

        int getIntervalTimeInMilliseconds();
    }

    /**
     * Created eagerly with the class, and its executor with it.
     */
    private static final SentinelTimer INSTANCE = new SentinelTimer();

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sentinel-timer");
            t.setDaemon(true);
            return t;
        }
    });

    public static SentinelTimer getInstance() {
        return INSTANCE;
    }

    public void addTimerListener(final TimerListener listener) {
        executor.schedule(new Runnable() {
            public void run() {
                try {
                    listener.tick();
                } catch (Throwable e) {
                    // Catching here keeps the reschedule below reachable; without it, one throwing
                    // tick would end that listener's runs.
                    RecordLog.info("timer listener failed", e);
                }
                // The delay counts from the end of the tick. With a 1000 ms interval and a 200 ms
                // tick, the listener runs about every 1200 ms.
                executor.schedule(this, listener.getIntervalTimeInMilliseconds(), TimeUnit.MILLISECONDS);
            }
        }, 0, TimeUnit.MILLISECONDS);
    }
}
