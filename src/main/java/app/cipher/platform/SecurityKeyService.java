/*
 * Extends CipherBase with per-key-type code and status queries, public-key verification and a
 * support check.
 */
package app.cipher.platform;

import com.vivo.seckeysdk.utils.SecurityKeyException;

import common.CipherBase;

public interface SecurityKeyService extends CipherBase {
    int getTeeCode(int keyType);

    boolean verifyKey(String publicKey) throws SecurityKeyException;

    boolean isSupported();

    int getStatus(int keyType);

}
