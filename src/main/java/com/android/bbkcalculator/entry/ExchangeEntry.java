/*
 * Holds a result whose data is a single DataBean rather than a list, with its return code, message
 * and data readable from outside; ver, upgrade, redirect and toast have no accessor.
 */
package com.android.bbkcalculator.entry;

public class ExchangeEntry {

    private DataBean data;
    private Object message;
    private Object ver;
    private int retcode;
    private Object upgrade;
    private Object redirect;
    private Object toast;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Object getMessage() {
        return message;
    }


    public int getRetcode() {
        return retcode;
    }



    public static class DataBean {
        private String cfrom;
        private long time;
        private String cfromEn;
        /**
         * Declared as Object, so a reader has to check and cast its runtime type; time has no
         * getter.
         */
        private Object rate;

        public String getCfrom() {
            return cfrom;
        }


        public String getCfromEn() {
            return cfromEn;
        }



        public Object getRate() {
            return rate;
        }

    }
}
