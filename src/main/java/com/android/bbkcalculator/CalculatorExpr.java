/*
 * Models a calculator's input as editable token lists and evaluates them to CalcResult values. An
 * instance holds up to three lists: tokens for the main expression, and tokensEx and
 * tokensExchange for two side expressions. Each list has its own family of edit, render, serialize
 * and evaluate methods, which differ mainly in the key ids they test. Edit methods map a character
 * position in the rendered text to a token by summing token display lengths, then insert, split or
 * delete inside that token. Evaluation first evaluates referenced earlier expressions through an
 * ExprResolver, then parses the list recursively up to its trailing binary operators. Which lists
 * exist depends on the constructor, so a method for one list needs an instance built for that
 * list.
 */
package com.android.bbkcalculator;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TtsSpan;
import android.util.Pair;

import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;
import format.Rational;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.util.CalculatorUtils;
import app.util.LiveDataHolder;
import app.util.SpUtils;

import vivo.util.VLog;

public class CalculatorExpr {
    /**
     * Main expression list of Token objects, in display order. Only the no-argument constructor
     * and CalculatorExpr(DataInput) create it; the boolean constructors leave it null, which is
     * why some readers of it check for null first.
     */
    private ArrayList tokens;
    /**
     * First side expression list; its editing and evaluation test the _ex key ids such as
     * op_add_ex and op_mul_ex. It is created by the boolean constructors, or by
     * CalculatorExpr(DataInput, true).
     */
    private ArrayList tokensEx;
    /**
     * Second side expression list, edited and evaluated with the same _ex key ids as tokensEx but
     * through the *Exchange methods and the resolver's Exchange calls. It is created by the
     * boolean constructors, or by CalculatorExpr(DataInput, false).
     */
    private ArrayList tokensExchange;
    private static final BigInteger MILLION = BigInteger.valueOf(1000000L);
    private static final BigInteger BILLION = BigInteger.valueOf(1000000000L);
    /**
     * Cached TokenType.values(). readToken indexes it by the leading byte of a serialized token,
     * so ordinal 0 reads as CONSTANT and 2 as PRE_EVAL. Reordering the enum would change how saved
     * bytes are read back.
     */
    private static TokenType[] tokenTypes = TokenType.values();
    private static final String TAG = "BBKCalculator/CalculatorExpr";

    /**
     * Common shape of the three token kinds. toDisplayText gives the characters the token occupies
     * on screen, which is also the unit every cursor-position method counts in. write emits the
     * bytes that readToken reads back.
     */
    private static abstract class Token {
        abstract CharSequence toDisplayText(Context context);

        abstract void write(DataOutput out) throws IOException;

        abstract TokenType getType();
    }

    /**
     * Constants and pre-evaluated tokens are written with their ordinal as the first byte;
     * operators write a key byte instead. readToken takes any first byte below 32 as an ordinal,
     * including bytes that read as negative, so only operator bytes of 32 or more come back as
     * OperatorToken.
     */
    private enum TokenType {
        CONSTANT,
        OPERATOR,
        PRE_EVAL
    }

    /**
     * One hundredth, the factor behind every percent step. evalSuffix multiplies by it for a plain
     * "%" (50% gives 0.5), and the getPercentFactor methods use it to build 1 ± x/100.
     */
    private static final CalcResult percentScale = new CalcResult(100L).reciprocal();

    /**
     * Number under edit, kept as strings so the exact typed digits survive. whole holds integer
     * digits without grouping, fraction holds the digits after the point, and hasPoint records
     * whether a point was typed; it is true with an empty fraction for text like "12.". exponent
     * is a power of ten, where 0 means no exponent. Cursor offsets passed to its methods count
     * characters of toString(), which groups whole and shows "E" plus the exponent.
     */
    private static class ConstantToken extends Token implements Cloneable {
        private static final String TAG = "BBKCalculator/CalculatorExpr/Constant";
        private String whole = "";
        private String fraction = "";
        private boolean hasPoint = false;
        /**
         * Bit flags of the info byte written by write: FRACTION_FLAG means a fraction string
         * follows, and EXPONENT_FLAG means an int exponent follows. Example: "1.5E3" sets both,
         * giving info 1 | 2 = 3.
         */
        private static int FRACTION_FLAG = 1;
        private static int EXPONENT_FLAG = 2;
        private int exponent = 0;
        /**
         * Set only by the string constructor from its exponentTail argument. It is cut at its
         * first "." and emptied when the parsed exponent is negative; clone does not copy it.
         */
        private String exponentTail = "";

        ConstantToken() {
        }

        /**
         * Rebuilds a constant from result text, such as a PreEvalToken's pending text. With an
         * "E", the part before it is split at "." and the part after it is parsed as the exponent,
         * and hasPoint is set even without a point: "1.5E12" gives whole "1", fraction "5" and
         * exponent 12. Without "E", "12.34" gives whole "12" and fraction "34", and plain "1234"
         * goes to whole. An exponent that fails to parse is logged and stays 0.
         */
        ConstantToken(String str,String exponetTail) {
            this.exponentTail = exponetTail;
            // Null or empty text leaves a blank token, for which isBlank is true; exponentTail is
            // kept as given.
            if (TextUtils.isEmpty(str))
                return;

            if(str.contains("E")){
                hasPoint = true;
                int decimalIndex = str.indexOf(".");
                if (decimalIndex > 0) {
                    whole = str.substring(0, decimalIndex);
                    fraction = str.substring(decimalIndex + 1,str.indexOf("E"));
                } else if (decimalIndex == 0) {
                    fraction = str.substring(0,str.indexOf("E"));
                } else {
                    whole = str.substring(0,str.indexOf("E"));
                }
                try {
                    exponent = Integer.parseInt(str.substring(str.indexOf("E") + 1,str.length()));
                } catch (Exception e) {
                    VLog.e(TAG,"Constant e:"+e.getMessage());
                }
                if(this.exponentTail.contains(".")){
                    int position = this.exponentTail.indexOf(".");
                    this.exponentTail = this.exponentTail.substring(0,position);
                }
                if(exponent < 0) {
                    this.exponentTail = "";
                }
            }else if(str.contains(".")){
                hasPoint = true;
                int pointIndex = str.indexOf(".");
                if (pointIndex > 0) {
                    whole = str.substring(0, pointIndex);
                    fraction = str.substring(pointIndex + 1);
                } else {
                    fraction = str;
                }
            }else{
                whole = str;
            }
            // Commas are stripped only after splitting, so grouped input like "1,234.5" becomes
            // whole "1234" and fraction "5".
            whole = whole.replaceAll(",", "");
            fraction = fraction.replaceAll(",", "");
        }

        /**
         * Reads the layout written by write, after readToken has consumed the type byte. It reads
         * whole as UTF, then the info byte, then the fraction if FRACTION_FLAG is set and the
         * exponent if EXPONENT_FLAG is set. An exponent that was not written stays 0.
         */
        ConstantToken(DataInput in) throws IOException {
            whole = in.readUTF();
            byte info = in.readByte();
            if ((info & FRACTION_FLAG) != 0) {
                hasPoint = true;
                fraction = in.readUTF();
            } else {
                fraction = "";
            }
            if ((info & EXPONENT_FLAG) != 0) {
                exponent = in.readInt();
            }
        }

        /**
         * Both separators come from KeyClassifier and are used by keepPrefix and keepSuffix to
         * re-parse toString() output.
         */
        private String decimalSeparator() {
            return String.valueOf(KeyClassifier.decimalPoint());
        }

        private String groupSeparator() {
            return String.valueOf(KeyClassifier.groupingSeparator());
        }

        @Override
        public TokenType getType() {
            return TokenType.CONSTANT;
        }

        /**
         * Display text is exactly toString(), so cursor arithmetic through tokenLength and through
         * toDisplayText agrees for constants.
         */
        @Override
        public CharSequence toDisplayText(Context context) {
            return toString();
        }

        @Override
        void write(DataOutput out) throws IOException {
            VLog.d(TAG,"write: ");
            byte info = 0;
            if (hasPoint) info |= FRACTION_FLAG;
            if (exponent != 0) info |= EXPONENT_FLAG;
            out.writeByte(TokenType.CONSTANT.ordinal());
            out.writeUTF(whole);
            out.writeByte(info);
            if (hasPoint) out.writeUTF(fraction);
            if (exponent != 0) out.writeInt(exponent);
        }

        @Override
        public Object clone() {
            ConstantToken res = new ConstantToken();
            res.whole = whole;
            res.fraction = fraction;
            res.hasPoint = hasPoint;
            res.exponent = exponent;
            return res;
        }

        /**
         * Adds one key at the end of the number. The point is refused (false) once a point exists
         * or an exponent is set. With an exponent, a digit extends it while its magnitude is at
         * most 10000, keeping the sign: 5 then 3 gives 53, and -5 then 3 gives -53. Otherwise the
         * digit goes to fraction after a point, else to whole. Because exponent 0 means none,
         * digits never start an exponent here; setExponent does that.
         */
        public boolean appendDigit(int id) {
            if (id == R.id.dec_point) { // decimal point
                if (hasPoint || exponent != 0) {
                    return false;
                }
                hasPoint = true;
                return true;
            }
            int val = KeyClassifier.digitValueOfId(id);
            if (exponent != 0) {
                if (Math.abs(exponent) <= 10000) {
                    if (exponent > 0) {
                        exponent = exponent * 10 + val;
                    } else {
                        exponent = exponent * 10 - val;
                    }
                    return true;
                }
                return false;
            }
            if (hasPoint) {
                fraction = fraction + val;
            } else {
                whole = whole + val;
            }
            return true;
        }

        /**
         * Inserts a key at a cursor offset inside this token's display text. Offsets are measured
         * against whole as grouped by KeyClassifier.formatDisplayNumber, so separators count as
         * characters. A point inside the whole splits it: "12,345" at offset 3 gives whole "12"
         * and fraction "345", that is "12.345". A point at or past the end only sets hasPoint. The
         * point is refused under the same rules as in appendDigit.
         */
        public boolean insertDigit(int id, int position) {
            if (position < 0){
                position = 0;
            }
            String wholeNumberText = KeyClassifier.formatDisplayNumber(whole);
            int wholeLength = wholeNumberText.length();
            if (id == R.id.dec_point) { // decimal point
                if (hasPoint || exponent != 0) {
                    return false;
                }
                hasPoint = true;
                if (position<wholeLength) {
                    whole = wholeNumberText.substring(0, position);
                    fraction = wholeNumberText.substring(position, wholeLength);
                    whole = whole.replaceAll(",", "");
                    fraction = fraction.replaceAll(",", "");
                }
                return true;
            }
            return insertDigitValue(id, position, wholeNumberText, wholeLength);
        }

        /**
         * Same as insertDigit, except that R.id.dec_point_ex is the key treated as the point; the
         * side-expression edit methods use it.
         */
        public boolean insertDigitEx(int id, int position) {
            if (position < 0){
                position = 0;
            }
            String wholeNumberText = KeyClassifier.formatDisplayNumber(whole);
            int wholeLength = wholeNumberText.length();
            if (id == R.id.dec_point_ex) { // decimal point of the side expressions
                if (hasPoint || exponent != 0) {
                    return false;
                }
                hasPoint = true;
                if (position<wholeLength) {
                    whole = wholeNumberText.substring(0, position);
                    fraction = wholeNumberText.substring(position, wholeLength);
                    whole = whole.replaceAll(",", "");
                    fraction = fraction.replaceAll(",", "");
                }
                return true;
            }
            return insertDigitValue(id, position, wholeNumberText, wholeLength);
        }

        // Inserts the digit of the key id at the display position: into the exponent, fraction or whole part.
        private boolean insertDigitValue(int id, int position, String wholeNumberText, int wholeLength) {
            int val = KeyClassifier.digitValueOfId(id);
            String fractionText;
            int fractionLength;
            // Index of "E" in the rendered text, or -1 without an exponent. When an exponent is
            // set, toString() leaves whole ungrouped, so this index is whole's digit count plus
            // the point and fraction.
            int exponentLen = toString().indexOf("E");
            // A cursor after the "E" edits the exponent. An exponent whose magnitude already
            // exceeds 10000 refuses the key.
            if (exponent != 0 && position > exponentLen) {
                if (Math.abs(exponent) > 10000) {
                    return false;
                }
                // pos is the offset among the exponent's own characters, counting a leading "-".
                // Example: text "1.5E12" has E at 3. Cursor 6 gives pos 2, equal to the length, so
                // the digit is appended and 7 makes 127. Cursor 5 gives pos 1, so "1"+"7"+"2" =
                // 172.
                int pos = position - exponentLen -1;
                String expText = ""+exponent;
                int expLength = expText.length();
                String newExp;
                if (pos < expLength) {
                    String expPre = expText.substring(0, pos);
                    String expMiddle = val + "";
                    String expPost = expText.substring(pos, expLength);
                    newExp = expPre + expMiddle + expPost;
                } else {
                    String expMiddle = val + "";
                    newExp = expText + expMiddle;
                }
                // A result too large for int fails to parse. The failure is logged, and control
                // falls through to the fraction and whole branches below instead of returning.
                try {
                    exponent = Integer.parseInt(newExp);
                    return true;
                } catch (NumberFormatException e) {
                    VLog.e(TAG,"NumberFormatException"+e);
                }
            }

            // A cursor past the grouped whole and the point edits the fraction, and pos counts the
            // fraction digits before the cursor. For "12.34" (wholeLength 2), cursor 4 gives pos
            // 1, so 9 makes "394". A cursor at or past the end appends.
            if (hasPoint && position > wholeLength) {
                int pos = position - wholeLength - 1;
                fractionText = fraction;
                fractionLength = fractionText.length();
                if (pos < fractionLength) {
                    String fracPre = fractionText.substring(0, pos);
                    String fracMiddle = val + "";
                    String fracPost = fractionText.substring(pos, fractionLength);
                    fraction = fracPre + fracMiddle + fracPost;
                } else {
                    String fracMiddle = val + "";
                    fraction = fraction + fracMiddle;
                }
            } else {
                // Otherwise the digit goes into the grouped whole text, and separators are
                // stripped afterwards. Example: "1,234" with cursor 2 (after "1,") and digit 9
                // gives "1,9234", stored as whole "19234". A cursor at or past the end appends to
                // whole.
                if(position < wholeLength) {
                    String wholePre = wholeNumberText.substring(0, position);
                    String wholeMiddle = val + "";
                    String wholePost = wholeNumberText.substring(position, wholeLength);
                    whole = wholePre + wholeMiddle + wholePost;
                } else {
                    whole = whole + val;
                }
                whole = whole.replaceAll(",", "");
            }
            return true;
        }

        /**
         * The only way to start an exponent, because appendDigit and insertDigit extend one but
         * never create it; it is reached through setLastExponent.
         */
        public void setExponent(int exponent) {
            this.exponent = exponent;
        }

        /**
         * Removes the last typed character, working backwards in the order exponent, fraction,
         * point, whole. The exponent drops a digit by integer division: 123 becomes 12, and a
         * one-digit exponent such as -5 becomes 0, which removes it. The last branch expects whole
         * to be nonempty; deleteLast removes the token as soon as isBlank holds.
         */
        public void deleteDigit() {
            VLog.d(TAG,"delete: ");
            if (exponent != 0) {
                exponent = exponent / 10;
            } else if (!fraction.isEmpty()) {
                fraction = fraction.substring(0, fraction.length() - 1);
            } else if (hasPoint) {
                hasPoint = false;
            } else {
                whole = whole.substring(0, whole.length() - 1);
            }
        }

        /**
         * Removes the character just before cursor offset pos in this token's display text. It
         * picks the part of the number the offset falls in: exponent digits, fraction digits, the
         * point itself, or the grouped whole. Offset 0 removes nothing.
         */
        public void deleteDigitAt(int pos) {
            String wholeNumberText = KeyClassifier.formatDisplayNumber(whole);
            int wholeLength = wholeNumberText.length();
            VLog.i(TAG," length="+wholeLength+" index="+pos);
            int exponentLen = toString().indexOf("E");
            if (exponent != 0 && pos > exponentLen) {
                String newExp;
                // A cursor directly after the "E" points at the marker itself, so nothing is
                // removed.
                if (pos != exponentLen+1) {
                    // pre counts the exponent characters up to and including the deleted one.
                    // Example: "1E123" has E at 1. Cursor 3 gives pre 1, keeping "" + "23" = 23.
                    // Cursor 5 gives pre 3, the length, so the last digit is cut, giving 12.
                    int posWhole = pos - exponentLen;
                    int pre = posWhole - 1;
                    String expText = ""+exponent;
                    int expLength = expText.length();
                    if (pre > 0 && pre < expLength) {
                        String expPre = expText.substring(0, pre-1);
                        String expPost = expText.substring(pre, expLength);
                        newExp = expPre + expPost;
                    } else {
                        String expNew = expText.substring(0, expLength - 1);
                        newExp = expNew;
                    }
                    // Emptying the exponent, or leaving only "-", fails to parse and resets it to
                    // 0, which removes the "E" part.
                    try {
                        exponent = Integer.parseInt(newExp);
                    } catch (NumberFormatException e) {
                        exponent = 0;
                    }
                }
            } else if (!fraction.isEmpty() && pos > wholeLength + 1) {
                // A cursor more than one past the grouped whole lies inside the fraction, and
                // fracPos is the number of fraction digits before the cursor. Example: "12.345"
                // (wholeLength 2) with cursor 5 gives fracPos 2 and keeps "3" + "5", removing the
                // 4. Cursor 6 gives fracPos 3, the length, so the last digit goes.
                String fractionText = fraction;
                int fractionLength = pos - wholeLength;
                int fracPos = fractionLength - 1;
                int fracLength = fractionText.length();
                if (fracPos > 0 && fracPos < fracLength) {
                    String premark = fractionText.substring(0, fracPos-1);
                    String position = fractionText.substring(fracPos, fracLength);
                    fraction = premark + position;
                } else {
                    String pre = fractionText.substring(0, fracLength - 1);
                    fraction = pre;
                }
            } else if (hasPoint && pos == wholeLength+1){
                hasPoint = false;
                whole = whole + fraction;
                fraction = "";
            } else if (pos <= wholeLength) {
                if (pos != 0) {
                    char deleteChar = wholeNumberText.charAt(pos - 1);
                    if (deleteChar == ',') {
                        String wholePre = wholeNumberText.substring(0, pos -2);
                        String wholePost = wholeNumberText.substring(pos-1, wholeLength);
                        whole = wholePre + wholePost;
                    } else {
                        if (pos < wholeLength) {
                            String wholePre1 = wholeNumberText.substring(0, pos - 1);
                            String wholePost1 = wholeNumberText.substring(pos,wholeLength);
                            whole = wholePre1+wholePost1;
                        } else {
                            String wholeNew = wholeNumberText.substring(0, wholeLength - 1);
                            whole = wholeNew;
                        }
                    }
                    whole = whole.replaceAll(",","");
                }
            } else if (whole.length() > 0) {
                String wholeNew1 = whole.substring(0, whole.length() - 1);
                whole = wholeNew1;
            }
        }

        /**
         * Blank means no point and no whole digits; fraction and exponent are not consulted. Edit
         * callers remove a constant once it turns blank, and insertExpr drops a blank prefix.
         */
        public boolean isBlank() {
            return !hasPoint && whole.isEmpty();
        }

        /**
         * Rebuilds this token from the first prefixLength characters of toString(); with
         * keepSuffix on a second clone it splits a number at the cursor. Group separators are
         * removed first. The separator is escaped with a backslash because replaceAll takes a
         * regular expression, where an unescaped "." would match every character. Example:
         * "12,345.6" with prefix 4 gives "12,3", so whole "123".
         */
        public void keepPrefix(int prefixLength){
            String prefixTk = this.toString().substring(0, prefixLength).replaceAll("\\"+groupSeparator(), "");
            whole = "";
            fraction = "";
            hasPoint = false;
            exponent = 0;
            // With an "E", the text before it is split at the decimal separator and the text after
            // it is parsed as the exponent. Without a separator, hasPoint is cleared. A failed
            // exponent parse is logged and leaves 0.
            if (prefixTk.contains("E")) {
                hasPoint = true;
                int decimalIndex = prefixTk.indexOf(decimalSeparator());
                if (decimalIndex > 0) {
                    whole = prefixTk.substring(0, decimalIndex);
                    fraction = prefixTk.substring(decimalIndex + 1,prefixTk.indexOf("E"));
                } else if (decimalIndex == 0) {
                    fraction = prefixTk.substring(decimalIndex + 1,prefixTk.indexOf("E"));
                } else {
                    whole = prefixTk.substring(0,prefixTk.indexOf("E"));
                    hasPoint = false;
                }
                try {
                    exponent = Integer.parseInt(prefixTk.substring(prefixTk.indexOf("E") + 1,prefixTk.length()));
                }catch (NumberFormatException e){
                    VLog.e(TAG,"NumberFormatException in prefixTk"+e);
                }
            } else if(prefixTk.contains(decimalSeparator())) {
                // Plain decimal: "12.3" gives whole "12" and fraction "3", and a leading separator
                // leaves whole empty.
                hasPoint = true;
                int pointIndex = prefixTk.indexOf(decimalSeparator());
                if (pointIndex > 0) {
                    whole = prefixTk.substring(0, pointIndex);
                }
                fraction = prefixTk.substring(pointIndex + 1);
            } else {
                whole = prefixTk;
            }
        }

        /**
         * Rebuilds this token from toString() starting at suffixStartPosition, parsed the same way
         * as keepPrefix. Example with "12,345.6": from 4 gives "45.6", so whole "45" and fraction
         * "6". From 6 gives ".6", so an empty whole and fraction "6". From 0 keeps the whole
         * number.
         */
        public void keepSuffix(int suffixStartPosition){
            String suffixTk = this.toString().substring(suffixStartPosition).replaceAll("\\"+groupSeparator(), "");
            whole = "";
            fraction = "";
            hasPoint = false;
            exponent = 0;
            if(suffixTk.contains("E")) {
                hasPoint = true;
                int decimalIndex = suffixTk.indexOf(decimalSeparator());
                if (decimalIndex > 0) {
                    whole = suffixTk.substring(0, decimalIndex);
                    fraction = suffixTk.substring(decimalIndex + 1,suffixTk.indexOf("E"));
                } else if (decimalIndex == 0) {
                    fraction = suffixTk.substring(decimalIndex + 1,suffixTk.indexOf("E"));
                } else {
                    whole = suffixTk.substring(0,suffixTk.indexOf("E"));
                    hasPoint = false;
                }
                try {
                    exponent = Integer.parseInt(suffixTk.substring(suffixTk.indexOf("E")+ 1,suffixTk.length()));
                }catch (NumberFormatException e){
                    VLog.e(TAG,"NumberFormatException in sufixTk");
                }
            }else if (suffixTk.contains(decimalSeparator())) {
                hasPoint = true;
                int decimalIndex = suffixTk.indexOf(decimalSeparator());
                if ( decimalIndex > 0) {
                    whole = suffixTk.substring(0, decimalIndex);
                }
                fraction = suffixTk.substring(decimalIndex + 1);
            }else {
                whole = suffixTk;
            }
        }

        /**
         * Exact value as a Rational: the digits of whole and fraction joined, times 10^exponent,
         * over 10^(fraction length). Example: whole "12", fraction "5", exponent 2 gives 12500/10,
         * and exponent -1 gives 125/100. An empty whole counts as 0. A token with neither whole
         * nor fraction digits, such as a lone point, throws ExpressionException.
         */
        public Rational toRational() throws ExpressionException {
            String wholeForDiv;
            if (whole.isEmpty()) {
                if (fraction.isEmpty()) {
                    throw new ExpressionException();
                }
                wholeForDiv = "0";
            }else {
                wholeForDiv = whole;
            }
            VLog.d(TAG,"toRational,whole:"+wholeForDiv+",mFraction:"+fraction);
            BigInteger num;
            BigInteger den;
            wholeForDiv = wholeForDiv.replaceAll(",", "");
            // This strips commas from the stored fraction field itself, not only from a local
            // copy.
            fraction = fraction.replaceAll(",","");
            if (fraction!=null) {
                num = new BigInteger(wholeForDiv + fraction);
            } else {
                num = new BigInteger(wholeForDiv);
            }
            // Positive exponents scale the numerator and negative ones the denominator, so no
            // decimal rounding happens here.
            if (exponent > 0) num = num.multiply(BigInteger.TEN.pow(exponent));
            den = BigInteger.TEN.pow(fraction.length());
            if (exponent < 0) den = den.multiply(BigInteger.TEN.pow(-exponent));
            return new Rational(num, den);
        }

        /**
         * Renders the number both as shown and as counted by every cursor offset in this class.
         * whole is grouped by CalcStringUtils.formatDigitsWithCommas only when there is no
         * exponent; then the point with the fraction and "E" with the exponent follow, before
         * KeyClassifier.asString. Example: whole "12345" with fraction "6" gives "12,345.6", and
         * with exponent 3 it gives "12345.6E3". Changing this format changes the offset arithmetic
         * in insertDigitValue, deleteDigitAt, keepPrefix and keepSuffix.
         */
        @Override
        public String toString() {
            String wholeString;
            if (exponent!=0) {
                wholeString = whole;
            }else {
                wholeString = CalcStringUtils.formatDigitsWithCommas(whole,0,whole.length());
            }
            if (hasPoint) {
                wholeString += ".";
                wholeString += fraction;
            }
            if (exponent != 0){
                wholeString += "E" + exponent;
            }
            return KeyClassifier.asString(wholeString);
        }
    }

    /**
     * Operator, function or constant key, identified by its key id, which evaluation compares
     * against R.id values. It is serialized as one byte from KeyClassifier.keyIdToByte with no
     * type byte in front. readToken turns a first byte of 32 or more back into this token through
     * the byte constructor.
     */
    private static class OperatorToken extends Token {
        private static final String TAG = "BBKCalculator/CalculatorExpr/Operator";
        public final int resId;

        OperatorToken(int resId) {
            VLog.d(TAG,"Operator: resId"+resId);
            this.resId = resId;
        }
        OperatorToken(byte kId) {
            VLog.d(TAG,"Operator:"+(char)kId);
            this.resId = KeyClassifier.keyIdForOperatorByte(kId);
        }

        @Override
        TokenType getType() {
            return TokenType.OPERATOR;
        }

        /**
         * Shows the key's label. When KeyClassifier has a spoken description, a TtsSpan covers the
         * full label so speech output reads the description. The label's length is what
         * tokenLength counts for cursor positions.
         */
        @Override
        public CharSequence toDisplayText(Context context) {
            String pronunciation = KeyClassifier.descriptionForId(context, resId);
            VLog.d(TAG,"toCharSequence: desc "+pronunciation);
            if (pronunciation != null) {
                SpannableString spanString = new SpannableString(KeyClassifier.labelForId(context, resId));
                TtsSpan span = new TtsSpan.TextBuilder(pronunciation).build();
                spanString.setSpan(span, 0, spanString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spanString;
            } else {
                return KeyClassifier.labelForId(context, resId);
            }
        }

        @Override
        void write(DataOutput out) throws IOException {
            VLog.d(TAG,"write: ");
            try {
                out.writeByte(KeyClassifier.keyIdToByte(resId));
            } catch (java.lang.AssertionError e) {
                VLog.d(TAG,"Unexpected key id:"+resId);
            }
        }
    }


    /**
     * Reference to an earlier expression by index; evaluation gets its value from ExprResolver.
     * pendingText is what is shown and saved. displayText is kept only in memory and is read by
     * addKey when the reference is turned into an editable constant.
     */
    private static class PreEvalToken extends Token {
        private static final String TAG = "BBKCalculator/CalculatorExpr/PreEval";
        private final String pendingText;
        private final String displayText;
        public final long index;

        PreEvalToken(long index, String pendingText, String displayText) {
            this.index = index;
            this.pendingText = pendingText;
            this.displayText = displayText;
        }

        /**
         * Restores index and pendingText as written by write. displayText is not saved, so it is
         * set equal to pendingText.
         */
        PreEvalToken(DataInput in) throws IOException {
            index = (long) in.readInt();
            pendingText = in.readUTF();
            displayText = pendingText;
        }

        @Override
        public TokenType getType() {
            return TokenType.PRE_EVAL;
        }

        @Override
        public CharSequence toDisplayText(Context context) {
            VLog.d(TAG,"toCharSequence: ");
            return KeyClassifier.asString(pendingText);
        }

        /**
         * Writes the PRE_EVAL ordinal, the index as an int and pendingText. An index outside int
         * range throws AssertionError rather than being truncated.
         */
        @Override
        public void write(DataOutput out) throws IOException {
            VLog.d(TAG,"write: ");
            out.writeByte(TokenType.PRE_EVAL.ordinal());
            long longIndex = index;
            if (longIndex > Integer.MAX_VALUE || longIndex < Integer.MIN_VALUE) {
                throw new AssertionError("Expression index too big");
            }
            out.writeInt((int)longIndex);
            out.writeUTF(pendingText);
        }

        public String getDisplayText() {
            return displayText;
        }

        public String getPendingText() {
            return pendingText;
        }
    }

    /**
     * Reads an int count, then up to that many tokens into tokens. Reading stops at the first
     * token readToken cannot produce, so a short stream yields a shorter list instead of an
     * exception. Only tokens is created.
     */
    CalculatorExpr(DataInput in) throws IOException {
        tokens = new ArrayList<Token>();
        int len = in.readInt();
        for (int i = 0; i < len; ++i) {
            Token tk = readToken(in);
            if (tk == null) break;
            tokens.add(tk);
        }
    }

    /**
     * Same layout as the main reader, but it fills tokensEx when isEx is true and tokensExchange
     * otherwise, using readTokenEx; the other two lists stay null.
     */
    CalculatorExpr(DataInput in,boolean isEx) throws IOException {
        VLog.d(TAG,"CalculatorExpr" + ": ");
        int len = in.readInt();
        if (isEx) {
            tokensEx = new ArrayList<Token>();
            for (int i = 0; i < len; ++i) {
                Token tk = readTokenEx(in);
                if (tk == null) break;
                tokensEx.add(tk);
            }
        } else {
            tokensExchange = new ArrayList<Token>();
            for (int i = 0; i < len; ++i) {
                Token tk = readTokenEx(in);
                if (tk == null) break;
                tokensExchange.add(tk);
            }
        }
    }

    /**
     * Empty main expression; both side lists stay null.
     */
    public CalculatorExpr() { tokens = new ArrayList<Token>(); }

    /**
     * Empty side expressions: creates both side lists whatever isEx is, and leaves tokens null.
     */
    public CalculatorExpr(boolean isEx) {
        tokensEx = new ArrayList<Token>();
        tokensExchange = new ArrayList<Token>();
    }

    /**
     * Same effect as the single-boolean constructor; both arguments are ignored.
     */
    public CalculatorExpr(boolean isEx,boolean isExchange){
        tokensEx = new ArrayList<Token>();
        tokensExchange = new ArrayList<Token>();
    }

    public void clearTokens() {
        if (tokens != null)
            tokens.clear();
    }

    /**
     * Each of these three reads its list without a null check, so it needs an instance whose
     * constructor created that list.
     */
    public boolean isEmpty() { return tokens.isEmpty(); }

    public boolean isEmptyEx() { return tokensEx.isEmpty(); }

    public boolean isEmptyExchange() { return tokensExchange.isEmpty(); }

    /**
     * Returns a new main expression holding one PreEvalToken and leaves this instance unchanged.
     * When the shared static CalculatorUtils.flagUnused is set, it is cleared and commas are
     * removed from both texts, so only the first such call after the flag is set sees them
     * stripped.
     */
    public CalculatorExpr withPreEval(long index, String pendingText, String displayText) {
        if(CalculatorUtils.flagUnused){
            CalculatorUtils.flagUnused = false;
            pendingText = pendingText.replace(",","");
            displayText = displayText.replace(",","");
        }
        CalculatorExpr res = new CalculatorExpr();
        PreEvalToken preEval = new PreEvalToken(index, pendingText, displayText);
        res.tokens.add(preEval);
        return res;
    }

    /**
     * Twin of withPreEval for tokensEx. It uses the same one-shot flag, so whichever with* method
     * runs first after the flag is set consumes it.
     */
    public CalculatorExpr withPreEvalEx(long index, String pendingText, String displayText) {
        if(CalculatorUtils.flagUnused){
            CalculatorUtils.flagUnused = false;
            pendingText = pendingText.replace(",","");
            displayText = displayText.replace(",","");
        }
        CalculatorExpr res = new CalculatorExpr(true);
        PreEvalToken preEval = new PreEvalToken(index, pendingText, displayText);
        res.tokensEx.add(preEval);
        return res;
    }

    /**
     * Twin of withPreEval for tokensExchange. The two-boolean constructor creates both side lists,
     * and only tokensExchange is filled.
     */
    public CalculatorExpr withPreEvalExchange(long index, String pendingText, String displayText) {
        if(CalculatorUtils.flagUnused){
            CalculatorUtils.flagUnused = false;
            pendingText = pendingText.replace(",","");
            displayText = displayText.replace(",","");
        }
        CalculatorExpr res = new CalculatorExpr(false,false);
        PreEvalToken preEval = new PreEvalToken(index, pendingText, displayText);
        res.tokensExchange.add(preEval);
        return res;
    }

    @Override
    public Object clone() {
        CalculatorExpr res = new CalculatorExpr();
        if (tokens != null && tokens.size() > 0) {
            for (Token t : (ArrayList<Token>) tokens) {
                if (t instanceof ConstantToken) {
                    res.tokens.add((Token) ((ConstantToken) t).clone());
                } else res.tokens.add(t);
            }
        } else {
            VLog.d(TAG, "clone null , mExpr : " + tokens);
        }
        return res;
    }

    /**
     * Same copying rule as clone, for tokensEx; the result has no main list.
     */
    public Object copy() {
        CalculatorExpr res = new CalculatorExpr(true);
        for (Token t : (ArrayList<Token>) tokensEx) {
            if (t instanceof ConstantToken) {
                res.tokensEx.add((Token) ((ConstantToken) t).clone());
            } else res.tokensEx.add(t);
        }
        return res;
    }

    /**
     * Same copying rule, for tokensExchange.
     */
    public Object copyExchange() {
        CalculatorExpr res = new CalculatorExpr(false, false);
        for (Token t : (ArrayList<Token>) tokensExchange) {
            if (t instanceof ConstantToken) {
                res.tokensExchange.add((Token) ((ConstantToken) t).clone());
            } else res.tokensExchange.add(t);
        }
        return res;
    }

    /**
     * Return a CalculatorExpr containing a single PreEvalToken, wrapped in
     * parentheses when the pending text is negative.
     */
    public CalculatorExpr withSignedPreEval(long index, String pendingString, String displayText) {
        if(CalculatorUtils.flagUnused){
            CalculatorUtils.flagUnused = false;
            pendingString = pendingString.replace(",","");
            displayText = displayText.replace(",","");
        }
        CalculatorExpr res = new CalculatorExpr();
        PreEvalToken preEval = new PreEvalToken(index, pendingString, displayText);
        // Any "-" in the text triggers the parentheses, not only a leading one, so text such as
        // "1E-3" is wrapped too; "-5" becomes "(", -5, ")".
        if (pendingString.contains("-")) {
            res.tokens.add(new OperatorToken(R.id.lparen)); // "("
            res.tokens.add(preEval);
            res.tokens.add(new OperatorToken(R.id.rparen)); // ")"
        } else {
            res.tokens.add(preEval);
        }
        return res;
    }

    /**
     * True when the last main token is a constant; lastTokenIsConstant gives the same answer.
     */
    boolean endsWithConstant() {
        int len = tokens.size();
        Token lastToken = len == 0 ? null : (Token) tokens.get(len-1);
        return lastToken instanceof ConstantToken;
    }

    boolean lastTokenIsConstant() {
        int len = tokens.size();
        if (len == 0) {
            return false;
        }
        return (Token) tokens.get(len - 1) instanceof ConstantToken;
    }

    /**
     * True when any main token is not a ConstantToken, which counts pre-evaluated references and
     * trailing operators too: [5] gives false and [5, +] gives true.
     */
    public boolean hasInterestingOps() {
        trailingOpsStart();
        int len = tokens.size();
        for (int i = 0; i < len; ++i) {
            if (!((Token) tokens.get(i) instanceof ConstantToken))
                return true;
        }
        return false;
    }

    /**
     * True when any main token is an operator whose key KeyClassifier.isFunctionKey accepts; a
     * missing list counts as false.
     */
    public boolean hasFunctionOp() {
        if(tokens == null) {
            return false;
        }
        for (Token tk : (ArrayList<Token>) tokens) {
            if (tk instanceof OperatorToken
                    && KeyClassifier.isFunctionKey(((OperatorToken) tk).resId)) {
                return true;
            }
        }
        return false;
    }

    public void clearTokensEx() {
        if (tokensEx!=null)
            tokensEx.clear();
    }

    /**
     * Side-list twin of hasInterestingOps for tokensEx, which must exist;
     * hasInterestingOpsExchange below does the same for tokensExchange.
     */
    public boolean hasInterestingOpsEx() {
        VLog.d(TAG, "hasInterestingOpsEx: mExprEx ==  " + tokensEx);
        int len = tokensEx.size();
        for (int i = 0; i < len; ++i) {
            if (!((Token) tokensEx.get(i) instanceof ConstantToken))
                return true;
        }
        return false;
    }

    public void clearExchange() {
        VLog.d(TAG, "clearExchange: clear");
        if (tokensExchange != null)
            tokensExchange.clear();
    }

    public boolean hasInterestingOpsExchange() {
        VLog.d(TAG, "hasInterestingOpsExchange: mExprExchange ==  " + tokensExchange);
        int len = tokensExchange.size();
        for (int i = 0; i < len; ++i) {
            if (!((Token) tokensExchange.get(i) instanceof ConstantToken))
                return true;
        }
        return false;
    }

    /**
     * Collapses a trailing run of "(", "-", constant, ")" to the constant alone, with the minus
     * removed as well: [3, ×, (, -, 5, )] becomes [3, ×, 5]. The three removals run from the end,
     * and each index is taken after the previous removal: first ")", then "-" at the new size-2,
     * then "(" at the next size-2. Lists shorter than four tokens, and any other pattern, are left
     * unchanged.
     */
    public void simplifyTrailingParen() {
        final int len = tokens.size();
        if (len < 4)
            return;
        Token terminator = (Token)(tokens.get(len - 1));
        if (!(terminator instanceof OperatorToken) ||
                ((OperatorToken) terminator).resId != R.id.rparen)
            return;
        Token lastChar = (Token)(tokens.get(len - 2));
        if (!(lastChar instanceof ConstantToken))
            return;

        Token parenTk = (Token)(tokens.get(len - 3));
        Token possibleLParen = (Token)(tokens.get(len - 4));
        final int parenTkId = parenTk instanceof OperatorToken ?
                ((OperatorToken)parenTk).resId : 0;
        final int possibleLParenId = possibleLParen instanceof OperatorToken
                ? ((OperatorToken)possibleLParen).resId : 0;
        if (parenTkId != R.id.op_sub || possibleLParenId != R.id.lparen)
            return;
        tokens.remove(tokens.size() - 1);
        tokens.remove(tokens.size() - 2);
        tokens.remove(tokens.size() - 2);
    }

    /**
     * Reads one serialized token. A first byte below 32 selects a TokenType ordinal; because Java
     * bytes are signed, the upper half of byte values read as negative and also take this path. A
     * pre-evaluated token saved with index -1 comes back as a new constant holding only a point.
     * OPERATOR has no serialized form of its own here, so its ordinal reaches default and becomes
     * an IOException.
     */
    public static Token readToken(DataInput in) {
        try {
            byte kId = in.readByte();
            if(kId < 32) {
                TokenType tt = tokenTypes[kId];
                switch (tt) {
                    case CONSTANT:
                        Token constantTk = new ConstantToken(in);
                        return constantTk;
                    case PRE_EVAL: {
                        PreEvalToken preEvalTk = new PreEvalToken(in);
                        if(preEvalTk.index == -1L) {
                            ConstantToken unuseTk = new ConstantToken();
                            unuseTk.appendDigit(R.id.dec_point);
                            return unuseTk;
                        }
                        return preEvalTk;
                    }
                    default:
                        throw new IOException("Bad save file format");
                }
            } else {
                return new OperatorToken(kId);
            }
        } catch (Exception e) {
            // Any failure, including end of input, gives null rather than an exception. The
            // constructors stop reading at that null, and the display and write methods skip null
            // tokens.
            VLog.e(TAG,"Exception e = "+e);
            return null;
        }
    }

    /**
     * Twin of readToken for side lists. It differs only in passing R.id.dec_point_ex to
     * appendDigit for an index -1 reference.
     */
    public static Token readTokenEx(DataInput in) {
        try {
            byte kId = in.readByte();
            if(kId < 32) {
                TokenType tt = tokenTypes[kId];
                switch (tt) {
                    case CONSTANT:
                        Token constantTk = new ConstantToken(in);
                        return constantTk;
                    case PRE_EVAL: {
                        PreEvalToken preEvalTk = new PreEvalToken(in);
                        if(preEvalTk.index == -1L) {
                            ConstantToken unuseTk = new ConstantToken();
                            unuseTk.appendDigit(R.id.dec_point_ex);
                            return unuseTk;
                        }
                        return preEvalTk;
                    }
                    default:
                        throw new IOException("Bad save file format");
                }
            } else {
                return new OperatorToken(kId);
            }
        }catch (Exception e) {
            VLog.e(TAG,"Exception e"+e);
            return null;
        }
    }

    /**
     * Sets the exponent of the last main token, which must be a ConstantToken, since the cast is
     * unchecked.
     */
    void setLastExponent(int exponent) { // Last token is the exponent.
        ((ConstantToken) tokens.get(tokens.size() - 1)).setExponent(exponent);
    }

    /**
     * The append flag becomes addToken's isEx argument. True adds the operator at the end; false
     * inserts it just before the last token, so [5, +, 3] with × and false gives [5, +, ×, 3].
     */
    public void appendOperator(int id, boolean append) {
        addToken(new OperatorToken(id), append);
    }

    /**
     * Whether the last token is a binary operator.
     */
    boolean endsWithBinaryOp() {
        // A missing list or a null last token counts as false, as does any non-operator.
        // KeyClassifier.isOperatorKey decides which keys are binary.
        int len = tokens == null ? 0 : tokens.size();
        if (len == 0) {
            return false;
        }

        Token terminator = (Token) tokens.get(len - 1);
        if (terminator == null) {
            return false;
        }
        if (!(terminator instanceof OperatorToken)) {
            return false;
        }
        int resId = ((OperatorToken)terminator).resId;
        return KeyClassifier.isOperatorKey(resId);
    }

    /**
     * Side-list twins of endsWithBinaryOp, one for tokensEx and one for tokensExchange.
     */
    boolean endsWithBinaryOpEx() {
        int len = tokensEx == null ? 0 : tokensEx.size();
        if (len == 0) {
            return false;
        }

        Token terminator = (Token) tokensEx.get(len - 1);
        if (terminator == null) {
            return false;
        }
        if (!(terminator instanceof OperatorToken)) {
            return false;
        }
        int resId = ((OperatorToken)terminator).resId;
        return KeyClassifier.isOperatorKey(resId);
    }

    boolean endsWithBinaryOpExchange() {
        int len = tokensExchange == null ? 0 : tokensExchange.size();
        if (len == 0) {
            return false;
        }

        Token terminator = (Token) tokensExchange.get(len - 1);
        if (terminator == null) {
            return false;
        }
        if (!(terminator instanceof OperatorToken)) {
            return false;
        }
        int resId = ((OperatorToken)terminator).resId;
        return KeyClassifier.isOperatorKey(resId);
    }

    /**
     * Bounds-checked test used by addKey's loop, so stepping the index below 0 or past the end
     * ends that loop instead of throwing.
     */
    private boolean isBinaryOperatorAt(int tokenIndex) {
        if (tokens == null || tokenIndex < 0 || tokenIndex >= tokens.size())
            return false;
        Token tk = (Token) tokens.get(tokenIndex);
        if (tk == null)
            return false;
        if (!(tk instanceof OperatorToken))
            return false;
        int resId = ((OperatorToken) tk).resId;
        return KeyClassifier.isOperatorKey(resId);
    }

    /**
     * Side-list version for tokensEx when isEx, else tokensExchange; out-of-range indexes give
     * false.
     */
    private boolean isBinaryOperatorAtSide(int tokenIndex,boolean isEx){
        if (isEx) {
            if (tokenIndex < 0 || tokenIndex >= tokensEx.size())
                return false;
            Token tk = (Token) tokensEx.get(tokenIndex);
            if (!(tk instanceof OperatorToken))
                return false;
            int resId = ((OperatorToken)tk).resId;
            return KeyClassifier.isOperatorKey(resId);
        }else {
            if (tokenIndex < 0 || tokenIndex >= tokensExchange.size())
                return false;
            Token tk = (Token) tokensExchange.get(tokenIndex);
            if (!(tk instanceof OperatorToken))
                return false;
            int resId = ((OperatorToken)tk).resId;
            return KeyClassifier.isOperatorKey(resId);
        }
    }

    /**
     * Only operator keys can give true. tokenIndexAt returns the first token whose end reaches
     * pos, so the offset lies within that token except when pos is past the end of the text; then
     * the last token is returned and the test fails. Example: with "12", "+" (end 3), pos 5 gives
     * false and pos 2 gives true. An empty list gives true only for pos 0.
     */
    public boolean isCursorInToken(Context context, int id, int pos) {
        if (!KeyClassifier.isOperatorKey(id))
            return false;
        int tkPos = tokenIndexAt(context, pos);
        return pos - startOffsetOfToken(context, tkPos) <= tokenLength(context, tkPos);
    }

    public boolean isCursorInTokenSide(Context context, int id, int pos, boolean isEx) {
        if (!KeyClassifier.isOperatorKey(id))
            return false;
        int tkPos = tokenIndexAtSide(context, pos, isEx);
        return pos - startOffsetOfTokenSide(context, tkPos, isEx) <= tokenLengthAt(context, tkPos, isEx);
    }

    /**
     * R.id.op_mul is passed only to pass isCursorInToken's operator-key test. Inside a constant,
     * the text before the cursor qualifies when it has no decimal point, has at most 4 characters
     * and contains a grouping separator. With "1,234", cursor 3 gives "1,2", so true; cursor 5
     * gives all five characters, so false.
     */
    public boolean isInsideExponent(Context context, int pos){
        if(!isCursorInToken(context, R.id.op_mul, pos))
            return false;
        Token tk;
        int tkLen = tokens.size();
        int tkPos = tokenIndexAt(context, pos);
        if(tkLen == 0)
            tk = null;
        else
            tk = (Token)tokens.get(tkPos);
        if(tk instanceof ConstantToken) {
            int exprPos = pos - startOffsetOfToken(context,tkPos);
            String preTk = tk.toString().substring(0, exprPos);
            if (!preTk.contains("" + KeyClassifier.decimalPoint())
                    && preTk.length() <= 4
                    && preTk.contains("" + KeyClassifier.groupingSeparator()))
                return true;
        }
        return false;
    }

    /**
     * Indexes at or past the end append instead of throwing.
     */
    public void addToken(int pos,Token token){
        if(pos >= tokens.size()) {
            tokens.add(token);
        } else {
            tokens.add(pos, token);
        }
    }

    /**
     * A trailing constant loses one character through deleteDigit and is removed only once blank;
     * any other token is removed whole. Example: [12, +] becomes [12], then [1], then [].
     */
    public void deleteLast() {
        final int len = tokens.size();
        if (len == 0) {
            return;
        }
        Token lastTk = (Token) tokens.get(len - 1);
        if (lastTk instanceof ConstantToken) {
            ((ConstantToken) lastTk).deleteDigit();
            if (!((ConstantToken) lastTk).isBlank())
                return;
        }
        tokens.remove(len - 1);
    }

    /**
     * Deletes the character before display position pos. Inside a constant it calls deleteDigitAt
     * with an offset relative to the token start; otherwise it removes the whole token at that
     * position.
     */
    public void deleteAt(Context context, int pos) {
        if(tokens.size() == 0){
            return;
        }
        int tkPostion = tokenIndexAt(context, pos);
        Token tk = (Token) tokens.get(tkPostion);
        if(tk instanceof ConstantToken) {
            ((ConstantToken) tk).deleteDigitAt(pos-startOffsetOfToken(context, tkPostion));
            if(!((ConstantToken) tk).isBlank()) {
                return;
            }
        }
        tokens.remove(tkPostion);
    }

    /**
     * Side-list version of deleteAt, for tokensEx when isEx and tokensExchange otherwise.
     */
    public void deleteAtSide(Context context, int pos,boolean isEx) {
        if (isEx) {
            if (tokensEx.size() == 0) {
                return;
            }
            int tkPostion = tokenIndexAtSide(context, pos, isEx);
            Token tk = (Token) tokensEx.get(tkPostion);
            if (tk instanceof ConstantToken) {
                ((ConstantToken) tk).deleteDigitAt(pos - startOffsetOfTokenSide(context, tkPostion, isEx));
                if (!((ConstantToken) tk).isBlank()) {
                    return;
                }
            }
            tokensEx.remove(tkPostion);
        } else {
            if (tokensExchange.size() == 0) {
                return;
            }
            int tkPostion = tokenIndexAtSide(context, pos, isEx);
            Token tk = (Token) tokensExchange.get(tkPostion);
            if (tk instanceof ConstantToken) {
                ((ConstantToken) tk).deleteDigitAt(pos - startOffsetOfTokenSide(context, tkPostion, isEx));
                if (!((ConstantToken) tk).isBlank()) {
                    return;
                }
            }
            tokensExchange.remove(tkPostion);
        }
    }

    /**
     * Deletes at the cursor, with one exception: when the token there sits between two constants,
     * it removes that token and the constant after it and returns the latter's display text. The
     * caller can then re-enter those characters into the preceding number. Example: [12, +, 34]
     * with the cursor on "+" leaves [12] and returns "34". The first and last tokens never take
     * this path; otherwise it acts as deleteAt and returns null.
     */
    public String deleteAndCombine(Context context, int pos) {
        final int len = tokens.size();
        if (len == 0) {
            return null;
        }
        int tkPostion = tokenIndexAt(context, pos);
        VLog.d(TAG,"deleteAndCombineNumber,pos:"+tkPostion);
        Token tk = (Token) tokens.get(tkPostion);

        if((tkPostion > 0) && (tkPostion < (len - 1))){
            Token nextTk = (Token) tokens.get(tkPostion + 1);
            Token preTk = (Token) tokens.get(tkPostion - 1);
            if((preTk instanceof ConstantToken) && (nextTk instanceof ConstantToken)) {
                String combineString = ((ConstantToken) nextTk).toString();
                tokens.remove(tkPostion + 1);
                tokens.remove(tkPostion);
                return combineString;
            }
        }
        if(tk instanceof ConstantToken) {
            ((ConstantToken) tk).deleteDigitAt(pos - startOffsetOfToken(context, tkPostion));
            if(!((ConstantToken) tk).isBlank()) {
                return null;
            }
        }
        tokens.remove(tkPostion);
        return null;
    }

    /**
     * Same as deleteAndCombine, for tokensEx.
     */
    public String deleteAndCombineEx(Context context, int pos) {
        final int len = tokensEx.size();
        if (len == 0) {
            return null;
        }
        int tkPostion = tokenIndexAtSide(context, pos, true);
        Token tk = (Token) tokensEx.get(tkPostion);

        if((tkPostion > 0) && (tkPostion < (len - 1))){
            Token nextTk = (Token) tokensEx.get(tkPostion + 1);
            Token preTk = (Token) tokensEx.get(tkPostion - 1);
            if((preTk instanceof ConstantToken) && (nextTk instanceof ConstantToken)) {
                String combineString = ((ConstantToken) nextTk).toString();
                tokensEx.remove(tkPostion + 1);
                tokensEx.remove(tkPostion);
                return combineString;
            }
        }
        if(tk instanceof ConstantToken) {
            ((ConstantToken) tk).deleteDigitAt(pos - startOffsetOfTokenSide(context, tkPostion, true));
            if(!((ConstantToken) tk).isBlank()) {
                return null;
            }
        }
        tokensEx.remove(tkPostion);
        return null;
    }

    /**
     * Same as deleteAndCombine, for tokensExchange.
     */
    public String deleteAndCombineExchange(Context context, int pos) {
        final int len = tokensExchange.size();
        if (len == 0) {
            return null;
        }
        int tkPostion = tokenIndexAtSide(context, pos, false);
        Token tk = (Token) tokensExchange.get(tkPostion);

        if((tkPostion > 0) && (tkPostion < (len - 1))){
            Token nextTk = (Token) tokensExchange.get(tkPostion + 1);
            Token preTk = (Token) tokensExchange.get(tkPostion - 1);
            if((preTk instanceof ConstantToken) && (nextTk instanceof ConstantToken)) {
                String combineString = ((ConstantToken) nextTk).toString();
                tokensExchange.remove(tkPostion + 1);
                tokensExchange.remove(tkPostion);
                return combineString;
            }
        }
        if(tk instanceof ConstantToken) {
            ((ConstantToken) tk).deleteDigitAt(pos - startOffsetOfTokenSide(context, tkPostion, false));
            if(!((ConstantToken) tk).isBlank()) {
                return null;
            }
        }
        tokensExchange.remove(tkPostion);
        return null;
    }

    /**
     * Same rules as deleteLast, for tokensEx.
     */
    public void deleteLastEx() {
        final int len = tokensEx.size();
        if (len == 0) {
            return;
        }
        Token lastTk = (Token) tokensEx.get(len - 1);
        if (lastTk instanceof ConstantToken) {
            ((ConstantToken) lastTk).deleteDigit();
            if (!((ConstantToken) lastTk).isBlank())
                return;
        }
        tokensEx.remove(len - 1);
    }

    /**
     * Same rules as deleteLast, for tokensExchange.
     */
    public void deleteLastExchange() {
        final int len = tokensExchange.size();
        if (len == 0) {
            return;
        }
        Token lastTk = (Token) tokensExchange.get(len - 1);
        if (lastTk instanceof ConstantToken) {
            ((ConstantToken) lastTk).deleteDigit();
            if (!((ConstantToken) lastTk).isBlank())
                return;
        }
        tokensExchange.remove(len - 1);
    }

    /**
     * Removes trailing "+" and "-" operators from the side expression.
     */
    public void removeTrailingSignsEx() {
        while (true) {
            final int len = tokensEx.size();
            if (len == 0) {
                return;
            }
            Token lastTk = (Token) tokensEx.get(len - 1);
            if (!(lastTk instanceof OperatorToken)) {
                return;
            }
            int resId = ((OperatorToken) lastTk).resId;
            // Any other operator ends the loop, as does a non-operator, so [5, op_add_ex,
            // op_sub_ex] becomes [5] while [5, op_mul_ex] stays.
            if (resId != R.id.op_add_ex && resId != R.id.op_sub_ex) {
                break;
            }
            deleteLastEx();
        }
    }

    /**
     * Character length of the last main token when it is a constant, else 0; the list must be
     * nonempty.
     */
    public int lastConstantLength() {
        final int len = tokens.size();
        Token tk = (Token) tokens.get(len-1);
        VLog.d(TAG,"indexOfPND tk:"+tk.toString());
        if (tk instanceof ConstantToken) {
            return tk.toString().length();
        }
        return 0;
    }

    /**
     * Adds to l the index of every pre-evaluated reference in tokens whose result the resolver
     * does not have yet, skipping indexes already listed. It iterates over a copy of the list.
     * Skipping duplicates keeps the search in getTransitivelyReferencedExprs finite when
     * expressions refer to each other.
     */
    private void addReferencedExprs(ArrayList l, ExprResolver resolver) {
        if(tokens == null)
            return;
        VLog.d(TAG, "  addReferencedExprs: ");
        List oldTokens = new ArrayList();
        oldTokens.addAll(tokens);
        for (Token tk: (List<Token>)oldTokens) {
            if (tk instanceof PreEvalToken) {
                Long val = ((PreEvalToken) tk).index;
                VLog.d(TAG, "  addReferencedExprs: index " + val);
                if (resolver.getResult(val) == null && !l.contains(val)) {
                    l.add(val);
                }
            }
        }
    }

    /**
     * Side-list twin of addReferencedExprs, checking getExResult.
     */
    private void addReferencedExprsEx(ArrayList l, ExprResolver resolver) {
        if(tokensEx == null)
            return;
        VLog.d(TAG, "  addReferencedExprsEx: size == " + tokensEx.size());
        for (Token tk: (ArrayList<Token>) tokensEx) {
            if (tk instanceof PreEvalToken) {
                Long val = ((PreEvalToken) tk).index;
                VLog.d(TAG, "  addReferencedExprsEx: index " + val);
                if (resolver.getExResult(val) == null && !l.contains(val)) {
                    l.add(val);
                }
            }
        }
    }


    /**
     * Side-list twin of addReferencedExprs, checking getExchangeResult.
     */
    private void addReferencedExprsExchange(ArrayList l, ExprResolver resolver) {
        VLog.d(TAG, "  addReferencedExprs: ");
        if(tokensExchange == null)
            return;
        for (Token tk: (ArrayList<Token>) tokensExchange) {
            if (tk instanceof PreEvalToken) {
                Long val = ((PreEvalToken) tk).index;
                VLog.d(TAG, "  addReferencedExprs: index " + val);
                if (resolver.getExchangeResult(val) == null && !l.contains(val)) {
                    l.add(val);
                }
            }
        }
    }

    /**
     * Whether the token at tokenIndex can begin an operand, which lets evalTerm treat adjacency as
     * multiplication. Constants, references, and non-binary operators such as functions, "(" or
     * R.id.const_pi qualify; binary operators, "!" and ")" do not. Example: [2, const_pi]
     * evaluates as 2 × π. An index past the end gives false, and prefixCount is not consulted.
     */
    private boolean isOperandAt(int tokenIndex) {
        if (tokenIndex >= tokens.size())
            return false;
        Token tk = (Token) tokens.get(tokenIndex);
        if (!(tk instanceof OperatorToken)) {
            return true;
        }
        int resId = ((OperatorToken) tk).resId;
        if (KeyClassifier.isOperatorKey(resId))
            return false;
        return resId != R.id.op_fact && resId != R.id.rparen;
    }

    /**
     * Twin of isOperandAt for tokensEx.
     */
    private boolean isOperandAtEx(int tokenIndex) {
        if (tokenIndex >= tokensEx.size())
            return false;
        Token tk = (Token) tokensEx.get(tokenIndex);
        if (!(tk instanceof OperatorToken)) {
            return true;
        }
        int resId = ((OperatorToken) tk).resId;
        if (KeyClassifier.isOperatorKey(resId))
            return false;
        return resId != R.id.op_fact && resId != R.id.rparen;
    }

    /**
     * Twin of isOperandAt for tokensExchange.
     */
    private boolean isOperandAtExchange(int tokenIndex) {
        if (tokenIndex >= tokensExchange.size())
            return false;
        Token tk = (Token) tokensExchange.get(tokenIndex);
        if (!(tk instanceof OperatorToken)) {
            return true;
        }
        int resId = ((OperatorToken) tk).resId;
        if (KeyClassifier.isOperatorKey(resId))
            return false;
        return resId != R.id.op_fact && resId != R.id.rparen;
    }

    /**
     * In degree mode, multiplies by CalcResult.degreeFactor before a trigonometric function;
     * applyInverseDegrees divides by it after an inverse one.
     */
    private CalcResult applyDegrees(CalcResult val, EvalContext ctx) {
        return ctx.degreeMode ? val.multiply(CalcResult.degreeFactor) : val;
    }

    /**
     * Bounds an exponent-like argument by its text. A value whose textAt(0) string has no "-" and
     * more than four characters throws ExpressionException: "9999" passes, "12345" fails, and
     * negative text of any length passes. It runs before pow, exp, EE and the hyperbolic
     * functions.
     */
    private void checkNumberLength(EvalResult res) throws ExpressionException{
        String arg = res.value.textAt(0);
        if (arg.indexOf('-') < 0 && arg.length() > 4) {
            throw new ExpressionException();
        }
    }

    /**
     * Same length check for side-list results.
     */
    private void checkNumberLengthEx(EvalResultEx res) throws ExpressionException{
        String arg = res.value.textAt(0);
        if (arg.indexOf('-') < 0 && arg.length() > 4) {
            throw new ExpressionException();
        }
    }

    private void checkNumberLengthExchange(EvalResultExchange res) throws ExpressionException{
        String arg = res.value.textAt(0);
        if (arg.indexOf('-') < 0 && arg.length() > 4) {
            throw new ExpressionException();
        }
    }

    private CalcResult applyInverseDegrees(CalcResult val, EvalContext ctx) {
        return ctx.degreeMode ? val.divide(CalcResult.degreeFactor) : val;
    }

    public static class ExpressionException extends Exception {
        public ExpressionException(String message) {
            super(message);
        }

        public ExpressionException() {
            super();
        }
    }

    /**
     * Callback through which evaluation reaches earlier expressions by index, in three parallel
     * sets: main (getExpr, getResult, isDegreeMode, setResult), Ex and Exchange. A null from
     * getResult means not yet evaluated, which makes evalUnary compute the value through
     * nestedEval. The nested* methods return whatever the matching set* call returns.
     */
    public interface ExprResolver {
        CalculatorExpr getExpr(long index);
        CalculatorExpr getExprEx(long index);
        CalculatorExpr getExprExchange(long index);
        CalcResult getResult(long index);
        boolean isDegreeMode(long index);
        CalcResult setResult(long index, CalcResult res);
        CalcResult getExResult(long index);
        boolean isDegreeModeEx(long index);
        CalcResult setResultEx(long index, CalcResult res);
        CalcResult getExchangeResult(long index);
        boolean isDegreeExchange(long index);
        CalcResult setResultExchange(long index, CalcResult res);
    }

    /**
     * Per-evaluation settings handed down the recursive parse. prefixCount is where the trailing
     * binary operators start, and isTokenAt reports nothing at or past it. So [5, +] parses as
     * just 5 and ends at index 1, matching prefixCount.
     */
    static private class EvalContext {
        public final boolean degreeMode; // Currently in degree, not radian, mode.
        public final int prefixCount;  // How much of prefix of expression to evaluate.
        public final ExprResolver resolver;
        EvalContext(boolean degreeMode, int prefixCount, ExprResolver resolver) {
            this.degreeMode = degreeMode;
            this.prefixCount = prefixCount;
            this.resolver = resolver;
        }
    }

    /**
     * Value of a parsed sub-expression and the index of the first token after it. pos is mutable
     * so callers can step over an optional ")". EvalResultEx and EvalResultExchange have the same
     * shape for the side lists.
     */
    private static class EvalResult {
        public int pos;        // Position following expression.
        public final CalcResult value;
        EvalResult(int p, CalcResult v) {
            pos = p;
            value = v;
        }
    }

    private static class EvalResultEx {
        public int pos;        // Position following expression.
        public final CalcResult value;
        EvalResultEx(int p, CalcResult v) {
            pos = p;
            value = v;
        }
    }

    private static class EvalResultExchange {
        public int pos;        // Position following expression.
        public final CalcResult value;
        EvalResultExchange(int p, CalcResult v) {
            pos = p;
            value = v;
        }
    }

    /**
     * Raw test for a given operator at an index, without the prefixCount limit that isTokenAt
     * adds; the percent checks use it directly.
     */
    private boolean hasOperatorAt(int pos, int resId) {
        if (tokens == null || pos >= tokens.size())
            return false;
        Token tk = (Token) tokens.get(pos);
        if (!(tk instanceof OperatorToken))
            return false;
        return ((OperatorToken) tk).resId == resId;
    }

    private boolean hasOperatorAtEx(int pos,int resId) {
        if (tokensEx == null || pos >= tokensEx.size())
            return false;
        Token tk = (Token) tokensEx.get(pos);
        if (!(tk instanceof OperatorToken))
            return false;
        return ((OperatorToken) tk).resId == resId;
    }

    private boolean hasOperatorAtExchange(int pos,int resId) {
        if (tokensExchange == null || pos >= tokensExchange.size())
            return false;
        Token tk = (Token) tokensExchange.get(pos);
        if (!(tk instanceof OperatorToken))
            return false;
        return ((OperatorToken) tk).resId == resId;
    }

    /**
     * Operator test limited to the evaluated prefix, which hides trailing operators from the
     * parser.
     */
    private boolean isTokenAt(int pos, int resId, EvalContext ctx) {
        if (pos >= ctx.prefixCount)
            return false;
        return hasOperatorAt(pos, resId);
    }

    private boolean isTokenAtEx(int pos, int resId, EvalContext ctx) {
        if (pos >= ctx.prefixCount)
            return false;
        return hasOperatorAtEx(pos, resId);
    }

    private boolean isTokenAtExchange(int pos, int resId, EvalContext ctx) {
        if (pos >= ctx.prefixCount)
            return false;
        return hasOperatorAtExchange(pos, resId);
    }

    /**
     * Index where the run of trailing binary operators begins, used as prefixCount. [5, +, 3, ×]
     * gives 3, [5] gives 1, and [+] gives 0.
     */
    private int trailingOpsStart() {
        final int len = tokens.size();
        int last = len;
        while (last > 0) {
            Token tk = (Token) tokens.get(last - 1);
            if (!(tk instanceof OperatorToken) ||
                    !KeyClassifier.isOperatorKey(((OperatorToken) tk).resId)){
                break;
            }
            last--;
        }
        VLog.d(TAG, "trailingBinaryOpsStart:result ==  " + last);
        return last;
    }

    private int trailingOpsStartEx() {
        final int len = tokensEx.size();
        int last = len;
        while (last > 0) {
            Token tk = (Token) tokensEx.get(last - 1);
            if (!(tk instanceof OperatorToken) ||
                    !KeyClassifier.isOperatorKey(((OperatorToken) tk).resId)){
                break;
            }
            last--;
        }
        VLog.d(TAG, "trailingBinaryOpsStartEx:result ==  " + last);
        return last;
    }

    private int trailingOpsStartExchange() {
        final int len = tokensExchange.size();
        int last = len;
        while (last > 0) {
            Token tk = (Token) tokensExchange.get(last - 1);
            if (!(tk instanceof OperatorToken) ||
                    !KeyClassifier.isOperatorKey(((OperatorToken) tk).resId)){
                break;
            }
            last--;
        }
        VLog.d(TAG, "trailingBinaryOpsStartExchange:result ==  " + last);
        return last;
    }

    /**
     * Whether the "%" at pos + 1 acts as a relative change for the preceding + or -. The token at
     * pos must not be an operator, and "%" must end the list or be followed by +, - or ")".
     * Example: [200, +, 10, %] with pos 2 gives true. When CalculatorUtils.isPercentMode() is true
     * it answers false, so evalSuffix applies a plain ÷100. The checks use the full list length,
     * not prefixCount.
     */
    private boolean isPercentPending(int pos) {
        if (tokens.size() >= pos + 2
                && hasOperatorAt(pos + 1, R.id.op_pct)) { // "%"
            Token tk = (Token) tokens.get(pos);
            if (tk instanceof OperatorToken) {
                return false;
            }
            // Once the pattern is found, true is posted to LiveDataHolder.getFirst() if the
            // percent tip has not been shown and the window is neither multi-window nor freeform.
            // This happens before the mode check, on every evaluation that gets here.
            if(!SpUtils.hasShownPercentTips() && !Calculator.sInMultiWindow && !CalculatorUtils.isFreeformWindow){
                LiveDataHolder.getFirst().postValue(true);
            }
            if (CalculatorUtils.isPercentMode()) {
                return false;
            }
            if (tokens.size() == pos + 2) {
                return true;
            }
            if (!(tokens.get(pos + 2) instanceof OperatorToken)) return false;
            int p2Resid = ((OperatorToken) tokens.get(pos + 2)).resId;
            return (p2Resid == R.id.op_add || p2Resid == R.id.op_sub || p2Resid == R.id.rparen);
        }
        return false;
    }

    /**
     * Side-list version: there is no tip and no percent-mode check, and only op_add_ex or
     * op_sub_ex may follow the "%".
     */
    private boolean isPercentPendingEx(int pos){
        if(tokensEx.size() >= pos + 2
                && hasOperatorAtEx(pos+1,R.id.op_pct)){
            Token tk = (Token) tokensEx.get(pos);
            if (tk instanceof OperatorToken) {
                return false;
            }
            if (tokensEx.size() == pos + 2) {
                return true;
            }
            if (!(tokensEx.get(pos + 2) instanceof OperatorToken)) return false;
            int p2Resid = ((OperatorToken) tokensEx.get(pos + 2)).resId;
            return (p2Resid == R.id.op_add_ex || p2Resid == R.id.op_sub_ex);
        }
        return false;
    }

    /**
     * Same rules as isPercentPendingEx, for tokensExchange.
     */
    private boolean isPercentPendingExchange(int pos){
        if(tokensExchange.size() >= pos + 2
                && hasOperatorAtExchange(pos+1,R.id.op_pct)){
            Token tk = (Token) tokensExchange.get(pos);
            if (tk instanceof OperatorToken) {
                return false;
            }
            if (tokensExchange.size() == pos + 2) {
                return true;
            }
            if (!(tokensExchange.get(pos + 2) instanceof OperatorToken)) return false;
            int p2Resid = ((OperatorToken) tokensExchange.get(pos + 2)).resId;
            return (p2Resid == R.id.op_add_ex || p2Resid == R.id.op_sub_ex);
        }
        return false;
    }

    /**
     * Turns "x%" after a + or - into the factor 1 ± x/100 and returns the position after the "%",
     * which is pos + 2. x is read with evalUnary, so it is one operand token. Example: 10% after
     * "+" gives 1.1, and after "-" gives 0.9.
     */
    private EvalResult getPercentFactor(int pos, boolean negate, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"getPercentFactor: ");
        EvalResult operand = evalUnary(pos, ctx);
        CalcResult arg = negate ? operand.value.negate() : operand.value;
        CalcResult pFactor = CalcResult.ONE.add(arg.multiply(percentScale));
        return new EvalResult(pos + 2, pFactor);
    }

    /**
     * Twin of getPercentFactor for tokensEx.
     */
    private EvalResultEx getPercentFactorEx(int pos, boolean negate, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"getPercentFactorEx: ");
        EvalResultEx operand = evalUnaryEx(pos, ctx);
        CalcResult arg = negate ? operand.value.negate() : operand.value;
        CalcResult pFactor = CalcResult.ONE.add(arg.multiply(percentScale));
        return new EvalResultEx(pos + 2, pFactor);
    }

    /**
     * Twin of getPercentFactor for tokensExchange.
     */
    private EvalResultExchange getPercentFactorExchange(int pos, boolean negate, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"getPercentFactorExchange: ");
        EvalResultExchange operand = evalUnaryExchange(pos, ctx);
        CalcResult arg = negate ? operand.value.negate() : operand.value;
        CalcResult pFactor = CalcResult.ONE.add(arg.multiply(percentScale));
        return new EvalResultExchange(pos + 2, pFactor);
    }

    /**
     * Sum level of the parse: a term, then any number of + or - terms, left to right. Operators
     * count only before prefixCount. It returns the index after the last term, which evaluate
     * compares with prefixCount.
     */
    private EvalResult evalExpr(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalExpr: i == " + i);
        EvalResult tmp = evalTerm(i, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        VLog.d(TAG,"evalExpr: start val == " + val);
        while (true) {
            if (isTokenAt(ci, R.id.op_add, ctx) || isTokenAt(ci, R.id.op_sub, ctx)) { // "+" or "-"
                boolean isPlus = isTokenAt(ci, R.id.op_add, ctx);
                ++ci;
                // A pending percent multiplies everything summed so far, not just the last term:
                // 50+50+10% gives 100 × 1.1 = 110, and 200-10% gives 200 × 0.9 = 180.
                if (isPercentPending(ci)) {
                    // Example: 200+10% = 220
                    tmp = getPercentFactor(ci, !isPlus, ctx);
                    val = val.multiply(tmp.value);
                    ci = tmp.pos;
                } else {
                    tmp = evalTerm(ci, ctx);
                    if (isPlus) {
                        val = val.add(tmp.value);
                    } else {
                        val = val.subtract(tmp.value);
                    }
                    ci = tmp.pos;
                }
            } else {
                break;
            }
        }
        VLog.d(TAG,"evalExpr: val == " + val);
        return new EvalResult(ci, val);
    }

    /**
     * Twin of evalExpr for tokensEx, using op_add_ex and op_sub_ex.
     */
    private EvalResultEx evalExprEx(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalExprEx: i == " + i);
        EvalResultEx tmp = evalTermEx(i, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        VLog.d(TAG,"evalExprEx: val start  == " + val);
        while (true) {
            if (isTokenAtEx(ci, R.id.op_add_ex, ctx) || isTokenAtEx(ci, R.id.op_sub_ex, ctx)) { // "+" or "-"
                boolean isPlus = isTokenAtEx(ci, R.id.op_add_ex, ctx);
                ++ci;
                if (isPercentPendingEx(ci)) {
                    tmp = getPercentFactorEx(ci, !isPlus, ctx);
                    val = val.multiply(tmp.value);
                    ci = tmp.pos;
                } else {
                    tmp = evalTermEx(ci, ctx);
                    if (isPlus) {
                        val = val.add(tmp.value);
                    } else {
                        val = val.subtract(tmp.value);
                    }
                    ci = tmp.pos;
                }
            } else {
                break;
            }
        }
        VLog.d(TAG,"evalExprEx: val == " + val);
        return new EvalResultEx(ci, val);
    }

    /**
     * Twin of evalExpr for tokensExchange.
     */
    private EvalResultExchange evalExprExchange(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalExprExchange: i == " +i);
        EvalResultExchange tmp = evalTermExchange(i, ctx);
        int ci = tmp.pos;
        VLog.d(TAG,"evalExprExchange: cpos == " +ci);
        CalcResult val = tmp.value;
        while (true) {
            if (isTokenAtExchange(ci, R.id.op_add_ex, ctx) || isTokenAtExchange(ci, R.id.op_sub_ex, ctx)) { // "+" or "-"
                boolean isPlus = isTokenAtExchange(ci, R.id.op_add_ex, ctx);
                ++ci;
                if (isPercentPendingExchange(ci)) {
                    tmp = getPercentFactorExchange(ci, !isPlus, ctx);
                    val = val.multiply(tmp.value);
                    ci = tmp.pos;
                } else {
                    tmp = evalTermExchange(ci, ctx);
                    if (isPlus) {
                        val = val.add(tmp.value);
                    } else {
                        val = val.subtract(tmp.value);
                    }
                    ci = tmp.pos;
                }
            } else {
                break;
            }
        }
        VLog.d(TAG,"evalExprExchange: val == " + val);
        return new EvalResultExchange(ci, val);
    }

    /**
     * Product level: signed factors joined by ×, ÷ or plain adjacency, left to right. When the
     * next token is neither × nor ÷ but isOperandAt accepts it, the loop multiplies without
     * stepping over an operator, so [2, (, 3, )] gives 6.
     */
    private EvalResult evalTerm(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalTerm: ");
        EvalResult tmp = evalSignedFactor(i, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        while (true) {
            boolean isMul = false;
            boolean isDiv = false;
            if (isTokenAt(ci, R.id.op_mul, ctx)) {
                isMul = true;
            } else if (isTokenAt(ci, R.id.op_div, ctx)) {
                isDiv = true;
            } else if (!isOperandAt(ci)) {
                break;
            }
            if (isMul || isDiv) {
                ++ci;
            }
            // The factor after ×, ÷ or adjacency is itself signed, so [2, ×, -, 3] gives -6.
            tmp = evalSignedFactor(ci, ctx);
            if (isDiv) {
                val = val.divide(tmp.value);
            } else {
                // Before multiplying, a value whose string has its "." beyond index 11000 throws
                // ExpressionException; after multiplying, the limit is 10004. Division has no such
                // check.
                if(val.toString().indexOf('.') > 11000) {
                    throw new ExpressionException();
                }
                val = val.multiply(tmp.value);
                if(val.toString().indexOf('.') > 10004) {
                    throw new ExpressionException();
                }
            }
            ci = tmp.pos;
        }
        VLog.d(TAG,"evalTerm: val == " + val);
        return new EvalResult(ci, val);
    }

    /**
     * Twin of evalTerm for tokensEx, with op_mul_ex and op_div_ex; adjacency goes through
     * isOperandAtEx.
     */
    private EvalResultEx evalTermEx(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalTermEx: i == " + i);
        EvalResultEx tmp = evalSignedFactorEx(i, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        while (true) {
            boolean isMul = false;
            boolean isDiv = false;
            if (isTokenAtEx(ci, R.id.op_mul_ex, ctx)) {
                isMul = true;
            } else if (isTokenAtEx(ci, R.id.op_div_ex, ctx)) {
                isDiv = true;
            } else if (!isOperandAtEx(ci)) {
                break;
            }
            VLog.d(TAG,"evalTermEx,is_mul:"+isMul+",is_div:"+isDiv);
            if (isMul || isDiv) {
                ++ci;
            }
            tmp = evalSignedFactorEx(ci, ctx);
            if (isDiv) {
                val = val.divide(tmp.value);
            } else {
                if(val.toString().indexOf('.') > 11000) {
                    throw new ExpressionException();
                }
                val = val.multiply(tmp.value);
                if(val.toString().indexOf('.') > 10004) {
                    throw new ExpressionException();
                }
            }
            ci = tmp.pos;
        }
        VLog.d(TAG,"evalTermEx: val == " + val);
        VLog.d(TAG,"evalTermEx: cpos == " + ci);
        return new EvalResultEx(ci, val);
    }

    /**
     * Twin of evalTerm for tokensExchange.
     */
    private EvalResultExchange evalTermExchange(int i, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalTermExchange: i == " + i);
        EvalResultExchange tmp = evalSignedFactorExchange(i, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        while (true) {
            boolean isMul = false;
            boolean isDiv = false;
            if (isTokenAtExchange(ci, R.id.op_mul_ex, ctx)) {
                isMul = true;
            } else if (isTokenAtExchange(ci, R.id.op_div_ex, ctx)) {
                isDiv = true;
            } else if (!isOperandAtExchange(ci)) {
                break;
            }
            VLog.d(TAG,"evalTermExchange,is_mul:"+isMul+",is_div:"+isDiv);
            if (isMul || isDiv) {
                ++ci;
            }
            tmp = evalSignedFactorExchange(ci, ctx);
            if (isDiv) {
                val = val.divide(tmp.value);
            } else {
                if(val.toString().indexOf('.') > 11000) {
                    throw new ExpressionException();
                }
                val = val.multiply(tmp.value);
                if(val.toString().indexOf('.') > 10004) {
                    throw new ExpressionException();
                }
            }
            ci = tmp.pos;
        }
        VLog.d(TAG,"evalTermExchange: val == " + val);
        VLog.d(TAG,"evalTermExchange: cpos == " + ci);
        return new EvalResultExchange(ci, val);
    }

    /**
     * Handles a leading sign. "-" negates at any position, while "+" is skipped only at index 0;
     * elsewhere it reaches evalUnary, which rejects it. Negation is applied after evalFactor,
     * which includes "^", so [-, 3, ^, 2] gives -(3^2) = -9.
     */
    private EvalResult evalSignedFactor(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSignedFactor: ");
        boolean isNegative = isTokenAt(pos, R.id.op_sub, ctx);
        if (pos==0){
            boolean isPositive = isTokenAt(pos, R.id.op_add, ctx);
            if(isNegative || isPositive){
                ++pos;
            }
        } else if(isNegative) {
            ++pos;
        }

        EvalResult tmp = evalFactor(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        if (isNegative) {
            val = val.negate();
        }
        VLog.d(TAG,"evalSignedFactor: i end cpos == " + ci + "  result" + val);
        return new EvalResult(ci, val);
    }

    /**
     * Side version: only op_sub_ex counts as a sign, and there is no leading "+" case.
     */
    private EvalResultEx evalSignedFactorEx(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSignedFactorEx: i == "+pos);
        boolean isNegative = isTokenAtEx(pos, R.id.op_sub_ex, ctx);
        if(isNegative) {
            ++pos;
        }
        EvalResultEx tmp = evalFactorEx(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        if (isNegative) {
            val = val.negate();
        }
        VLog.d(TAG,"evalSignedFactorEx: i end cpos == " + ci + "  result" + val);
        return new EvalResultEx(ci, val);
    }

    /**
     * Same as evalSignedFactorEx, for tokensExchange.
     */
    private EvalResultExchange evalSignedFactorExchange(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSignedFactorExchange: i == "+pos);
        boolean isNegative = isTokenAtExchange(pos, R.id.op_sub_ex, ctx);
        if(isNegative) {
            ++pos;
        }
        EvalResultExchange tmp = evalFactorExchange(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        if (isNegative) {
            val = val.negate();
        }
        VLog.d(TAG,"evalSignedFactorExchange: i end cpos == " + ci + "  result" + val);
        return new EvalResultExchange(ci, val);
    }

    /**
     * Power level: a suffix expression, optionally followed by one "^". The exponent is parsed
     * with evalSignedFactor, which can itself contain "^", so powers group to the right: 2^3^2
     * gives 2^9 = 512. The exponent goes through checkNumberLength. A base whose string starts
     * with "0/1" combined with an exponent whose string starts with "-" throws
     * ExpressionException.
     */
    private EvalResult evalFactor(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalFactor: ");
        EvalResult tmp = evalSuffix(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        val.toString().indexOf('.');

        if (isTokenAt(ci, R.id.op_pwr, ctx)) { // "^"
            VLog.d(TAG,"evalFactor: op_pow ---");
            ++ci;
            tmp = evalSignedFactor(ci, ctx);
            ci = tmp.pos;
            VLog.d(TAG,"evalFactor: val == " + tmp.value);
            checkNumberLength(tmp);
            if (val.toString().startsWith("0/1") && tmp.value.toString().startsWith("-")) {
                VLog.d(TAG,"Cannot be divided by 0");
                throw new ExpressionException();
            }
            val = val.pow(tmp.value);

        }
        VLog.d(TAG,"evalFactor: val === " + val);
        return new EvalResult(ci, val);
    }

    /**
     * Side lists have no "^", so the factor is just the suffix value.
     */
    private EvalResultEx evalFactorEx(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalFactorEx: start ");
        EvalResultEx tmp = evalSuffixEx(pos,ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        val.toString().indexOf('.');
        VLog.d(TAG,"evalFactorEx: val 222 cpos=== " + ci + "val == " + val);
        return new EvalResultEx(ci, val);
    }

    /**
     * Same for tokensExchange: no "^", only the suffix value.
     */
    private EvalResultExchange evalFactorExchange(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalFactorExchange: start");
        EvalResultExchange tmp = evalSuffixExchange(pos,ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        val.toString().indexOf('.');
        VLog.d(TAG,"evalFactorExchange: val 222 cpos=== " + ci + "val == " + val);
        return new EvalResultExchange(ci, val);
    }

    /**
     * Postfix operators apply left to right in a loop, so "3!!" is (3!)! = 720. "!" takes the
     * factorial, key R.id.op_sqr multiplies the value by itself, and "%" multiplies by
     * percentScale.
     */
    private EvalResult evalSuffix(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSuffix: ");
        EvalResult tmp = evalUnary(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        // isSqare is reassigned on each pass that is not a factorial, so each postfix token is
        // classified afresh.
        boolean isSqare = false;
        while (true) {
            boolean isFacto = isTokenAt(ci, R.id.op_fact, ctx); // "!"
            if (!isFacto) {
                isSqare = isTokenAt(ci, R.id.op_sqr, ctx);
                // A "%" that reaches here was not claimed by isPercentPending; for example [50, %,
                // ×, 2] gives 0.5 × 2 = 1.
                if (!isSqare && !isTokenAt(ci, R.id.op_pct, ctx)) { // "%"
                    break;
                }
            }
            if (isFacto) {
                val = val.factorial();
            } else if (isSqare) {
                val = val.multiply(val);
            } else {
                val = val.multiply(percentScale);
            }
            ci++;
        }
        VLog.d(TAG,"evalSuffix:cpos  " + ci +"    val"+val);
        return new EvalResult(ci, val);
    }

    /**
     * Side lists have no postfix operators, so the unary result passes straight through.
     */
    private EvalResultEx evalSuffixEx(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSuffixEx: i == " + pos);
        EvalResultEx tmp = evalUnaryEx(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        VLog.d(TAG,"evalSuffixEx :cpos  " + ci +"    val"+val);
        return new EvalResultEx(ci, val);
    }

    /**
     * Same pass-through for tokensExchange.
     */
    private EvalResultExchange evalSuffixExchange(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalSuffixExchange:  i == "+pos);
        EvalResultExchange tmp = evalUnaryExchange(pos, ctx);
        int ci = tmp.pos;
        CalcResult val = tmp.value;
        VLog.d(TAG,"evalSuffixExchange :cpos  " + ci +"    val"+val);
        return new EvalResultExchange(ci, val);
    }

    /**
     * Innermost level of the parse. A constant becomes its exact Rational; a reference takes the
     * resolver's cached result or is evaluated now; an operator token dispatches on its key id.
     * Most functions parse a full evalExpr argument and step over a ")" only when one is there, so
     * a missing close parenthesis is accepted. Reading past the end throws
     * IndexOutOfBoundsException, which evaluate converts.
     */
    private EvalResult evalUnary(int pos, EvalContext ctx) throws ExpressionException {
        VLog.d(TAG,"evalUnary: ");
        Token tk = (Token) tokens.get(pos);
        if (tk instanceof ConstantToken) {
            ConstantToken ct = (ConstantToken) tk;
            EvalResult result = new EvalResult(pos + 1, new CalcResult(ct.toRational()));
            VLog.d(TAG,"evalUnary: 555 " + result.value);
            return new EvalResult(pos + 1, new CalcResult(ct.toRational()));
        } else if(tk instanceof PreEvalToken) {
            long tkIndex = ((PreEvalToken) tk).index;
            // A reference the resolver has not cached is evaluated on the spot, and nestedEval
            // stores the result.
            CalcResult val = ctx.resolver.getResult(tkIndex);
            VLog.d(TAG,"evalUnary: res === " + val);
            if (val == null) {
                val = nestedEval(tkIndex, ctx.resolver);
            }
            return new EvalResult(pos + 1, val);
        }
        int resId = ((OperatorToken) tk).resId;
        EvalResult arg;
        CalcResult converted;
        switch (resId) {
            // EE: ten raised to the next signed factor, whose length is checked first, so EE then
            // 3 gives 1000. No ")" is consumed here.
            case R.id.op_eng:
                arg = evalSignedFactor(pos + 1, ctx);
                VLog.d(TAG,"evalUnary EE argVal:" + arg.value);
                checkNumberLength(arg);
                return new EvalResult(arg.pos, CalcResult.TEN.pow(arg.value));
            // Parenthesis: [(, 2, +, 3] without ")" still evaluates to 5.
            case R.id.lparen: // "("
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, arg.value);
            // sqrt() of the next unary term; when a "-" follows the key directly, the term is
            // negated first.
            case R.id.op_sqrt:
                if (isTokenAt(pos + 1, R.id.op_sub, ctx)) {
                    arg = evalUnary(pos + 2, ctx);
                    return new EvalResult(arg.pos, arg.value.negate().sqrt());
                }
                arg = evalUnary(pos + 1, ctx);
                return new EvalResult(arg.pos, arg.value.sqrt());
            // A fresh Math.random value is drawn on every evaluation.
            case R.id.op_random:
                return new EvalResult(pos + 1, new CalcResult(Rational.fromDouble(Math.random())));
            case R.id.const_e:
                return new EvalResult(pos + 1, CalcResult.E);
            case R.id.const_pi:
                return new EvalResult(pos + 1, CalcResult.PI);
            case R.id.fun_arccos:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, applyInverseDegrees(arg.value.acos(), ctx));
            // Inverse hyperbolic cosine as ln(x + √(x−1)·√(x+1)); hyperbolic functions get no
            // degree conversion.
            case R.id.fun_arccosh:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.add(arg.value.subtract(CalcResult.ONE).sqrt().multiply(arg.value.add(CalcResult.ONE).sqrt())).ln()));
            case R.id.fun_arcsin:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, applyInverseDegrees(arg.value.asin(), ctx));
            // Inverse hyperbolic sine as ln(x + √(x²+1)).
            case R.id.fun_arcsinh:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.add(arg.value.pow(CalcResult.TWO).add(CalcResult.ONE).sqrt()).ln()));
            case R.id.fun_arctan:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, applyInverseDegrees(arg.value.atan(), ctx));
            // Inverse hyperbolic tangent as (ln(1+x) − ln(1−x)) / 2.
            case R.id.fun_arctanh:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(CalcResult.ONE.add(arg.value).ln().subtract(CalcResult.ONE.subtract(arg.value).ln()).divide(CalcResult.TWO)));
            case R.id.fun_cos:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, applyDegrees(arg.value, ctx).cos());
            // (e^x + e^−x) / 2; the argument passes checkNumberLength before e^x is formed.
            case R.id.fun_cosh:
                arg = evalExpr(pos + 1, ctx);
                checkNumberLength(arg);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.exp().add(arg.value.negate().exp()).divide(CalcResult.TWO)));
            // e raised to a signed factor rather than a full expression, so [exp, 2, +, 1] gives
            // e² + 1; no ")" is consumed.
            case R.id.fun_exp:
                arg = evalSignedFactor(pos + 1, ctx);
                VLog.d(TAG,"evalUnary fun_exp argVal:" + arg.value);
                checkNumberLength(arg);
                return new EvalResult(arg.pos, arg.value.exp());
            // lg divides ln x by ln 10, while fun_log below divides by ln 2.
            case R.id.fun_lg:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.ln().divide(CalcResult.TEN.ln())));
            case R.id.fun_ln:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, arg.value.ln());
            case R.id.fun_log:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.ln().divide(CalcResult.TWO.ln())));
            case R.id.fun_sin:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos, applyDegrees(arg.value, ctx).sin());
            case R.id.fun_sinh:
                arg = evalExpr(pos + 1, ctx);
                checkNumberLength(arg);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(CalcResult.TWO)));
            // Tangent as sin/cos of the degree-adjusted argument.
            case R.id.fun_tan:
                arg = evalExpr(pos + 1, ctx);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                converted = applyDegrees(arg.value, ctx);
                return new EvalResult(arg.pos,(converted.sin().divide(converted.cos())));
            // Hyperbolic tangent as (e^x − e^−x) / (e^x + e^−x), with the argument length checked
            // first.
            case R.id.fun_tanh:
                arg = evalExpr(pos + 1, ctx);
                checkNumberLength(arg);
                if (isTokenAt(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResult(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(arg.value.exp().add(arg.value.negate().exp()))));
            // Any other operator in operand position, such as a binary operator, ends the parse
            // with an ExpressionException.
            default:
                throw new ExpressionException("Unrecognized token in expression");
        }
    }

    /**
     * Twin of evalUnary for tokensEx. It differs in three ways: EE and exp also step over a
     * following ")", and sqrt tests R.id.op_sub rather than op_sub_ex for a negating sign.
     */
    private EvalResultEx evalUnaryEx(int pos, EvalContext ctx) throws ExpressionException {
        Token tk = (Token) tokensEx.get(pos);
        if (tk instanceof ConstantToken) {
            ConstantToken ct = (ConstantToken) tk;
            EvalResultEx result = new EvalResultEx(pos + 1, new CalcResult(ct.toRational()));
            VLog.d(TAG,"evalUnaryEx:  ==  Constant "+result.value);
            return result;
        } else if(tk instanceof PreEvalToken) {
            long tkIndex = ((PreEvalToken) tk).index;
            VLog.d(TAG,"evalUnary: PreEval res start=== ");
            CalcResult val = ctx.resolver.getExResult(tkIndex);
            VLog.d(TAG,"evalUnary: PreEval res === " + val);
            if (val == null) {
                val = nestedEvalEx(tkIndex, ctx.resolver);
            }
            return new EvalResultEx(pos + 1, val);
        }
        OperatorToken otk = (OperatorToken) tk;
        VLog.i(TAG,"evalUnaryEx\uff1a"+otk.resId);
        int resId = otk.resId;
        EvalResultEx arg;
        CalcResult converted;
        switch (resId) {
            case R.id.op_eng:
                arg = evalSignedFactorEx(pos + 1, ctx);
                checkNumberLengthEx(arg);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                VLog.d(TAG,"evalUnaryEx EE argVal:" + arg.value);
                return new EvalResultEx(arg.pos, CalcResult.TEN.pow(arg.value));
            case R.id.lparen: // "("
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, arg.value);
            case R.id.op_sqrt:
                int nextPos = pos + 1;
                if (isTokenAtEx(nextPos, R.id.op_sub, ctx)) {
                    arg = evalUnaryEx(pos + 2, ctx);
                    return new EvalResultEx(arg.pos, arg.value.negate().sqrt());
                }
                arg = evalUnaryEx(nextPos, ctx);
                return new EvalResultEx(arg.pos, arg.value.sqrt());
            case R.id.op_random:
                return new EvalResultEx(pos + 1, new CalcResult(Rational.fromDouble(Math.random())));
            case R.id.const_e:
                return new EvalResultEx(pos + 1, CalcResult.E);
            case R.id.const_pi:
                return new EvalResultEx(pos + 1, CalcResult.PI);
            case R.id.fun_arccos:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, applyInverseDegrees(arg.value.acos(), ctx));
            case R.id.fun_arccosh:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.add(arg.value.subtract(CalcResult.ONE).sqrt().multiply(arg.value.add(CalcResult.ONE).sqrt())).ln()));
            case R.id.fun_arcsin:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, applyInverseDegrees(arg.value.asin(), ctx));
            case R.id.fun_arcsinh:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.add(arg.value.pow(CalcResult.TWO).add(CalcResult.ONE).sqrt()).ln()));
            case R.id.fun_arctan:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, applyInverseDegrees(arg.value.atan(), ctx));
            case R.id.fun_arctanh:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(CalcResult.ONE.add(arg.value).ln().subtract(CalcResult.ONE.subtract(arg.value).ln()).divide(CalcResult.TWO)));
            case R.id.fun_cos:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, applyDegrees(arg.value, ctx).cos());
            case R.id.fun_cosh:
                arg = evalExprEx(pos + 1, ctx);
                checkNumberLengthEx(arg);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.exp().add(arg.value.negate().exp()).divide(CalcResult.TWO)));
            case R.id.fun_exp:
                arg = evalSignedFactorEx(pos + 1, ctx);
                checkNumberLengthEx(arg);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, arg.value.exp());
            case R.id.fun_lg:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.ln().divide(CalcResult.TEN.ln())));
            case R.id.fun_ln:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, arg.value.ln());
            case R.id.fun_log:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.ln().divide(CalcResult.TWO.ln())));
            case R.id.fun_sin:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos, applyDegrees(arg.value, ctx).sin());
            case R.id.fun_sinh:
                arg = evalExprEx(pos + 1, ctx);
                checkNumberLengthEx(arg);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(CalcResult.TWO)));
            case R.id.fun_tan:
                arg = evalExprEx(pos + 1, ctx);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                converted = applyDegrees(arg.value, ctx);
                return new EvalResultEx(arg.pos,(converted.sin().divide(converted.cos())));
            case R.id.fun_tanh:
                arg = evalExprEx(pos + 1, ctx);
                checkNumberLengthEx(arg);
                if (isTokenAtEx(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultEx(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(arg.value.exp().add(arg.value.negate().exp()))));
            default:
                VLog.e(TAG,"evalUnaryEx: Unable to calculate:"+otk.resId);
                throw new ExpressionException("Unrecognized token in expression");
        }
    }

    /**
     * Twin of evalUnary for tokensExchange, with the same differences as evalUnaryEx; here EE
     * checks the length after stepping over ")".
     */
    private EvalResultExchange evalUnaryExchange(int pos, EvalContext ctx) throws ExpressionException {
        Token tk = (Token) tokensExchange.get(pos);
        if (tk instanceof ConstantToken) {
            ConstantToken ct = (ConstantToken) tk;
            EvalResultExchange result = new EvalResultExchange(pos + 1, new CalcResult(ct.toRational()));
            VLog.d(TAG,"evalUnaryExchange:  Constant ==  "+result.value);
            return result;
        } else if(tk instanceof PreEvalToken) {
            long tkIndex = ((PreEvalToken) tk).index;
            CalcResult val = ctx.resolver.getExchangeResult(tkIndex);
            VLog.d(TAG,"evalUnaryExchange: PreEval res === " + val);
            if (val == null) {
                val = nestedEvalExchange(tkIndex, ctx.resolver);
            }
            return new EvalResultExchange(pos + 1, val);
        }
        OperatorToken otk = (OperatorToken) tk;
        VLog.i(TAG,"evalUnaryExchange\uff1a"+otk.resId);
        int resId = otk.resId;
        EvalResultExchange arg;
        CalcResult converted;
        switch (resId) {
            case R.id.op_eng:
                arg = evalSignedFactorExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                VLog.d(TAG,"evalUnaryExchange EE argVal:" + arg.value);
                checkNumberLengthExchange(arg);
                return new EvalResultExchange(arg.pos, CalcResult.TEN.pow(arg.value));
            case R.id.lparen: // "("
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, arg.value);
            case R.id.op_sqrt:
                int nextPos = pos + 1;
                if (isTokenAtExchange(nextPos, R.id.op_sub, ctx)) {
                    arg = evalUnaryExchange(pos + 2, ctx);
                    return new EvalResultExchange(arg.pos, arg.value.negate().sqrt());
                }
                arg = evalUnaryExchange(nextPos, ctx);
                return new EvalResultExchange(arg.pos, arg.value.sqrt());
            case R.id.op_random:
                return new EvalResultExchange(pos + 1, new CalcResult(Rational.fromDouble(Math.random())));
            case R.id.const_e:
                return new EvalResultExchange(pos + 1, CalcResult.E);
            case R.id.const_pi:
                return new EvalResultExchange(pos + 1, CalcResult.PI);
            case R.id.fun_arccos:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, applyInverseDegrees(arg.value.acos(), ctx));
            case R.id.fun_arccosh:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.add(arg.value.subtract(CalcResult.ONE).sqrt().multiply(arg.value.add(CalcResult.ONE).sqrt())).ln()));
            case R.id.fun_arcsin:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, applyInverseDegrees(arg.value.asin(), ctx));
            case R.id.fun_arcsinh:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.add(arg.value.pow(CalcResult.TWO).add(CalcResult.ONE).sqrt()).ln()));
            case R.id.fun_arctan:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, applyInverseDegrees(arg.value.atan(), ctx));
            case R.id.fun_arctanh:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(CalcResult.ONE.add(arg.value).ln().subtract(CalcResult.ONE.subtract(arg.value).ln()).divide(CalcResult.TWO)));
            case R.id.fun_cos:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, applyDegrees(arg.value, ctx).cos());
            case R.id.fun_cosh:
                arg = evalExprExchange(pos + 1, ctx);
                arg.value.toString().split("/");
                checkNumberLengthExchange(arg);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.exp().add(arg.value.negate().exp()).divide(CalcResult.TWO)));
            case R.id.fun_exp:
                arg = evalSignedFactorExchange(pos + 1, ctx);
                checkNumberLengthExchange(arg);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, arg.value.exp());
            case R.id.fun_lg:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.ln().divide(CalcResult.TEN.ln())));
            case R.id.fun_ln:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, arg.value.ln());
            case R.id.fun_log:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.ln().divide(CalcResult.TWO.ln())));
            case R.id.fun_sin:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos, applyDegrees(arg.value, ctx).sin());
            case R.id.fun_sinh:
                arg = evalExprExchange(pos + 1, ctx);
                checkNumberLengthExchange(arg);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(CalcResult.TWO)));
            case R.id.fun_tan:
                arg = evalExprExchange(pos + 1, ctx);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                converted = applyDegrees(arg.value, ctx);
                return new EvalResultExchange(arg.pos,(converted.sin().divide(converted.cos())));
            case R.id.fun_tanh:
                arg = evalExprExchange(pos + 1, ctx);
                checkNumberLengthExchange(arg);
                if (isTokenAtExchange(arg.pos, R.id.rparen, ctx)) {
                    ++arg.pos;
                }
                return new EvalResultExchange(arg.pos,(arg.value.exp().subtract(arg.value.negate().exp()).divide(arg.value.exp().add(arg.value.negate().exp()))));
            default:
                VLog.e(TAG,"evalUnaryExchange: Unable to calculate");
                throw new ExpressionException("Unrecognized token in expression");
        }
    }

    /**
     * Characters token tkPos occupies in the rendered text: toString() for constants,
     * toDisplayText for the rest. An empty or missing list gives 0. Every position method sums
     * these values, so they have to match what toSpannable shows.
     */
    private int tokenLength(Context context, int tkPos) {
        if(tokens == null || tokens.isEmpty())
            return 0;
        Token tk = (Token) tokens.get(tkPos);
        CharSequence cs;
        if (tk instanceof ConstantToken) {
            cs = tk.toString();
            return cs.length();
        }
        if(tk == null){
            return 0;
        }
        cs = tk.toDisplayText(context);
        return cs.length();
    }

    /**
     * Same length rule for the side list chosen by isEx; an empty list gives 0.
     */
    private int tokenLengthAt(Context context, int tkPos, boolean isEx) {
        Token tk;
        if(isEx){
            if(tokensEx.size() == 0){
                return 0;
            }
            tk = (Token) tokensEx.get(tkPos);
        } else {
            if(tokensExchange.size() == 0){
                return 0;
            }
            tk = (Token) tokensExchange.get(tkPos);
        }
        CharSequence cs;
        if (tk instanceof ConstantToken) {
            cs = tk.toString();
        } else {
            cs = tk.toDisplayText(context);
        }
        return cs.length();
    }

    /**
     * Maps display position dPos to a token index. It accumulates token lengths and stops at the
     * first token whose end reaches dPos, so a cursor on a boundary belongs to the token on its
     * left. Example: "12", "+", "3" end at 2, 3 and 4, so dPos 0 to 2 gives 0, 3 gives 1, 4 gives
     * 2, and anything larger gives the last index. An empty list gives 0.
     */
    public int tokenIndexAt(Context context, int dPos) {
        int eLen = tokens.size();
        int tkPos = 0;
        int tkStart = 0;
        while (tkPos < eLen) {
            tkStart += tokenLength(context, tkPos);
            if (dPos <= tkStart) {
                break;
            }
            tkPos++;
        }
        if (tkPos <eLen ) {
            return tkPos;
        }
        if (eLen > 0) {
            return eLen - 1;
        }
        return 0;
    }

    /**
     * Side-list version of tokenIndexAt, chosen by isEx.
     */
    public int tokenIndexAtSide(Context context, int dPos,boolean isEx) {
        int eLen;
        if(isEx){
            eLen = tokensEx.size();
        } else {
            eLen = tokensExchange.size();
        }
        int tkPos = 0;
        int tkStart = 0;
        while (tkPos < eLen) {
            tkStart += tokenLengthAt(context, tkPos, isEx);
            if (dPos <= tkStart) {
                break;
            }
            tkPos++;
        }
        if (tkPos < eLen) {
            return tkPos;
        } else if(eLen > 0){
            return eLen - 1;
        }
        return 0;
    }

    /**
     * Display position where token tkPos starts: the sum of the lengths before it. For "12", "+",
     * "3", token 2 starts at 3.
     */
    public int startOffsetOfToken(Context context, int tkPos) {
        int tkStart = 0;
        for (int p = 0; p < tkPos; p++) {
            tkStart += tokenLength(context, p);
        }
        return tkStart;
    }

    /**
     * Side-list version of startOffsetOfToken.
     */
    public int startOffsetOfTokenSide(Context context, int tkPos, boolean isEx) {
        int tkStart = 0;
        for (int p = 0; p < tkPos; p++) {
            tkStart += tokenLengthAt(context, p, isEx);
        }
        return tkStart;
    }

    /**
     * Start of the token that contains dPos, found by combining tokenIndexAt and
     * startOffsetOfToken.
     */
    public int startOffsetAt(Context context, int dPos) {
        return startOffsetOfToken(context, tokenIndexAt(context, dPos));
    }

    public int startOffsetAtSide(Context context, int dPos, boolean isEx) {
        return startOffsetOfTokenSide(context, tokenIndexAtSide(context, dPos, isEx), isEx);
    }

    /**
     * Turns the index of the token under the cursor into the insertion index for an operator key
     * in addKey. resId is that token's key id, and isOp is whether the pressed key is binary.
     * Cursor 0 on token 0 gives 0, and any other token index moves one to the right. On token 0
     * with the cursor past 0, the result is 1 when that token is not binary, or when it is binary,
     * the cursor is at 1 and the pressed key is not; otherwise it is 0.
     */
    public int adjustNegativeIndex(int pos,boolean isOp,int tkPos,int resId){
        if(tkPos != 0 || pos != 0) {
            if (tkPos != 0) {
                tkPos++;
            }
            if (!KeyClassifier.isOperatorKey(resId) && tkPos == 0) {
                tkPos++;
            }
            if (KeyClassifier.isOperatorKey(resId) && !isOp && tkPos == 0 && pos == 1) {
                tkPos++;
            }
        }
        return tkPos;
    }

    /**
     * Snaps a cursor to the end of an operator token. Walking the cumulative display lengths, the
     * first token whose end reaches dPos decides: an operator returns its end, and any other token
     * returns dPos unchanged. Example with "12", "+", "3": dPos 3 returns 3 and dPos 1 returns 1.
     * With a four-character operator label starting at 2, dPos 3 returns 6. Past the end it
     * returns the total length, and an empty list returns dPos.
     */
    public int displayPositionOf(Context context, int dPos){
        if(tokens == null || tokens.isEmpty()){
            return dPos;
        }
        int eLen = 0;
        for(Token tk :(ArrayList<Token>) tokens ){
            eLen += tk.toDisplayText(context).length();
            VLog.d(TAG,"getTokenLength"+" "+" token="+tk+"tokenStr="+tk.toDisplayText(context)+" sum="+eLen+" position="+dPos);
            if (eLen >= dPos) {
                if (tk instanceof OperatorToken) {
                    VLog.d(TAG,"return sum:"+eLen);
                    return eLen;
                } else {
                    VLog.d(TAG,"return position:"+dPos);
                    return dPos;
                }
            }
        }
        return eLen;
    }

    /**
     * Rendered main expression: the display texts of all tokens in order, with their TtsSpans
     * kept; null entries are skipped.
     */
    SpannableStringBuilder toSpannable(Context context) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        VLog.d(TAG, "toSpannableStringBuilder: mExpr == " + tokens);
        for (Token token: (ArrayList<Token>) tokens) {
            if (token != null) {
                res.append(token.toDisplayText(context));
            }
        }
        return res;
    }

    public SpannableStringBuilder toSpannableEx(Context context) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        for (Token token: (ArrayList<Token>) tokensEx) {
            if (token != null) {
                res.append(token.toDisplayText(context));
            }
        }
        return res;
    }

    public SpannableStringBuilder toSpannableExchange(Context context) {
        SpannableStringBuilder res = new SpannableStringBuilder();
        for (Token token: (ArrayList<Token>) tokensExchange) {
            if (token != null) {
                res.append(token.toDisplayText(context));
            }
        }
        return res;
    }

    /**
     * Main list serialized through writeTokens. ByteArrayOutputStream does not throw IOException,
     * so the AssertionError branch is not expected. A null main list gives an empty array.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try(DataOutputStream out = new DataOutputStream(s)) {
            writeTokens(out);
        } catch (IOException e) {
            throw new AssertionError("Impossible IO exception", e);
        }
        return s.toByteArray();
    }

    public byte[] toBytesEx() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try(DataOutputStream out = new DataOutputStream(s)) {
            writeTokensEx(out);
        } catch (IOException e) {
            throw new AssertionError("Impossible IO exception", e);
        }
        return s.toByteArray();
    }

    public byte[] toBytesExchange() {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try(DataOutputStream out = new DataOutputStream(s)) {
            writeTokensExchange(out);
        } catch (IOException e) {
            throw new AssertionError("Impossible IO exception", e);
        }
        return s.toByteArray();
    }

    /**
     * Layout: an int count, then each token's own write output. CalculatorExpr(DataInput) reads it
     * back.
     */
    public void writeTokens(DataOutput out) throws IOException {
        if(out == null || tokens == null){
            VLog.d(TAG,"mExpr,mExpr or out = null,return ");
            return;
        }
        int len = tokens.size();
        out.writeInt(len);
        for (int p = 0; p < len; ++p) {
            Token token = (Token) tokens.get(p);
            if (token != null) {
                token.write(out);
            }
        }
    }

    /**
     * Same layout for tokensEx, read back by CalculatorExpr(DataInput, true).
     */
    public void writeTokensEx(DataOutput out) throws IOException {
        if(out == null || tokensEx == null){
            VLog.d(TAG,"writeEx,mExprEx or out = null,return ");
            return;
        }
        int len = tokensEx.size();
        VLog.d(TAG,"writeEx,size: "+len);
        out.writeInt(len);
        for (int p = 0; p < len; ++p) {
            Token token = (Token) tokensEx.get(p);
            if (token != null) {
                token.write(out);
            }
        }
    }

    /**
     * Same layout for tokensExchange, read back by CalculatorExpr(DataInput, false).
     */
    public void writeTokensExchange(DataOutput out) throws IOException {
        if(out == null || tokensExchange == null){
            VLog.d(TAG,"writeExchange,mExprEx or out = null,return ");
            return;
        }
        int len = tokensExchange.size();
        VLog.d(TAG,"writeExchange,size: "+len);
        out.writeInt(len);
        for (int p = 0; p < len; ++p) {
            Token token = (Token) tokensExchange.get(p);
            if (token != null) {
                token.write(out);
            }
        }
    }

    /**
     * Appends expr2's tokens to the main list. When neither the last token here nor expr2's first
     * token is an OperatorToken, a × goes between them, so [5] plus [reference] gives [5, ×,
     * reference]. Tokens are added by reference, so constants are then shared by both expressions.
     * Nothing happens when either list is missing.
     */
    public void appendExpr(CalculatorExpr expr2) {
        if(tokens == null || expr2 == null || expr2.tokens == null){
            VLog.d(TAG,"append , mExpr == null || expr2 == null || expr2.mExpr == null , return.");
            return;
        }
        int len1 = tokens.size();
        int len2 = expr2.tokens.size();
        if (len1 != 0 && len2 != 0) {
            Token lastTk = (Token) tokens.get(len1 - 1);
            Token secondTk  =  (Token) expr2.tokens.get(0);
            if (!(secondTk instanceof OperatorToken) && !(lastTk instanceof OperatorToken)) {
                tokens.add(new OperatorToken(R.id.op_mul)); // "×"
            }
        }
        int i = 0;
        while (i < len2) {
            tokens.add((Token) expr2.tokens.get(i));
            i ++;
        }
    }

    /**
     * Side twin of appendExpr with op_mul_ex; it has no null checks.
     */
    public void appendExprEx(CalculatorExpr expr){
        int len1 = tokensEx.size();
        int len2 = expr.tokensEx.size();
        if((len1 != 0) && (len2 != 0)){
            Token lastTk = (Token) tokensEx.get(len1-1);
            Token secondTk = (Token) expr.tokensEx.get(0);
            if (!(secondTk instanceof OperatorToken) && !(lastTk instanceof OperatorToken)) {
                tokensEx.add(new OperatorToken(R.id.op_mul_ex)); // "×"
            }
        }
        int i = 0;
        while (i < len2) {
            tokensEx.add((Token) expr.tokensEx.get(i));
            i ++;
        }
    }

    /**
     * Same as appendExprEx, for tokensExchange.
     */
    public void appendExprExchange(CalculatorExpr expr){
        int len1 = tokensExchange.size();
        int len2 = expr.tokensExchange.size();
        if((len1 != 0) && (len2 != 0)){
            Token lastTk = (Token) tokensExchange.get(len1-1);
            Token secondTk = (Token) expr.tokensExchange.get(0);
            if (!(secondTk instanceof OperatorToken) && !(lastTk instanceof OperatorToken)) {
                tokensExchange.add(new OperatorToken(R.id.op_mul_ex)); // "×"
            }
        }
        int i = 0;
        while (i < len2) {
            tokensExchange.add((Token) expr.tokensExchange.get(i));
            i ++;
        }
    }

    /**
     * isEx true appends; false inserts before the last token, so the list must be nonempty.
     */
    private void addToken(Token tk,boolean isEx){
        if(isEx){
            tokens.add(tk);
        } else {
            tokens.add(tokens.size()-1,tk);
        }
    }

    /**
     * Returns Pair(constants, operators) for the main list; pre-evaluated tokens count in neither.
     */
    public Pair countTokenTypes() {
        int len = tokens.size();
        int numOperators = 0;
        int numConstants = 0;
        for (int i=0;i<len;i++){
            if((((Token) tokens.get(i)).getType()) == TokenType.OPERATOR){
                numOperators++;
            } else if ((((Token) tokens.get(i)).getType()) == TokenType.CONSTANT){
                numConstants++;
            }
        }
        return new Pair<>(numConstants,numOperators);
    }

    /**
     * Inserts expr2's tokens at display position pos. If this list is empty, they go in at the
     * token index for pos. A cursor at or past the end of its token inserts them after it only
     * when that token is an operator and isOp is false; a cursor inside a non-constant inserts
     * nothing. Inside a constant, the number is split at the cursor: "12,345" at offset 3 becomes
     * 12, expr2's tokens, 345. No operator is added, and a blank prefix is removed.
     */
    public void insertExpr(Context context, CalculatorExpr expr2, int pos, boolean isOp) {
        int len1 = tokens.size();
        int len2 = expr2.tokens.size();
        int tkPos = tokenIndexAt(context,pos);
        if(len1 == 0 || len2 == 0){
            for(int i=0;i<len2;i++){
                tokens.add(tkPos+i,(Token) expr2.tokens.get(i));
            }
            return;
        }
        int tkStart = startOffsetOfToken(context,tkPos);
        int exprPos = pos - tkStart;
        int tkSize = tokenLength(context,tkPos);
        Token tk = (Token)(tokens.get(tkPos));
        Token addTk = (Token) expr2.tokens.get(0);
        if (exprPos >= tkSize) {
            if(tk instanceof OperatorToken && !isOp) {
                for (int i = 0; i < len2; i++) {
                    tokens.add(tkPos+i+1, (Token) expr2.tokens.get(i));
                }
            }
            return;
        }
        if(!(tk instanceof ConstantToken)) {
            return;
        }
        ConstantToken cToken = (ConstantToken)tk;
        ConstantToken preTk = (ConstantToken)cToken.clone();
        ConstantToken suffTk = (ConstantToken)cToken.clone();
        preTk.keepPrefix(exprPos);
        suffTk.keepSuffix(exprPos);
        if ((tkPos >= 0) && (tkPos < tokens.size())) {
            tokens.remove(tkPos);
        }
        tokens.add(tkPos,preTk);
        for (int i = 0; i < len2; i++) {
            tokens.add(tkPos+i+1, (Token) expr2.tokens.get(i));
        }
        tokens.add(tkPos+len2+1,suffTk);
        if (preTk.isBlank()) {
            tokens.remove(tkPos);
        }
    }

    /**
     * Inserts the operator between the two halves of a split constant in a side expression.
     */
    private void insertSplitToken(int id, int pos, ConstantToken preTk, ConstantToken sufTk, boolean isEx) {
        // An empty prefix, from a split at the number's start, is dropped so the operator comes
        // first: "345" split at 0 gives [op, 345]. Otherwise the result is [prefix, op, suffix].
        if(isEx) {
            if (TextUtils.isEmpty(preTk.toString())) {
                tokensEx.add(pos, new OperatorToken(id));
                tokensEx.add(pos + 1, sufTk);
            } else {
                tokensEx.add(pos, preTk);
                tokensEx.add(pos + 1, new OperatorToken(id));
                tokensEx.add(pos + 2, sufTk);
            }
        } else {
            if (TextUtils.isEmpty(preTk.toString())) {
                tokensExchange.add(pos, new OperatorToken(id));
                tokensExchange.add(pos + 1, sufTk);
            } else {
                tokensExchange.add(pos, preTk);
                tokensExchange.add(pos + 1, new OperatorToken(id));
                tokensExchange.add(pos + 2, sufTk);
            }
        }
    }

    /**
     * Inserts into tokensEx or tokensExchange; positions at or past the end append.
     */
    public void insertTokenSide(int pos,Token tk,boolean isEx) {
        if(isEx) {
            if (pos >= tokensEx.size()) {
                tokensEx.add(tk);
            } else {
                tokensEx.add(pos, tk);
            }
        } else {
            if (pos >= tokensExchange.size()) {
                tokensExchange.add(tk);
            } else {
                tokensExchange.add(pos, tk);
            }
        }
    }

    /**
     * Inserts the operator between the two halves of a split constant.
     */
    private void insertOperatorBetween(int id, int pos ,ConstantToken preTk,ConstantToken sufTk){
        // Main-list counterpart of insertSplitToken used by addKey, with the same rule of dropping
        // an empty prefix.
        if(TextUtils.isEmpty(preTk.toString())) {
            tokens.add(pos, new OperatorToken(id));
            tokens.add(pos + 1, sufTk);
        } else{
            tokens.add(pos,preTk);
            tokens.add(pos+1, new OperatorToken(id));
            tokens.add(pos+2,sufTk);
        }
    }

    /**
     * Appends a key at the end of the main expression. Keys for which digitValueOfId returns 10,
     * other than the point, become operator tokens. Digits and the point go into the last
     * constant, which is created when the list is empty or ends in another token. The result is
     * appendDigit's answer, which is false when a point or exponent digit is refused.
     */
    public boolean appendKey(int id) {
        int len = tokens.size();
        final int digVal = KeyClassifier.digitValueOfId(id);
        final boolean isOperator = KeyClassifier.isOperatorKey(id);
        Token oldTk = len == 0 ? null : (Token)tokens.get(len - 1);
        int oldRestId = oldTk instanceof OperatorToken ? ((OperatorToken)oldTk).resId : 0;
        // A new binary operator replaces the trailing ones.
        if (isOperator && !KeyClassifier.isSqrtKey(id)) {
            // Example: [5, +] followed by × gives [5, ×].
            while (endsWithBinaryOp()) {
                deleteLast();
            }
        }
        if (digVal == 10 && id != R.id.dec_point) {
            tokens.add(new OperatorToken(id));
            return true;
        }
        if (len == 0) {
            tokens.add(new ConstantToken());
            len++;
        } else {
            final Token oldTk2 = (Token) tokens.get(len - 1);
            if (!(oldTk2 instanceof ConstantToken)) {
                // A number typed after a pre-evaluated result is joined by an explicit ×:
                // [reference] then 3 gives [reference, ×, 3].
                if (oldTk2 instanceof PreEvalToken) {
                    tokens.add(new OperatorToken(R.id.op_mul)); // "×"
                    len++;
                }
                tokens.add(new ConstantToken());
                len++;
            }
        }
        return ((ConstantToken)tokens.get(len - 1)).appendDigit(id);
    }

    /**
     * Inserts a key at display position position in the main expression; it returns false only
     * when a digit or point is refused. First the token at the cursor is found, and a
     * pre-evaluated token there is replaced by an editable constant. A binary key then removes
     * binary operators at the cursor. Finally the key becomes an operator token placed by cursor
     * rules, or a digit inserted into a constant.
     */
    public boolean addKey(Context context, int id, int position){
        final int len = tokens.size();
        final int digVal = KeyClassifier.digitValueOfId(id);
        final boolean isOperator = KeyClassifier.isOperatorKey(id);
        int tkPostion = tokenIndexAt(context, position);
        VLog.d(TAG,"add: pos ==  "+ tkPostion);
        Token preTk = null;
        Token lastTk = len == 0 ? null : (Token)tokens.get(tkPostion);
        // Converting a reference: its pending text becomes a ConstantToken, and a leading "-"
        // becomes a separate op_sub token in front, so a reference showing "-12" turns into [-,
        // 12] before editing.
        if(lastTk instanceof PreEvalToken) {
            PreEvalToken pTk = (PreEvalToken) lastTk;
            String pendingText = pTk.getPendingText();
            String displayText = pTk.getDisplayText();
            if ((tkPostion >= 0) && (tkPostion < tokens.size())) {
                tokens.remove(tkPostion);
            }
            if (pendingText!=null && pendingText.startsWith("-")){
                pendingText = pendingText.substring(1, pendingText.length());
                addToken(tkPostion, new OperatorToken(R.id.op_sub)); // "-"
                tkPostion++;
            }
            // exponentTail is displayText from one character before the index of "E" in
            // pendingText to the end; with no "E", or one at index 0, it is empty.
            int eIndex = pendingText!=null ? pendingText.indexOf("E") :0;
            String exponentTail = eIndex > 0 ? displayText.substring(eIndex - 1, displayText.length()) : "";
            addToken(tkPostion, new ConstantToken(pendingText,exponentTail));
            lastTk = (Token)tokens.get(tkPostion);
        }
        // preTk is the token before the cursor token, looked up only from token index 2 on.
        if (tkPostion > 1) {
            preTk = (Token) tokens.get(tkPostion - 1);
        }
        int lastResId = lastTk instanceof OperatorToken ? ((OperatorToken)lastTk).resId : 0;
        if (isOperator && !KeyClassifier.isSqrtKey(id)) {
            int exprPos = position;
            int tkPos = tkPostion;
            // Deletes the binary operators ending at the cursor, moving the position and the token
            // index back by one on each pass. [5, +, -] with the cursor after "-" and a binary key
            // pressed becomes [5].
            while(isBinaryOperatorAt(tkPos)){
                deleteAt(context,exprPos);
                tkPos--;
                exprPos--;
            }
        }
        if (digVal == 10 && id != R.id.dec_point) {
            if (len == 0) {
                tokens.add(new OperatorToken(id));
                return true;
            }
            if (!(lastTk instanceof OperatorToken)) {
                int exprPos = position - startOffsetOfToken(context, tkPostion);
                int postkSize = tokenLength(context, tkPostion);
                // A cursor at or past the end of a constant or reference puts the operator right
                // after it.
                if( exprPos >= postkSize){
                    addToken(tkPostion+1,new OperatorToken(id));
                    return true;
                } else if (lastTk instanceof ConstantToken){
                    if (exprPos < 0) exprPos = 0;
                    ConstantToken prefixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    ConstantToken suffixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    prefixTk.keepPrefix(exprPos);
                    suffixTk.keepSuffix(exprPos);
                    VLog.i(TAG," add  preTk = "+prefixTk.toString()+" sufTk="+suffixTk.toString()+"  pos="+tkPostion);
                    if ((tkPostion >= 0) && (tkPostion < tokens.size())) {
                        tokens.remove(tkPostion);
                    }
                    insertOperatorBetween(id,tkPostion,prefixTk,suffixTk);
                    return true;
                }else {
                    return true;
                }
            } else {
                // The cursor is on an operator. adjustNegativeIndex picks the insertion index
                // unless both that token and the pressed key are binary.
                if(!KeyClassifier.isOperatorKey(lastResId) || !isOperator){
                    tkPostion = adjustNegativeIndex(position,isOperator,tkPostion,lastResId);
                }
                // When the cursor token and the one before it are both binary, the new operator
                // goes one index left of the computed position.
                if(KeyClassifier.isOperatorKey(lastResId) && preTk != null && preTk instanceof OperatorToken && KeyClassifier.isOperatorKey(((OperatorToken)preTk).resId)){
                    addToken(tkPostion-1,new OperatorToken(id));
                } else{
                    addToken(tkPostion,new OperatorToken(id));
                }
                return true;
            }
        } else {
            if (len == 0) {
                tokens.add(new ConstantToken());
            } else {
                final Token oldTk2 = (Token) tokens.get(tkPostion);
                if (!(oldTk2 instanceof ConstantToken)) {
                    // The cursor token is the last one and not a constant. A cursor at 0 on token
                    // 0 puts a new constant in front and inserts into it; otherwise a new constant
                    // is appended after it.
                    if( tkPostion == len-1){
                        if(tkPostion == 0 && 0 == position)
                        {
                            tokens.add(tkPostion,new ConstantToken());
                            return ((ConstantToken) tokens.get(tkPostion)).insertDigit(id,position - startOffsetOfToken(context, tkPostion));
                        }
                        tokens.add(new ConstantToken());
                        tkPostion++;

                    } else if(oldTk2 instanceof OperatorToken && 0 != position){
                        // On an operator in the middle with the cursor not at 0, digits go to the
                        // next index, where the check below reuses a constant or inserts a new
                        // one.
                        tkPostion++;
                    }
                }
            }
            if(!(tokens.get(tkPostion) instanceof ConstantToken)){
                tokens.add(tkPostion,new ConstantToken());
            }
            // The offset passed is relative to the start of the chosen constant.
            return ((ConstantToken)tokens.get(tkPostion)).insertDigit(id, position - startOffsetOfToken(context, tkPostion));
        }
    }

    /**
     * Side-list version of addKey for tokensEx, with the _ex ids and insertDigitEx; isEx only
     * selects the list used for the final offsets. Unlike addKey, it refuses (false) a binary key
     * right after a unary key, or after a square-root key other than op_sub_ex.
     */
    public boolean addKeyEx(Context context, int id, int position, boolean isEx){
        VLog.d(TAG,"add: ---  mExprEx ");
        final int len = tokensEx.size();
        final int digVal = KeyClassifier.digitValueOfId(id);
        final boolean isOperator = KeyClassifier.isOperatorKey(id);
        int tkPostion = tokenIndexAtSide(context, position, true);
        Token lastTk = len == 0 ? null : (Token)tokensEx.get(tkPostion);
        if(lastTk instanceof PreEvalToken) {
            PreEvalToken pTk = (PreEvalToken) lastTk;
            String pendingText = pTk.getPendingText();
            String displayText = pTk.getDisplayText();
            tokensEx.remove(tkPostion);
            if (pendingText!=null && pendingText.startsWith("-")){
                pendingText = pendingText.substring(1, pendingText.length());
                insertTokenSide(tkPostion,new OperatorToken(R.id.op_sub_ex),true); // "-"
                tkPostion++;
            }
            int eIndex = pendingText!=null ? pendingText.indexOf("E") :0;
            String exponentTail = eIndex > 0 ? displayText.substring(eIndex - 1, displayText.length()) : "";
            insertTokenSide(tkPostion,new ConstantToken(pendingText,exponentTail),true);
            lastTk = (Token)tokensEx.get(tkPostion);
        }
        Token preTk = tkPostion > 1 ? (Token)tokensEx.get(tkPostion-1) : null;
        int lastResId = lastTk instanceof OperatorToken ? ((OperatorToken)lastTk).resId : 0;
        if (isOperator && !KeyClassifier.isSqrtKey(id)) {
            if(KeyClassifier.isUnaryKey(lastResId) || (KeyClassifier.isSqrtKey(lastResId) && lastResId != R.id.op_sub_ex)){
                return false;
            }
            int exprPos = position;
            int tkPos = tkPostion;
            while(isBinaryOperatorAtSide(tkPos,true)){
                deleteAtSide(context,exprPos,true);
                tkPos--;
                exprPos--;
            }
        }
        if (digVal == 10 && id != R.id.dec_point_ex) {
            if (len == 0) {
                tokensEx.add(new OperatorToken(id));
                return true;
            }
            VLog.i(TAG," add index = "+position+"  pos="+tkPostion);
            if (!(lastTk instanceof OperatorToken)) {
                int exprPos = position - startOffsetOfTokenSide(context, tkPostion, true);
                int postkSize = tokenLengthAt(context, tkPostion, true);
                VLog.i(TAG," exprPos= "+exprPos+"   postkSize="+postkSize);

                if( exprPos >= postkSize){
                    insertTokenSide(tkPostion+1,new OperatorToken(id),true);
                    return true;
                } else if (lastTk instanceof ConstantToken){
                    if (exprPos < 0) exprPos = 0;
                    ConstantToken prefixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    ConstantToken suffixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    prefixTk.keepPrefix(exprPos);
                    suffixTk.keepSuffix(exprPos);
                    VLog.i(TAG,"add  preTk = "+prefixTk.toString()+" sufTk="+suffixTk.toString()+"  pos="+tkPostion);
                    tokensEx.remove(tkPostion);
                    insertSplitToken(id,tkPostion,prefixTk,suffixTk,true);
                    return true;
                }else {
                    return true;
                }
            } else {
                if(!KeyClassifier.isOperatorKey(lastResId) || !isOperator){
                    tkPostion = adjustNegativeIndex(position,isOperator,tkPostion,lastResId);
                }
                if(KeyClassifier.isOperatorKey(lastResId) && preTk != null && preTk instanceof OperatorToken && KeyClassifier.isOperatorKey(((OperatorToken)preTk).resId)){
                    insertTokenSide(tkPostion-1,new OperatorToken(id),true);
                } else{
                    insertTokenSide(tkPostion,new OperatorToken(id),true);
                }
                return true;
            }
        } else {
            if (len == 0) {
                tokensEx.add(new ConstantToken());
            } else {
                final Token oldTk2 = (Token) tokensEx.get(tkPostion);
                if (!(oldTk2 instanceof ConstantToken)) {
                    if( tkPostion == len-1){
                        if(tkPostion == 0 && 0 == position) {
                            tokensEx.add(tkPostion,new ConstantToken());
                            return ((ConstantToken) tokensEx.get(tkPostion)).insertDigitEx(id,position - startOffsetOfTokenSide(context, tkPostion, isEx));
                        }
                        tokensEx.add(new ConstantToken());
                        tkPostion++;
                    } else if(oldTk2 instanceof OperatorToken && 0 != position){
                        tkPostion++;
                    }
                }
            }

            if(!(tokensEx.get(tkPostion) instanceof ConstantToken)){
                tokensEx.add(tkPostion,new ConstantToken());
            }
            return ((ConstantToken)tokensEx.get(tkPostion)).insertDigitEx(id, position - startOffsetOfTokenSide(context, tkPostion, isEx));
        }
    }

    /**
     * Same as addKeyEx, for tokensExchange.
     */
    public boolean addKeyExchange(Context context, int id, int position, boolean isEx){
        VLog.d(TAG,"addEx: ---   mExprExchange ");
        final int len = tokensExchange.size();
        final int digVal = KeyClassifier.digitValueOfId(id);
        final boolean isOperator = KeyClassifier.isOperatorKey(id);
        int tkPostion = tokenIndexAtSide(context, position, false);
        Token lastTk = len == 0 ? null : (Token)tokensExchange.get(tkPostion);
        if(lastTk instanceof PreEvalToken) {
            PreEvalToken pTk = (PreEvalToken) lastTk;
            String pendingText = pTk.getPendingText();
            String displayText = pTk.getDisplayText();
            tokensExchange.remove(tkPostion);
            if (pendingText!=null && pendingText.startsWith("-")){
                pendingText = pendingText.substring(1, pendingText.length());
                insertTokenSide(tkPostion,new OperatorToken(R.id.op_sub_ex),false); // "-"
                tkPostion++;
            }
            int eIndex = pendingText!=null ? pendingText.indexOf("E") :0;
            String exponentTail = eIndex > 0 ? displayText.substring(eIndex - 1, displayText.length()) : "";
            insertTokenSide(tkPostion,new ConstantToken(pendingText, exponentTail),false);
            lastTk = (Token)tokensExchange.get(tkPostion);
        }
        Token preTk = tkPostion > 1 ? (Token)tokensExchange.get(tkPostion-1) : null;
        int lastResId = lastTk instanceof OperatorToken ? ((OperatorToken)lastTk).resId : 0;
        if (isOperator && !KeyClassifier.isSqrtKey(id)) {
            if (KeyClassifier.isUnaryKey(lastResId) || (KeyClassifier.isSqrtKey(lastResId) && lastResId != R.id.op_sub_ex)) {
                return false;
            }
            int exprPos = position;
            int tkPos = tkPostion;
            while(isBinaryOperatorAtSide(tkPos,false)){
                deleteAtSide(context,exprPos,false);
                tkPos--;
                exprPos--;
            }
        }
        if (digVal == 10 && id != R.id.dec_point_ex) {
            if (len == 0) {
                tokensExchange.add(new OperatorToken(id));
                return true;
            }
            VLog.i(TAG," add index = "+position+"  pos="+tkPostion);
            if (!(lastTk instanceof OperatorToken)) {
                int exprPos = position - startOffsetOfTokenSide(context, tkPostion, false);
                int postkSize = tokenLengthAt(context, tkPostion, false);
                VLog.i(TAG," exprPos= "+exprPos+"   posTkSize="+postkSize);

                if( exprPos >= postkSize){
                    insertTokenSide(tkPostion+1,new OperatorToken(id),false);
                    return true;
                } else if (lastTk instanceof ConstantToken){
                    if (exprPos < 0) exprPos = 0;
                    ConstantToken prefixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    ConstantToken suffixTk = (ConstantToken) ((ConstantToken) lastTk).clone();
                    prefixTk.keepPrefix(exprPos);
                    suffixTk.keepSuffix(exprPos);
                    VLog.i(TAG," preTk = "+prefixTk.toString()+" sufTk="+suffixTk.toString()+"  pos="+tkPostion);
                    tokensExchange.remove(tkPostion);
                    insertSplitToken(id,tkPostion,prefixTk,suffixTk,false);
                    return true;
                }else {
                    return true;
                }
            } else {
                if(!KeyClassifier.isOperatorKey(lastResId) || !isOperator){
                    tkPostion = adjustNegativeIndex(position,isOperator,tkPostion,lastResId);
                }
                if(KeyClassifier.isOperatorKey(lastResId) && preTk != null && preTk instanceof OperatorToken && KeyClassifier.isOperatorKey(((OperatorToken)preTk).resId)){
                    insertTokenSide(tkPostion-1,new OperatorToken(id),false);
                } else{
                    insertTokenSide(tkPostion,new OperatorToken(id),false);
                }
                return true;
            }
        } else {
            if (len == 0) {
                tokensExchange.add(new ConstantToken());
            } else {
                final Token oldTk2 = (Token) tokensExchange.get(tkPostion);
                if (!(oldTk2 instanceof ConstantToken)) {
                    if( tkPostion == len-1){
                        if(tkPostion == 0 && 0 == position) {
                            tokensExchange.add(tkPostion,new ConstantToken());
                            return ((ConstantToken) tokensExchange.get(tkPostion)).insertDigitEx(id,position - startOffsetOfTokenSide(context, tkPostion, false));
                        }
                        tokensExchange.add(new ConstantToken());
                        tkPostion++;
                    } else if(oldTk2 instanceof OperatorToken && 0 != position){
                        tkPostion++;
                    }
                }
            }

            if(!(tokensExchange.get(tkPostion) instanceof ConstantToken)){
                tokensExchange.add(tkPostion, new ConstantToken());
            }
            return ((ConstantToken)tokensExchange.get(tkPostion)).insertDigitEx(id, position - startOffsetOfTokenSide(context, tkPostion, false));
        }
    }

    /**
     * Evaluates the main expression. Unresolved references are evaluated first, deepest first, so
     * each nested lookup finds its result cached. The parse then covers the tokens up to the
     * trailing binary operators and must end exactly there: [5, +, 3, ×] evaluates [5, +, 3] to 8,
     * while [2, )] stops at index 1 instead of 2 and throws. Running off the end, as with a lone
     * function key, becomes an ExpressionException.
     */
    CalcResult evaluate(boolean degreeMode, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"  eval: degreeMode " + degreeMode);
        ArrayList<Long> pastResults = getTransitivelyReferencedExprs(resolver);
        for (Long index : pastResults) {
            VLog.d(TAG,"  eval: ");
            nestedEval(index, resolver);
        }
        try {
            int prefixCount = trailingOpsStart();
            EvalContext ctx = new EvalContext(degreeMode, prefixCount, resolver);
            EvalResult res = evalExpr(0, ctx);
            VLog.d(TAG,"  eval: res " + res);

            if (res.pos != prefixCount) {
                throw new ExpressionException("Failed to parse full expression");
            }
            return res.value;
        } catch (IndexOutOfBoundsException e) {
            throw new ExpressionException("Unexpected expression end");
        }
    }

    /**
     * Same flow for tokensEx, through the resolver's Ex calls.
     */
    CalcResult evaluateEx(boolean degreeMode, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"  evalEx: degreeMode " + degreeMode);
        ArrayList<Long> pastResults = getTransitivelyReferencedExprsEx(resolver);
        for (Long index : pastResults) {
            VLog.d(TAG," evalEx:  nestedEvalEx ");
            nestedEvalEx(index, resolver);
        }
        try {
            int prefixCount = trailingOpsStartEx();
            EvalContext ctx = new EvalContext(degreeMode, prefixCount, resolver);
            EvalResultEx res = evalExprEx(0, ctx);
            VLog.d(TAG,"  evalEx: res == "+res+",res.pos : "+res.pos+",prefixLen:"+prefixCount);
            if (res.pos != prefixCount) {
                throw new ExpressionException("Failed to parse full expression");
            }
            return res.value;
        } catch (IndexOutOfBoundsException e) {
            throw new ExpressionException("Unexpected expression end");
        }
    }

    /**
     * Same flow for tokensExchange, through the resolver's Exchange calls.
     */
    CalcResult evaluateExchange(boolean degreeMode, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"  evalExchange: degreeMode " + degreeMode);
        ArrayList<Long> pastResults = getTransitivelyReferencedExprsExchange(resolver);
        for (Long index : pastResults) {
            VLog.d(TAG,"  evalExchange ==== : ");
            nestedEvalExchange(index, resolver);
        }
        try {
            int prefixCount = trailingOpsStartExchange();
            EvalContext ctx = new EvalContext(degreeMode, prefixCount, resolver);
            EvalResultExchange res = evalExprExchange(0, ctx);
            VLog.d(TAG,"  evalExchange: res " + res);
            if (res.pos != prefixCount) {
                throw new ExpressionException("Failed to parse full expression");
            }
            return res.value;
        } catch (IndexOutOfBoundsException e) {
            throw new ExpressionException("Unexpected expression end");
        }
    }

    /**
     * Breadth-first collection of every expression reachable from this one through unresolved
     * references. The resolver loads each listed expression, and it is scanned in turn. Reversing
     * puts the deepest references first: if this refers to B and B refers to C, the list [B, C]
     * becomes [C, B]. Indexes already listed are not added again.
     */
    public ArrayList getTransitivelyReferencedExprs(ExprResolver resolver){
        ArrayList<Long> toEval = new ArrayList<Long>();
        VLog.d(TAG,"  getTransitivelyReferencedExprs: "+toEval.size());
        addReferencedExprs(toEval,resolver);
        int currentIndex = 0;
        while (currentIndex != toEval.size()) {
            CalculatorExpr expr = resolver.getExpr(toEval.get(currentIndex));
            expr.addReferencedExprs(toEval, resolver);
            currentIndex++;
        }
        Collections.reverse(toEval);
        VLog.d(TAG,"  getTransitivelyReferencedExprs: "+toEval);
        return toEval;
    }

    /**
     * Ex twin of getTransitivelyReferencedExprs, loading expressions with getExprEx.
     */
    public ArrayList getTransitivelyReferencedExprsEx(ExprResolver resolver){
        ArrayList<Long> toEval = new ArrayList<Long>();
        VLog.d(TAG,"  getTransitivelyReferencedExprsEx: "+toEval.size());
        addReferencedExprsEx(toEval,resolver);
        int currentIndex = 0;
        while (currentIndex != toEval.size()) {
            CalculatorExpr expr = resolver.getExprEx(toEval.get(currentIndex));
            expr.addReferencedExprsEx(toEval, resolver);
            currentIndex++;
        }
        Collections.reverse(toEval);
        VLog.d(TAG,"  getTransitivelyReferencedExprsEx: "+toEval);
        return toEval;
    }

    /**
     * Exchange twin of getTransitivelyReferencedExprs, loading expressions with getExprExchange.
     */
    public ArrayList getTransitivelyReferencedExprsExchange(ExprResolver resolver){
        ArrayList<Long> toEval = new ArrayList<Long>();
        VLog.d(TAG,"  getTransitivelyReferencedExprsExchange: "+toEval.size());
        addReferencedExprsExchange(toEval,resolver);
        int currentIndex = 0;
        while (currentIndex != toEval.size()) {
            CalculatorExpr expr = resolver.getExprExchange(toEval.get(currentIndex));
            expr.addReferencedExprsExchange(toEval, resolver);
            currentIndex++;
        }
        Collections.reverse(toEval);
        VLog.d(TAG,"  getTransitivelyReferencedExprsExchange: "+toEval);
        return toEval;
    }

    /**
     * Evaluates stored expression index with its own degree mode and trailing-operator cut, stores
     * the value through setResult and returns what that call returns. Unlike evaluate, it does not
     * check that the parse reached the end of the prefix.
     */
    CalcResult nestedEval(long index, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"nestedEval: ");
        CalculatorExpr expr = resolver.getExpr(index);
        CalcResult res = expr.evalExpr(0, new EvalContext(resolver.isDegreeMode(index),
                expr.trailingOpsStart(), resolver)).value;
        return resolver.setResult(index, res);
    }

    /**
     * Ex twin of nestedEval, using isDegreeModeEx and setResultEx.
     */
    CalcResult nestedEvalEx(long index, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"nestedEvalEx: ");
        CalculatorExpr expr = resolver.getExprEx(index);
        CalcResult res = expr.evalExprEx(0, new EvalContext(resolver.isDegreeModeEx(index),
                expr.trailingOpsStartEx(), resolver)).value;
        return resolver.setResultEx(index, res);
    }

    /**
     * Exchange twin of nestedEval, using isDegreeExchange and setResultExchange.
     */
    CalcResult nestedEvalExchange(long index, ExprResolver resolver) throws ExpressionException {
        VLog.d(TAG,"nestedEvalExchange: ");
        CalculatorExpr expr = resolver.getExprExchange(index);
        CalcResult res = expr.evalExprExchange(0, new EvalContext(resolver.isDegreeExchange(index),
                expr.trailingOpsStartExchange(), resolver)).value;
        return resolver.setResultExchange(index, res);
    }
}
