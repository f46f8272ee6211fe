/*
 * Runs a command's background work on a pool thread and hands the result to the command's delivery
 * step, which posts it to the handler.
 */
package com.vivo.upgradelibrary.utils;

import com.vivo.upgradelibrary.common.log.UpgradeLog;

public final class CommandRunnable implements Runnable {
    public final ContentProviderAppStoreCommand command;

    public CommandRunnable(ContentProviderAppStoreCommand contentProviderAppStoreCommand) {
        command = contentProviderAppStoreCommand;
    }

    @Override
    public final void run() {
        try {
            ContentProviderAppStoreCommand.deliverResult(command, command.runInBackground());
        } catch (Exception e) {
            // An exception from the work is only logged, and in that case no result is delivered.
            UpgradeLog.error(ContentProviderAppStoreCommand.TAG, "appStore message=Exception:" + e);
        }
    }
}
