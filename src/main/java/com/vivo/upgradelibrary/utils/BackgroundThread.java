/*
 * Thread that lowers itself to background priority before running its task, so pool work yields
 * CPU time to UI threads.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Process;

public final class BackgroundThread extends Thread {
    public BackgroundThread(Runnable runnable, String poolName) {
        super(runnable, poolName);
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
