package input;

/**
 * Told about text typed into a formula field by a key input source.
 */
public interface TextChangeListener {
    /**
     * Receives the new text; what it holds is up to the input source.
     */
    void onTextChange(String newText);
}
