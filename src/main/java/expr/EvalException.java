package expr;

/**
 * An expression text that AnimationState cannot read.
 */
public class EvalException extends Exception {
    /**
     * The message names the problem and, where known, its position in the text.
     */
    public EvalException(String message) {
        super(message);
    }
}
