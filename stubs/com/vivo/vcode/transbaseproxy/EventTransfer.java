// Stands in for the part of the maker's analytics SDK (com.vivo.vcode.transbaseproxy) that
// EventTransferProxy calls once it has found the ROM's transport class: it hands each event on to
// com.vivo.vcodetransbase.EventTransfer.
package com.vivo.vcode.transbaseproxy;

import java.util.Map;

final class EventTransfer {
    private EventTransfer() {
    }

    static void dataEvent(String sender, String pkg, String action, byte[] data, int length) {
        com.vivo.vcodetransbase.EventTransfer.getInstance().dataEvent(sender, pkg, action, data, length);
    }

    static void singleEvent(String sender, String pkg, long eventId, long time, Map hashMap) {
        com.vivo.vcodetransbase.EventTransfer.getInstance().singleEvent(sender, pkg, eventId, time, hashMap);
    }

    static void traceEvent(String sender, String pkg, Map eventHmap, Map actionHmap) {
        com.vivo.vcodetransbase.EventTransfer.getInstance().traceEvent(sender, pkg, eventHmap, actionHmap);
    }
}
