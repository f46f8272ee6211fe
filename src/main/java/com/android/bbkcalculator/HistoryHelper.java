/*
 * Process-wide singleton that passes history records to HistoryStore and refreshes the
 * HistoryLayout registered through setHistoryLayout.
 */
package com.android.bbkcalculator;

import app.ui.HistoryStore;

import app.util.LogUtils;

import java.util.Map;

public final class HistoryHelper {
    private static final String TAG = "BBKCalculator/HistoryHelper";
    private HistoryLayout historyLayout;

    /**
     * The holder class creates the instance on the first getInstance call.
     */
    private static abstract class SingletonHolder {
        private static final HistoryHelper instance = new HistoryHelper();
    }

    private HistoryHelper() {
    }

    public static HistoryHelper getInstance() {
        return SingletonHolder.instance;
    }

    public void notifyHistoryChanged(Map map) {
        LogUtils.logDebug(TAG, "scheduleNotifyHistoryDataChange=" + map);
        // A null or empty map is not stored, but it still schedules a refresh while the history
        // list is open.
        if (map != null && !map.isEmpty()) {
            HistoryStore.getInstance(BBKCalculatorApplication.getInstance()).addRecord(map);
        }
        if (this.historyLayout == null) {
            return;
        }
        if (this.historyLayout.getHistoryListOpen()) {
            this.historyLayout.scheduleDataChange(false);
        }
    }

    public void setHistoryLayout(HistoryLayout historyLayout) {
        this.historyLayout = historyLayout;
    }
}
