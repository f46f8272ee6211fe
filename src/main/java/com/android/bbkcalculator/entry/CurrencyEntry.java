/*
 * Holds a result made of a return code, a version string and a list of DataBean entries, each of
 * which carries a position, name, cy, curr, url and ver. Every setter of the outer class is
 * private, and outside it only ver, data and retcode can be read; message, redirect, toast and
 * upgrade have no public accessor at all.
 */
package com.android.bbkcalculator.entry;

import java.util.List;

public class CurrencyEntry {

    private Object message;
    private String redirect;
    private String ver;
    /**
     * May be null if nothing assigned it; getData hands back this same list object, so changes a
     * caller makes to it show up here.
     */
    private List<DataBean> data;
    private Object toast;
    private Object upgrade;
    /**
     * Reads as 0 when never assigned, since int fields start at zero.
     */
    private int retcode;

    private Object getMessage() {
        return message;
    }

    private String getRedirect() {
        return redirect;
    }

    private void setMessage(Object message) {
        this.message = message;
    }

    public String getVer() {
        return ver;
    }

    public List<DataBean> getData() {
        return data;
    }

    private void setData(List<DataBean> data) {
        this.data = data;
    }

    private Object getToast() {
        return toast;
    }

    private Object getUpgrade() {
        return upgrade;
    }

    private void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    private void setToast(Object toast) {
        this.toast = toast;
    }

    private void setUpgrade(Object upgrade) {
        this.upgrade = upgrade;
    }

    public int getRetcode() {
        return retcode;
    }

    private void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    /**
     * One list entry; unlike the outer class, every field here has a public getter and setter, so
     * entries can be changed in place.
     */
    public static class DataBean {
        private int position;
        private String name;
        private String cy;
        private String curr;
        private String url;
        public String getVer() {
            return ver;
        }

        private String ver;
        public String getCurr() {
            return curr;
        }

        public void setCurr(String curr) {
            this.curr = curr;
        }

        public String getCy() {
            return cy;
        }

        public void setCy(String cy) {
            this.cy = cy;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }
    }
}
