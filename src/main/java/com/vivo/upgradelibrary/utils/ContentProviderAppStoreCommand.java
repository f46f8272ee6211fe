/*
 * Base for commands whose work runs on the shared pool and whose result is posted through a
 * handler to onResult, which subclasses override. The handler binds to the looper of the thread
 * that first loads this class.
 */
package com.vivo.upgradelibrary.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class ContentProviderAppStoreCommand<T> {
    public static final String TAG = "ContentProviderAppStoreCommand";
    private static final Handler mainHandler = new Handler(Looper.myLooper());

    public final void execute() {
        ThreadPool.getExecutor().execute(new CommandRunnable(this));
    }

    protected abstract Boolean runInBackground();

    protected void onResult(final Object result) {
    }

    static void deliverResult(final ContentProviderAppStoreCommand command, final Object result) {
        mainHandler.post(new ResultDeliveryRunnable(command, result));
    }
}
