/*
 * Adapter that lets the shared pool run the daily configuration fetch for the given task.
 */
package com.vivo.upgradelibrary.utils;

public final class ConfigCenterTaskRunnable implements Runnable {
    public final ConfigCenterTask task;

    public ConfigCenterTaskRunnable(ConfigCenterTask configCenterTask) {
        task = configCenterTask;
    }

    @Override
    public final void run() {
        ConfigCenterTask.getConfigFromNginx(task);
    }
}
