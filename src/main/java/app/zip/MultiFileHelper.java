/*
 * Streams a set of files as stored zip entries, then writes them back to disk on the receiving
 * side. The sender queues paths with addFile, calls initBuffers, then calls readFiles for chunk
 * after chunk until it returns -1. The receiver calls createPipe, which clears the same file list,
 * passes each chunk to writeData and ends with finishWrite. The Unzipper thread reads the entries
 * back from the pipe, rewrites their paths and saves each file, adding its path to the list that
 * getFiles returns.
 */
package app.zip;

import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import app.util.DeviceUtils;

import vivo.util.VLog;

public final class MultiFileHelper {

    private static MultiFileHelper ins;
    private BufferedInputStream fileIn;
    private ZipWriter zipOut;
    private ByteArrayOutputStream byteBuffer;
    private byte[] buffer;
    private Unzipper unzipThread;
    private OutputStream pipeOut;
    private InputStream pipeIn;
    /**
     * Holds the queued paths to send and, after createPipe, the paths of files restored by the
     * Unzipper.
     */
    private List fileList = new ArrayList();
    private File currentFile;
    /**
     * hasMore turns false once the file list is used up; needNextFile is true while the next
     * existing file still needs its entry header.
     */
    private boolean hasMore = true;
    private boolean needNextFile = true;
    private int fileIndex = 0;
    private CRC32 crc = new CRC32();
    private ZipEntry currentEntry = null;
    /**
     * Buffer offset just after the current entry's header, added to the chunk size limit in
     * readFiles.
     */
    private int entryStart = 0;

    private MultiFileHelper() {
    }

    /**
     * Swaps one app data directory prefix in the entry name for the other: in pad mode the first
     * prefix built below is replaced by the second, otherwise the reverse, and only the first
     * match changes.
     */
    private static String fixPackagePath(ZipEntry zipEntry) {
        String str = "/data/data/";
        if (DeviceUtils.isPadMode()) {
            str = str + "com.android.bbkcalculator";
        } else {
            str = str + "com.vivo.calculator";
        }
        String str2 = "/data/data/";
        if (!DeviceUtils.isPadMode()) {
            str2 = str2 + "com.android.bbkcalculator";
        } else {
            str2 = str2 + "com.vivo.calculator";
        }
        String path = zipEntry.getName();
        return path.replaceFirst(str, str2);
    }

    public static MultiFileHelper getInstance() {
        if (ins == null) {
            synchronized (MultiFileHelper.class) {
                if (ins == null) {
                    ins = new MultiFileHelper();
                }
            }
        }
        return ins;
    }

    public static void clearInstance() {
        ins = null;
    }

    public void addFile(String str) {
        fileList.add(str);
    }

    /**
     * Rewinds to the first queued path and resets the flags, keeping the list; the writer is
     * closed here, so initBuffers must run again before the next readFiles.
     */
    public void close() throws IOException {
        unzipThread = null;
        fileIndex = 0;
        hasMore = true;
        currentFile = null;
        needNextFile = true;
        if (byteBuffer != null) {
            byteBuffer.close();
        }
        if (zipOut != null) {
            zipOut.close();
        }
        fileIn = null;
    }

    public List getFiles() {
        return fileList;
    }

    /**
     * Must run before readFiles: the 40960-byte size matches the chunk limit there and 4096
     * matches each file read.
     */
    public void initBuffers() {
        byteBuffer = new ByteArrayOutputStream(40960);
        zipOut = new ZipWriter(byteBuffer);
        buffer = new byte[4096];
    }

    /**
     * Index 0 is the pipe's read end and index 1 its write end; the list is cleared so it will
     * hold only restored paths, and the Unzipper built here starts on the first writeData.
     */
    public void createPipe() throws IOException {
        ParcelFileDescriptor[] createPipe = ParcelFileDescriptor.createPipe();
        fileList.clear();
        pipeIn = new ParcelFileDescriptor.AutoCloseInputStream(createPipe[0]);
        pipeOut = new ParcelFileDescriptor.AutoCloseOutputStream(createPipe[1]);
        unzipThread = new Unzipper();
    }

    /**
     * Fills the buffer with the next chunk of the stream and copies it into bArr, returning its
     * length, or -1 once every file has been sent. A file that does not fit continues in the next
     * call through fileIn, currentEntry and needNextFile. bArr must be large enough for the
     * returned length.
     */
    public int readFiles(byte[] bArr) throws IOException {
        byteBuffer.reset();
        // Stops before another 4096-byte read plus entryStart could reach 40960: with entryStart
        // 80 and 36000 bytes buffered the sum is 40176 and the loop goes on, while 36800 bytes
        // give 40976 and end the chunk.
        while (byteBuffer.size() + 4096 + entryStart < 40960) {
            // A null or missing file means the next path is taken, so missing files are skipped;
            // if the file vanishes while its entry is open, the chunk ends instead.
            if (currentFile == null || !currentFile.exists()) {
                if (!needNextFile) {
                    break;
                }
                needNextFile = true;
                if (fileIndex < fileList.size()) {
                    currentFile = new File((String) fileList.get(fileIndex++));
                } else {
                    VLog.d("MultiFileHelper", "readFiles: end of file list 1");
                    // The first time the list runs out, hasMore turns false and the check at the
                    // bottom ends the stream; the next call then returns -1.
                    if (!hasMore) {
                        return -1;
                    }
                    hasMore = false;
                }
            } else {
                if (needNextFile) {
                    String str = currentFile.getAbsolutePath();
                    currentEntry = new ZipEntry(str);
                    long length = currentFile.length();
                    currentEntry.setCompressedSize(length);
                    currentEntry.setSize(length);
                    currentEntry.setCrc(0);
                    byte[] bytes = Long.toString(currentFile.lastModified()).getBytes("UTF-8");
                    currentEntry.setExtra(bytes);
                    crc.reset();
                    // Method 0 is STORED, so the bytes are copied uncompressed and both sizes
                    // above must equal the file length.
                    currentEntry.setMethod(0);
                    zipOut.putNextEntry(currentEntry);
                    entryStart = byteBuffer.size();
                    fileIn = new BufferedInputStream(new FileInputStream(currentFile));
                    needNextFile = false;
                }
                int read = fileIn.read(buffer);
                if (read == -1) {
                    needNextFile = true;
                    fileIn.close();
                    fileIn = null;
                    // The real CRC is set before closeEntry so the writer's own size and CRC check
                    // for stored entries passes.
                    currentEntry.setCrc(crc.getValue());
                    zipOut.closeEntry();
                    if (fileIndex < fileList.size()) {
                        currentFile = new File((String) fileList.get(fileIndex++));
                    } else {
                        VLog.d("MultiFileHelper", "readFiles: end of file list 2");
                        hasMore = false;
                    }
                } else {
                    crc.update(buffer, 0, read);
                    zipOut.write(buffer, 0, read);
                }
            }
            if (!hasMore) {
                currentFile = null;
                zipOut.finishDeflater();
                break;
            }
        }
        zipOut.flush();
        VLog.i("MultiFileHelper", "baos length:" + byteBuffer.size());
        byte[] toByteArray = byteBuffer.toByteArray();
        byteBuffer.reset();
        System.arraycopy(toByteArray, 0, bArr, 0, toByteArray.length);
        return toByteArray.length;
    }

    public void onProgress(int i) {
    }

    /**
     * The first write starts the Unzipper so it drains the pipe; a write blocks when the pipe is
     * full and nothing reads it.
     */
    public void writeData(byte[] bArr, int i, int i2) throws IOException {
        pipeOut.write(bArr, i, i2);
        if (!unzipThread.isAlive()) {
            unzipThread.start();
        }
    }

    /**
     * Closing the write end lets the Unzipper see end of stream, so its entry loop finishes; the
     * argument is not used.
     */
    public void finishWrite(int i) {
        if (pipeOut != null) {
            try {
                pipeOut.flush();
                pipeOut.close();
            } catch (IOException e) {
                VLog.e("MultiFileHelper", "writeFinish error." + e.getMessage());
            }
        }
    }

    class Unzipper extends Thread {
        public void run() {
            ZipEntry nextEntry;
            VLog.d("MultiFileHelper", "doInBackground: ");
            UnzipInputStream unzipInputStream = new UnzipInputStream(pipeIn);
            try {
                for (nextEntry = unzipInputStream.getNextEntry(); nextEntry != null; nextEntry = unzipInputStream.getNextEntry()) {
                    String fixPackagePath = MultiFileHelper.fixPackagePath(nextEntry);
                    VLog.i("MultiFileHelper", "DeCompress file: " + nextEntry.getName() + " final path = " + fixPackagePath);
                    // An empty path or one containing ../ ends the whole restore: the pipe's read
                    // end is closed and no later entry is written.
                    if (TextUtils.isEmpty(fixPackagePath) || fixPackagePath.contains("../")) {
                        try {
                            pipeIn.close();
                            pipeIn = null;
                        } catch (Exception e) {
                            VLog.d("MultiFileHelper", "inputStream.close()." + e.getMessage());
                        }
                        VLog.d("MultiFileHelper", "end.");
                        return;
                    }
                    File file = new File(fixPackagePath);
                    if (!nextEntry.isDirectory()) {
                        BufferedOutputStream bufferedOutputStream = null;
                        try {
                            if (!file.exists()) {
                                File parentFile = file.getParentFile();
                                if (!parentFile.exists()) {
                                    parentFile.mkdirs();
                                }
                                file.createNewFile();
                            }
                            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
                            byte[] bArr = new byte[40960];
                            while (true) {
                                int read = unzipInputStream.read(bArr);
                                if (read == -1) {
                                    break;
                                }
                                bufferedOutputStream.write(bArr, 0, read);
                            }
                        } catch (Throwable th) {
                            if (bufferedOutputStream != null) {
                                bufferedOutputStream.close();
                            }
                            if (file.exists()) {
                                fileList.add(file.getAbsolutePath());
                            }
                            throw th;
                        }
                        bufferedOutputStream.close();
                        if (file.exists()) {
                            fileList.add(file.getAbsolutePath());
                        }
                    } else if (!file.exists()) {
                        file.mkdirs();
                    }
                }
                try {
                    pipeIn.close();
                    pipeIn = null;
                } catch (Exception e2) {
                    VLog.d("MultiFileHelper", "inputStream.close()." + e2.getMessage());
                }
                VLog.d("MultiFileHelper", "end.");
            } catch (IOException e3) {
                VLog.d("MultiFileHelper", "run: unzip mutifiles fail." + e3.getMessage());
                try {
                    pipeIn.close();
                    pipeIn = null;
                } catch (Exception e4) {
                    VLog.d("MultiFileHelper", "inputStream.close()." + e4.getMessage());
                }
                VLog.d("MultiFileHelper", "end.");
            } catch (Throwable th3) {
                try {
                    pipeIn.close();
                    pipeIn = null;
                } catch (Exception e5) {
                    VLog.d("MultiFileHelper", "inputStream.close()." + e5.getMessage());
                }
                VLog.d("MultiFileHelper", "end.");
                throw th3;
            }
        }
    }
}
