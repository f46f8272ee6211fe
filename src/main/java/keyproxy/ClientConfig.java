/*
 * Holds the settings of one client of the key service in plain fields with getters and setters,
 * and owns the SecurityKeyApi instance it creates at construction. Most setters only store their
 * value, but setFullName also derives a short name, and getFlagByte reads single bytes out of the
 * packed flags integer.
 */
package keyproxy;

import android.content.Context;
import android.text.TextUtils;

import v1.SecurityKeyApi;

public class ClientConfig {
    private String callerId;
    private int version;
    private int level;
    private int mode;
    private int flags;
    private String channel;
    private String fullName;
    private String shortName;
    private String suffix;
    private String label;
    private Context context;
    private long startTime;
    private long deadline;
    private SecurityKeyApi proxy;

    /**
     * Defaults are no deadline (Long.MAX_VALUE) and version 2; the other numbers start at zero and
     * the references at null until set.
     */
    public ClientConfig() {
        deadline = Long.MAX_VALUE;
        version = 2;
        // createProxy is called from the constructor, so an override in a subclass runs before
        // that subclass's own field initialisers.
        proxy = createProxy();
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSuffix() {
        return suffix;
    }

    SecurityKeyApi createProxy() {
        return new SecurityKeyProxy();
    }

    public void setVersion(int value) {
        this.version = value;
    }

    public void setDeadline(long value) {
        this.deadline = value;
    }

    public void setContext(Context ctx) {
        context = ctx;
    }

    public void setCallerId(String id) {
        callerId = id;
    }

    /**
     * Selector 1, 2 or 4 picks the low, second or third byte, and any other selector, including 3,
     * gives 0. For flags 0x00123456, b=2 gives (0x123456 >> 8) & 0xFF = 0x34.
     */
    public int getFlagByte(int b) {
        switch (b) {
            case 1:
                return (flags & 0xFF);
            case 2:
                return (flags >> 8) & 0xFF;
            case 4:
                return (flags >> 16) & 0xFF;
        }
        return 0;
    }

    public SecurityKeyApi getProxy() {
        return proxy;
    }

    public void setStartTime(long ts) {
        startTime = ts;
    }

    public void setChannel(String ch) {
        channel = ch;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setFlags(int f) {
        flags = f;
    }

    /**
     * shortName is recomputed from the given name, so getShortName reflects the last call here.
     */
    public void setFullName(String name) {
        fullName = name;
        truncateName(name);
    }

    public Context getContext() {
        return context;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLabel(String labelName) {
        label = labelName;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Sets shortName to the text after the last dot, so "com.example.app" becomes "app", or to
     * "unknown" for null or empty input. A result longer than 16 characters is cut to its first
     * 15.
     */
    private void truncateName(String name) {

        //truncate name
        shortName = name;
        if (name != null && !TextUtils.isEmpty(name)) {
            int i = name.lastIndexOf('.');
            if (i != -1) {
                shortName = name.substring(i + 1);
            }
        } else {
            shortName = "unknown";
        }
        if (shortName.length() > 16) {
            shortName = shortName.substring(0, 15);
        }
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setSuffix(String sfx) {
        suffix = sfx;
    }

    public String getChannel() {
        return channel;
    }

    public String getFullName() {
        return fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLabel() {
        return label;
    }

    public int getLevel() {
        return level;
    }

    public int getMode() {
        return mode;
    }

    public long getDeadline() {
        return deadline;
    }
}
