// Stands in for the maker's phone-to-phone transfer SDK (com.vivo.easytransfer): what an app
// implements to take part in a transfer. The host (EasyTransferService) opens a session with
// onInit(context, mode), calls the members that mode is for, and ends it with onClose().
package com.vivo.easytransfer.chunk;

import android.content.Context;

public abstract class DataBackupRestore {
    /** Session in which the sending side is asked for getInfo. */
    public static final int MODE_GET_INFO = 2;
    /** Session in which the receiving side is given the sender's info through setInfo. */
    public static final int MODE_SET_INFO = 3;
    /** Session in which the sending side lists its data (onBackup) and hands it over (onRead). */
    public static final int MODE_GET_DATA = 4;
    /** Session in which the receiving side takes the data (onWrite) and applies it (onRestore). */
    public static final int MODE_SET_DATA = 5;
    /** getInfo/setInfo type: the JSON summary of the data (count and size). */
    public static final int INFO_TYPE_SUMMARY = 256;

    public abstract boolean onInit(Context context, int mode);

    public abstract String getInfo(int type);

    public abstract boolean setInfo(int type, String value);

    public abstract boolean onBackup(ProgressCallBack progressCallBack);

    public abstract boolean onRestore(ProgressCallBack progressCallBack);

    /** Fills the buffer with the next part of the data; returns its length, -1 at the end. */
    public abstract int onRead(byte[] bytes);

    public abstract void onReadFinish(int code);

    public abstract void onWrite(byte[] bytes, int off, int len);

    public abstract void onWriteFinish(int code);

    public abstract void onClose();
}
