/*
 * Sends commands to a key service through one shared SecurityKeyProxy and decodes the replies. A
 * request is three big-endian ints (command, reply capacity, input length) followed by the input
 * bytes. A reply must begin with three ints (command, declared size, actual size) followed by the
 * payload. Result turns a transport error into its code and a malformed reply into status 190.
 * Callers get the singleton from getInstance.
 */
package app.securekey;

import android.content.Context;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.Arrays;

import keyproxy.SecurityKeyProxy;
import keyproxy.SecurityKeyResult;

import common.LogUtils;

public class SecurityKeyClient {
    private final SecurityKeyProxy teeTransport;
    /**
     * Created once in getInstance. It stays null until a non-null context is supplied.
     */
    private static SecurityKeyClient instance;

    private SecurityKeyClient(Context context) {
        teeTransport = new SecurityKeyProxy();
        teeTransport.init(context, null);
    }

    public static String encodeBase64(byte[] data) {
        // Uses the URL-safe alphabet with no line breaks or '=' padding, so a dump stays on one
        // log line.
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private Result invokeCommand(int command, byte[] inputData) {
        int maxData = 4096;
        // Reply capacity is at least 4096 bytes plus 128 spare. For example, a 100-byte input
        // gives 4224 and a 5000-byte input gives 5128.
        int outputDataSize = Math.max(maxData, inputData.length) + 128;
        return invokeWithBuffer(command, inputData, outputDataSize);
    }

    /**
     * Packs command, output size and input length as a header in front of the input data.
     */
    private Result invokeWithBuffer(int command, byte[] inputData, int outputDataSize) {
        // The 32 extra bytes cover the 12-byte header. Since capacity is at least the input length
        // plus 128, the input always fits. The whole backing array is sent, zero-filled after the
        // input.
        ByteBuffer buffer = ByteBuffer.allocate(outputDataSize + 32);
        // ByteBuffer writes big-endian by default, which matches how Result reads the reply
        // header.
        buffer.putInt(command);
        buffer.putInt(outputDataSize);
        buffer.putInt(inputData.length);
        buffer.put(inputData);
        byte[] params = buffer.array();
        Result result = new Result(teeTransport.invokeCmd(-1, params));
        LogUtils.debug("SK_DL_PW",
                "invoke cmd 0x" + Integer.toHexString(command) + " end with " + result.status
                        + "--" + result.command);
        return result;
    }

    /**
     * Synchronized, so concurrent first calls build only one client. A null context before any
     * instance exists is logged and returns null, and later calls ignore the context.
     */
    static public synchronized SecurityKeyClient getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                LogUtils.error("SK_DL_PW", "input null context");
            } else {
                instance = new SecurityKeyClient(context);
            }
        }
        return instance;
    }

    /**
     * Probes for the platform cipher class by name. If it is absent, the error is logged and false
     * is returned.
     */
    static public boolean isPlatformAvailable() {
        try {
            Class.forName("com.vivo.services.cipher.SecurityKeyCipher");
        } catch (ClassNotFoundException e) {
            LogUtils.error("SK_DL_PW", e.toString());
            return false;
        }
        return true;
    }

    public Result encrypt(String data) {
        // getBytes uses the platform default charset, so the bytes sent depend on it.
        byte[] imsi = data.getBytes();
        return invokeCommand(0x1010, imsi);
    }
    /**
     * Every failure path sets command to -1 and leaves the payload empty, so status tells whether
     * the payload means anything.
     */
    public static class Result {
        public final int status;
        public final int command;
        public final byte[] payload;

        Result(SecurityKeyResult result) {
            // A nonzero transport code is kept as the status, and nothing is parsed.
            if (result.resultCode != 0) {
                status = result.resultCode;
                command = -1;
                payload = new byte[0];
                return;
            }
            // Fewer than 12 bytes cannot hold the three header ints.
            if (result.operateData == null || result.operateData.length < 12) {
                LogUtils.error("SK_DL_PW", "invalid TA output size: "
                        + (result.operateData == null ? "null" : result.operateData.length));
                status = 190;
                command = -1;
                payload = new byte[0];
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(result.operateData);
            int respCommand = buffer.getInt();
            int respDataSize = buffer.getInt();
            int respActualSize = buffer.getInt();
            // The actual size must be non-negative, at most the declared size, and within the
            // bytes after the header. For example, a 20-byte reply with sizes 16 and 8 passes, but
            // an actual size of 9 exceeds the 8 bytes left.
            if (respDataSize < respActualSize || respActualSize < 0
                    || respActualSize > result.operateData.length - 12) {
                LogUtils.error("SK_DL_PW",
                        "invalid TA output: "
                                + "size: "
                                + result.operateData.length
                                + ", "
                                + "header:"
                                + encodeBase64(Arrays.copyOf(
                                result.operateData, 12)));
                status = 190;
                command = -1;
                payload = new byte[0];
                return;
            }
            payload = new byte[respActualSize];
            // Reads the payload straight after the header. A size of zero skips the read and
            // leaves the array empty. On success the status is the transport's code, which is 0
            // here.
            if (respActualSize > 0) buffer.get(payload, 0, respActualSize);
            status = result.resultCode;
            command = respCommand;
        }
    }
}
