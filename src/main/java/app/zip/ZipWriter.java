/*
 * Zip writer whose close and finish act only while the underlying stream is open: close shuts that
 * stream without writing the archive's closing records, and finishDeflater frees the deflater
 * early.
 */
package app.zip;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class ZipWriter extends ZipOutputStream {
    public ZipWriter(OutputStream outputStream) {
        super(outputStream);
    }

    public void finishDeflater() {
        if (this.out != null) {
            this.def.end();
        }
    }

    public void close() throws IOException {
        if (this.out != null) {
            this.out.close();
            this.out = null;
        }
    }

    public void finish() throws IOException {
        if (this.out != null) {
            super.finish();
        }
    }
}
