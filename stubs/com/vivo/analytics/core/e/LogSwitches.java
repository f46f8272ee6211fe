// Stands in for the maker's analytics SDK's internal log switches (com.vivo.analytics.core.e):
// debugLog turns on the SDK's debug log, logParams lets event params appear in log output. Both
// are off, as in a release build of the SDK.
package com.vivo.analytics.core.e;

public final class LogSwitches {
    public static boolean debugLog = false;
    public static boolean logParams = false;

    private LogSwitches() {
    }
}
