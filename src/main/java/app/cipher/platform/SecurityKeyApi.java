/*
 * Declares the operations a platform key backend offers. There is an initialize step taking a
 * context and a pool file path, and a vendor query. The read, info, delete, update, sign, encrypt,
 * decrypt, transmit and flag calls are each addressed by key type and each return a
 * SecurityKeyResult.
 */
package app.cipher.platform;

import android.content.Context;

import keyproxy.SecurityKeyResult;

public interface SecurityKeyApi {
    boolean initialize(Context context, String svmPoolFilePath);

    String getVendor();

    SecurityKeyResult readKey(int keyType, byte[] data);

    SecurityKeyResult getKeyInfo(int keyType, int timeoutMs);

    SecurityKeyResult deleteKey(int keyType, int timeoutMs, byte[] data);

    SecurityKeyResult updateKey(int keyType, int timeoutMs, byte[] data);

    SecurityKeyResult signData(int keyType, byte[] data);

    SecurityKeyResult encryptData(int keyType, int timeoutMs, byte[] data);

    SecurityKeyResult decryptData(int keyType, int timeoutMs, byte[] data);

    SecurityKeyResult transmit(int keyType, byte[] data);

    SecurityKeyResult sendWithFlags(int keyType);

}
