/*
 * Forwards key operations to a platform cipher-service object that is created and called through
 * reflection: encryption and decryption, signing and verifying, key update and export, unique-ID
 * lookup and raw commands. Each public operation first collects the caller's package name and the
 * Base64 public key of the app's signing certificate. Where it checks input, bad input returns
 * code -201. Otherwise it goes through invokeOperation, which calls the service's nine-argument
 * operate method and maps the reply to a SecurityKeyResult. init should run first, because without
 * a context both the signing key and the caller package are null.
 */
package keyproxy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.PublicKey;

import v1.SecurityKeyApi;
import y1.ReflectUtils;
import y1.LogUtils;

public class SecurityKeyProxy implements SecurityKeyApi {
    private Context context = null;
    private String callerPackage = null;
    private Object proxy = null;
    private String proxyClassName = "";
    private String tag = "";
    private Object reserved = null;

    /**
     * The target object is created once per proxy and reused by every operation through getProxy.
     */
    public SecurityKeyProxy() {
        proxyClassName = "com.vivo.services.cipher.utils.SecurityKeyProxy";
        proxy = ReflectUtils.createInstance(proxyClassName);
    }

    /**
     * Only the ordinal is sent, so position is the operation code: ENCRYPT is 1, DECRYPT 2, SIGN
     * 3, VERIFY 4, UPDATE 5, GET_UNIQUE_ID 7, EXPORT_KEY 10 and INVOKE_CMD 11. Reordering or
     * inserting constants changes the codes.
     */
    public enum OperateType {
        NONE,
        ENCRYPT,
        DECRYPT,
        SIGN,
        VERIFY,
        UPDATE,
        UPDATE_WITH_NAME,
        GET_UNIQUE_ID,
        WRITE_SFS,
        READ_SFS,
        EXPORT_KEY,
        INVOKE_CMD,
        END
    }

    /**
     * Unlike the other enums, these codes are explicit, so getValue gives EK 1, SK 2 and VK 4.
     */
    public enum KeyType {
        NONE(0),
        EK(1),
        SK(2),
        VK(4),
        END(5);

        private int value;

        KeyType(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }

    }

    /**
     * Sent by ordinal, so AES is 1 and RSA is 2; the size checks compare against these same
     * ordinals.
     */
    public enum Algorithm {
        NONE,
        AES,
        RSA,
        END
    }

    /**
     * Every operation ends here, and the type array and argument array must stay aligned position
     * by position with the service method's nine parameters.
     */
    private SecurityKeyResult invokeOperation(int keyVersion, int operation, int algorithm, int keyType,
                                              String packageName, int keySize, String alias, String signingKey, byte[] data) {
        String className = proxyClassName;
        Object object = getProxy();
        Object result = ReflectUtils.invokeByClassName(className, "vivoSecurityKeyOperate", object,
                new Class[]{
                        int.class,
                        int.class,
                        int.class,
                        int.class,
                        String.class,
                        int.class,
                        String.class,
                        String.class,
                        byte[].class
                },
                new Object[]{
                        keyVersion,
                        operation,
                        algorithm,
                        keyType,
                        packageName,
                        keySize,
                        alias,
                        signingKey,
                        data
                });
        SecurityKeyResult keyResult = toResult(result);
        return keyResult;
    }

    // 解密
    private SecurityKeyResult decryptWith(int keyVersion, int algorithm, int keyType,
                                          int keySize, String alias, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();
        // Data must be non-empty, at most 200 * 1024 + 16 = 204816 bytes for AES and at most 256
        // bytes for RSA. These limits are a little above the matching encryption limits. Other
        // algorithm values are checked only for emptiness.
        if (data == null || data.length == 0
                || (algorithm == Algorithm.AES.ordinal()
                && data.length > 200 * 1024 + 16)
                || (algorithm == Algorithm.RSA.ordinal()
                && data.length > 256)) {
            LogUtils.log("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        // Only decryption and verify forward keySize; every other operation sends 0.
        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.DECRYPT.ordinal(), algorithm, keyType,
                callerPackage, keySize, alias, signingKey, data);
        return result;
    }

    // 加密
    private SecurityKeyResult encryptWith(int keyVersion, int algorithm, int keyType,
                                          String alias, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();
        // AES input is capped at 200 * 1024 = 204800 bytes and RSA input at 245; null or empty
        // data fails with -201 before the service is called.
        if (data == null || data.length == 0
                || (algorithm == Algorithm.AES.ordinal()
                && data.length > 200 * 1024)
                || (algorithm == Algorithm.RSA.ordinal()
                && data.length > 245)) {
            LogUtils.log("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.ENCRYPT.ordinal(), algorithm, keyType,
                callerPackage, 0, alias, signingKey, data);
        return result;
    }


    /**
     * The service may return either of two result classes with the same public fields, and both
     * are copied into a SecurityKeyResult. Anything else, including a null return, becomes code
     * -1000 with no data.
     */
    private SecurityKeyResult toResult(Object object) {
        SecurityKeyResult result = null;
        if (object instanceof com.vivo.services.cipher.utils.VivoSecurityKeyResult) {
            com.vivo.services.cipher.utils.VivoSecurityKeyResult t = (com.vivo.services.cipher.utils.VivoSecurityKeyResult) object;
            result = new SecurityKeyResult(t.resultCode, t.operateData,
                    t.keyVersion, t.uniqueId, t.publicKeyHash, t.needUpdateKey);
        } else if (object instanceof android.security.keymaster.VivoSecurityKeyResult) {
            android.security.keymaster.VivoSecurityKeyResult t = (android.security.keymaster.VivoSecurityKeyResult) object;
            result = new SecurityKeyResult(t.resultCode, t.operateData,
                    t.keyVersion, t.uniqueId, t.publicKeyHash, t.needUpdateKey);
        }
        if (result == null) {
            result = new SecurityKeyResult(-1000);
        }
        return result;
    }

    private Object getProxy() {
        return proxy;
    }

    /**
     * The value set by init wins, which keeps a system caller's "android.<tag>" name. Before init
     * both sources are null.
     */
    private String getCallerPackage() {
        String packageName = callerPackage;
        if (packageName != null) {
            return packageName;
        }
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    /**
     * Reads the public key of the first signature of the context's own package, not the tagged
     * caller name, and Base64-encodes it with flag 0 (Base64.DEFAULT), whose output contains line
     * breaks. Returns null with no context, when the key can't be obtained, or after any caught
     * exception.
     */
    private String getSigningKey() {
        String publicKey = null;
        if (context == null) {
            LogUtils.log("SecurityKeyProxy", "SecurityKeyContext is null");
            return null;
        }

        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if (packageName == null || pm == null) {
            return null;
        }
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (pkgInfo != null && pkgInfo.signatures.length > 0) {
                Signature signature = pkgInfo.signatures[0];
                PublicKey pKey = (PublicKey) ReflectUtils.invokeMethod(Signature.class,
                        "getPublicKey", signature, new Class[]{}, new Object[]{});
                if (pKey != null) {
                    byte[] encodedKey = pKey.getEncoded();
                    publicKey = new String(Base64.encode(encodedKey, 0));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException("SecurityKeyProxy", "NameNotFoundException", e);
        } catch (Exception e) {
            LogUtils.logException("SecurityKeyProxy", "Exception", e);
        }
        return publicKey;
    }

    /**
     * Returns false for a null context, or when the package is "android" and no tag is given; in
     * that second case context and callerPackage are already set. A system caller with tag "keys"
     * becomes "android.keys".
     */
    @Override
    public boolean init(Context ctx, String tag) {
        if (ctx == null) {
            return false;
        }
        context = ctx;
        callerPackage = ctx.getPackageName();
        if (callerPackage.equals("android")) {
            if (tag == null) {
                return false;
            }
            callerPackage += "." + tag;
        }

        return true;
    }

    /**
     * Uses a separate no-argument service method instead of invokeOperation and maps a null reply
     * to an empty string.
     */
    @Override
    public String getUniqueId() {
        String className = proxyClassName;
        Object object = getProxy();
        Object result = ReflectUtils.invokeByClassName(className, "vivoKeystoreGetUniqueID",
                object, new Class[]{}, new Object[]{});
        if (result == null) {
            return "";
        }
        return (String) result;
    }

    /**
     * Only the caller identity is sent: algorithm, key type and key size are 0, and alias and data
     * are null.
     */
    @Override
    public SecurityKeyResult fetchUniqueId(int keyVersion) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();
        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.GET_UNIQUE_ID.ordinal(), 0,
                0, callerPackage, 0, null, signingKey, null);
        return result;
    }

    /**
     * Only null data is rejected, so an empty array is forwarded. The key type is passed as given.
     */
    @Override
    public SecurityKeyResult update(int keyVersion, int keyType, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();
        if (data == null) {
            LogUtils.log("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }
        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.UPDATE.ordinal(), 0, keyType, callerPackage,
                0, null, signingKey, data);
        return result;
    }

    /**
     * Both AES paths use key type EK (1).
     */
    @Override
    public SecurityKeyResult encryptAes(int keyVersion, byte[] data) {
        return encryptWith(keyVersion, Algorithm.AES.ordinal(), KeyType.EK.getValue(), null, data);
    }

    @Override
    public SecurityKeyResult decryptAes(int keyVersion, int keySize, byte[] data) {
        return decryptWith(keyVersion, Algorithm.AES.ordinal(), KeyType.EK.getValue(), keySize, null, data);
    }

    /**
     * RSA encryption uses VK (4), and decryption uses SK (2).
     */
    @Override
    public SecurityKeyResult encryptRsa(int keyVersion, byte[] data) {
        return encryptWith(keyVersion, Algorithm.RSA.ordinal(), KeyType.VK.getValue(), null, data);
    }

    @Override
    public SecurityKeyResult decryptRsa(int keyVersion, int keySize, byte[] data) {
        return decryptWith(keyVersion, Algorithm.RSA.ordinal(), KeyType.SK.getValue(), keySize, null, data);
    }

    /**
     * Accepts 1 to 200 * 1024 = 204800 bytes.
     */
    @Override
    public SecurityKeyResult sign(int keyVersion, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();

        if (data == null || data.length == 0
                || data.length > 200 * 1024) {
            LogUtils.log("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }

        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.SIGN.ordinal(), 0,
                KeyType.SK.ordinal(), callerPackage, 0, null, signingKey, data);
        return result;
    }

    /**
     * Accepts 1 to 204800 + 256 = 205056 bytes, and, as with decryption, forwards keySize.
     */
    @Override
    public SecurityKeyResult verify(int keyVersion, int keySize, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();
        if (data == null || data.length == 0
                || data.length > 200 * 1024 + 256) {
            LogUtils.log("SecurityKeyProxy", "input data error");
            return new SecurityKeyResult(-201);
        }

        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.VERIFY.ordinal(), 0,
                KeyType.VK.ordinal(), callerPackage, keySize, null, signingKey, data);
        return result;
    }

    /**
     * No input is checked; keyType is passed as given and data is null.
     */
    @Override
    public SecurityKeyResult exportKey(int keyVersion, int keyType) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();

        SecurityKeyResult result = invokeOperation(keyVersion, OperateType.EXPORT_KEY.ordinal(), 0,
                keyType, callerPackage, 0, null, signingKey, null);
        return result;
    }

    /**
     * Key version is fixed at 2, and cmd is placed in the algorithm slot.
     */
    public SecurityKeyResult invokeCmd(int cmd, byte[] data) {
        String signingKey = getSigningKey();
        String callerPackage = getCallerPackage();

        SecurityKeyResult result = invokeOperation(2, OperateType.INVOKE_CMD.ordinal(), cmd,
                0, callerPackage, 0, null, signingKey, data);
        return result;
    }
}
