/*
 * A fixed pool of five threads with an unbounded queue; pause sets a flag under a lock, and
 * beforeExecute makes each worker that has taken a task wait on a condition until resume clears
 * the flag and wakes them all.
 */
package com.bradanor.velocityweather.Utilities;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool whose workers wait before each task while the pool is paused. Tasks submitted while
 * paused stay queued and run after resume().
 */
public class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Core and maximum are equal, so the one-second keep-alive never shrinks the pool.
     */
    private static final int POOL_SIZE = 5;

    /**
     * Read and written only while holding pauseLock.
     */
    private boolean isPaused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();

    public PausableThreadPoolExecutor() {
        super(POOL_SIZE, POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop, so a spurious wakeup or a new pause before the worker runs sends it back to
            // waiting.
            while (isPaused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // The interrupt is restored on the worker, and the task then runs even though the pool
            // may still be paused.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
