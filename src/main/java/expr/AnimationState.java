/*
 * Recursive-descent parser over shared state, the text and a read position, which evaluate resets
 * on each call. parseExpr handles + and - and calls parseTerm for * and /. parseTerm calls
 * parseFactor for signs, and parseFactor calls parsePrimary for numbers, groups and functions.
 * Each level binds tighter than the one above and loops left to right, so "2+3*4" gives 14 and
 * "8-2-1" gives 5.
 */
package expr;

/**
 * Evaluates the exchange screen's expression text to a double. Reads numbers (digits, '.', an
 * optional "E" exponent), + and - (also U+2212), * and / (also U+00D7 and U+00F7), a leading sign,
 * parentheses (those still open at the end count as closed) and the functions sin, cos and tan of
 * radians. Division by zero follows double arithmetic (Infinity or NaN).
 */
public class AnimationState {
    private String text;
    private int pos;

    public double evaluate(String input) throws EvalException {
        if (input == null) {
            throw new EvalException("no expression");
        }
        text = input;
        pos = 0;
        double value = parseExpr();
        skipSpaces();
        // Any text the grammar did not read is an error, e.g. a ')' with no matching '('.
        if (pos != text.length()) {
            throw new EvalException("unexpected '" + text.charAt(pos) + "' at " + pos);
        }
        return value;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    /**
     * Skips whitespace, then reads one character, and only if it is one of chars.
     */
    private boolean take(String chars) {
        skipSpaces();
        if (pos < text.length() && chars.indexOf(text.charAt(pos)) >= 0) {
            pos++;
            return true;
        }
        return false;
    }

    private double parseExpr() throws EvalException {
        double value = parseTerm();
        while (true) {
            if (take("+")) {
                value += parseTerm();
            } else if (take("-\u2212")) {
                value -= parseTerm();
            } else {
                return value;
            }
        }
    }

    private double parseTerm() throws EvalException {
        double value = parseFactor();
        while (true) {
            if (take("*\u00d7")) {
                value *= parseFactor();
            } else if (take("/\u00f7")) {
                value /= parseFactor();
            } else {
                return value;
            }
        }
    }

    /**
     * Signs recurse, so "--3" is 3. They also bind tighter than * and /, so "-2*3" reads -2 and
     * then multiplies to -6.
     */
    private double parseFactor() throws EvalException {
        if (take("+")) {
            return parseFactor();
        }
        if (take("-\u2212")) {
            return -parseFactor();
        }
        return parsePrimary();
    }

    private double parsePrimary() throws EvalException {
        skipSpaces();
        if (pos >= text.length()) {
            throw new EvalException("expression ends early");
        }
        if (take("(")) {
            return parseGroup();
        }
        char c = text.charAt(pos);
        if (Character.isDigit(c) || c == '.') {
            return parseNumber();
        }
        if (Character.isLetter(c)) {
            int start = pos;
            while (pos < text.length() && Character.isLetter(text.charAt(pos))) {
                pos++;
            }
            String name = text.substring(start, pos);
            // A name with no '(' fails at once. The argument is parsed before the name is checked,
            // so an unknown name fails only after its group has been read.
            if (!take("(")) {
                throw new EvalException("'(' expected after " + name);
            }
            double arg = parseGroup();
            switch (name) {
                case "sin":
                    return Math.sin(arg);
                case "cos":
                    return Math.cos(arg);
                case "tan":
                    return Math.tan(arg);
                default:
                    throw new EvalException("unknown function " + name);
            }
        }
        throw new EvalException("unexpected '" + c + "' at " + pos);
    }

    /** The rest of a parenthesis whose "(" was read; a missing ")" at the end is accepted. */
    private double parseGroup() throws EvalException {
        double value = parseExpr();
        // When no ')' follows, only the end of the text is accepted, so "(2+3" gives 5 but "(2 3"
        // fails here.
        if (!take(")")) {
            skipSpaces();
            if (pos < text.length()) {
                throw new EvalException("')' expected at " + pos);
            }
        }
        return value;
    }

    private double parseNumber() throws EvalException {
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
            pos++;
        }
        // An exponent is read only when digits follow the E and an optional sign; otherwise pos
        // goes back to the E. So "1.5E3" is 1500, while in "2E" the E is left unread and evaluate
        // rejects it.
        if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')) {
            int mark = pos++;
            if (pos < text.length() && "+-\u2212".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = mark;
            }
        }
        // A U+2212 sign in the exponent becomes '-' for parseDouble. Badly formed digit runs such
        // as "1..2" or "." end up as an EvalException.
        String number = text.substring(start, pos).replace('\u2212', '-');
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw new EvalException("bad number " + number);
        }
    }
}
