// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// callback through which the library asks the app to exit. The stand-in never calls it.
package com.vivo.upgradelibrary.common.interfaces;

public interface OnExitApplicationCallback {
    void onExitApplication();
}
