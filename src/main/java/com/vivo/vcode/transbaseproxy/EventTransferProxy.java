/*
 * Forwards data, single and trace events to the EventTransfer class only after a reflective lookup
 * confirms that class can be loaded, so calls are silently dropped where it is absent. The lookup
 * result is cached in static state: after one success it is never repeated, and after three failed
 * lookups it stops trying and keeps returning false.
 */
package com.vivo.vcode.transbaseproxy;

import annotation.OsVersionChecker;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@OsVersionChecker
public class EventTransferProxy {
    private static final int GET_CLASS_FAIL_COUNT = 3;  // 获取EventTransfer类允许失败的次数
    private static boolean sIsFrameSupport = false;
    /**
     * Counts failed class lookups; once it reaches GET_CLASS_FAIL_COUNT, checkEventTransferExist
     * returns the cached result without trying again.
     */
    private static AtomicInteger getClassFailCount = new AtomicInteger(0);

    private static boolean checkEventTransferExist() {
        // 加载失败达到三次后不再尝试加载类
        // 加载成功后不再重复加载，直接返回sIsFrameSupport
        if (getClassFailCount.get() >= GET_CLASS_FAIL_COUNT) {
            return sIsFrameSupport;
        } else {
            if (!sIsFrameSupport){
                try {
                    // Throws ClassNotFoundException when the class is absent; the catch below
                    // counts that as one failed attempt.
                    Class.forName("com.vivo.vcodetransbase.EventTransfer");
                    sIsFrameSupport = true;
                } catch (Exception e) {
                    getClassFailCount.incrementAndGet();
                }
            }
            return sIsFrameSupport;
        }
    }

    public static void dataEvent(String sender, String pkg, String action, byte[] data,
                                int length) {
        // Each public method does nothing at all when the class was not found.
        if (checkEventTransferExist()) {
            EventTransfer.dataEvent(sender, pkg, action, data, length);
        }
    }

    public static void singleEvent(String sender, String pkg, long eventId, long time,
                                   Map hashMap) {
        if (checkEventTransferExist()) {
            EventTransfer.singleEvent(sender, pkg, eventId, time, hashMap);
        }
    }

    public static void traceEvent(String sender, String pkg, Map eventHmap, Map actionHmap) {
        if (checkEventTransferExist()) {
            EventTransfer.traceEvent(sender, pkg, eventHmap, actionHmap);
        }
    }
}
