/*
 * Volley callback pair: a typed onResponse plus the inherited error callback.
 */
package app.net;

import com.android.volley.Response;

public interface ResponseListener<T> extends Response.ErrorListener {
    void onResponse(T obj);
}
