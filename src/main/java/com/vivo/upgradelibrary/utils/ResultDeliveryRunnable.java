/*
 * Runs on the handler's thread and passes the stored background result to the command's onResult
 * callback.
 */
package com.vivo.upgradelibrary.utils;

public final class ResultDeliveryRunnable implements Runnable {
    public final Object result;
    public final ContentProviderAppStoreCommand command;

    public ResultDeliveryRunnable(ContentProviderAppStoreCommand command, Object result) {
        this.command = command;
        this.result = result;
    }

    @Override
    public final void run() {
        command.onResult(this.result);
    }
}
