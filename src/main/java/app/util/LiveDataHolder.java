/*
 * Holds two process-wide Boolean LiveData instances that start with no value and are shared by
 * every caller of the static getters.
 */
package app.util;

import androidx.lifecycle.MutableLiveData;

public abstract class LiveDataHolder {
    private static MutableLiveData<Boolean> sFirst = new MutableLiveData<>();
    private static MutableLiveData<Boolean> sSecond = new MutableLiveData<>();

    public static MutableLiveData<Boolean> getSecond() {
        return sSecond;
    }

    public static MutableLiveData<Boolean> getFirst() {
        return sFirst;
    }
}
