// Stands in for the maker's analytics SDK's internal log switches (com.vivo.analytics.core.e.b2126):
// b turns on the SDK's debug log, c lets event params appear in log output. Both are off, as in a
// release build of the SDK.
package com.vivo.analytics.core.e;

public final class b2126 {
    public static boolean b = false;
    public static boolean c = false;

    private b2126() {
    }
}
