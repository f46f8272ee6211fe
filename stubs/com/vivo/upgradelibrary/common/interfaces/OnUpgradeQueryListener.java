// Stands in for the maker's upgrade library (com.vivo.upgradelibrary, an app-store service): the
// listener that receives the answer of a version query, on the main thread.
package com.vivo.upgradelibrary.common.interfaces;

import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

public interface OnUpgradeQueryListener {
    void onUpgradeQueryResult(AppUpdateInfo appUpdateInfo);
}
