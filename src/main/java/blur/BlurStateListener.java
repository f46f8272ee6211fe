package blur;

/**
 * Told whether a blur request left the view blurred.
 */
public interface BlurStateListener {
    /**
     * false when the request ended with the view not blurred.
     */
    void onBlurStateChanged(boolean blurred);
}
