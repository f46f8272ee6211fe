/*
 * Wraps Volley's HurlStack so a request can be sent to a rewritten URL while TLS and the Host
 * header still use the host from the original URL. executeRequest captures that host, merges
 * headers, applies the optional UrlRewriter, then calls openConnection. openConnection sets
 * timeouts and the Host header and, for https, installs the socket factory and hostname verifier.
 * applyMethod then maps Volley's method code to an HTTP verb and writes any body. The response is
 * built with its headers, and an input stream is attached only when the method and status allow a
 * body.
 */
package app.ui;

import com.vivo.httpdns.http.TlsSniSocketFactory;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import vivo.util.VLog;

/**
 * An HTTP stack implementation using {@link HttpURLConnection} as the transport. The request URL may be
 * rewritten before connecting, while the original host is kept in the "Host" header and is used to
 * verify the server certificate.
 */
public class DnsHurlStack extends HurlStack {

    /**
     * Used by executeRequest: a null rewriter leaves the URL unchanged, and a rewriter that
     * returns null makes the request fail with an IOException.
     */
    private final HurlStack.UrlRewriter config;
    private final HostnameVerifier hostnameVerifier; // Optional hostname verifier.
    private final SSLSocketFactory sslSocketFactory; // Optional SSL socket factory.

    /**
     * Any argument may be null; each null falls back to the default chosen in openConnection or
     * executeRequest.
     */
    public DnsHurlStack(HurlStack.UrlRewriter rewriter,
                        SSLSocketFactory sslSocketFactory, HostnameVerifier hostnameVerifier) {
        this.config = rewriter;
        this.sslSocketFactory = sslSocketFactory;
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * Content-Type is added only when the merged headers did not already set one. The whole array
     * is then written through HurlStack's createOutputStream, which is given the body length.
     */
    private void writeBody(HttpURLConnection connection, Request request, byte[] body)
            throws IOException, AuthFailureError {
        connection.setDoOutput(true);
        if (!connection.getRequestProperties().containsKey("Content-Type")) {
            connection.setRequestProperty("Content-Type", request.getBodyContentType());
        }
        DataOutputStream out = new DataOutputStream(createOutputStream(request, connection, body.length));
        out.write(body);
        out.close();
    }

    /**
     * A null body sends nothing and leaves output disabled on the connection.
     */
    private void writeRequestBody(HttpURLConnection connection, Request request)
            throws IOException, AuthFailureError {
        byte[] body = request.getBody();
        if (body != null) {
            writeBody(connection, request, body);
        }
    }

    /**
     * Makes one Header per value, so two Set-Cookie values become two entries. The null key, which
     * HttpURLConnection uses for the status line, is skipped.
     */
    static List toHeaderList(Map<String,List<String>> headers) {
        List headerList = new ArrayList(headers.size());
        for (Map.Entry header : headers.entrySet()) {
            if (header.getKey() != null) {
                for (String v : (List<String>) header.getValue()) {
                    headerList.add(new Header((String) header.getKey(), v));
                }
            }
        }
        return headerList;
    }

    /**
     * Checks to see whether or not a response should have a body based on the semantics of HTTP/1.1.
     *
     * @param requestMethod request method
     * @param responseCode response status code
     * @return whether or not a response body is expected
     */
    private static boolean hasResponseBody(int requestMethod, int responseCode) {
        // For example, a HEAD request (method 4), or a 1xx, 204 or 304 status, gives false; a GET
        // answered with 200 gives true.
        return requestMethod != 4 // HEAD
                && !(100 <= responseCode && responseCode < 200)
                && responseCode != 204
                && responseCode != 304;
    }

    private HttpURLConnection openConnection(URL url, String host, Request request)
            throws IOException {
        HttpURLConnection connection = createConnection(url);
        int timeoutMs = request.getTimeoutMs();
        // The URL may have been rewritten to name a different host, so the Host header carries the
        // original host.
        connection.setRequestProperty("Host", host);
        connection.setConnectTimeout(timeoutMs);
        connection.setReadTimeout(timeoutMs);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // use caller-provided custom SslSocketFactory, if any, for HTTPS
        if ("https".equals(url.getProtocol())) {

            // The cast relies on an https URL yielding an HttpsURLConnection.
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection)connection;

            if (sslSocketFactory != null) {
                httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
            }else{
                // With no supplied factory, a TlsSniSocketFactory built around this connection is
                // used.
                httpsURLConnection.setSSLSocketFactory(new TlsSniSocketFactory(httpsURLConnection));
            }

            if (hostnameVerifier != null) {
                httpsURLConnection.setHostnameVerifier(hostnameVerifier);
            }else {
                // The default check ignores the hostname argument, which comes from the rewritten
                // URL and can differ. It verifies the certificate against the captured original
                // host instead.
                httpsURLConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        boolean isVerified = HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                        VLog.i("DnsHurlStack", "verify host: " + host + ", isVerified = " + isVerified);
                        return isVerified;
                    }
                });
            }
        }

        return connection;
    }

    @Override
    public HttpResponse executeRequest(Request request, Map map)
            throws IOException, AuthFailureError {
        String url = request.getUrl();
        // The host is taken before rewriting so that openConnection can use it for the Host header
        // and certificate check.
        String host = new URL(url).getHost();
        HashMap map1 = new HashMap();
        map1.putAll(map);
        // The extra headers are copied first and the request's own headers second, so the
        // request's value wins when both set the same name.
        map1.putAll(request.getHeaders());
        if (config != null) {
            String s1 = config.rewriteUrl(url);
            if (s1 == null) {
                throw new IOException((new StringBuilder()).append(
                        "URL blocked by rewriter: ").append(url)
                        .toString());
            }
            url = s1;
        }
        URL url1 = new URL(url);
        HttpURLConnection connection = openConnection(url1, host, request);
        // Set only once the input stream has been handed to the response. The finally block then
        // leaves the connection open for the caller to read; in every other case, including
        // exceptions, it disconnects.
        boolean flag = false;
        try {
            for (Iterator iterator = map1.keySet().iterator(); iterator
                    .hasNext(); ) {
                String s2 = (String) iterator.next();
                connection.setRequestProperty(s2, (String) map1.get(s2));
            }

            applyMethod(connection, request);
            // HttpURLConnection returns -1 when the reply is not valid HTTP.
            int i = connection.getResponseCode();
            if (i == -1) {
                throw new IOException(
                        "Could not retrieve response code from HttpUrlConnection.");
            }

            // Responses without a body carry only headers, and the connection is closed by the
            // finally block.
            if (!hasResponseBody(request.getMethod(), i)) {
                return new HttpResponse(i, toHeaderList(connection.getHeaderFields()));
            }
            flag = true;
            HttpResponse response = new HttpResponse(i, toHeaderList(connection.getHeaderFields()),
                    connection.getContentLength(),
                    createInputStream(request, connection));
            return response;
        } finally {
            if (!flag)
                connection.disconnect();
        }
    }

    void applyMethod(HttpURLConnection connection, Request request) throws
            IOException, AuthFailureError
    {
        // Cases follow Volley's Request.Method codes. Code -1 is the legacy form: it sends POST
        // only when getPostBody returns data, and otherwise keeps the connection's default GET.
        switch (request.getMethod()) {
            default:
                throw new IllegalStateException("Unknown method type.");

            case -1:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    connection.setRequestMethod("POST");
                    writeBody(connection, request, postBody);
                }
                break;

            case 0:
                connection.setRequestMethod("GET");
                break;

            case 3:
                connection.setRequestMethod("DELETE");
                break;

            case 1:
                connection.setRequestMethod("POST");
                writeRequestBody(connection, request);
                break;

            case 2:
                connection.setRequestMethod("PUT");
                writeRequestBody(connection, request);
                break;

            case 4:
                connection.setRequestMethod("HEAD");
                break;

            case 5:
                connection.setRequestMethod("OPTIONS");
                break;

            case 6:
                connection.setRequestMethod("TRACE");
                break;

            case 7:
                connection.setRequestMethod("PATCH");
                writeRequestBody(connection, request);
                break;
        }
    }
}
