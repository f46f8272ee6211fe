package app.net;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import s0.k_2;
import s0.m_2;
import s0.n_2;
import s0.p_2;
import s0.r_2;

import t0.e_2;

import vivo.util.VLog;

import z0.d_2;
import z0.l_2;

/**
 * Request whose response body is decoded by NetUtils and then parsed by Gson into the class given
 * as type.
 */
public class GsonRequest extends n_2 {
    private final Object lock = new Object();
    private String body;
    private d_2 gson;
    private ResponseListener listener;
    private Class type;

    public GsonRequest(int method, String url, String body, Class type, ResponseListener responseListener) {
        super(method, url, responseListener);
        this.body = body;
        this.gson = new d_2();
        this.type = type;
        this.listener = responseListener;
    }

    @Override
    protected p_2 G(k_2 response) {
        try {
            // Uses the charset taken from the response headers and falls back to UTF-8 when none
            // is given.
            String jsonString = new String(response.b, e_2.f(response.c, "utf-8"));
            VLog.d("Calculator/GsonRequest", "parseNetworkResponse,jsonString:" + jsonString);
            // A body that fails to decode comes back as an empty string, which is what Gson then
            // parses.
            String decodeResponse = NetUtils.getInstance().decodeResponse(jsonString);
            VLog.d("Calculator/GsonRequest", "parseNetworkResponse,decodeString:" + decodeResponse);
            return p_2.c(this.gson.i(decodeResponse, this.type), e_2.e(response));
        } catch (UnsupportedEncodingException e) {
            return p_2.a(new m_2(e));
        } catch (l_2 e) {
            return p_2.a(new m_2(e));
        }
    }

    @Override
    public void c() {
        super.c();
        synchronized (this.lock) {
            this.listener = null;
        }
    }

    @Override
    protected void f(Object obj) {
        ResponseListener responseListener;
        synchronized (this.lock) {
            responseListener = this.listener;
        }
        if (responseListener != null) {
            responseListener.onResponse(obj);
        }
    }

    @Override
    public byte[] j() {
        VLog.d("Calculator/GsonRequest", "getBody:" + this.body);
        // Encodes with the platform default charset, while the content type declares UTF-8.
        return this.body.getBytes();
    }

    @Override
    public String k() {
        return "text/plain;charset=UTF-8";
    }

    @Override
    public Map n() {
        HashMap hashMap = new HashMap(1);
        // Asks the server to close the connection after each request.
        hashMap.put("Connection", "close");
        return hashMap;
    }

    @Override
    public r_2 v() {
        // Retry policy of 7500 ms timeout, one retry and a backoff multiplier of 1.0.
        return new s0.e_2(7500, 1, 1.0f);
    }
}
