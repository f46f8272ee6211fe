/*
 * Declares a one-method callback that is handed a boolean enabled flag.
 */
package callback;

public interface ToggleListener {
    void onToggle(boolean enabled);
}
