/*
 * Thread that runs a wrapped Runnable on its own thread, carrying an int page value beside it.
 */
package com.brasavia.android.util;

public class CustomRunnable extends Thread {
    Runnable r;
    int page = 0;

    public CustomRunnable(Runnable r, int i) {
        page = i;
        this.r = r;
    }

    @Override
    public void run() {
        r.run();
    }

}
