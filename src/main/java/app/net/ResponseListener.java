package app.net;

import s0.p_2;

/**
 * Listener for parsed responses, extending the request library's listener type.
 */
public interface ResponseListener extends p_2.a_2 {
    void onResponse(Object obj);
}
