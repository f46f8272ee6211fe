/*
 * Sends a Volley request with a plain-text body and turns the reply into an object of the given
 * class. The raw bytes are read in the charset named by the response headers (UTF-8 when none is
 * given), passed through NetUtils.decodeResponse, and parsed with Gson. The parsed object reaches
 * the listener through deliverResponse unless cancel has cleared the listener first, and both
 * methods go through a shared lock to read or clear it.
 */
package app.net;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import vivo.util.VLog;

public class GsonRequest extends Request<Object> {
    /**
     * Guards listener so that cancel clearing it and deliverResponse reading it never interleave.
     */
    private final Object lock = new Object();
    private String body;
    private Gson gson;
    private ResponseListener listener;
    private Class type;

    public GsonRequest(int method, String url, String body, Class type, ResponseListener responseListener) {
        // The same listener is also registered as Volley's error listener, since ResponseListener
        // extends Response.ErrorListener.
        super(method, url, responseListener);
        this.body = body;
        this.gson = new Gson();
        this.type = type;
        this.listener = responseListener;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            VLog.d("Calculator/GsonRequest", "parseNetworkResponse,jsonString:" + jsonString);
            String decodeResponse = NetUtils.getInstance().decodeResponse(jsonString);
            VLog.d("Calculator/GsonRequest", "parseNetworkResponse,decodeString:" + decodeResponse);
            // When decoding fails, decodeResponse returns an empty string and that is what Gson
            // receives; only encoding and JSON syntax failures are mapped to ParseError here.
            return Response.success(this.gson.fromJson(decodeResponse, this.type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    @Override
    protected void deliverResponse(Object obj) {
        ResponseListener responseListener;
        synchronized (this.lock) {
            // Copies the reference under the lock so the callback runs outside it and a concurrent
            // cancel cannot null it between the check and the call.
            responseListener = this.listener;
        }
        if (responseListener != null) {
            responseListener.onResponse(obj);
        }
    }

    @Override
    public byte[] getBody() {
        VLog.d("Calculator/GsonRequest", "getBody:" + this.body);
        return this.body.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "text/plain;charset=UTF-8";
    }

    @Override
    public Map getHeaders() {
        HashMap hashMap = new HashMap(1);
        // Asks the server to close the connection after this exchange rather than keep it alive.
        hashMap.put("Connection", "close");
        return hashMap;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // 7500 ms first timeout, at most one retry, and a backoff multiplier of 1.0, so Volley
        // gives the retry 7500 + 7500 × 1.0 = 15000 ms.
        return new DefaultRetryPolicy(7500, 1, 1.0f);
    }
}
