package I0;

/**
 * Exceptions of the engine's real-number arithmetic (CalcResult). Neither is an
 * ArithmeticException: the evaluators catch them apart from it.
 */
public class CalcExceptions {
    /**
     * Only holds the two nested exception types; it is never instantiated.
     */
    private CalcExceptions() {
    }

    /** Evaluation stopped because its thread was interrupted (task cancelled or timed out). */
    public static class AbortedException extends RuntimeException {
        /**
         * Unchecked, so the arithmetic can throw it from any depth without declaring it.
         */
        public AbortedException() {
            super("evaluation aborted");
        }
    }

    /** The precision an approximation needs grew past what can be computed. */
    public static class PrecisionOverflowException extends RuntimeException {
        public PrecisionOverflowException() {
            super("precision overflow");
        }
    }
}
