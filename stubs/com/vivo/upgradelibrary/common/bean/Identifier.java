// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// device identifiers the app hands to the library when it initialises it.
package com.vivo.upgradelibrary.common.bean;

public interface Identifier {
    String getImei();

    String getVaid();

    String getGuid();
}
