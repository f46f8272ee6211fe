/*
 * Checks ZipWriter against the JDK's ZipInputStream: one entry written to memory must read back
 * with its name and bytes, and the extra close and finish calls after the first close must neither
 * throw nor damage the archive.
 */
package app.zip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class ZipWriterTest {
    @Test
    public void writtenEntriesReadBackAndCloseIsIdempotent() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipWriter writer = new ZipWriter(bytes);
        writer.putNextEntry(new ZipEntry("calculator.db"));
        writer.write(new byte[] {1, 2, 3});
        writer.closeEntry();
        writer.finish();
        writer.close();
        // A second close, then a finish after close: the test only passes if neither call throws.
        writer.close();
        writer.finish();

        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals("calculator.db", in.getNextEntry().getName());
        assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        assertNull(in.getNextEntry());
    }
}
