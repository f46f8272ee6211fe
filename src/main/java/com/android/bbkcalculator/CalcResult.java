/*
 * Exact-when-possible real arithmetic: each value is a rational factor times one kind of real. The
 * arithmetic, root, log, trig and power methods keep that exact form when the operands' kinds
 * combine by a known identity. Otherwise they build a general value as a tree of Real nodes. The
 * nodes are approximated lazily to a requested number of decimal places; the composite ones ask
 * their operands for extra digits and each keeps its best result in a cache, so textAt and the
 * size queries drive the digit work. pi, ln 2 and ln 10 sit in static caches behind synchronized
 * methods, and long loops call checkAbort so interrupting the thread stops an evaluation.
 */
package com.android.bbkcalculator;

import format.Rational;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * The number type of every evaluation: an exact Rational factor times one of a few known reals
 * (1, pi, the square root or the natural log of an integer, e to a rational power) or a general
 * real that is approximated on demand to any number of digits. Rational results stay exact
 * (0.1+0.2 is 3/10, 1/3*3 is 1), and the usual special values of the functions are exact too
 * (sin 30deg = 1/2, lg 1000 = 3, asin(1/2) = pi/6).
 *
 * What each member computes: reciprocal() is 1/x, sqrt() is the square root, ln() is the natural
 * log, sin() is the sine, cos() the cosine, acos() the arc cosine, asin() the arc sine and atan()
 * the arc tangent (all in radians). isDefinitelyZero() tells a definite zero.
 */
public class CalcResult {

    /** Division by zero. */
    public static class CalcException extends ArithmeticException {
        public CalcException() {
            super("division by zero");
        }
    }

    /**
     * Kind codes naming the real that rat multiplies: 1, pi, sqrt(intArg), ln(intArg), e^expArg,
     * or for K_GENERAL an arbitrary Real in kindReal. Only K_GENERAL has an unknown sign, since
     * every other kind's real is positive.
     */
    private static final int K_ONE = 0;
    private static final int K_PI = 1;
    private static final int K_SQRT = 2;
    private static final int K_LN = 3;
    private static final int K_EXP = 4;
    private static final int K_GENERAL = 5;

    /** Exact results may not grow past this many bits; larger ones overflow. */
    private static final int MAX_EXACT_BITS = 1000000;

    public static final CalcResult ONE = new CalcResult(1L);
    public static final CalcResult TWO = new CalcResult(2L);
    public static final CalcResult TEN = new CalcResult(10L);
    /**
     * Built with the exact kinds K_PI and K_EXP, so PI/PI cancels to 1 and E*E becomes e^2.
     */
    public static final CalcResult PI = new CalcResult(Rational.ONE, K_PI, null, null, null);
    public static final CalcResult E = new CalcResult(Rational.ONE, K_EXP, null, Rational.ONE, null);
    /** pi/180: degrees times this are radians. */
    public static final CalcResult degreeFactor =
            new CalcResult(new Rational(BigInteger.ONE, BigInteger.valueOf(180)), K_PI, null, null, null);
    /** Placeholder value of a failed evaluation. */
    public static final CalcResult INVALID = new CalcResult(0L);

    private static final CalcResult ZERO = new CalcResult(0L);
    private static final Rational HALF = new Rational(BigInteger.ONE, BigInteger.TWO);

    /**
     * A zero factor makes the whole value zero whatever the kind, because the constructor resets
     * such values to K_ONE.
     */
    private final Rational rat;
    private final int kind;
    private final BigInteger intArg;   // K_SQRT, K_LN: the integer (> 1)
    private final Rational expArg;     // K_EXP: the exponent (not 0)
    /**
     * Built lazily by kindReal() except for K_GENERAL, where it is the given real. add, negate,
     * multiply and divide pass it on to their results, so one Real and its cache are shared and
     * sameKind can compare general values by identity.
     */
    private Real kindReal;             // the real the rational factor multiplies (K_GENERAL: given)
    private Real valueReal;

    public CalcResult(long value) {
        this(new Rational(value));
    }

    public CalcResult(Rational value) {
        this(value, K_ONE, null, null, null);
    }

    /**
     * Forcing K_ONE for a zero factor keeps isZero, isRational and knownSign consistent: pi - pi
     * adds the factors to 0 and comes out as the plain rational zero.
     */
    private CalcResult(Rational rat, int kind, BigInteger intArg, Rational expArg, Real general) {
        if (rat.signum() == 0) {
            kind = K_ONE;
        }
        this.rat = rat;
        this.kind = kind;
        this.intArg = intArg;
        this.expArg = expArg;
        this.kindReal = general;
    }

    private static CalcResult general(Rational rat, Real real) {
        return new CalcResult(rat, K_GENERAL, null, null, real);
    }

    private static CalcResult general(Real real) {
        return general(Rational.ONE, real);
    }

    private static CalcResult piTimes(Rational r) {
        return new CalcResult(r, K_PI, null, null, null);
    }

    /**
     * e^0 is 1, so a zero exponent yields a plain rational and expArg stays non-zero for every
     * K_EXP value; e^(1/2)*e^(-1/2) collapses to 1.
     */
    private static CalcResult expOf(Rational rat, Rational q) {
        if (q.signum() == 0) {
            return new CalcResult(rat);
        }
        return new CalcResult(rat, K_EXP, null, q, null);
    }

    private static CalcResult lnOf(Rational rat, BigInteger n) {
        return new CalcResult(rat, K_LN, n, null, null);
    }

    /** rat * sqrt(m) for m >= 1, with square factors of m moved into the rational factor. */
    private static CalcResult sqrtForm(Rational rat, BigInteger m) {
        // A perfect square needs no search: m = 36 gives the rational rat*6.
        BigInteger root = m.sqrt();
        if (root.multiply(root).equals(m)) {
            return new CalcResult(rat.multiply(new Rational(root, BigInteger.ONE)));
        }
        // Moves square factors p^2 for p up to 1000 into out. For m = 72: p = 2 divides once (m
        // 18, out 2), p = 3 once (m 2, out 6), and p = 4 ends the loop since 16 > 2, giving 6
        // sqrt(2). sameKind compares intArg exactly, so this normal form lets sqrt(8) + sqrt(2)
        // add exactly.
        BigInteger out = BigInteger.ONE;
        for (int p = 2; p <= 1000; p++) {
            BigInteger sq = BigInteger.valueOf((long) p * p);
            if (sq.compareTo(m) > 0) {
                break;
            }
            while (m.mod(sq).signum() == 0) {
                m = m.divide(sq);
                out = out.multiply(BigInteger.valueOf(p));
            }
        }
        // The remainder may itself be a perfect square, so it is tested again before a K_SQRT
        // value is made.
        root = m.sqrt();
        if (root.multiply(root).equals(m)) {
            return new CalcResult(rat.multiply(new Rational(out.multiply(root), BigInteger.ONE)));
        }
        return new CalcResult(rat.multiply(new Rational(out, BigInteger.ONE)), K_SQRT, m, null, null);
    }

    private boolean isZero() {
        return rat.signum() == 0;
    }

    private boolean isRational() {
        return kind == K_ONE;
    }

    /**
     * True when both values multiply the same real, so their factors can be added or divided
     * directly. General values match only when they hold the same Real object, so equal values
     * built separately do not combine.
     */
    private boolean sameKind(CalcResult o) {
        if (kind != o.kind) {
            return false;
        }
        switch (kind) {
            case K_ONE:
            case K_PI:
                return true;
            case K_SQRT:
            case K_LN:
                return intArg.equals(o.intArg);
            case K_EXP:
                return expArg.equals(o.expArg);
            default:
                return kindReal == o.kindReal;
        }
    }

    /** Sign when it is known without approximating: -1, 0, 1, or 2 for unknown. */
    private int knownSign() {
        return kind == K_GENERAL ? 2 : rat.signum();
    }

    /**
     * Synchronized so concurrent callers build one Real for this instance and share its cache; for
     * K_GENERAL the field is already set and the switch does nothing.
     */
    private synchronized Real kindReal() {
        if (kindReal == null) {
            switch (kind) {
                case K_ONE:
                    kindReal = new Const(Rational.ONE);
                    break;
                case K_PI:
                    kindReal = new PiReal();
                    break;
                case K_SQRT:
                    kindReal = new SqrtReal(new Const(new Rational(intArg, BigInteger.ONE)));
                    break;
                case K_LN:
                    kindReal = new LnReal(new Const(new Rational(intArg, BigInteger.ONE)));
                    break;
                case K_EXP:
                    kindReal = new ExpReal(new Const(expArg));
                    break;
                default:
                    break;
            }
        }
        return kindReal;
    }

    /** The whole value as an approximable real. */
    private synchronized Real real() {
        // A factor of exactly 1 reuses the kind's Real instead of wrapping it in a MulReal, so
        // both share one cache.
        if (valueReal == null) {
            if (kind == K_ONE) {
                valueReal = new Const(rat);
            } else if (rat.equals(Rational.ONE)) {
                valueReal = kindReal();
            } else {
                valueReal = new MulReal(new Const(rat), kindReal());
            }
        }
        return valueReal;
    }

    // ---------------------------------------------------------------- arithmetic

    public CalcResult add(CalcResult o) {
        // A zero operand returns the other operand itself. Matching kinds add exactly, pi/2 + pi/3
        // = 5pi/6; anything else, even 1 + pi, becomes a general AddReal.
        if (isZero()) {
            return o;
        }
        if (o.isZero()) {
            return this;
        }
        if (sameKind(o)) {
            return new CalcResult(rat.add(o.rat), kind, intArg, expArg, kindReal);
        }
        return general(new AddReal(real(), o.real()));
    }

    public CalcResult subtract(CalcResult o) {
        return add(o.negate());
    }

    public CalcResult negate() {
        return new CalcResult(rat.negate(), kind, intArg, expArg, kindReal);
    }

    /**
     * A rational on either side scales the other's factor. Two square roots go through sqrtForm,
     * so sqrt(2)*sqrt(6) = 2 sqrt(3) and sqrt(2)*sqrt(2) = 2. Two exponentials add exponents,
     * e^(1/2)*e^(1/2) = e. Other pairs keep the product of the factors and multiply the kind
     * reals.
     */
    public CalcResult multiply(CalcResult o) {
        if (isZero() || o.isZero()) {
            return ZERO;
        }
        if (o.isRational()) {
            return new CalcResult(rat.multiply(o.rat), kind, intArg, expArg, kindReal);
        }
        if (isRational()) {
            return new CalcResult(rat.multiply(o.rat), o.kind, o.intArg, o.expArg, o.kindReal);
        }
        Rational r = rat.multiply(o.rat);
        if (kind == K_SQRT && o.kind == K_SQRT) {
            return sqrtForm(r, intArg.multiply(o.intArg));
        }
        if (kind == K_EXP && o.kind == K_EXP) {
            return expOf(r, expArg.add(o.expArg));
        }
        return general(r, new MulReal(kindReal(), o.kindReal()));
    }

    /**
     * The divisor is checked first, so 0/0 also throws. Matching kinds cancel, 3pi/pi giving 3;
     * otherwise the divisor's reciprocal is taken, which keeps roots and exponentials exact.
     */
    public CalcResult divide(CalcResult o) {
        if (o.isZero()) {
            throw new CalcException();
        }
        if (isZero()) {
            return ZERO;
        }
        if (o.isRational()) {
            return new CalcResult(rat.divide(o.rat), kind, intArg, expArg, kindReal);
        }
        if (sameKind(o)) {
            return new CalcResult(rat.divide(o.rat));
        }
        return multiply(o.reciprocal());
    }

    /** 1/x. */
    public CalcResult reciprocal() {
        // Square roots are rationalised: 1/(r sqrt(m)) = sqrt(m)/(r m), so 1/(2 sqrt(3)) gets
        // factor 1/6 and stays K_SQRT of 3. 1/(r e^q) is (1/r) e^(-q); pi, ln and general kinds
        // get an InvReal.
        if (isZero()) {
            throw new CalcException();
        }
        switch (kind) {
            case K_ONE:
                return new CalcResult(rat.inverse());
            case K_SQRT:
                return new CalcResult(rat.multiply(new Rational(intArg, BigInteger.ONE)).inverse(),
                        K_SQRT, intArg, null, null);
            case K_EXP:
                return expOf(rat.inverse(), expArg.negate());
            default:
                return general(rat.inverse(), new InvReal(kindReal()));
        }
    }

    /** Square root. */
    public CalcResult sqrt() {
        if (isZero()) {
            return ZERO;
        }
        // Only a known negative sign is rejected here; a negative general value is caught when
        // SqrtReal approximates it.
        int sign = knownSign();
        if (sign < 0) {
            throw new ArithmeticException("square root of a negative number");
        }
        // sqrt(n/d) = sqrt(n d)/d keeps the radicand whole: 3/4 becomes sqrtForm(1/4, 12) =
        // (1/4)(2 sqrt(3)) = sqrt(3)/2.
        if (kind == K_ONE) {
            BigInteger n = rat.numerator();
            BigInteger d = rat.denominator();
            return sqrtForm(new Rational(BigInteger.ONE, d), n.multiply(d));
        }
        // sqrt(r e^q) = sqrt(r) e^(q/2) when sqrt(r) is rational, so 4e becomes 2 e^(1/2).
        if (kind == K_EXP) {
            CalcResult r = new CalcResult(rat).sqrt();
            if (r.isRational()) {
                return expOf(r.rat, expArg.multiply(HALF));
            }
        }
        return general(new SqrtReal(real()));
    }

    /** Natural logarithm. */
    public CalcResult ln() {
        // A general value (sign 2) passes; a non-positive one fails later inside LnReal.
        int sign = knownSign();
        if (sign == 0 || sign < 0) {
            throw new ArithmeticException("logarithm of a number that is not positive");
        }
        if (kind == K_ONE) {
            if (rat.equals(Rational.ONE)) {
                return ZERO;
            }
            BigInteger n = rat.numerator();
            BigInteger d = rat.denominator();
            // Whole numbers and unit fractions that are perfect powers get exact logs with the
            // largest exponent: ln 8 = 3 ln 2, ln(1/8) = -3 ln 2. A non-power such as 6 comes back
            // as {6, 1} and stays K_LN of 6; radicands over 4000 bits give null and are
            // approximated.
            if (d.equals(BigInteger.ONE) || n.equals(BigInteger.ONE)) {
                BigInteger[] pp = perfectPower(d.equals(BigInteger.ONE) ? n : d);
                if (pp != null) {
                    Rational k = new Rational(pp[1], BigInteger.ONE);
                    return lnOf(d.equals(BigInteger.ONE) ? k : k.negate(), pp[0]);
                }
            }
            return general(new LnReal(real()));
        }
        // ln(r e^q) = ln r + q: ln(e^2) is exactly 2, while ln(3e) mixes ln 3 with 1 and so is
        // general.
        if (kind == K_EXP) {
            CalcResult q = new CalcResult(expArg);
            return rat.equals(Rational.ONE) ? q : new CalcResult(rat).ln().add(q);
        }
        return general(new LnReal(real()));
    }

    /** Sine (radians). */
    public CalcResult sin() {
        if (isZero()) {
            return ZERO;
        }
        // Multiples of pi/12 get exact values; other multiples and all other kinds are
        // approximated.
        if (kind == K_PI) {
            CalcResult r = sinOfPiMultiple(rat);
            if (r != null) {
                return r;
            }
        }
        return general(new SinReal(real(), false));
    }

    /** Cosine (radians). */
    public CalcResult cos() {
        if (isZero()) {
            return ONE;
        }
        // cos x = sin(x + pi/2): cos(pi/3) looks up 1/3 + 1/2 = 5/6, which gives 1/2.
        if (kind == K_PI) {
            CalcResult r = sinOfPiMultiple(rat.add(HALF));
            if (r != null) {
                return r;
            }
        }
        return general(new SinReal(real(), true));
    }

    /** Arc sine (radians). */
    public CalcResult asin() {
        // Exact cases return before any range check; checkUnitRange only rejects rationals, so a
        // general value beyond 1 fails inside AsinReal.
        Rational r = asinPiMultiple();
        if (r != null) {
            return piTimes(r);
        }
        checkUnitRange();
        return general(new AsinReal(real()));
    }

    /** Arc cosine (radians): pi/2 minus the arc sine. */
    public CalcResult acos() {
        Rational r = asinPiMultiple();
        if (r != null) {
            // acos(1/2) = pi(1/2 - 1/6) = pi/3; other arguments give pi/2 minus a general value, a
            // general AddReal.
            return piTimes(HALF.subtract(r));
        }
        checkUnitRange();
        return piTimes(HALF).subtract(general(new AsinReal(real())));
    }

    /** Arc tangent (radians). */
    public CalcResult atan() {
        if (isZero()) {
            return ZERO;
        }
        Rational a = rat.abs();
        int s = rat.signum();
        // atan(±1) = ±pi/4, atan(±sqrt(3)) = ±pi/3 and atan(±sqrt(3)/3) = ±pi/6, the last held as
        // factor 1/3 of sqrt(3).
        if (kind == K_ONE && a.equals(Rational.ONE)) {
            return piTimes(new Rational(BigInteger.valueOf(s), BigInteger.valueOf(4)));
        }
        if (kind == K_SQRT && intArg.equals(BigInteger.valueOf(3))) {
            if (a.equals(Rational.ONE)) {
                return piTimes(new Rational(BigInteger.valueOf(s), BigInteger.valueOf(3)));
            }
            if (a.equals(new Rational(BigInteger.ONE, BigInteger.valueOf(3)))) {
                return piTimes(new Rational(BigInteger.valueOf(s), BigInteger.valueOf(6)));
            }
        }
        return general(new AtanReal(real()));
    }

    /**
     * A rational x gives the exact e^x. k ln n with whole k is n^k, so exp(3 ln 2) = 8 and exp(-ln
     * 2) = 1/2 through intPow's reciprocal.
     */
    public CalcResult exp() {
        if (isZero()) {
            return ONE;
        }
        if (kind == K_ONE) {
            return expOf(Rational.ONE, rat);
        }
        if (kind == K_LN && rat.isInteger()) {
            return new CalcResult(new Rational(intArg, BigInteger.ONE)).pow(new CalcResult(rat));
        }
        return general(new ExpReal(real()));
    }

    /**
     * A zero exponent gives 1 even for a zero base. A zero base with a known negative exponent is
     * a division by zero; a general exponent has no known sign and gives 0.
     */
    public CalcResult pow(CalcResult y) {
        if (y.isZero()) {
            return ONE;
        }
        if (isZero()) {
            if (y.knownSign() < 0) {
                throw new CalcException();
            }
            return ZERO;
        }
        // Whole exponents use intPow; (e^(1/2))^(2/3) multiplies the exponent to e^(1/3).
        if (y.isRational()) {
            Rational e = y.rat;
            if (e.isInteger()) {
                return intPow(e.numerator());
            }
            if (kind == K_EXP && rat.equals(Rational.ONE)) {
                return expOf(Rational.ONE, expArg.multiply(e));
            }
            // For a rational x to the power p/q, a negative x needs odd q. Exact q-th roots of
            // numerator and denominator keep the result exact: (8/27)^(2/3) takes roots 2 and 3,
            // then (2/3)^2 = 4/9, and (-8)^(1/3) = -2. 2^(3/2) becomes sqrt(2)^3 = 2 sqrt(2).
            if (kind == K_ONE) {
                BigInteger p = e.numerator();
                BigInteger q = e.denominator();
                boolean negative = rat.signum() < 0;
                if (negative && !q.testBit(0)) {
                    throw new ArithmeticException("even root of a negative number");
                }
                if (q.bitLength() < 31) {
                    int qi = q.intValue();
                    BigInteger rn = exactRoot(rat.numerator().abs(), qi);
                    BigInteger rd = exactRoot(rat.denominator(), qi);
                    if (rn != null && rd != null) {
                        CalcResult root = new CalcResult(new Rational(negative ? rn.negate() : rn, rd));
                        return root.intPow(p);
                    }
                    if (qi == 2 && p.bitLength() < 16) {
                        return sqrt().intPow(p);
                    }
                }
                // Otherwise |x|^(p/q) is approximated as exp(e ln|x|) and negated for odd p:
                // (-2)^(1/3) is negative, (-2)^(2/3) positive.
                CalcResult magnitude = general(new ExpReal(new MulReal(new Const(e),
                        new LnReal(new Const(rat.abs())))));
                return negative && p.testBit(0) ? magnitude.negate() : magnitude;
            }
        }
        return general(new ExpReal(new MulReal(y.real(), new LnReal(real()))));
    }

    /**
     * Negative powers invert first, which keeps square roots and exponentials exact.
     */
    private CalcResult intPow(BigInteger n) {
        if (n.signum() < 0) {
            return reciprocal().intPow(n.negate());
        }
        if (kind == K_ONE) {
            if (rat.abs().equals(Rational.ONE)) {
                return n.testBit(0) ? this : ONE;
            }
            // bits times n estimates the result's size: 2^2000000 needs about 4000000 bits and is
            // refused, 10^100 about 400. Exponents over 31 bits are refused before intValue could
            // truncate them.
            long bits = (long) Math.max(rat.numerator().bitLength(), rat.denominator().bitLength());
            if (n.bitLength() > 31 || bits * n.longValue() > MAX_EXACT_BITS) {
                throw new I0.CalcExceptions.PrecisionOverflowException();
            }
            return new CalcResult(rat.pow(n.intValue()));
        }
        // Square-and-multiply over the exponent bits, lowest first: for n = 5 (binary 101) result
        // takes base at bit 0 and base^4 at bit 2; the final squaring is skipped as unused.
        CalcResult result = ONE;
        CalcResult base = this;
        for (int i = 0; i < n.bitLength(); i++) {
            checkAbort();
            if (n.testBit(i)) {
                result = result.multiply(base);
            }
            if (i + 1 < n.bitLength()) {
                base = base.multiply(base);
            }
        }
        return result;
    }

    /**
     * n log2(n+1) bounds the bits of n!: 100000 gives about 1.66 million and is refused, 50000
     * about 780000 and is computed. The bitLength test keeps n below 2^20 before intValue is used.
     */
    public CalcResult factorial() {
        if (kind != K_ONE || !rat.isInteger() || rat.signum() < 0) {
            throw new ArithmeticException("factorial of a number that is not a whole number");
        }
        BigInteger n = rat.numerator();
        if (n.bitLength() > 20 || n.intValue() * (Math.log(n.intValue() + 1) / Math.log(2)) > MAX_EXACT_BITS) {
            throw new I0.CalcExceptions.PrecisionOverflowException();
        }
        int m = n.intValue();
        BigInteger f = BigInteger.ONE;
        for (int i = 2; i <= m; i++) {
            if ((i & 255) == 0) {
                checkAbort();
            }
            f = f.multiply(BigInteger.valueOf(i));
        }
        return new CalcResult(new Rational(f, BigInteger.ONE));
    }

    // ---------------------------------------------------------------- facts and text

    /** True only for a definite zero. */
    public boolean isDefinitelyZero() {
        // Zeros are collapsed at construction, so a zero factor is definite; a general value equal
        // to zero, such as (1 + pi) - pi, gives false.
        return isZero();
    }

    /**
     * Digits after the point that the exact decimal expansion needs: 0 for whole numbers,
     * Integer.MAX_VALUE when it does not terminate or is not known to.
     */
    public int digitsRequired() {
        if (kind != K_ONE) {
            return Integer.MAX_VALUE;
        }
        return rat.digitsRequired();
    }

    /**
     * An upper bound on the zero bits right after the binary point before the first 1, or
     * Integer.MAX_VALUE when none is known.
     */
    public int leadingZeroBits() {
        if (isZero()) {
            return Integer.MAX_VALUE;
        }
        // Bit lengths give the bound without dividing: 1/1000 has 10 denominator bits and 1
        // numerator bit, giving 10.
        if (kind == K_ONE) {
            return Math.max(0, rat.denominator().bitLength() - rat.numerator().bitLength() + 1);
        }
        // Approximates at 60, 120, 240, 480 and 960 digits until |v| clearly exceeds two ulps,
        // then uses the lower bound v - ulp; a value still indistinguishable from zero gives
        // Integer.MAX_VALUE.
        Real r = real();
        for (int p = 60; p <= 1200; p *= 2) {
            BigDecimal v = r.approx(p).abs();
            if (v.compareTo(ulp(p).multiply(BigDecimal.valueOf(2))) > 0) {
                BigDecimal low = v.subtract(ulp(p));
                int e = exponentOf(low);
                return Math.max(0, (int) Math.ceil(-e * 3.3219280948873626) + 1);
            }
        }
        return Integer.MAX_VALUE;
    }

    /** True when the whole part needs more than the given number of bits. */
    public boolean wholeNumberBitsExceed(int bits) {
        if (isZero()) {
            return false;
        }
        // Bit-length difference estimates log2 of the factor, 1024/1 giving 11 - 1 = 10; other
        // kinds add the kind real's log2Magnitude.
        double ratBits = rat.numerator().bitLength() - rat.denominator().bitLength();
        if (kind == K_ONE) {
            return ratBits > bits;
        }
        return ratBits + kindReal().log2Magnitude() > bits;
    }

    /**
     * The value with n digits after the decimal point, truncated toward zero; the text always
     * holds a '.', e.g. "3." for n = 0.
     */
    public String toStringTruncated(int n) {
        String s = textAt(n);
        return s.indexOf('.') < 0 ? s + "." : s;
    }

    /** The value with n digits after the point, truncated; no point when n is 0. */
    public String textAt(int n) {
        // Rationals go through Rational.toBigDecimal at scale n; other values are approximated 5
        // digits beyond n, then cut to n.
        if (n < 0) {
            n = 0;
        }
        BigDecimal v;
        if (kind == K_ONE) {
            v = rat.toBigDecimal(n);
        } else {
            v = real().approx(n + 5).setScale(n, RoundingMode.DOWN);
        }
        return v.toPlainString();
    }

    /**
     * Rational factor as "num/den", a '*', then the other factor to 10 digits, e.g.
     * "0/1*1.0000000000" for zero.
     */
    @Override
    public String toString() {
        String other = kind == K_ONE ? "1.0000000000" : kindReal().approx(10).setScale(10, RoundingMode.DOWN).toPlainString();
        return rat + "*" + other;
    }

    // ---------------------------------------------------------------- exact special values

    private static CalcResult sinOfPiMultiple(Rational r) {
        // Handles r that is a multiple of 1/12, an angle in 15-degree steps. The index mod 24 is
        // one full turn, and the second half turn is the first negated: sin(7pi/6) gives 14, so
        // -(index 2) = -1/2; sin(-pi/6) gives -2 mod 24 = 22, also -1/2.
        Rational t = r.multiply(new Rational(12));
        if (!t.isInteger()) {
            return null;
        }
        int i = t.numerator().mod(BigInteger.valueOf(24)).intValue();
        boolean neg = i > 12;
        if (neg) {
            i -= 12;
        }
        CalcResult v;
        switch (i) {
            case 0:
            case 12:
                return ZERO;
            case 6:
                v = ONE;
                break;
            case 2:
            case 10:
                v = new CalcResult(HALF);
                break;
            case 3:
            case 9:
                v = sqrtForm(HALF, BigInteger.TWO);
                break;
            case 4:
            case 8:
                v = sqrtForm(HALF, BigInteger.valueOf(3));
                break;
            default:
                return null;
        }
        return neg ? v.negate() : v;
    }

    /** asin(x)/pi when it is a simple rational, else null. */
    private Rational asinPiMultiple() {
        // Table: 0, ±1/2, ±1, ±sqrt(2)/2, ±sqrt(3)/2; -sqrt(3)/2 is factor -1/2 of K_SQRT 3 and
        // gives -1/3.
        if (isZero()) {
            return Rational.ZERO;
        }
        Rational a = rat.abs();
        BigInteger s = BigInteger.valueOf(rat.signum());
        if (kind == K_ONE) {
            if (a.equals(Rational.ONE)) {
                return new Rational(s, BigInteger.TWO);
            }
            if (a.equals(HALF)) {
                return new Rational(s, BigInteger.valueOf(6));
            }
        } else if (kind == K_SQRT && a.equals(HALF)) {
            if (intArg.equals(BigInteger.TWO)) {
                return new Rational(s, BigInteger.valueOf(4));
            }
            if (intArg.equals(BigInteger.valueOf(3))) {
                return new Rational(s, BigInteger.valueOf(3));
            }
        }
        return null;
    }

    private void checkUnitRange() {
        // Only a rational can be range-checked without approximating.
        if (kind == K_ONE && rat.abs().compareTo(Rational.ONE) > 0) {
            throw new ArithmeticException("argument out of range");
        }
    }

    /** {base, k} with base^k == n and the largest such k (1 when n is no power), or null. */
    private static BigInteger[] perfectPower(BigInteger n) {
        // log2 n comes from the top 60 bits plus the shift, so it works beyond double range.
        // Exponents are tried from the largest down, so the first hit is the largest k: for 64, k
        // = 7 fails near 2, k = 6 finds 2^6 and returns {2, 6}.
        if (n.compareTo(BigInteger.ONE) <= 0 || n.bitLength() > 4000) {
            return null;
        }
        int shift = Math.max(0, n.bitLength() - 60);
        double log2n = Math.log(n.shiftRight(shift).doubleValue()) / Math.log(2) + shift;
        for (int k = n.bitLength(); k >= 2; k--) {
            double rootLog2 = log2n / k;
            BigInteger r = null;
            // Roots under 2^50 are found by testing the rounded estimate and its neighbours
            // exactly; larger ones use exactRoot.
            if (rootLog2 < 50) {
                long r0 = Math.round(Math.pow(2, rootLog2));
                for (long c = Math.max(2, r0 - 1); c <= r0 + 1; c++) {
                    if (BigInteger.valueOf(c).pow(k).equals(n)) {
                        r = BigInteger.valueOf(c);
                    }
                }
            } else {
                r = exactRoot(n, k);
            }
            if (r != null && r.compareTo(BigInteger.ONE) > 0) {
                return new BigInteger[]{r, BigInteger.valueOf(k)};
            }
        }
        return new BigInteger[]{n, BigInteger.ONE};
    }

    /** The k-th root of n >= 0 when it is a whole number, else null. */
    private static BigInteger exactRoot(BigInteger n, int k) {
        // With k above the bit length the root lies strictly between 1 and 2, so no whole root
        // exists.
        if (n.signum() == 0 || n.equals(BigInteger.ONE) || k == 1) {
            return n;
        }
        if (k > n.bitLength()) {
            return null;
        }
        BigInteger r = floorRoot(n, k);
        return r.pow(k).equals(n) ? r : null;
    }

    /**
     * Integer Newton iteration started above the root and stopped once it no longer decreases. For
     * n = 30, k = 3: x = 4, y = (8 + 30/16)/3 = 3, then y = (6 + 30/9)/3 = 3, not below x, so 3.
     */
    private static BigInteger floorRoot(BigInteger n, int k) {
        if (k == 2) {
            return n.sqrt();
        }
        BigInteger bk = BigInteger.valueOf(k);
        BigInteger x = BigInteger.ONE.shiftLeft(n.bitLength() / k + 1);
        while (true) {
            checkAbort();
            BigInteger y = x.multiply(bk.subtract(BigInteger.ONE)).add(n.divide(x.pow(k - 1))).divide(bk);
            if (y.compareTo(x) >= 0) {
                return x;
            }
            x = y;
        }
    }

    // ---------------------------------------------------------------- approximation

    private static final int MAX_SCALE = 1000000;

    /**
     * Thread.interrupted reads and clears the interrupt flag; when it was set the evaluation ends
     * with the aborted exception.
     */
    static void checkAbort() {
        if (Thread.interrupted()) {
            throw new I0.CalcExceptions.AbortedException();
        }
    }

    private static BigDecimal ulp(int scale) {
        return BigDecimal.ONE.movePointLeft(scale);
    }

    /** e with v >= 10^e, for v > 0. */
    private static int exponentOf(BigDecimal v) {
        return v.precision() - v.scale() - 1;
    }

    /** k >= 0 with |v| < 10^k. */
    private static int digitsBound(BigDecimal v) {
        // Adding 1 covers values just under a power of ten and errors below 1: 99.5 becomes 100.5,
        // whose 3 whole digits give |v| < 1000.
        v = v.abs().add(BigDecimal.ONE);
        return Math.max(0, v.precision() - v.scale());
    }

    /**
     * A real number given by approximations: approx(s) is within 10^-s of the value. The best
     * approximation so far is kept.
     */
    abstract static class Real {
        private BigDecimal cache;
        private int cacheScale = Integer.MIN_VALUE;

        final synchronized BigDecimal approx(int scale) {
            // Negative scales clamp to 0; scales above MAX_SCALE end in a precision overflow, and
            // a finer request replaces the cache.
            if (scale < 0) {
                scale = 0;
            }
            if (scale > MAX_SCALE) {
                throw new I0.CalcExceptions.PrecisionOverflowException();
            }
            if (cache != null && cacheScale >= scale) {
                return cache;
            }
            checkAbort();
            BigDecimal v = compute(scale);
            cache = v;
            cacheScale = scale;
            return v;
        }

        abstract BigDecimal compute(int scale);

        /** k with |value| < 10^k. */
        int digits() {
            return digitsBound(approx(0));
        }

        /** Rough log2 of |value| (0 for values below 1). */
        double log2Magnitude() {
            BigDecimal v = approx(0).abs();
            return v.compareTo(BigDecimal.ONE) < 0 ? 0 : v.toBigInteger().bitLength();
        }

        /** p and an approximation at scale p that is clearly not zero; throws after long search. */
        BigDecimal nonZero() {
            // Doubles the scale from 4 until |v| exceeds two ulps, then moves v one ulp toward
            // zero, a lower bound on |value| with its sign: 0.001234 read as 0.0012 at p = 4
            // yields 0.0011. An exact zero never passes and overflows once p exceeds MAX_SCALE/4.
            for (int p = 4; ; p *= 2) {
                BigDecimal v = approx(p);
                if (v.abs().compareTo(ulp(p).multiply(BigDecimal.valueOf(2))) > 0) {
                    return v.subtract(ulp(p).multiply(BigDecimal.valueOf(v.signum())));
                }
                if (p > MAX_SCALE / 4) {
                    throw new I0.CalcExceptions.PrecisionOverflowException();
                }
            }
        }
    }

    static final class Const extends Real {
        private final Rational value;

        Const(Rational value) {
            this.value = value;
        }

        @Override
        BigDecimal compute(int scale) {
            return value.toBigDecimal(scale + 1);
        }
    }

    static final class AddReal extends Real {
        private final Real a;
        private final Real b;

        AddReal(Real a, Real b) {
            this.a = a;
            this.b = b;
        }

        /**
         * Operands within 10^-(s+2) keep the sum, with its cut, within 3 x 10^-(s+2), inside
         * 10^-s.
         */
        @Override
        BigDecimal compute(int s) {
            return a.approx(s + 2).add(b.approx(s + 2)).setScale(s + 2, RoundingMode.DOWN);
        }
    }

    static final class MulReal extends Real {
        private final Real a;
        private final Real b;

        MulReal(Real a, Real b) {
            this.a = a;
            this.b = b;
        }

        /**
         * A product's error is about |a| times b's error plus |b| times a's, so each operand gets
         * the other's digit bound as extra digits: a near pi and b near 1000 ask a at s + 6 and b
         * at s + 3.
         */
        @Override
        BigDecimal compute(int s) {
            int ka = a.digits();
            int kb = b.digits();
            BigDecimal va = a.approx(s + kb + 2);
            BigDecimal vb = b.approx(s + ka + 2);
            return va.multiply(vb).setScale(s + 2, RoundingMode.DOWN);
        }

        @Override
        double log2Magnitude() {
            return a.log2Magnitude() + b.log2Magnitude() + 1;
        }
    }

    static final class InvReal extends Real {
        private final Real a;

        InvReal(Real a) {
            this.a = a;
        }

        /**
         * With |a| at least 10^-m, an error e in a moves 1/a by about e x 10^(2m), hence s + 2m +
         * 3: a near 0.005 is asked at s + 9; for large a the scale drops and approx clamps it at
         * 0.
         */
        @Override
        BigDecimal compute(int s) {
            BigDecimal low = a.nonZero().abs();
            int m = -exponentOf(low);
            BigDecimal v = a.approx(s + 2 * m + 3);
            return BigDecimal.ONE.divide(v, s + 2, RoundingMode.HALF_EVEN);
        }
    }

    static final class SqrtReal extends Real {
        private final Real a;

        SqrtReal(Real a) {
            this.a = a;
        }

        /**
         * The square root of a 10^-(2s+2) error is 10^-(s+1), so twice the digits are needed near
         * zero. A reading below zero by at most one ulp counts as zero, as a true zero may be
         * approximated slightly under it.
         */
        @Override
        BigDecimal compute(int s) {
            int p = 2 * s + 2;
            BigDecimal v = a.approx(p);
            if (v.compareTo(ulp(p).negate()) < 0) {
                throw new ArithmeticException("square root of a negative number");
            }
            if (v.signum() <= 0) {
                return BigDecimal.ZERO;
            }
            return v.sqrt(new MathContext(digitsBound(v) + s + 4)).setScale(s + 2, RoundingMode.DOWN);
        }
    }

    static final class ExpReal extends Real {
        private final Real a;

        ExpReal(Real a) {
            this.a = a;
        }

        @Override
        BigDecimal compute(int s) {
            // The scale-0 reading is off by under 1, so upper is at least the argument; it decides
            // underflow to zero, overflow, and the extra digits d, since an error in the exponent
            // grows with the size of the result.
            double upper = a.approx(0).doubleValue() + 1;
            if (upper * 0.4342944819032518 < -(s + 2)) {
                return BigDecimal.ZERO;
            }
            if (upper * 0.4342944819032518 > MAX_SCALE) {
                throw new I0.CalcExceptions.PrecisionOverflowException();
            }
            int d = upper > 0 ? (int) Math.ceil(upper * 0.4342944819032518) + 1 : 1;
            BigDecimal x = a.approx(s + d + 2);
            return expRel(x, s + d + 3).setScale(s + 2, RoundingMode.HALF_EVEN);
        }

        @Override
        double log2Magnitude() {
            return Math.max(0, a.approx(0).doubleValue() * 1.4426950408889634 + 1);
        }
    }

    static final class LnReal extends Real {
        private final Real a;

        LnReal(Real a) {
            this.a = a;
        }

        @Override
        BigDecimal compute(int s) {
            // nonZero's lower bound carries the sign and gives |a| at least 10^-m; a small
            // argument needs m more digits because an error in a shifts ln a by about that error
            // over a.
            BigDecimal low = a.nonZero();
            if (low.signum() < 0) {
                throw new ArithmeticException("logarithm of a negative number");
            }
            int m = -exponentOf(low);
            BigDecimal v = a.approx(s + Math.max(m, 0) + 3);
            return lnAbs(v, s + 3).setScale(s + 2, RoundingMode.HALF_EVEN);
        }
    }

    /** sin, or cos when cosine is set. */
    static final class SinReal extends Real {
        private final Real a;
        private final boolean cosine;

        SinReal(Real a, boolean cosine) {
            this.a = a;
            this.cosine = cosine;
        }

        @Override
        BigDecimal compute(int s) {
            // Range reduction: n = round(x / 2pi), r = x - 2pi n within about [-pi, pi]. pi gets
            // x's digit bound as extra digits because n magnifies its error: x near 1000 needs 4
            // more.
            BigDecimal x = a.approx(s + 3);
            int t = s + 6;
            BigDecimal twoPi = pi(t + digitsBound(x) + 2).multiply(BigDecimal.valueOf(2));
            BigDecimal n = x.divide(twoPi, 0, RoundingMode.HALF_EVEN);
            BigDecimal r = x.subtract(twoPi.multiply(n)).setScale(t, RoundingMode.HALF_EVEN);
            return sinCos(r, t, cosine).setScale(s + 2, RoundingMode.HALF_EVEN);
        }
    }

    static final class AtanReal extends Real {
        private final Real a;

        AtanReal(Real a) {
            this.a = a;
        }

        @Override
        BigDecimal compute(int s) {
            return atan(a.approx(s + 3), s + 5).setScale(s + 2, RoundingMode.HALF_EVEN);
        }
    }

    /** asin x = 2 atan(x / (1 + sqrt(1 - x^2))). */
    static final class AsinReal extends Real {
        private final Real a;

        AsinReal(Real a) {
            this.a = a;
        }

        @Override
        BigDecimal compute(int s) {
            // Near ±1, sqrt(1 - x^2) turns an error e into about sqrt(e), hence double the scale.
            // Readings past 1 by at most one ulp clamp to ±1, where root is 0 and the result is
            // ±pi/2.
            int p = 2 * s + 8;
            BigDecimal v = a.approx(p);
            BigDecimal limit = BigDecimal.ONE.add(ulp(p));
            if (v.abs().compareTo(limit) > 0) {
                throw new ArithmeticException("argument out of range");
            }
            if (v.abs().compareTo(BigDecimal.ONE) > 0) {
                v = BigDecimal.valueOf(v.signum());
            }
            int t = s + 6;
            BigDecimal w = BigDecimal.ONE.subtract(v.multiply(v));
            BigDecimal root = w.signum() <= 0 ? BigDecimal.ZERO
                    : w.sqrt(new MathContext(t + 2)).setScale(t, RoundingMode.HALF_EVEN);
            BigDecimal q = v.divide(BigDecimal.ONE.add(root), t, RoundingMode.HALF_EVEN);
            return atan(q, t).multiply(BigDecimal.valueOf(2)).setScale(s + 2, RoundingMode.HALF_EVEN);
        }
    }

    static final class PiReal extends Real {
        @Override
        BigDecimal compute(int s) {
            return pi(s + 2);
        }
    }

    // ---------------------------------------------------------------- series on BigDecimal

    private static BigDecimal piCache;
    private static int piScale = -1;
    private static BigDecimal ln2Cache;
    private static int ln2Scale = -1;
    private static BigDecimal ln10Cache;
    private static int ln10Scale = -1;

    /** pi within 10^-t (Machin's formula). */
    private static synchronized BigDecimal pi(int t) {
        // 16 atan(1/5) - 4 atan(1/239), worked 5 places past t and stored at t + 2, so later
        // requests up to t + 2 reuse it.
        if (piScale < t) {
            int w = t + 5;
            BigDecimal a = atanInv(5, w).multiply(BigDecimal.valueOf(16));
            BigDecimal b = atanInv(239, w).multiply(BigDecimal.valueOf(4));
            piCache = a.subtract(b).setScale(t + 2, RoundingMode.HALF_EVEN);
            piScale = t + 2;
        }
        return piCache;
    }

    /** atan(1/n) within 10^-w. */
    private static BigDecimal atanInv(int n, int w) {
        BigDecimal x = BigDecimal.ONE.divide(BigDecimal.valueOf(n), w + 2, RoundingMode.HALF_EVEN);
        return atanSeries(x, w + 2);
    }

    /** Taylor series of atan for |x| < 1 (fast for small x), at scale w. */
    private static BigDecimal atanSeries(BigDecimal x, int w) {
        // Terms x^(2i+1)/(2i+1) alternate and stop once the power drops below one ulp; each step
        // shrinks it by x^2, so x = 1/5 gains over a digit per term.
        BigDecimal x2 = x.multiply(x).setScale(w, RoundingMode.HALF_EVEN);
        BigDecimal power = x;
        BigDecimal sum = x;
        BigDecimal eps = ulp(w);
        for (int i = 1; ; i++) {
            if ((i & 15) == 0) {
                checkAbort();
            }
            power = power.multiply(x2).setScale(w, RoundingMode.HALF_EVEN);
            if (power.abs().compareTo(eps) < 0) {
                break;
            }
            BigDecimal term = power.divide(BigDecimal.valueOf(2L * i + 1), w, RoundingMode.HALF_EVEN);
            sum = (i & 1) == 1 ? sum.subtract(term) : sum.add(term);
        }
        return sum;
    }

    /** atan(x) within about 10^-t. */
    private static BigDecimal atan(BigDecimal x, int t) {
        // Beyond 1, atan x = ±pi/2 - atan(1/x) with x's sign: atan(-2) = -pi/2 - atan(-1/2).
        // Otherwise three steps y -> y / (1 + sqrt(1 + y^2)) each halve the angle, so atan x = 8
        // atan y with |y| below tan(pi/32), about 0.1.
        int w = t + 4;
        if (x.abs().compareTo(BigDecimal.ONE) > 0) {
            BigDecimal inv = BigDecimal.ONE.divide(x, w, RoundingMode.HALF_EVEN);
            BigDecimal halfPi = pi(w).divide(BigDecimal.valueOf(2), w, RoundingMode.HALF_EVEN);
            BigDecimal r = atan(inv, t);
            return x.signum() > 0 ? halfPi.subtract(r) : halfPi.negate().subtract(r);
        }
        MathContext mc = new MathContext(w + 2);
        BigDecimal y = x.setScale(w, RoundingMode.HALF_EVEN);
        for (int i = 0; i < 3; i++) {
            BigDecimal root = BigDecimal.ONE.add(y.multiply(y)).sqrt(mc);
            y = y.divide(BigDecimal.ONE.add(root), w, RoundingMode.HALF_EVEN);
        }
        return atanSeries(y, w).multiply(BigDecimal.valueOf(8));
    }

    /** sin or cos of r (|r| <= about pi) at scale t. */
    private static BigDecimal sinCos(BigDecimal r, int t, boolean cosine) {
        // Each term is the last times -r^2 / ((k+1)(k+2)), from 1 for cos or r for sin; with |r|
        // near pi the first terms grow before shrinking, and the loop ends at the first term below
        // one ulp.
        int w = t + 3;
        BigDecimal r2 = r.multiply(r).setScale(w, RoundingMode.HALF_EVEN);
        BigDecimal term = cosine ? BigDecimal.ONE : r;
        BigDecimal sum = term;
        BigDecimal eps = ulp(w);
        int k = cosine ? 0 : 1;
        for (int i = 1; ; i++) {
            if ((i & 15) == 0) {
                checkAbort();
            }
            term = term.multiply(r2).divide(BigDecimal.valueOf((long) (k + 1) * (k + 2)), w, RoundingMode.HALF_EVEN)
                    .negate();
            k += 2;
            if (term.abs().compareTo(eps) < 0) {
                break;
            }
            sum = sum.add(term);
        }
        return sum;
    }

    /** e^x with a relative error of about 10^-prec. */
    private static BigDecimal expRel(BigDecimal x, int prec) {
        // Divides x by 2^k so |y| is below 2^-8, sums e^y, then squares k times since e^x =
        // (e^y)^(2^k): x = 10 gives k = 12 and y about 0.0024. Each squaring doubles the relative
        // error, so working precision grows with k.
        int k = Math.max(0, x.abs().toBigInteger().bitLength() + 8);
        int wp = prec + (k * 3) / 10 + 10;
        MathContext mc = new MathContext(wp, RoundingMode.HALF_EVEN);
        BigDecimal y = x.divide(new BigDecimal(BigInteger.ONE.shiftLeft(k)), mc);
        BigDecimal sum = BigDecimal.ONE;
        BigDecimal term = BigDecimal.ONE;
        BigDecimal eps = ulp(wp + 1);
        for (int i = 1; ; i++) {
            if ((i & 15) == 0) {
                checkAbort();
            }
            term = term.multiply(y, mc).divide(BigDecimal.valueOf(i), mc);
            if (term.abs().compareTo(eps) < 0) {
                break;
            }
            sum = sum.add(term, mc);
        }
        for (int i = 0; i < k; i++) {
            checkAbort();
            sum = sum.multiply(sum, mc);
        }
        return sum;
    }

    /** atanh(z) for small z >= 0 at scale w. */
    private static BigDecimal atanh(BigDecimal z, int w) {
        // Terms are all positive for z >= 0, so the power is compared without abs; ln m = 2
        // atanh((m-1)/(m+1)) makes this the core of every logarithm here.
        BigDecimal z2 = z.multiply(z).setScale(w, RoundingMode.HALF_EVEN);
        BigDecimal power = z;
        BigDecimal sum = z;
        BigDecimal eps = ulp(w);
        for (int i = 1; ; i++) {
            if ((i & 15) == 0) {
                checkAbort();
            }
            power = power.multiply(z2).setScale(w, RoundingMode.HALF_EVEN);
            if (power.compareTo(eps) < 0) {
                break;
            }
            sum = sum.add(power.divide(BigDecimal.valueOf(2L * i + 1), w, RoundingMode.HALF_EVEN));
        }
        return sum;
    }

    private static synchronized BigDecimal ln2(int t) {
        if (ln2Scale < t) {
            int w = t + 4;
            BigDecimal third = BigDecimal.ONE.divide(BigDecimal.valueOf(3), w, RoundingMode.HALF_EVEN);
            ln2Cache = atanh(third, w).multiply(BigDecimal.valueOf(2)).setScale(t + 2, RoundingMode.HALF_EVEN);
            ln2Scale = t + 2;
        }
        return ln2Cache;
    }

    /**
     * ln 10 = 3 ln 2 + ln 1.25, and (1.25-1)/(1.25+1) = 1/9 gives ln 1.25 = 2 atanh(1/9).
     */
    private static synchronized BigDecimal ln10(int t) {
        if (ln10Scale < t) {
            int w = t + 4;
            BigDecimal ninth = BigDecimal.ONE.divide(BigDecimal.valueOf(9), w, RoundingMode.HALF_EVEN);
            ln10Cache = ln2(w).multiply(BigDecimal.valueOf(3))
                    .add(atanh(ninth, w).multiply(BigDecimal.valueOf(2)))
                    .setScale(t + 2, RoundingMode.HALF_EVEN);
            ln10Scale = t + 2;
        }
        return ln10Cache;
    }

    /** ln(v) for v > 0 within about 10^-t. */
    private static BigDecimal lnAbs(BigDecimal v, int t) {
        // Writes v = m x 10^e with 1 <= m < 10, halves m below 2, and sums 2 atanh((m-1)/(m+1)) +
        // twos ln 2 + e ln 10. For 50: m = 5 -> 1.25, twos = 2, z = 1/9, giving 0.2231 + 1.3863 +
        // 2.3026 = 3.9120. w grows with the digits of e because ln 10's error is multiplied by e.
        int e = exponentOf(v);
        BigDecimal m = v.movePointLeft(e);
        int w = t + 4 + Integer.toString(Math.abs(e)).length();
        int twos = 0;
        BigDecimal two = BigDecimal.valueOf(2);
        while (m.compareTo(two) >= 0) {
            m = m.divide(two);
            twos++;
        }
        BigDecimal z = m.subtract(BigDecimal.ONE).divide(m.add(BigDecimal.ONE), w, RoundingMode.HALF_EVEN);
        BigDecimal result = atanh(z, w).multiply(two);
        if (twos != 0) {
            result = result.add(ln2(w).multiply(BigDecimal.valueOf(twos)));
        }
        if (e != 0) {
            result = result.add(ln10(w).multiply(BigDecimal.valueOf(e)));
        }
        return result;
    }
}
