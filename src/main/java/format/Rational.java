/*
 * Immutable value type. Every constructor call reduces the fraction, and each arithmetic method
 * builds its result through that constructor, so results are always in lowest terms. Because that
 * form is unique, equals and hashCode compare the fields directly. Dividing by zero or inverting
 * zero fails with the ArithmeticException from the zero-denominator check.
 */
package format;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Exact fraction num/den of arbitrary size, kept in lowest terms with a positive denominator
 * (zero is 0/1). Number tokens of an expression are parsed into it, and CalcResult does its exact
 * arithmetic with it.
 */
public final class Rational implements Comparable<Rational> {
    public static final Rational ZERO = new Rational(BigInteger.ZERO, BigInteger.ONE);
    public static final Rational ONE = new Rational(BigInteger.ONE, BigInteger.ONE);

    private final BigInteger num;
    private final BigInteger den;

    public Rational(BigInteger num, BigInteger den) {
        if (den.signum() == 0) {
            throw new ArithmeticException("zero denominator");
        }
        // The sign moves to the numerator, then the gcd reduces the fraction: 4/-6 becomes -4/6
        // and then -2/3.
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }
        BigInteger g = num.gcd(den);
        if (g.signum() == 0 || num.signum() == 0) {
            num = BigInteger.ZERO;
            den = BigInteger.ONE;
        } else if (!g.equals(BigInteger.ONE)) {
            num = num.divide(g);
            den = den.divide(g);
        }
        this.num = num;
        this.den = den;
    }

    public Rational(long n) {
        this(BigInteger.valueOf(n), BigInteger.ONE);
    }

    /** The exact value of a finite double (a double is a binary fraction). */
    public static Rational fromDouble(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new ArithmeticException("not a finite number");
        }
        // new BigDecimal(double) is exact, so 0.5 has unscaled value 5 and scale 1, which gives
        // 5/10, reduced to 1/2. A scale of zero or less, as for 1e20, is already an integer.
        BigDecimal b = new BigDecimal(d);
        if (b.scale() <= 0) {
            return new Rational(b.toBigIntegerExact(), BigInteger.ONE);
        }
        return new Rational(b.unscaledValue(), BigInteger.TEN.pow(b.scale()));
    }

    public BigInteger numerator() {
        return num;
    }

    public BigInteger denominator() {
        return den;
    }

    public int signum() {
        return num.signum();
    }

    public boolean isInteger() {
        return den.equals(BigInteger.ONE);
    }

    public Rational add(Rational r) {
        // A shared denominator skips the cross-multiplication; the constructor reduces the result
        // in both cases.
        if (den.equals(r.den)) {
            return new Rational(num.add(r.num), den);
        }
        return new Rational(num.multiply(r.den).add(r.num.multiply(den)), den.multiply(r.den));
    }

    public Rational subtract(Rational r) {
        return add(r.negate());
    }

    public Rational multiply(Rational r) {
        return new Rational(num.multiply(r.num), den.multiply(r.den));
    }

    public Rational divide(Rational r) {
        return new Rational(num.multiply(r.den), den.multiply(r.num));
    }

    public Rational negate() {
        return new Rational(num.negate(), den);
    }

    public Rational abs() {
        return num.signum() < 0 ? negate() : this;
    }

    public Rational inverse() {
        return new Rational(den, num);
    }

    public Rational pow(int n) {
        // A negative power inverts first, so a zero base throws here; pow(0) gives 1/1.
        if (n < 0) {
            return inverse().pow(-n);
        }
        return new Rational(num.pow(n), den.pow(n));
    }

    /**
     * Digits after the decimal point the exact decimal expansion needs: 0 for an integer,
     * Integer.MAX_VALUE when the expansion does not terminate.
     */
    public int digitsRequired() {
        // Strips the factors of 2 and 5 from the denominator; any other factor left over means the
        // expansion repeats. Otherwise max(twos, fives) digits suffice: 40 = 2^3 * 5 gives 3 (1/40
        // = 0.025), while 6 leaves 3 and gives Integer.MAX_VALUE.
        BigInteger d = den;
        int twos = d.getLowestSetBit();
        d = d.shiftRight(twos);
        int fives = 0;
        BigInteger five = BigInteger.valueOf(5);
        while (true) {
            BigInteger[] qr = d.divideAndRemainder(five);
            if (qr[1].signum() != 0) {
                break;
            }
            d = qr[0];
            fives++;
        }
        if (!d.equals(BigInteger.ONE)) {
            return Integer.MAX_VALUE;
        }
        return Math.max(twos, fives);
    }

    /** Decimal value with scale digits after the point, truncated toward zero. */
    public BigDecimal toBigDecimal(int scale) {
        // RoundingMode.DOWN truncates toward zero, so -7/2 at scale 0 is -3, not -4.
        return new BigDecimal(num).divide(new BigDecimal(den), scale, RoundingMode.DOWN);
    }

    public double doubleValue() {
        // Divides to 34 significant digits (DECIMAL128) before converting to double, so numerator
        // and denominator are never turned into doubles one by one.
        return new BigDecimal(num).divide(new BigDecimal(den), MathContext.DECIMAL128).doubleValue();
    }

    @Override
    public int compareTo(Rational r) {
        // Cross-multiplication keeps the order only because both denominators are positive.
        return num.multiply(r.den).compareTo(r.num.multiply(den));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Rational)) {
            return false;
        }
        Rational r = (Rational) o;
        return num.equals(r.num) && den.equals(r.den);
    }

    @Override
    public int hashCode() {
        return num.hashCode() * 31 + den.hashCode();
    }

    /** "num/den", e.g. "0/1" for zero and "-7/2" for -3.5. */
    @Override
    public String toString() {
        return num + "/" + den;
    }
}
