/*
 * Posted to the history layout; refreshes its view if a layout is still attached, then logs that
 * loading ended.
 */
package app.ui;

import app.util.LogUtils;

class HistoryRefreshTask implements Runnable
{
    final HistoryStore store;

    HistoryRefreshTask(HistoryStore store)
    {
        this.store = store;
    }

    public void run() {
        if (this.store.layout != null) {
            this.store.layout.updateHistoryView();
        }
        LogUtils.logDebug("History", "initHistoryData end");
    }
}
