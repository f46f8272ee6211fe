// Stands in for the maker's HTTP-DNS SDK (com.vivo.httpdns.HttpDnsService): its lookup service is a
// host of the maker that can't be had here. With no HTTP-DNS answer the app's URL rewriter keeps the
// URL as it is, so the request goes to the host it names through the system resolver.
package com.vivo.httpdns;

import android.content.Context;

public class HttpDnsService {
    private static Context appContext;

    private HttpDnsService() {
    }

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * Addresses the HTTP-DNS service gives for the host; none here (null), so callers fall back to
     * the host name itself.
     */
    public static String[] getIpsByHostSync(String host) {
        return null;
    }
}
