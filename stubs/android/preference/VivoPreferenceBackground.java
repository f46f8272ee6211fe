// Stands in for a phone-ROM addition to android.preference (VivoPreferenceBackground): a preference
// that names the drawable its row is drawn on.
package android.preference;

public interface VivoPreferenceBackground {
    int getBackgroundRes();
}
