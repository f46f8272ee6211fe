// Stands in for the maker's security-key SDK cipher (com.vivo.seckeysdk.SecurityKeyCipher), which
// wraps request parameters and replies with keys held by the phone. Those device keys can't be had,
// so this plain stand-in passes the bytes through unchanged: the request parameters travel only as
// the app's Base64 text, and a reply is taken as the plain JSON the server sent.
package com.vivo.seckeysdk;

import android.content.Context;

public class SecurityKeyCipher {
    private final String keyToken;

    private SecurityKeyCipher(String keyToken) {
        this.keyToken = keyToken;
    }

    /** One cipher per key token; the context is not needed without device keys. */
    public static SecurityKeyCipher getInstance(Context context, String keyToken) {
        return new SecurityKeyCipher(keyToken);
    }

    public byte[] aesEncrypt(byte[] data) {
        return data == null ? null : data.clone();
    }

    public String decryptResponse(String response) {
        return response;
    }
}
