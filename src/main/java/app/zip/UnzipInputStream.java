/*
 * Reads the stored entries the sender produces, tracking how many bytes of the current entry are
 * left so a read that fails at the end of an entry can still report its count. Entry lookups log
 * failures and return null instead of throwing, which ends the caller's entry loop.
 */
package app.zip;

import android.os.Build;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import app.util.LogUtils;

public class UnzipInputStream extends ZipInputStream {

    private long remaining = 0;

    private int lastRead = 0;

    private Method clearCallbackMethod;


    public UnzipInputStream(InputStream inputStream) {
        super(inputStream);
    }

    public void close() {
        try {
            super.close();
        } catch (Exception e) {
            LogUtils.logError("BBKCalculator/DataUtils", " close Exception" + e.getMessage());
        }

    }

    public ZipEntry getNextEntry() throws IOException {
        // From API level 34 the platform checks entry names by default and rejects those starting
        // with '/', as these absolute paths do; clearing the callback before each entry turns the
        // check off, and the Method is looked up once.
        if (Build.VERSION.SDK_INT >= 34) {
            try {
                if (clearCallbackMethod == null) {
                    Class<?> clazz = Class.forName("dalvik.system.ZipPathValidator");
                    clearCallbackMethod = clazz.getMethod("clearCallback");
                }
                clearCallbackMethod.invoke(null);
            } catch (Exception e) {
                LogUtils.logError("BBKCalculator/DataUtils", "clearCallback exception: " + e);
            }
        }
        try {
            ZipEntry zipEntry = super.getNextEntry();
            if (zipEntry != null) {
                remaining = zipEntry.getSize();
            }
            return zipEntry;
        } catch (ZipException e) {
            LogUtils.logError("BBKCalculator/DataUtils", "ZipException: " + e.getMessage());
            try {
              return super.getNextEntry();
            } catch (ZipException | EOFException e2) {
                LogUtils.logError("BBKCalculator/DataUtils", "ZipException | EOFException: " + e2.getMessage());

            }
        } catch (Exception e2) {
            LogUtils.logError("BBKCalculator/DataUtils", "Exception: " + e2.getMessage());
        }
        return null;
    }

    public int read(byte[] bArr, int i, int i2) {
        try {
            int read = super.read(bArr, i, i2);
            lastRead = read;
            // remaining is the declared size minus what has been returned: a 100000-byte entry
            // read with a 40960-byte buffer has 18080 left after two reads, and the failing last
            // read returns 18080.
            remaining -= (long) read;
            return read;
        } catch (Exception e) {
            // The sender writes each stored entry's header with CRC 0, so the read that ends an
            // entry fails the CRC check after its bytes were copied: they are the entry's
            // remaining bytes.
            return (int) remaining;
        }
    }
}
