/*
 * Holds and evaluates calculator expressions for three separate families: the main one, a "local"
 * one and an "exchange" one. Each family has a live entry at index 0 plus entries loaded from or
 * written to an ExpressionDatabase under other indices. Edits go through the append and delete
 * methods on the live entry and set a per-family changed flag, which decides whether
 * evaluateAndNotify* and require*Result may reuse a cached result. Evaluation runs in AsyncTask
 * subclasses that compute a CalcResult, render it to a digit string, pick an initial display
 * precision and report through ResultListener or InputListener, while a Handler-posted runnable
 * cancels slow runs. Display text then comes from the get*String methods and the short-string
 * formatters, and memory operations combine stored entries into new database rows.
 */
package com.android.bbkcalculator;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import app.ui.CalcStringUtils;
import app.ui.KeyClassifier;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import app.util.CalculatorUtils;
import app.util.FfpmReporter;
import app.util.LogUtils;
import app.util.SpUtils;
import app.util.StringUtil;

import vivo.util.VLog;

/**
 * Each constructor fills only its own family of fields (mainExpr, mainExprEx or mainExprExchange);
 * the other live entries stay null and their maps empty, so an instance is to be used through the
 * methods of the family it was built for. The ExprResolver methods (getExpr, getResult, setResult
 * and their Ex and Exchange variants) let a CalculatorExpr being evaluated look up other stored
 * entries by index.
 */
public class CalculatorEngine implements CalculatorExpr.ExprResolver {
    private static final String TAG = "BBKCalculator/Evaluator ";
    /**
     * One lazily built instance per family, returned by getInstance, getLocalInstance and
     * getExchangeInstance respectively.
     */
    private static CalculatorEngine sInstance;
    private static CalculatorEngine sLocalInstance;
    private static CalculatorEngine sExchangeInstance;
    /**
     * Key handed to MemoryListener.onError together with the timeout dialog so the UI can tell
     * that dialog apart; the cancelled message passes null instead.
     */
    public static String TIMEOUT_KEY = "timeout";
    /**
     * Index whose evaluation succeeded after a restore; written by SavedIndexSetter.apply.
     */
    private long savedIndex;
    /**
     * Database index of the entry holding the memory value, 0 when memory is empty. MemorySetter
     * refuses to overwrite a nonzero value, so memoryPlus, memoryMinus and restoreMcmr zero it
     * before storing the new entry.
     */
    private long memoryIndex;
    private MemoryListener uiCallback;
    /**
     * Set whenever the live main expression (index 0) is edited; while it is true a cached result
     * for index 0 is not reused, and evaluateResult clears it right after starting a new
     * evaluation. exChanged and exExChanged play the same role for the local and exchange
     * families.
     */
    private boolean mainChanged;
    private boolean exChanged;
    private boolean exExChanged;
    /**
     * Latched true by the append methods once a math key is accepted; cleared by clearMainExpr and
     * collapseMain.
     */
    private boolean hasCalcResult;
    /**
     * Live entries; each is also stored under key 0 of its map through setMainExpr,
     * setLocalMainExpr or setExchangeMainExpr, so the field and the map reach the same object.
     */
    private ExprInfo mainExpr;
    private ExprExInfo mainExprEx;
    private ExprExchangeInfo mainExprExchange;
    /**
     * Fixed metrics for evaluations started internally (storeMain and the restore*Memory methods);
     * the offsets reported to MemorySetter or SavedIndexSetter are ignored by BaseCallback, which
     * only calls apply.
     */
    private final DefaultMetrics metrics = new DefaultMetrics();
    /**
     * Cache of entries by index: key 0 is the live expression, other keys are row indices returned
     * by ExpressionDatabase.addRow or rows loaded on demand. Evaluator threads reach these maps
     * through the resolver methods while the UI thread edits them.
     */
    private ConcurrentHashMap<Long, ExprInfo> exprs = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, ExprExInfo> exprsEx = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Long, ExprExchangeInfo> exprsExchange = new ConcurrentHashMap<>();
    /**
     * Created with the no-argument Handler constructor, so each is bound to the looper of the
     * thread that constructs the engine; timeout runnables and, on foldable devices, listener
     * callbacks are posted here.
     */
    private final Handler mainHandler = new Handler();
    private final Handler exHandler = new Handler();
    private final Handler exchangeHandler = new Handler();
    private Context context;
    /**
     * Names read from preferences at construction; "none" until then.
     */
    private String savedName;
    private ExpressionDatabase database;
    private String savedExName;
    private String savedExchangeName;

    /**
     * Builds the main-family engine. The live entry must be registered before restoreMainMemory or
     * storeMain run, because both go through requireMainResult, which looks entries up in exprs.
     * Stored indices 0 and -1 are skipped since they do not name a database row.
     */
    CalculatorEngine(Context context) {
        this.context = context;
        setMainExpr(new ExprInfo(new CalculatorExpr(), false));
        savedName = "none";
        database = new ExpressionDatabase(context);
        // The preference holds the radians flag, so it is inverted: with nothing stored the main
        // expression starts in degree mode.
        mainExpr.degreeMode = !SpUtils.getBooleanWithDefault("radflag", false);
        long saved = SpUtils.getLong("saved_index", 0L);
        long memory = SpUtils.getLong("memory_index", 0L);
        if (saved != 0L && saved != -1L) {
            // Re-evaluates the saved entry; SavedIndexSetter records the index only if that
            // evaluation succeeds.
            restoreMainMemory(saved);
        }
        if (memory != 0L && memory != -1L) {
            // Passing false makes MemorySetter set memoryIndex directly, without writing the
            // preference back or calling the UI callback.
            storeMain(memory, false);
        }
        savedName = SpUtils.getString("saved_name", "none");
    }

    /**
     * Builds the local-family engine; the Boolean argument picks this overload. Unlike the main
     * constructor, degree mode is read straight from degree_exmode, so with nothing stored
     * degreeMode starts false.
     */
    CalculatorEngine(Context context, Boolean other) {
        this.context = context;
        database = new ExpressionDatabase(context);
        setLocalMainExpr(new ExprExInfo(new CalculatorExpr(true), false));
        savedExName = "none";
        mainExprEx.degreeMode = SpUtils.getBooleanWithDefault("degree_exmode", false);
        long saved = SpUtils.getLong("saved_exindex", 0L);
        SpUtils.getLong("memory_exindex", 0L);
        if (saved != 0L && saved != -1L) {
            // Re-evaluates the saved local entry through requireLocalResult, recording it with
            // SavedIndexSetter on success.
            restoreLocalMemory(saved);
        }
        savedExName = SpUtils.getString("saved_exname", "none");
    }

    /**
     * Builds the exchange-family engine; it shares the degree_exmode preference with the local
     * family and keeps its own saved index and name keys.
     */
    CalculatorEngine(Context context, Boolean other, boolean isExchange) {
        this.context = context;
        database = new ExpressionDatabase(context);
        setExchangeMainExpr(new ExprExchangeInfo(new CalculatorExpr(false, false), false));
        savedExchangeName = "none";
        mainExprExchange.degreeMode = SpUtils.getBooleanWithDefault("degree_exmode", false);
        long saved = SpUtils.getLong("saved_exchagneindex", 0L);
        SpUtils.getLong("memory_exchagneindex", 0L);
        if (saved != 0L && saved != -1L) {
            restoreExchangeMemory(saved);
        }
        savedExchangeName = SpUtils.getString("saved_exchagnename", "none");
    }

    /**
     * Indices 0 (live expression) and -1 do not refer to a stable database row; callers such as
     * getCollapsedExpr and storeToMemory save a copy first and use the new row's index.
     */
    private boolean isInvalidIndex(long index) {
        return index == 0L || index == -1L;
    }

    private ExprInfo buildMinusExpr(long index1, long index2) {
        return buildCombinedExpr(index1, index2, R.id.op_sub);
    }

    /**
     * Only 0 counts here, unlike isInvalidIndex, which also treats -1 as unsaved.
     */
    private boolean isLocalMainIndex(long index) {
        return index == 0L;
    }

    /**
     * Reports a plain cancelled message with no title, no extra button and no key; does nothing
     * while no callback is registered.
     */
    private void showCancelled() {
        if (uiCallback != null) {
            uiCallback.onError(0, R.string.cancelled, 0, null);
        }
    }

    /**
     * Exchange counterpart of isLocalMainIndex: only 0 counts.
     */
    private boolean isExchangeMainIndex(long index) {
        return index == 0L;
    }

    /**
     * isSet is the entry's changed flag. When it is true the longer limits of evaluationTimeout
     * and timeoutFor are already in force, so the dialog offers no allow-longer button (id 0).
     */
    private void showTimeoutError(boolean isSet) {
        if (uiCallback != null) {
            uiCallback.onError(R.string.dialog_timeout_title, R.string.timeout, isSet ? 0 : R.string.timeout_allow_longer, TIMEOUT_KEY);
        }
    }

    /**
     * Reads info.msdIndex when the posted runnable runs, not when it is posted.
     */
    private static void notifyExchangeEvaluated(InputListener listener, long index, int initPosition,
                                                ExprExchangeInfo info, int lsd, String mainString) {
        listener.onExchangeEvaluated(index, initPosition, info.msdIndex, lsd, mainString);
    }

    /**
     * Starts a background reevaluation unless the cached string already holds at least precision
     * digits after the point, or one asking for that many is pending. Any task still on the entry
     * is cancelled first, so ei.task holds only the newest request. The request adds 30 digits of
     * margin, and a fifth more when a result already exists: precision 40 gives 70 with no result
     * and 70 + 14 = 84 with one.
     */
    private void ensureCachePrecision(long index, int precision, ResultListener listener) {
        ExprInfo ei = exprs.get(index);
        // Parsed as (resultString present and resultOffset >= precision) or pendingOffset >=
        // precision.
        if (ei.resultString != null && ei.resultOffset >= precision || ei.pendingOffset >= precision) {
            VLog.e(TAG, " ensureCachePrec: return  ");
            return;
        }
        if (ei.task != null) {
            ei.task.cancel(true);
            ei.task = null;
        }
        AsyncReevaluator task = new AsyncReevaluator(index, listener);
        ei.task = task;
        int offset = precision + 30;
        ei.pendingOffset = offset;
        if (ei.resultString != null) {
            ei.pendingOffset = offset + offset / 5;
        }
        VLog.d(TAG, " ensureCachePrec: " + ei.pendingOffset);
        task.execute(ei.pendingOffset);
    }

    /**
     * Returns the cached local entry for index, else reads database table 1, deserialises it and
     * caches it. Index 0 must already be cached because the local constructor installs it.
     * putIfAbsent keeps whichever entry reached the map first, so two threads loading the same row
     * end up sharing one object.
     */
    private ExprExInfo loadEntryExLocal(long index) {
        ExprExInfo ei = exprsEx.get(index);
        if (ei != null) {
            VLog.d(TAG, "ensureExExprIsCached: ei 11== " + ei.exprValue);
            return ei;
        }
        if (index == 0L) {
            throw new AssertionError("Main expression should be cached");
        }
        VLog.d(TAG, "ensureExExprIsCached: read database");
        ExpressionDatabase.Expression rd = database.getRow(index, 1);
        if (rd != null) {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
            try {
                ei = new ExprExInfo(new CalculatorExpr(is, true), rd.isFlagSet());
                ei.dbIndex = rd.timeStamp;
                ei.changed = rd.isHistoryFlagSet();
                ei.dbSlot = rd.historyFlags;
            } catch (Exception e) {
                // The stream reads from an in-memory byte array, so a failure here means the
                // stored bytes could not be parsed; it is raised as an AssertionError rather than
                // handled.
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        ExprExInfo res = exprsEx.putIfAbsent(index, ei);
        return res != null ? res : ei;
    }

    /**
     * Handles op_ten_pow by inserting "(10)^" at the cursor. Outside an exponent, with cursor
     * index 5: "(" at 5, the digits 1 and 0 from position 6, ")" at 8 and "^" at 9. Inside an
     * exponent the follow-up positions start at index instead of index + 1.
     */
    private void appendUnaryFunction(int id, int index) {
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_1);
        ee.appendKey(R.id.digit_0);
        mainChanged = true;
        CalculatorExpr expr = mainExpr.expr;
        int position;
        if (expr.isInsideExponent(context, index)) {
            position = index;
        } else {
            position = index + 1;
        }
        mainExpr.expr.addKey(context, R.id.lparen, index);
        mainExpr.expr.insertExpr(context, ee, position, false);
        mainExpr.expr.addKey(context, R.id.rparen, position + 2);
        position += 3;
        expr.addKey(context, R.id.op_pwr, position);
    }

    /**
     * Exchange-family counterpart of loadEntryExLocal, reading database table 2.
     */
    private ExprExchangeInfo loadExchangeEntry(long index) {
        VLog.d(TAG, "ensureExchagneExprIsCached: index === " + index);
        ExprExchangeInfo ei = exprsExchange.get(index);
        VLog.d(TAG, "ensureExchagneExprIsCached: ei === " + ei);
        if (ei != null) {
            VLog.d(TAG, "ensureExchagneExprIsCached: ei 11== " + ei.exprValue);
            return ei;
        }
        VLog.d(TAG, "ensureExchagneExprIsCached:  " + (index == 0L));
        if (index == 0L) {
            throw new AssertionError("Main expression should be cached");
        }
        VLog.d(TAG, "ensureExchagneExprIsCached: read database ");
        ExpressionDatabase.Expression rd = database.getRow(index, 2);
        if (rd != null) {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
            try {
                ei = new ExprExchangeInfo(new CalculatorExpr(is, false), rd.isFlagSet());
                ei.dbIndex = rd.timeStamp;
                ei.changed = rd.isHistoryFlagSet();
                ei.dbSlot = rd.historyFlags;
            } catch (Exception e) {
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        ExprExchangeInfo res = exprsExchange.putIfAbsent(index, ei);
        return res != null ? res : ei;
    }

    /**
     * Handles op_two_pow: the digit 2 goes in at index and "^" after it, giving "2^"; "^" lands at
     * index + 1 outside an exponent and at index inside one.
     */
    private void add2x(int id, int index) {
        VLog.d(TAG, "add2x: ");
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_2);
        mainChanged = true;
        CalculatorExpr expr = mainExpr.expr;
        int position = expr.isInsideExponent(context, index) ? index : index + 1;
        mainExpr.expr.insertExpr(context, ee, index, false);
        expr.addKey(context, R.id.op_pwr, position);
    }

    /**
     * Main-family loader reading database table 0; otherwise it works like loadEntryExLocal.
     */
    private ExprInfo loadExprEntry(long index) {
        ExprInfo ei = exprs.get(index);
        if (ei != null) {
            VLog.d(TAG, "ensureExprIsCached: ei 11== " + ei.exprValue);
            return ei;
        }
        if (index == 0L) {
            throw new AssertionError("Main expression should be cached");
        }
        VLog.d(TAG, "ensureExprIsCached: read database");
        ExpressionDatabase.Expression rd = database.getRow(index, 0);
        if (rd != null) {
            DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
            try {
                ei = new ExprInfo(new CalculatorExpr(is), rd.isFlagSet());
                ei.dbIndex = rd.timeStamp;
                ei.changed = rd.isHistoryFlagSet();
                ei.dbSlot = rd.historyFlags;
            } catch (Exception e) {
                throw new AssertionError("IO Exception without real IO:" + e);
            }
        }
        ExprInfo res = (exprs == null) ? null : exprs.putIfAbsent(index, ei);
        return (res != null) ? res : ei;
    }

    /**
     * Handles op_reciprocal by inserting "^-1" after the operand: with cursor 4 outside an
     * exponent, "^" at 4, "-" at 5 and the digit 1 at 6.
     */
    private void appendParen(int id, int index) {
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_1);
        mainChanged = true;
        CalculatorExpr expr = mainExpr.expr;
        int position;
        if (expr.isInsideExponent(context, index)) {
            position = index;
        } else {
            position = index + 1;
        }
        expr.addKey(context, R.id.op_pwr, index);
        mainExpr.expr.addKey(context, R.id.op_sub, position);
        mainExpr.expr.insertExpr(context, ee, position + 1, false);
    }

    /**
     * Handles op_negate. When the expression ends in a constant, "(", "-" and ")" are appended as
     * operators, the last call passing true; otherwise, when the input view shows at least four
     * characters, simplifyTrailingParen is applied. Either branch marks the main expression
     * changed; with shorter text and no trailing constant nothing happens.
     */
    private void appendFormula(int id, int index, CalculatorFormula input) {
        int len = input.getText().toString().length();
        if (mainExpr.expr.endsWithConstant()) {
            mainExpr.expr.lastConstantLength();
            mainChanged = true;
            mainExpr.expr.appendOperator(R.id.lparen, false);
            mainExpr.expr.appendOperator(R.id.op_sub, false);
            mainExpr.expr.appendOperator(R.id.rparen, true);
        } else if (len >= 4) {
            mainChanged = true;
            mainExpr.expr.simplifyTrailingParen();
        }
    }

    /**
     * Launches a local evaluation. For index 0 the cached value is cleared first so the evaluator
     * computes from the expression instead of reusing an old CalcResult. info.task is set right
     * after construction, which makes a second AsyncExEvaluator for the same entry fail its
     * constructor check. exChanged is cleared after the task starts; edits made later set it again
     * and block reuse of this result.
     */
    private void evaluateExResult(long index, ResultListener listener, ResultMetrics metrics, boolean required) {
        VLog.d(TAG, "evaluateExResult: index:" + index + ",required:" + required);
        ExprExInfo info = exprsEx.get(index);
        VLog.d(TAG, "evaluateExResult: ExprInfo ei:" + info.exprValue);
        if (index == 0L) {
            VLog.d(TAG, "evaluateExResult: index == MAIN_EXINDEX");
            clearLocalMain();
        }
        AsyncExEvaluator task = new AsyncExEvaluator(index, listener, metrics, info.degreeMode, required);
        info.task = task;
        task.execute();
        if (index == 0L) {
            exChanged = false;
            VLog.d(TAG, "evaluateExResult:  mExChangedValue " + exChanged);
        }
    }

    /**
     * Handles op_sqr: "^" at index, then the digit 2 at index + 1 outside an exponent or at index
     * inside one, giving "^2".
     */
    private void appendSquare(int id, int index) {
        VLog.d(TAG, "addSquare: ");
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_2);
        mainChanged = true;
        CalculatorExpr expr = mainExpr.expr;
        int position = expr.isInsideExponent(context, index) ? index : index + 1;
        expr.addKey(context, R.id.op_pwr, index);
        mainExpr.expr.insertExpr(context, ee, position, false);
    }

    /**
     * Exchange counterpart of evaluateExResult; the listener is an InputListener.
     */
    private void evaluateExchangeResult(long index, InputListener listener, ResultMetrics metrics, boolean required) {
        VLog.d(TAG, "evaluateExchangeResult: index:" + index + ",required:" + required);
        ExprExchangeInfo info = exprsExchange.get(index);
        VLog.d(TAG, "evaluateExchangeResult: ExprInfo ei:" + info.exprValue);
        if (index == 0L) {
            clearExchangeMain();
        }
        AsyncExchangeEvaluator task = new AsyncExchangeEvaluator(index, listener, metrics, info.degreeMode, required);
        info.task = task;
        task.execute();
        if (index == 0L) {
            exExChanged = false;
            VLog.d(TAG, "evaluateExchangeResult:mExExChangedValue ==  " + exExChanged);
        }
    }

    /**
     * Handles op_cube the same way as appendSquare with the digit 3, giving "^3".
     */
    private void appendSquares(int id, int index) {
        VLog.d(TAG, "addSquares: ");
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_3);
        mainChanged = true;
        CalculatorExpr expr = mainExpr.expr;
        int position = expr.isInsideExponent(context, index) ? index : index + 1;
        expr.addKey(context, R.id.op_pwr, index);
        mainExpr.expr.insertExpr(context, ee, position, false);
    }

    /**
     * Main counterpart of evaluateExResult; exprs must already hold index, since info is
     * dereferenced right away.
     */
    private void evaluateResult(long index, ResultListener listener, ResultMetrics metrics, boolean required) {
        VLog.d(TAG, "evaluateResult:index:" + index + ",required:" + required);
        ExprInfo info = exprs.get(index);
        VLog.d(TAG, "evaluateResult:ExprInfo ei:" + info.exprValue);
        if (index == 0L) {
            clearMain();
        }
        AsyncEvaluator task = new AsyncEvaluator(index, listener, metrics, info.degreeMode, required);
        info.task = task;
        task.execute();
        if (index == 0L) {
            mainChanged = false;
        }
    }

    /**
     * Serialises info, appends it as a new database row and caches it under the returned index.
     * addRow receives !saved, and flags goes into the row unchanged. The returned index must be
     * fresh (not yet cached) and nonzero, since 0 is the live expression; either violation raises
     * AssertionError. dbIndex and dbSlot are copied from the row object after addRow.
     */
    private long addToDB(boolean saved, ExprInfo info, int flags) {
        byte[] expr = info.expr.toBytes();
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, info.degreeMode, info.changed, flags, 0L);
        VLog.d(TAG, "addToDB: rd == " + rd);
        long index = database.addRow(!saved, rd);
        if (exprs.get(index) != null) {
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        }
        info.dbIndex = rd.timeStamp;
        info.dbSlot = rd.historyFlags;
        if (index == 0L) {
            throw new AssertionError("Should not store main expression");
        }
        VLog.d(TAG, "addToDB: ");
        exprs.put(index, info);
        return index;
    }

    // Returns the index just past an exponent starting with 'E' at offset, or offset if there is none.
    public static int findExponentEnd(String tokens, int offset, boolean basicKeys) {
        int length = tokens.length();
        // Needs 'E' plus at least one more character; an optional minus (op_sub_ex in the basic
        // key set, op_sub in the full one) may follow, then at least one digit. Too many digits
        // return offset: at most seven unsigned, six after a minus, since index may not pass
        // offset + 8. For "E-12" at offset 0, index moves past '-' to 2, reads '1' and '2' and
        // returns 4.
        if (offset < length - 1 && tokens.charAt(offset) == 'E') {
            int index = offset + 1;
            if (basicKeys ? KeyClassifier.keyIdForCharBasic(tokens.charAt(index)) == R.id.op_sub_ex
                    : KeyClassifier.keyIdForCharFull(tokens.charAt(index)) == R.id.op_sub) {
                index = offset + 2;
            }
            if (index != length && Character.isDigit(tokens.charAt(index))) {
                index++;
                while (index < length && Character.isDigit(tokens.charAt(index))) {
                    index++;
                    if (index > offset + 8) {
                        return offset;
                    }
                }
                return index;
            }
        }
        return offset;
    }

    /**
     * Local-family counterpart of addToDB, serialising with toBytesEx and caching in exprsEx.
     */
    private long addToDBEx(boolean saved, ExprExInfo info, int flags) {
        byte[] expr = info.expr.toBytesEx();
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, info.degreeMode, info.changed, flags, 0L);
        VLog.d(TAG, "addToDBEx: rd == " + rd);
        long index = database.addRow(!saved, rd);
        if (exprsEx.get(index) != null) {
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        }
        info.dbIndex = rd.timeStamp;
        info.dbSlot = rd.historyFlags;
        if (index == 0L) {
            throw new AssertionError("Should not store main expression");
        }
        VLog.d(TAG, "addToDBEx: ");
        exprsEx.put(index, info);
        return index;
    }

    /**
     * Turns the force flag into the 1 or 0 stored as row flags by the save*Preserve methods.
     */
    private int boolToInt(Boolean value) {
        return value.booleanValue() ? 1 : 0;
    }

    /**
     * Exchange-family counterpart of addToDB, serialising with toBytesExchange and caching in
     * exprsExchange.
     */
    private long addToDBExchange(boolean saved, ExprExchangeInfo info, int flags) {
        byte[] expr = info.expr.toBytesExchange();
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, info.degreeMode, info.changed, flags, 0L);
        VLog.d(TAG, "addToDBExchange: rd == " + rd);
        long index = database.addRow(!saved, rd);
        if (exprsExchange.get(index) != null) {
            throw new AssertionError("result slot already occupied! + Slot = " + index);
        }
        info.dbIndex = rd.timeStamp;
        info.dbSlot = rd.historyFlags;
        if (index == 0L) {
            throw new AssertionError("Should not store main expression");
        }
        VLog.d(TAG, "addToDB: ");
        exprsExchange.put(index, info);
        return index;
    }

    /**
     * Builds "left op right" from the collapsed (pre-evaluated) forms of two entries and returns
     * null if either lacks a usable result. When index1 is 0 the left operand is the digit 0,
     * giving "0 + value" for memoryPlus on empty memory; getCollapsedExpr still runs for index 0
     * and saves a copy of the live expression as a new row. The new entry's changed flag is the OR
     * of both sources' flags.
     */
    private ExprInfo buildCombinedExpr(long index1, long index2, int operatorKeyCode) {
        CalculatorExpr eAppended = new CalculatorExpr();
        CalculatorExpr expr1 = getCollapsedExpr(index1);
        CalculatorExpr expr2 = getCollapsedExpr(index2);
        if (expr1 == null || expr2 == null) {
            return null;
        }
        if (index1 == 0L) {
            eAppended.appendKey(R.id.digit_0);
        } else {
            eAppended.appendExpr(expr1);
        }
        eAppended.appendKey(operatorKeyCode);
        eAppended.appendExpr(expr2);
        ExprInfo result = new ExprInfo(eAppended, false);
        result.changed = exprs.get(index1).changed || exprs.get(index2).changed;
        return result;
    }

    /**
     * For index 0 or -1 the entry is first copied to a new database row by saveMainPreserve, and
     * that row's index is used from then on so the pre-evaluated token refers to a stored row.
     * With a cached result other than "ERR", the result is shortened by getShortStringResult and
     * wrapped by withPreEval together with the full cached string; with none it returns null.
     */
    private CalculatorExpr getCollapsedExpr(long index) {
        if (isInvalidIndex(index)) {
            index = saveMainPreserve(index, false);
        }
        ExprInfo ei = exprs.get(index);
        String cache = ei.resultString;
        VLog.d(TAG, "getCollapsedExpr: rs " + cache);
        if (cache != "ERR" && cache != null) {
            int decIndex = cache.indexOf('.');
            // lsdOffset is Integer.MIN_VALUE for zero.
            int lsdOffset = computeLsdOffset(ei.exprValue.get(), cache, decIndex);
            VLog.d(TAG, "getCollapsedExpr: getShortStringResult "
                    + getShortStringResult(context, cache, indexOfFirstSignificant(cache), lsdOffset));
            return ei.expr.withPreEval(index, getShortStringResult(context, cache, indexOfFirstSignificant(cache), lsdOffset), cache);
        }
        return null;
    }

    /**
     * Handles op_pow_xy by inserting just "^" at index.
     */
    private void appendSquaresAlt(int id, int index) {
        VLog.d(TAG, "addSquares: ");
        mainExpr.expr.isInsideExponent(context, index);
        mainExpr.expr.addKey(context, R.id.op_pwr, index);
        mainChanged = true;
    }

    /**
     * Local counterpart of getCollapsedExpr: only index 0 is saved first, and the text comes from
     * getExShortStringResult.
     */
    private CalculatorExpr getCollapsedExprEx(long index) {
        if (isLocalMainIndex(index)) {
            index = saveLocalPreserve(index, false);
        }
        ExprExInfo ei = exprsEx.get(index);
        String cache = ei.resultString;
        if (cache != "ERR" && cache != null) {
            int decIndex = cache.indexOf('.');
            int lsdOffset = computeLsdOffset(ei.exprValue.get(), cache, decIndex);
            String result = getExShortStringResult(context, cache, indexOfFirstSignificant(cache), lsdOffset);
            VLog.d(TAG, "getCollapsedExprEx:  " + result);
            return ei.expr.withPreEvalEx(index, result, cache);
        }
        return null;
    }

    /**
     * Handles op_cbrt by inserting "^(1/": with cursor 4 outside an exponent, "^" at 4, "(" at 5,
     * the digit 1 at 6 and "/" at 7.
     */
    private void appendDivide(int id, int index) {
        CalculatorExpr ee = new CalculatorExpr();
        ee.appendKey(R.id.digit_1);
        mainChanged = true;
        int position;
        if (mainExpr.expr.isInsideExponent(context, index)) {
            position = index;
        } else {
            position = index + 1;
        }
        mainExpr.expr.addKey(context, R.id.op_pwr, index);
        mainExpr.expr.addKey(context, R.id.lparen, position);
        mainExpr.expr.insertExpr(context, ee, position + 1, false);
        CalculatorExpr expr = mainExpr.expr;
        position += 2;
        expr.addKey(context, R.id.op_div, position);
    }

    /**
     * Exchange counterpart of getCollapsedExprEx.
     */
    private CalculatorExpr getCollapsedExprExchange(long index) {
        if (isExchangeMainIndex(index)) {
            index = saveExchangePreserve(index, false);
        }
        ExprExchangeInfo ei = exprsExchange.get(index);
        String cache = ei.resultString;
        VLog.d(TAG, "getCollapsedExprExchange: mExchangeResultString == " + cache);
        if (cache != "ERR" && cache != null) {
            int decIndex = cache.indexOf('.');
            int lsdOffset = computeLsdOffset(ei.exprValue.get(), cache, decIndex);
            String result = getExShortStringResult(context, cache, indexOfFirstSignificant(cache), lsdOffset);
            VLog.d(TAG, "getCollapsedExprExchange:  " + result);
            return ei.expr.withPreEvalExchange(index, result, cache);
        }
        return null;
    }

    /**
     * Same as getCollapsedExpr except that the value is wrapped by withSignedPreEval;
     * getMemoryDisplayString uses it.
     */
    private CalculatorExpr getCollapsedExprMr(long index) {
        if (isInvalidIndex(index)) {
            index = saveMainPreserve(index, false);
        }
        ExprInfo ei = exprs.get(index);
        String cache = ei.resultString;
        if (cache != "ERR" && cache != null) {
            int decIndex = cache.indexOf('.');
            int lsdOffset = computeLsdOffset(ei.exprValue.get(), cache, decIndex);
            String result = getShortStringResult(context, cache, indexOfFirstSignificant(cache), lsdOffset);
            VLog.d(TAG, "getCollapsedExprMr:  " + result);
            return ei.expr.withSignedPreEval(index, result, cache);
        }
        return null;
    }

    /**
     * Returns the cached most-significant-digit index, or computes and caches it for a known
     * non-zero value. A cached index that now points at '0' is moved one place right, one step per
     * call. Integer.MAX_VALUE comes back for no entry, no value, a zero value or no significant
     * digit.
     */
    private int getExMsdIndex(long index) {
        int result = Integer.MAX_VALUE;
        if (exprsEx == null) {
            return Integer.MAX_VALUE;
        }
        ExprExInfo ei = exprsEx.get(index);
        if (ei == null) {
            return Integer.MAX_VALUE;
        }
        if (ei.msdIndex != Integer.MAX_VALUE) {
            if (ei.resultString.charAt(ei.msdIndex) == '0') {
                ei.msdIndex++;
            }
            return ei.msdIndex;
        }
        if (ei.exprValue != null && ei.exprValue.get() != null && !ei.exprValue.get().isDefinitelyZero()) {
            if (ei.resultString != null) {
                result = indexOfFirstSignificant(ei.resultString);
                ei.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Applies an evaluation outcome to info and notifies the listener. It normally runs on the UI
     * thread from onPostExecute; on foldable devices the evaluator calls it from its background
     * thread and only the onEvaluated call is posted to mainHandler. The timeout runnable is
     * removed first so a pending timeout does not fire after completion.
     */
    private void onMainEvaluated(ExprInfo info, Runnable task, EvalResult result, boolean required, long index,
                                 ResultListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "AsyncEvaluator onPostExecute.");
        info.task = null;
        mainHandler.removeCallbacks(task);
        if (result.isError()) {
            int errorId = result.errorId;
            // A timeout raises the dialog only for a required evaluation of the live expression;
            // every caller still gets onCancelled.
            if (errorId == R.string.timeout) {
                if (required && index == 0L) {
                    showTimeoutError(exprs.get(index).changed);
                }
                listener.onCancelled(index);
            } else {
                // Marking a required failure as "ERR" makes a later requireMainResult cancel and
                // evaluate again instead of reporting the cached failure.
                if (required) {
                    info.resultString = "ERR";
                }
                listener.onFailed(index, errorId);
            }
            return;
        }
        VLog.d(TAG, "AsyncEvaluator onPostExecute:newResultString  " + result.resultString);
        String resultString = info.resultString = result.resultString;
        info.resultOffset = result.digits;
        int decIndex = resultString.indexOf('.');
        // The integral part before the decimal point; the string is expected to contain '.', since
        // indexOf returning -1 would make substring throw.
        String mainString = info.resultString.substring(0, decIndex);
        int initPosition = result.offset;
        info.msdIndex = indexOfFirstSignificant(info.resultString);
        int lsdOffset = computeLsdOffset(result.value, info.resultString, decIndex);
        int newCurrentPrecOffset = computeFormatOffset(info.resultString, info.msdIndex, lsdOffset, metrics);
        // Keeps the smaller of the offset chosen in the background and one recomputed from the
        // final string with the same metrics.
        if (newCurrentPrecOffset < initPosition) {
            initPosition = newCurrentPrecOffset;
        }
        VLog.d(TAG, "onPostExecute: AsyncEvaluator mListener.onEvaluate");
        if (CalculatorUtils.isFoldableDevice()) {
            int precOffset = initPosition;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvaluated(index, precOffset, info.msdIndex, lsdOffset, mainString);
                }
            });
        } else {
            listener.onEvaluated(index, initPosition, info.msdIndex, lsdOffset, mainString);
        }
    }

    /**
     * Exchange counterpart of getExMsdIndex.
     */
    private int getExchangeMsdIndex(long index) {
        int result = Integer.MAX_VALUE;
        if (exprsExchange == null) {
            return Integer.MAX_VALUE;
        }
        ExprExchangeInfo ei = exprsExchange.get(index);
        if (ei == null) {
            return Integer.MAX_VALUE;
        }
        if (ei.msdIndex != Integer.MAX_VALUE) {
            VLog.d(TAG, "getExchangeMsdIndex: mExchangeResultString == " + ei.resultString);
            if (ei.resultString.charAt(ei.msdIndex) == '0') {
                ei.msdIndex++;
            }
            return ei.msdIndex;
        }
        if (ei.exprValue != null && ei.exprValue.get() != null && !ei.exprValue.get().isDefinitelyZero()) {
            VLog.d(TAG, "getExchangeMsdIndex: mExchangeResultString == " + ei.resultString);
            if (ei.resultString != null) {
                result = indexOfFirstSignificant(ei.resultString);
                ei.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Keeps mainExpr and exprs key 0 pointing at one object; restoreMain and the cancel paths
     * replace fields of that object rather than the object itself.
     */
    private void setMainExpr(ExprInfo expr) {
        mainExpr = expr;
        exprs.put(0L, expr);
    }

    /**
     * Local counterpart of onMainEvaluated, using exHandler; in the error branches it skips the
     * listener when none was given.
     */
    private void onExEvaluated(ExprExInfo info, Runnable task, EvalResult result, boolean required, long index,
                               ResultListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "AsyncExEvaluator onPostExecute: local ");
        info.task = null;
        exHandler.removeCallbacks(task);
        if (result.isError()) {
            int errorId = result.errorId;
            if (errorId == R.string.timeout) {
                if (required && index == 0L) {
                    showTimeoutError(info.changed);
                }
                if (listener != null) {
                    listener.onCancelled(index);
                }
            } else {
                if (required) {
                    info.resultString = "ERR";
                }
                if (listener != null) {
                    listener.onFailed(index, errorId);
                }
            }
            return;
        }
        VLog.d(TAG, "AsyncExEvaluator onPostExecute: mExResultString  " + result.resultString);
        String resultString = info.resultString = result.resultString;
        info.resultOffset = result.digits;
        int decIndex = resultString.indexOf('.');
        String mainString = info.resultString.substring(0, decIndex);
        int initPosition = result.offset;
        info.msdIndex = indexOfFirstSignificant(info.resultString);
        int lsdOffset = computeLsdOffset(result.value, info.resultString, decIndex);
        int newCurrentPrecOffset = computeFormatOffset(info.resultString, info.msdIndex, lsdOffset, metrics);
        if (newCurrentPrecOffset < initPosition) {
            initPosition = newCurrentPrecOffset;
        }
        VLog.d(TAG, "AsyncExEvaluator onPostExecute: mListener.onEvaluate");
        if (CalculatorUtils.isFoldableDevice()) {
            int precOffset = initPosition;
            exHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvaluated(index, precOffset, info.msdIndex, lsdOffset, mainString);
                }
            });
        } else {
            listener.onEvaluated(index, initPosition, info.msdIndex, lsdOffset, mainString);
        }
    }

    private void setLocalMainExpr(ExprExInfo expr) {
        mainExprEx = expr;
        exprsEx.put(0L, expr);
    }

    /**
     * Exchange counterpart of onMainEvaluated: failures go to onExchangeCancelled or
     * onExchangeFailed, success to onExchangeEvaluated, and a null listener only skips the
     * callbacks after info has been updated.
     */
    private void onExchangeEvaluated(ExprExchangeInfo info, Runnable task, EvalResult result, boolean required,
                                     long index, InputListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "AsyncExchangeEvaluator onPostExecute: other  ");
        info.task = null;
        exchangeHandler.removeCallbacks(task);
        if (result.isError()) {
            int errorId = result.errorId;
            if (errorId == R.string.timeout) {
                if (required && index == 0L) {
                    showTimeoutError(info.changed);
                }
                if (listener != null) {
                    listener.onExchangeCancelled(index);
                }
            } else {
                if (required) {
                    info.resultString = "ERR";
                }
                if (listener != null) {
                    listener.onExchangeFailed(index, errorId);
                }
            }
            return;
        }
        VLog.d(TAG, "AsyncExchangeEvaluator onPostExecute:newResultString other " + result.resultString);
        String resultString = info.resultString = result.resultString;
        info.resultOffset = result.digits;
        int decIndex = resultString.indexOf('.');
        String mainString = info.resultString.substring(0, decIndex);
        int initPosition = result.offset;
        info.msdIndex = indexOfFirstSignificant(info.resultString);
        int lsd = computeLsdOffset(result.value, info.resultString, decIndex);
        int newCurrentPrecOffset = computeFormatOffset(info.resultString, info.msdIndex, lsd, metrics);
        if (newCurrentPrecOffset < initPosition) {
            initPosition = newCurrentPrecOffset;
        }
        VLog.d(TAG, "AsyncExchangeEvaluator onPostExecute: mListener.onExEvaluate");
        if (listener == null) {
            return;
        }
        if (CalculatorUtils.isFoldableDevice()) {
            int precOffset = initPosition;
            exchangeHandler.post(() -> notifyExchangeEvaluated(listener, index, precOffset, info, lsd, mainString));
        } else {
            listener.onExchangeEvaluated(index, initPosition, info.msdIndex, lsd, mainString);
        }
    }

    /**
     * Creates the main-family engine on first call with the application context, so the singleton
     * keeps no Activity alive; later calls ignore the context passed.
     */
    public static CalculatorEngine getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CalculatorEngine(context.getApplicationContext());
        }
        return sInstance;
    }

    private void setExchangeMainExpr(ExprExchangeInfo expr) {
        mainExprExchange = expr;
        exprsExchange.put(0L, expr);
    }

    /**
     * Parses str with the default locale's NumberFormat and accepts it only when the parsed number
     * prints back with the same length. In a comma-decimal locale "1,5" parses to 1.5, whose text
     * "1.5" also has three characters, so it passes; "1,234" in a comma-grouping locale gives
     * 1234, four characters against five, so it fails. A string with no parsable prefix throws
     * ParseException and yields false.
     */
    private boolean isNumberOfLength(String str, int length) {
        try {
            Number number = NumberFormat.getInstance(Locale.getDefault()).parse(str);
            return number != null && number.toString().length() == length;
        } catch (ParseException e) {
            VLog.i("Evaluator", "ParseException " + e);
            return false;
        } catch (NumberFormatException e) {
            VLog.i("Evaluator", "NumberFormatException " + e);
            return false;
        }
    }

    /**
     * Local-family singleton; Boolean.TRUE only selects the matching constructor.
     */
    public static CalculatorEngine getLocalInstance(Context context) {
        VLog.d(TAG, "getInstanceEx:  local evaluatorEx == " + sLocalInstance);
        if (sLocalInstance == null) {
            sLocalInstance = new CalculatorEngine(context.getApplicationContext(), Boolean.TRUE);
        }
        return sLocalInstance;
    }

    /**
     * Persists the new memory index under memory_index and asks the UI to clear its text views.
     */
    private void setMemoryIndex(long index) {
        memoryIndex = index;
        SpUtils.putLong("memory_index", index);
        if (uiCallback != null) {
            uiCallback.onClearAllTextView();
        }
    }

    /**
     * Exchange-family singleton built through the three-argument constructor.
     */
    public static CalculatorEngine getExchangeInstance(Context context) {
        VLog.d(TAG, "getInstanceEx:  other evaluatorExchange == " + sExchangeInstance);
        if (sExchangeInstance == null) {
            sExchangeInstance = new CalculatorEngine(context.getApplicationContext(), Boolean.FALSE, false);
        }
        return sExchangeInstance;
    }

    // Return true if cancellation immediately succeeded.
    private boolean cancelMain(ExprInfo info, boolean notify) {
        // notify marks an AsyncEvaluator as already notified so its onCancelled shows no cancelled
        // message. If a value is already stored, the task is cancelled, pendingOffset falls back
        // to resultOffset so ensureCachePrecision will ask again, and false is returned. Otherwise
        // the task is cancelled; for the live entry the expression is cloned so the running
        // evaluation keeps the old object while later edits go to the copy, and mainChanged blocks
        // reuse of any result.
        AsyncTask task = info.task;
        if (task != null) {
            if (notify && task instanceof AsyncEvaluator) {
                ((AsyncEvaluator) task).markNotified();
            }
            if (info.exprValue.get() != null) {
                AsyncTask asyncTask = info.task;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                    info.pendingOffset = info.resultOffset;
                    info.task = null;
                    return false;
                }
            }
            AsyncTask asyncTask = info.task;
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            if (info == mainExpr) {
                mainExpr.expr = (CalculatorExpr) mainExpr.expr.clone();
                mainChanged = true;
            }
            info.task = null;
            return true;
        }
        return false;
    }

    /**
     * Local counterpart of cancelMain; it copies the live expression with copy(), sets exChanged
     * and also checks exprValue for null.
     */
    private boolean cancelLocal(ExprExInfo ei, boolean notify) {
        VLog.d(TAG, "cancelEx: ");
        AsyncTask task = ei.task;
        if (task != null) {
            if (notify && task instanceof AsyncExEvaluator) {
                ((AsyncExEvaluator) task).markNotified();
            }
            if (ei.exprValue != null && ei.exprValue.get() != null) {
                AsyncTask asyncTask = ei.task;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                    ei.pendingOffset = ei.resultOffset;
                    ei.task = null;
                    return false;
                }
            }
            AsyncTask asyncTask = ei.task;
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            if (ei == mainExprEx) {
                mainExprEx.expr = (CalculatorExpr) mainExprEx.expr.copy();
                exChanged = true;
                VLog.d(TAG, "cancelEx:  mExChangedValue " + exChanged);
            }
            ei.task = null;
            VLog.d(TAG, "cancelExchange: return expr.mExEvaluator = null");
            return true;
        }
        return false;
    }

    /**
     * Offset of the last significant digit from the decimal point: positive is right of it,
     * negative is left of it. Only exact results have one; digitsRequired() gives the others
     * Integer.MAX_VALUE, and zero or no value gets Integer.MIN_VALUE, which the result views show
     * plainly. An exact integer reports 0, and the loop resolves it by scanning trailing zeros left
     * of the point. "1200.000" with decIndex 4 gives -3 (the '2'), and "5.000" gives -1.
     */
    static int computeLsdOffset(CalcResult result, String cache, int decIndex) {
        if (result != null && !result.isDefinitelyZero()) {
            int lsdOffset = result.digitsRequired();
            // digitsRequired 0 marks an exact integer; the scan starts one place left of the point
            // and walks left over zeros, stopping at the first character of the string at the
            // latest.
            if (lsdOffset == 0) {
                lsdOffset = -1;
                while (true) {
                    int index = decIndex + lsdOffset;
                    if (index <= 0 || cache.charAt(index) != '0') {
                        return lsdOffset;
                    }
                    lsdOffset--;
                }
            }
            return lsdOffset;
        }
        return Integer.MIN_VALUE;
    }

    /**
     * memoryPlus helper: "memory + entry".
     */
    private ExprInfo buildPlusExpr(long index1, long index2) {
        return buildCombinedExpr(index1, index2, R.id.op_add);
    }

    // Return true if cancellation immediately succeeded.
    private boolean cancelExchange(ExprExchangeInfo exchange, boolean notify) {
        // Exchange counterpart of cancelMain, copying with copyExchange and setting exExChanged.
        VLog.d(TAG, "cancelExchange: ");
        AsyncTask task = exchange.task;
        if (task != null) {
            if (notify && task instanceof AsyncExchangeEvaluator) {
                ((AsyncExchangeEvaluator) task).markNotified();
            }
            if (exchange.exprValue.get() != null) {
                AsyncTask asyncTask = exchange.task;
                if (asyncTask != null) {
                    asyncTask.cancel(true);
                    exchange.pendingOffset = exchange.resultOffset;
                    exchange.task = null;
                    return false;
                }
            }
            AsyncTask asyncTask = exchange.task;
            if (asyncTask != null) {
                asyncTask.cancel(true);
            }
            if (exchange == mainExprExchange) {
                mainExprExchange.expr = (CalculatorExpr) mainExprExchange.expr.copyExchange();
                VLog.d(TAG, "cancelExchange:  mExExChangedValue == " + exExChanged);
                exExChanged = true;
            }
            exchange.task = null;
            VLog.d(TAG, "cancelExchange: return expr.mExchangeEvaluator = null");
            return true;
        }
        return false;
    }

    /**
     * Limit handed to wholeNumberBitsExceed for required evaluations: 700000 when the entry's
     * changed flag is set and 240000 otherwise; non-required evaluations use 150000.
     */
    private int timeoutFor(boolean isSet) {
        return isSet ? 700000 : 240000;
    }

    /**
     * Drops the live local entry's cached value, string and offsets so the next evaluation starts
     * from the expression; msdIndex goes back to Integer.MAX_VALUE, the not-yet-known marker.
     */
    private void clearLocalMain() {
        if (mainExprEx == null) {
            return;
        }
        if (mainExprEx.exprValue != null) {
            mainExprEx.exprValue.set(null);
        }
        VLog.d(TAG, "clearExMainCache: ");
        mainExprEx.resultString = null;
        mainExprEx.pendingOffset = 0;
        mainExprEx.resultOffset = 0;
        mainExprEx.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Main counterpart of getExMsdIndex.
     */
    private int getMsdIndex(long index) {
        int result = Integer.MAX_VALUE;
        if (exprs == null) {
            return Integer.MAX_VALUE;
        }
        ExprInfo ei = exprs.get(index);
        if (ei == null) {
            return Integer.MAX_VALUE;
        }
        if (ei.msdIndex != Integer.MAX_VALUE) {
            if (ei.resultString.charAt(ei.msdIndex) == '0') {
                ei.msdIndex++;
            }
            return ei.msdIndex;
        }
        if (ei.exprValue != null && ei.exprValue.get() != null && !ei.exprValue.get().isDefinitelyZero()) {
            if (ei.resultString != null) {
                result = indexOfFirstSignificant(ei.resultString);
                ei.msdIndex = result;
            }
        }
        return result;
    }

    /**
     * Exchange counterpart of clearLocalMain.
     */
    private void clearExchangeMain() {
        if (mainExprExchange == null) {
            return;
        }
        if (mainExprExchange.exprValue != null) {
            mainExprExchange.exprValue.set(null);
        }
        VLog.d(TAG, "clearExchangeMainCache: ");
        mainExprExchange.resultString = null;
        mainExprExchange.pendingOffset = 0;
        mainExprExchange.resultOffset = 0;
        mainExprExchange.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Skips leading '-', '.' and '0' characters and returns the index of the first other one. No
     * such character, or a final '1' as the only one, yields Integer.MAX_VALUE: "-0.25" gives 3,
     * "0.000" and "0.0001" give Integer.MAX_VALUE, while "0.0002" gives 5.
     */
    public static int indexOfFirstSignificant(String val) {
        int length = val.length();
        int index = 0;
        while (true) {
            if (index >= length) {
                index = -1;
                break;
            }
            char c = val.charAt(index);
            if (c != '-' && c != '.' && c != '0') {
                break;
            }
            index++;
        }
        // length is decremented here, so the test asks whether the found digit lies before the
        // last character.
        if (index >= 0 && (index < --length || val.charAt(index) != '1')) {
            return index;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Merges a longer approximation with the one it replaces. When the old string ended in '9' and
     * the new one rolled over to zeros at that spot, the old digits are kept and padded with '9's
     * so the shown digits do not flip. Old "0.1999" at offset 4 and new "0.200000" at offset 6:
     * two more digits, '0' at the old last position, trailing "00", so "0.199999" is returned. A
     * '0' there with nonzero added digits raises AssertionError.
     */
    public static String unflipZeroes(String origCache, int origPrecOffset, String cache, int currentPrecOffset) {
        VLog.d(TAG, "unflipZeroes: ");
        // Null inputs: both null give the empty string, otherwise the non-null one is returned.
        if (origCache == null && cache == null) {
            return "";
        }
        if (origCache == null && cache != null) {
            return cache;
        }
        if (origCache != null && cache == null) {
            return origCache;
        }
        if (origCache.charAt(origCache.length() - 1) != '9') {
            return cache;
        }
        int newLen = cache.length();
        int moreDigits = currentPrecOffset - origPrecOffset;
        if (cache.charAt(newLen - 1 - moreDigits) != '0') {
            return cache;
        }
        if (!cache.substring(newLen - moreDigits).equals(CalcStringUtils.repeatChar('0', moreDigits))) {
            throw new AssertionError("New approximation invalidates old one!");
        }
        return origCache + CalcStringUtils.repeatChar('9', moreDigits);
    }

    /**
     * Chooses how many digits after the decimal point to show first; -1 means the text ends just
     * before the point. Widths measured by metrics become character credits that shrink the room
     * available. Exact results that fit are shown in full; otherwise the offset fills maxChars
     * starting from the most significant digit.
     */
    private static int computeFormatOffset(String cache, int msdIndex, int lsdOffset, ResultMetrics metrics) {
        int maxChars = metrics.getMaxChars();
        int decIndex = cache.indexOf('.');
        float width = metrics.measureWidth(cache, decIndex) - metrics.getNoEllipsisCredit();
        float widthWithoutDecimal = width - metrics.getDecimalCredit();
        int credit = (int) Math.ceil(Math.max(width, 0.0F));
        int decimalCredit = (int) Math.ceil(Math.max(widthWithoutDecimal, 0.0F));
        int minusOffset = 0;
        if (cache.charAt(0) == '-') {
            minusOffset = 1;
        }
        if (lsdOffset == 0) {
            // Integer, no decimal point.
            lsdOffset = -1;
        }
        if (lsdOffset != Integer.MAX_VALUE) {
            // An exact value whose integer part fits and whose last significant digit is at or
            // left of the point shows no fraction. One with digits right of the point that fit
            // shows up to the last: "12.5000" with lsdOffset 1 and 18 chars gives 1.
            if (decIndex <= maxChars - credit && lsdOffset <= 0) {
                return -1;
            }
            if (lsdOffset >= 0 && decIndex + lsdOffset + 1 <= maxChars - decimalCredit) {
                return lsdOffset;
            }
        }
        if (msdIndex > decIndex && msdIndex <= decIndex + 4) {
            // Small positive exponent; treat as integer.
            msdIndex = decIndex - 1;
        }
        // A first digit more than 150000 places into the string gets the fixed offset maxChars -
        // 2.
        if (msdIndex > 150000) {
            maxChars -= 2;
            return maxChars;
        }
        // Fills maxChars from the first significant digit, leaving room for a minus sign. For
        // "3.14159..." with msdIndex 0, decIndex 1, maxChars 18 and no credits: 0 - 1 + 18 - 0 - 1
        // = 16 digits after the point, 18 characters in all.
        int currentPrecOffset = msdIndex - decIndex + maxChars - minusOffset - 1;
        if (decIndex <= maxChars - credit) {
            if (decIndex < maxChars - decimalCredit) {
                currentPrecOffset -= decimalCredit;
            } else {
                currentPrecOffset -= credit;
            }
        }
        return currentPrecOffset;
    }

    /**
     * Main counterpart of clearLocalMain.
     */
    private void clearMain() {
        if (mainExpr == null) {
            return;
        }
        if (mainExpr.exprValue != null) {
            mainExpr.exprValue.set(null);
        }
        mainExpr.resultString = null;
        mainExpr.pendingOffset = 0;
        mainExpr.resultOffset = 0;
        mainExpr.msdIndex = Integer.MAX_VALUE;
    }

    /**
     * Renders digits in scientific form d.ddd...E exponent. A decimal point right of msdIndex is
     * removed first so the fraction is a plain run of digits. The mantissa is rounded by
     * CalculatorUtils.formatDecimal to a length from resources, chosen by density and exponent
     * sign, minus 2, and trailing zeros are dropped. If parsing fails, the mantissa is cut from
     * the string instead: through lsdIndex when exact, else to fit maxLength.
     */
    public static String formatScientific(Context context, String cache, int decIndex, int msdIndex, int lsdIndex,
                                          int maxLength, int minusOffset, int exponent, String sign, boolean exact) {
        String digits = cache;
        if (decIndex > msdIndex) {
            digits = cache.substring(0, decIndex) + cache.substring(decIndex + 1, cache.length());
            VLog.d(TAG, "formatResult:   result = decIndex > msdIndex == " + digits);
        }
        int length = digits.length();
        int fractionStart = msdIndex + 1;
        String fraction = digits.substring(fractionStart, length);
        VLog.d(TAG, "formatResult:   fraction " + fraction);
        String result = sign + digits.substring(msdIndex, fractionStart) + "." + fraction;
        VLog.d(TAG, "formatResult:   result== " + result);
        int defaultLen;
        if (CalculatorUtils.isLargeDensity(context)) {
            if (exponent > 0) {
                defaultLen = context.getResources().getInteger(R.integer.short_length_large);
            } else {
                defaultLen = context.getResources().getInteger(R.integer.sci_mantissa_length);
            }
        } else if (exponent > 0) {
            defaultLen = context.getResources().getInteger(R.integer.short_length);
        } else {
            defaultLen = context.getResources().getInteger(R.integer.sci_mantissa_length);
        }
        defaultLen -= 2;
        try {
            result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")), defaultLen);
            if (result.indexOf(".") > 0 && result.endsWith("0")) {
                // Trims trailing zeros one at a time; the first pass leaves the string as it is
                // because len starts at its full length. "1.2500" becomes "1.25".
                int len = result.length();
                for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {
                }
            }
            return result + "E" + exponent;
        } catch (Exception e) {
            VLog.e(TAG, "formatResult,Exception 1 " + e);
            if (exact) {
                return sign + result.charAt(msdIndex) + "." + result.substring(fractionStart, lsdIndex + 1) + "E" + exponent;
            }
            return sign + result.charAt(msdIndex) + "." + result.substring(fractionStart, msdIndex + maxLength - minusOffset - 3) + "E" + exponent;
        }
    }

    /**
     * Builds the compact display text of a cached result string. The first part picks maxLength
     * (characters for the whole text) and maxDigits (digits in positional form) from integer
     * resources by tablet, multi-window, orientation (1 portrait, 2 landscape), foldable state and
     * density; isEx has its own pair. The rest chooses between "0", positional text with grouping
     * commas, a raw prefix of cache, and scientific notation.
     */
    private static String getShortString(Context context, String cache, int msdIndex, int lsdOffset, boolean isEx) {
        VLog.d(TAG, "getShortString:  cache = " + cache + ", msdIndex : " + msdIndex + ", lsdOffset : " + lsdOffset
                + ", isEx : " + isEx);
        int maxLength;
        int maxDigits;
        if (isEx) {
            if (CalculatorUtils.isLargeDensity(context)) {
                maxLength = context.getResources().getInteger(R.integer.short_length_large);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_large);
            } else {
                maxLength = context.getResources().getInteger(R.integer.short_length);
                maxDigits = context.getResources().getInteger(R.integer.short_digits);
            }
        } else if (CalculatorUtils.isTablet(context) && Calculator.sInMultiWindow
                && context.getResources().getConfiguration().orientation == 1
                && CalculatorUtils.isLargeDensity(context)) {
            if (CalculatorUtils.isFoldableExpanded(context) && CalculatorUtils.isLargeDensity(context)) {
                maxLength = context.getResources().getInteger(R.integer.short_length_unfolded_large);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_unfolded_large);
            } else {
                maxLength = context.getResources().getInteger(R.integer.short_length);
                maxDigits = context.getResources().getInteger(R.integer.short_digits);
            }
        } else if (CalculatorUtils.isTablet(context) && Calculator.sInMultiWindow
                && context.getResources().getConfiguration().orientation == 2
                && CalculatorUtils.isLargeDensity(context)) {
            maxLength = context.getResources().getInteger(R.integer.short_length_tablet_split_land);
            maxDigits = context.getResources().getInteger(R.integer.short_digits_tablet_split_land);
        } else if (CalculatorUtils.isTablet(context) && Calculator.sInMultiWindow
                && context.getResources().getConfiguration().orientation == 1) {
            if (CalculatorUtils.isFoldableExpanded(context)) {
                maxLength = context.getResources().getInteger(R.integer.short_length_split_unfolded);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_split_unfolded);
            } else {
                maxLength = context.getResources().getInteger(R.integer.short_length_tablet_split_land);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_tablet_split_land);
            }
        } else if (CalculatorUtils.isTablet(context) && CalculatorUtils.isLargeDensity(context)) {
            maxLength = context.getResources().getInteger(R.integer.short_length_tablet_large);
            maxDigits = context.getResources().getInteger(R.integer.short_digits_tablet_large);
        } else if (CalculatorUtils.isTablet(context) && !CalculatorUtils.isFoldableExpanded(context)) {
            maxLength = context.getResources().getInteger(R.integer.short_length_tablet);
            maxDigits = context.getResources().getInteger(R.integer.short_digits_tablet);
        } else if (CalculatorUtils.isFoldableExpanded(context)) {
            if (BBKCalculatorApplication.getInstance().displayId == 2) {
                maxLength = context.getResources().getInteger(R.integer.short_length_unfolded_large);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_narrow_mode);
            } else if (BBKCalculatorApplication.getInstance().displayId == 3) {
                maxLength = context.getResources().getInteger(R.integer.short_length_unfolded_large);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_wide_mode);
            } else if (CalculatorUtils.isLargeDensity(context)) {
                maxLength = context.getResources().getInteger(R.integer.short_length_unfolded_large);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_unfolded_large);
            } else {
                maxLength = context.getResources().getInteger(R.integer.short_length_unfolded);
                maxDigits = context.getResources().getInteger(R.integer.short_digits_large);
            }
        } else if (context.getResources().getConfiguration().orientation == 1
                && (CalculatorUtils.isLargeDensity(context) || Calculator.sInMultiWindow)) {
            maxLength = context.getResources().getInteger(R.integer.short_length_portrait_large);
            maxDigits = context.getResources().getInteger(R.integer.short_digits_large);
        } else if (!CalculatorUtils.isFoldableExpanded(context) && context.getResources().getConfiguration().orientation == 2
                && (CalculatorUtils.isLargeDensity(context) || Calculator.sInMultiWindow)) {
            maxLength = context.getResources().getInteger(R.integer.short_length_tablet_split_land);
            maxDigits = context.getResources().getInteger(R.integer.short_digits_tablet_split_land);
        } else {
            maxLength = context.getResources().getInteger(R.integer.short_length);
            maxDigits = context.getResources().getInteger(R.integer.short_digits);
        }
        int dotIndex = cache.indexOf('.');
        int negative;
        if (cache.charAt(0) == '-') {
            negative = 1;
        } else {
            negative = 0;
        }
        String sign;
        if (negative == 1) {
            sign = "-";
        } else {
            sign = "";
        }
        // A first significant digit within the last maxLength characters counts as none: the value
        // shows as "0" when lsdOffset is below 50 and as "0.00000" otherwise.
        if (msdIndex >= cache.length() - maxLength) {
            msdIndex = Integer.MAX_VALUE;
        }
        if (msdIndex == Integer.MAX_VALUE) {
            if (lsdOffset < 50) {
                return "0";
            }
            return "0.00000";
        }
        int maxLeadingZeros;
        if (isEx) {
            maxLeadingZeros = 3;
        } else {
            maxLeadingZeros = 12;
        }
        VLog.d(TAG, "getShortString:  maxLeadingZeros = " + maxLeadingZeros + ", msdIndex  : " + msdIndex
                + ", dotIndex = " + dotIndex + ", negative  : " + negative + ", maxLength  : " + maxLength);
        // An exact value whose last significant digit lies 2 to 13 places left of the point, and
        // whose integer part fits maxDigits, is treated as ending at the point, so it is handled
        // as an integer below.
        if (lsdOffset < -1 && dotIndex - msdIndex + negative <= maxDigits && lsdOffset >= -13) {
            lsdOffset = -1;
        }
        // When the first significant digit is right of the point and within four places of it, or
        // lsdOffset is small enough, the digit before the point becomes msd so the value is
        // written positionally with leading zeros rather than in scientific form.
        int msd = msdIndex > dotIndex && (msdIndex <= dotIndex + 4
                || lsdOffset <= maxLength - negative - 2 && lsdOffset <= maxLeadingZeros + 1) ? dotIndex - 1 : msdIndex;
        // exponent is the scientific exponent of msd: "12345.6" (dotIndex 5, msd 0) gives power 5
        // and exponent 4, and "0.000123" (dotIndex 1, msd 5) gives power -4 and exponent -4.
        int power = dotIndex - msd;
        int exponent = power > 0 ? power - 1 : power;
        // A minus sign takes one character, so one more is allowed.
        if (negative == 1) {
            maxDigits++;
        }
        VLog.d(TAG, "getShortString:   subLength == " + (dotIndex > 0 && Math.abs(exponent) <= maxLength));
        // For the main family, any value with a decimal point and a moderate exponent is cut to
        // the first maxDigits characters of cache, without grouping commas; only larger exponents
        // and the isEx form go on.
        if (!isEx && dotIndex > 0 && Math.abs(exponent) <= maxLength) {
            String result = cache.substring(0, maxDigits);
            VLog.d(TAG, "getShortString:  cache = " + result);
            return result;
        }
        // Exact values: positional text with commas when all digits up to lsdIndex fit maxDigits,
        // else scientific text when they fit maxLength - 3.
        if (lsdOffset != Integer.MAX_VALUE) {
            int lsdIndex = dotIndex + lsdOffset;
            int totalDigits = lsdIndex - msd + negative + 1;
            VLog.d(TAG, "getShortString:  dotIndex = " + dotIndex + ", maxLength : " + maxLength + ", lsdIndex : "
                    + lsdIndex + ", msdIndex : " + msd + ", lsdOffset : " + lsdOffset);
            if (totalDigits <= maxDigits && dotIndex > msd && lsdOffset >= -1) {
                return sign + CalcStringUtils.formatDigitsWithCommas(cache, msd, dotIndex) + cache.substring(dotIndex, lsdIndex + 1);
            }
            VLog.d(TAG, "getShortString:  totalDigits = " + totalDigits);
            if (totalDigits <= maxLength - 3) {
                if (isEx) {
                    return formatScientific(context, cache, dotIndex, msd, lsdIndex, maxLength, negative, exponent, sign, true);
                }
                return sign + cache.charAt(msd) + "." + cache.substring(msd + 1, lsdIndex + 1) + "E" + exponent;
            }
        }
        // Values whose point comes early enough are cut to maxLength characters in positional
        // form.
        if (dotIndex > msd) {
            int end = msd + maxLength - negative - 1;
            if (dotIndex < end) {
                String wholeWithCommas = CalcStringUtils.formatDigitsWithCommas(cache, msd, dotIndex);
                VLog.d(TAG, "getShortString:  wholeWithCommas = " + wholeWithCommas);
                return sign + wholeWithCommas + cache.substring(dotIndex, end);
            }
        }
        // Otherwise scientific form with as many mantissa digits as maxLength allows.
        if (isEx) {
            return formatScientific(context, cache, dotIndex, msd, 0, maxLength, negative, exponent, sign, false);
        }
        return sign + cache.charAt(msd) + "." + cache.substring(msd + 1, msd + maxLength - negative - 1) + "E" + exponent;
    }

    /**
     * Clones an entry for saving. Trailing binary operators are removed first, so "2+3×" is stored
     * as "2+3". With keepResults the copy holds the same CalcResult in its own AtomicReference, so
     * setResult on one entry cannot replace the other's, plus the cached string and offsets;
     * pendingOffset equals resultOffset because the copy has no reevaluation running. Without
     * keepResults it starts with no value.
     */
    private ExprInfo copyExprForEval(long index, boolean keepResults) {
        ExprInfo ei = exprs.get(index);
        ExprInfo newEi = new ExprInfo((CalculatorExpr) ei.expr.clone(), ei.degreeMode);
        // Copy cached value, but don't include pending expression result.
        while (newEi.expr.endsWithBinaryOp()) {
            newEi.expr.deleteLast();
        }
        if (keepResults) {
            newEi.exprValue = new AtomicReference<>(ei.exprValue.get());
            newEi.resultString = ei.resultString;
            newEi.resultOffset = newEi.pendingOffset = ei.resultOffset;
            newEi.msdIndex = ei.msdIndex;
        }
        newEi.changed = ei.changed;
        return newEi;
    }

    /**
     * Delay in milliseconds before a required evaluation of the live expression is cancelled: 15 s
     * when the entry's changed flag is set, 1 s otherwise. onPreExecute uses 1 s for non-required
     * runs and 100 s for any other index.
     */
    private long evaluationTimeout(boolean isSet) {
        return isSet ? 15000L : 1000L;
    }

    /**
     * Local counterpart of copyExprForEval, using copy, endsWithBinaryOpEx and deleteLastEx.
     */
    private ExprExInfo copyEx(long index, boolean keepResults) {
        ExprExInfo ei = exprsEx.get(index);
        ExprExInfo newEi = new ExprExInfo((CalculatorExpr) ei.expr.copy(), ei.degreeMode);
        // Copy cached value, but don't include pending expression result.
        while (newEi.expr.endsWithBinaryOpEx()) {
            newEi.expr.deleteLastEx();
        }
        if (keepResults) {
            newEi.exprValue = new AtomicReference<>(ei.exprValue.get());
            newEi.resultString = ei.resultString;
            newEi.resultOffset = newEi.pendingOffset = ei.resultOffset;
            VLog.d(TAG, "copyEx:  ei.mExResultString  == " + newEi.resultString);
            VLog.d(TAG, "copyEx:  ei.mExResultStringOffset  == " + newEi.resultOffset);
            newEi.msdIndex = ei.msdIndex;
        }
        newEi.changed = ei.changed;
        return newEi;
    }

    /**
     * Turns the string stored under mcmrResult into "0 op value", mapping each character to a key
     * id with KeyClassifier.keyIdForText. The operator is left out when a minus sign (ASCII or the
     * Unicode minus) appears after the first character. For "12" and op_add this gives 0 + 1 2;
     * for "-5" the minus is at 0, so the operator stays: 0 + - 5. An empty or missing value gives
     * null.
     */
    private ExprInfo buildMcmrExpr(int operatorKeyCode) {
        CalculatorExpr eAppended = new CalculatorExpr();
        String mcmrValue = SpUtils.getString("mcmrResult", null);
        if (!TextUtils.isEmpty(mcmrValue)) {
            eAppended.appendKey(R.id.digit_0);
            if (mcmrValue.indexOf("\u2212") <= 0 && mcmrValue.indexOf("-") <= 0) {
                eAppended.appendKey(operatorKeyCode);
            }
            for (int i = 0; i < mcmrValue.length(); i++) {
                String key = mcmrValue.substring(i, i + 1);
                eAppended.appendKey(KeyClassifier.keyIdForText(context, key));
            }
            return new ExprInfo(eAppended, false);
        }
        return null;
    }

    /**
     * Exchange counterpart of copyExprForEval.
     */
    private ExprExchangeInfo copyExchange(long index, boolean keepResults) {
        ExprExchangeInfo ei = exprsExchange.get(index);
        ExprExchangeInfo newEi = new ExprExchangeInfo((CalculatorExpr) ei.expr.copyExchange(), ei.degreeMode);
        VLog.d(TAG, "copyExchange: mExchangeResultString == " + newEi.resultString);
        // Copy cached value, but don't include pending expression result.
        while (newEi.expr.endsWithBinaryOpExchange()) {
            newEi.expr.deleteLastExchange();
        }
        if (keepResults) {
            newEi.exprValue = new AtomicReference<>(ei.exprValue.get());
            newEi.resultString = ei.resultString;
            newEi.resultOffset = newEi.pendingOffset = ei.resultOffset;
            newEi.msdIndex = ei.msdIndex;
        }
        newEi.changed = ei.changed;
        return newEi;
    }

    /**
     * Deletes at pos through deleteAndCombine and returns its text or null; emptying the
     * expression also clears its changed flag.
     */
    public String getMainString(int pos) {
        mainChanged = true;
        String string = mainExpr.expr.deleteAndCombine(context, pos);
        if (mainExpr.expr.isEmpty()) {
            mainExpr.changed = false;
        }
        if (string != null) {
            return string;
        }
        return null;
    }

    /**
     * Replaces the live local expression's fields with those of saved slot 3, keeping the entry
     * object so exprsEx key 0 stays valid. exChanged is set first so no cached result for the old
     * expression is reused. Any exception is logged.
     */
    public void restoreLocal() {
        VLog.d(TAG, "instanceStateLoc: ");
        exChanged = true;
        try {
            ExprExInfo newSave = readSavedLocal();
            if (newSave != null) {
                mainExprEx.degreeMode = newSave.degreeMode;
                mainExprEx.changed = newSave.changed;
                mainExprEx.expr = newSave.expr;
            }
            VLog.d(TAG, "InstanceStateLoc: mExVal ==  " + mainExprEx.exprValue);
            hasCalcResult = hasResult();
        } catch (Exception e) {
            VLog.v(TAG, "Exception while restoring:\n" + e);
        }
    }

    /**
     * Local counterpart of getMainString.
     */
    public String getLocalString(int pos) {
        exChanged = true;
        String string = mainExprEx.expr.deleteAndCombineEx(context, pos);
        if (mainExprEx.expr.isEmptyEx()) {
            mainExprEx.changed = false;
        }
        if (string != null) {
            return string;
        }
        return null;
    }

    /**
     * Exchange counterpart of restoreLocal, reading saved slot 4.
     */
    public void restoreExchange() {
        exExChanged = true;
        try {
            ExprExchangeInfo newSave = readSavedExchange();
            if (newSave != null) {
                mainExprExchange.degreeMode = newSave.degreeMode;
                mainExprExchange.changed = newSave.changed;
                mainExprExchange.expr = newSave.expr;
            }
            hasCalcResult = hasResult();
        } catch (Exception e) {
            VLog.v(TAG, "Exception while restoring:\n" + e);
        }
    }

    /**
     * Exchange counterpart of getMainString.
     */
    public String getExchangeDisplay(int pos) {
        exExChanged = true;
        String string = mainExprExchange.expr.deleteAndCombineExchange(context, pos);
        if (mainExprExchange.expr.isEmptyExchange()) {
            mainExprExchange.changed = false;
        }
        if (string != null) {
            return string;
        }
        return null;
    }

    /**
     * Reports the cached local result without evaluating, computing the display offset with the
     * caller's metrics. exprValue is set by every constructor and copy, so the guard passes for
     * any entry; resultString must therefore be non-null and contain '.'.
     */
    void notifyLocalImmediately(long index, ExprExInfo info, ResultListener listener, ResultMetrics metrics, boolean required) {
        VLog.d(TAG, "notifyImmediately: ");
        if (info != null && info.exprValue != null) {
            int decIndex = info.resultString.indexOf('.');
            String mainString = info.resultString.substring(0, decIndex);
            int lsd = computeLsdOffset(info.exprValue.get(), info.resultString, decIndex);
            int msdIndex = getExMsdIndex(index);
            listener.onEvaluated(index, computeFormatOffset(info.resultString, msdIndex, lsd, metrics), msdIndex, lsd, mainString);
        }
    }

    /**
     * Exchange counterpart of notifyLocalImmediately.
     */
    void notifyExchangeImmediately(long index, ExprExchangeInfo info, InputListener listener, ResultMetrics metrics, boolean required) {
        if (info != null && info.exprValue != null) {
            VLog.d(TAG, "notifyImmediately: mExchangeResultString == " + info.resultString);
            int decIndex = info.resultString.indexOf('.');
            String mainString = info.resultString.substring(0, decIndex);
            int lsd = computeLsdOffset(info.exprValue.get(), info.resultString, decIndex);
            int msdIndex = getExchangeMsdIndex(index);
            listener.onExchangeEvaluated(index, computeFormatOffset(info.resultString, msdIndex, lsd, metrics), msdIndex, lsd, mainString);
        }
    }

    /**
     * Main counterpart; getMsdIndex also advances a cached digit index that points at '0' before
     * it is reported.
     */
    void notifyMainImmediately(long index, ExprInfo info, ResultListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "notifyImmediately: ei:" + info);
        if (info != null && info.exprValue != null) {
            int decIndex = info.resultString.indexOf('.');
            String mainString = info.resultString.substring(0, decIndex);
            int lsdOffset = computeLsdOffset(info.exprValue.get(), info.resultString, decIndex);
            int msdIndex = getMsdIndex(index);
            listener.onEvaluated(index, computeFormatOffset(info.resultString, msdIndex, lsdOffset, metrics), msdIndex, lsdOffset, mainString);
            return;
        }
        VLog.d(TAG, "notifyImmediately,null,return.");
    }

    /**
     * Copies an entry (results kept, trailing operators dropped) into a new database row and
     * returns its index. force goes to addToDB as saved, so addRow gets !force, and becomes the
     * row flags 1 or 0. Unevaluated expressions are saved too; the check only logs.
     */
    public long saveMainPreserve(long index, boolean force) {
        ExprInfo ei = copyExprForEval(index, true);
        VLog.d(TAG, "preserve  ei == " + ei.exprValue);
        if (ei.resultString == null || ei.resultString == "ERR") {
            VLog.d(TAG, "preserve Preserving unevaluated expression");
        }
        return addToDB(force, ei, boolToInt(force));
    }

    /**
     * Parses the exponent digits after the 'E' at from, up to end, and sets them as the live
     * expression's last exponent. For tokens "E-12", from 0, end 4: the minus moves the start to
     * 2, digits 1 and 2 give 12, and -12 is set. With end from findExponentEnd at most seven
     * digits are read, so the value fits an int.
     */
    public void applyExponent(String tokens, int from, int end) {
        int index = from + 1;
        int key = KeyClassifier.keyIdForCharFull(tokens.charAt(index));
        int exponent = 0;
        int sign;
        if (key == R.id.op_sub) {
            index = from + 2;
            sign = -1;
        } else {
            sign = 1;
        }
        for (; index < end; index++) {
            exponent = exponent * 10 + Character.digit(tokens.charAt(index), 10);
        }
        mainExpr.expr.setLastExponent(sign * exponent);
        mainChanged = true;
    }

    /**
     * Reports a result for display without forcing one. Nothing happens before the view has
     * measured itself (maxChars 0). A cached, non-failed result is reported at once unless it
     * belongs to the live expression and that has been edited. If an evaluation is already
     * running, this call returns and the new listener is not attached. Otherwise a non-required
     * evaluation starts, with the short timeout and no dialogs.
     */
    public void evaluateAndNotify(long index, ResultListener listener, ResultMetrics metrics) {
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "evaluateAndNotify: cmi.getMaxChars() == 0");
            return;
        }
        ExprInfo info = loadExprEntry(index);
        StringBuilder builder = new StringBuilder().append("evaluateAndNotify: Calculator");
        String cache = info.resultString;
        VLog.d(TAG, builder.append(cache != null && cache != "ERR" && (index != 0L || !mainChanged)).toString());
        cache = info.resultString;
        if (cache != null && cache != "ERR" && (index != 0L || !mainChanged)) {
            VLog.d(TAG, "evaluateAndNotifyEx: calculator transfer notifyImmediately ");
            notifyMainImmediately(index, info, listener, metrics);
            return;
        }
        if (info.task != null) {
            return;
        }
        evaluateResult(index, listener, metrics, false);
    }

    /**
     * Local counterpart of saveMainPreserve.
     */
    public long saveLocalPreserve(long index, boolean force) {
        ExprExInfo ei = copyEx(index, true);
        VLog.d(TAG, "preserveEx  ei == " + ei.exprValue);
        if (ei.resultString == null || ei.resultString == "ERR") {
            VLog.d(TAG, "preserveEx Preserving unevaluated expression");
        }
        return addToDBEx(force, ei, boolToInt(force));
    }

    /**
     * Local counterpart of evaluateAndNotify, loading through loadEntryExLocal and checking
     * exChanged.
     */
    public void evaluateAndNotifyEx(long index, ResultListener listener, ResultMetrics metrics) {
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "evaluateAndNotifyEx: cmi.getMaxChars() == 0");
            return;
        }
        ExprExInfo info = loadEntryExLocal(index);
        VLog.i(TAG, " evaluateAndNotifyEx: 1" + (info.resultString != null));
        VLog.i(TAG, " evaluateAndNotifyEx: 2" + (info.resultString != "ERR"));
        VLog.i(TAG, " evaluateAndNotifyEx: 3 " + (index != 0L || !exChanged));
        VLog.i(TAG, " evaluateAndNotifyEx: 4" + (index == 0L));
        VLog.i(TAG, " evaluateAndNotifyEx: 5 mExChangedValue " + exChanged);
        String cache = info.resultString;
        if (cache != null && cache != "ERR" && (index != 0L || !exChanged)) {
            VLog.d(TAG, "evaluateAndNotifyEx: local transfer notifyImmediately ");
            notifyLocalImmediately(0L, mainExprEx, listener, metrics, true);
            return;
        }
        if (info.task != null) {
            return;
        }
        evaluateExResult(index, listener, metrics, false);
    }

    /**
     * Exchange counterpart of saveMainPreserve.
     */
    public long saveExchangePreserve(long index, boolean force) {
        ExprExchangeInfo ei = copyExchange(index, true);
        VLog.d(TAG, "preserveExchange  ei == " + ei.exprValue);
        VLog.d(TAG, "preserveExchange  mExchangeResultString  == " + ei.resultString);
        if (ei.resultString == null || ei.resultString == "ERR") {
            VLog.d(TAG, "preserveExchange Preserving unevaluated expression");
        }
        return addToDBExchange(force, ei, boolToInt(force));
    }

    /**
     * Turns the persisted mcmr string into a new row (flags 2), zeroes memoryIndex so MemorySetter
     * will accept it, then evaluates that row; on success the row becomes the memory and is
     * persisted.
     */
    public void restoreMcmr() {
        ExprInfo newInfo = buildMcmrExpr(R.id.op_add);
        if (newInfo != null) {
            long index = addToDB(false, newInfo, 2);
            memoryIndex = 0L;
            storeMain(index, true);
        }
    }

    /**
     * Exchange counterpart of evaluateAndNotify, reporting through InputListener.
     */
    public void evaluateAndNotifyExchange(long index, InputListener listener, ResultMetrics metrics) {
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "evaluateAndNotifyExchange: cmi.getMaxChars() == 0");
            return;
        }
        ExprExchangeInfo info = loadExchangeEntry(index);
        VLog.i(TAG, " evaluateAndNotifyExchange: 1mExchangeResultString === " + info.resultString);
        VLog.i(TAG, " evaluateAndNotifyExchange: 2" + (info.resultString != "ERR"));
        VLog.i(TAG, " evaluateAndNotifyExchange: 3" + (index != 0L || !exExChanged));
        VLog.i(TAG, " evaluateAndNotifyExchange: 4" + (index == 0L));
        VLog.i(TAG, " evaluateAndNotifyExchange: 5 mExExChangedValue " + exExChanged);
        String cache = info.resultString;
        if (cache != null && cache != "ERR" && (index != 0L || !exExChanged)) {
            VLog.d(TAG, " evaluateAndNotifyExchange: other transfer notifyImmediately ");
            notifyExchangeImmediately(0L, mainExprExchange, listener, metrics, false);
            return;
        }
        if (info.task != null) {
            return;
        }
        evaluateExchangeResult(index, listener, metrics, false);
    }

    /**
     * Loads the newest database row into the main cache, reading it from the database when it is
     * not cached yet.
     */
    public void representMain() {
        VLog.d(TAG, "represerve: ");
        loadExprEntry(getLastDbIndex());
    }

    public void representLocal() {
        VLog.d(TAG, "represerve: ");
        loadEntryExLocal(getLastDbIndex());
    }

    public void representExchange() {
        VLog.d(TAG, "represerve: ");
        loadExchangeEntry(getLastDbIndex());
    }

    /**
     * Makes sure the entry gets a required evaluation. A current cached result is reported at
     * once; a cached "ERR" is discarded by cancelling and re-evaluating. Index -1 is reported as
     * cancelled. Otherwise a running required evaluation is left to finish, and any other task,
     * such as a non-required run with its 1 s limit, is cancelled and replaced so required
     * timeouts and error dialogs apply.
     */
    public void requireMainResult(long index, ResultListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "requireResult: ");
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "requireResult: cmi.getMaxChars() == 0");
            return;
        }
        ExprInfo info = loadExprEntry(index);
        String cache = info.resultString;
        if (cache != null && (index != 0L || !mainChanged)) {
            if (cache == "ERR") {
                cancelMain(info, true);
                evaluateResult(index, listener, metrics, true);
            } else {
                notifyMainImmediately(index, info, listener, metrics);
            }
        } else if (index == -1L) {
            listener.onCancelled(index);
        } else {
            AsyncTask task = info.task;
            if (!(task instanceof AsyncEvaluator) || !((AsyncEvaluator) task).required) {
                cancelMain(info, true);
                evaluateResult(index, listener, metrics, true);
            }
        }
    }

    /**
     * Local counterpart of requireMainResult.
     */
    public void requireLocalResult(long index, ResultListener listener, ResultMetrics metrics) {
        VLog.d(TAG, "requireResultEx: ");
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "requireResultEx: cmi.getMaxChars() == 0");
            return;
        }
        ExprExInfo info = loadEntryExLocal(index);
        String cache = info.resultString;
        if (cache != null && (index != 0L || !exChanged)) {
            if (cache == "ERR") {
                cancelLocal(info, true);
                evaluateExResult(index, listener, metrics, true);
            } else {
                notifyLocalImmediately(index, info, listener, metrics, true);
            }
        } else if (index == -1L) {
            listener.onCancelled(index);
        } else {
            AsyncTask task = info.task;
            if (!(task instanceof AsyncExEvaluator) || !((AsyncExEvaluator) task).required) {
                cancelLocal(info, true);
                evaluateExResult(index, listener, metrics, true);
            }
        }
    }

    /**
     * Exchange counterpart of requireMainResult, reporting index -1 through onExchangeCancelled.
     */
    public void requireExchangeResult(long index, InputListener listener, ResultMetrics metrics) {
        if (metrics.getMaxChars() == 0) {
            VLog.d(TAG, "requireResultExchange: cmi.getMaxChars() == 0");
            return;
        }
        ExprExchangeInfo info = loadExchangeEntry(index);
        VLog.d(TAG, "requireResultExchange: mExchangeResultString == " + info.resultString);
        String cache = info.resultString;
        if (cache != null && (index != 0L || !exExChanged)) {
            if (cache == "ERR") {
                cancelExchange(info, true);
                evaluateExchangeResult(index, listener, metrics, true);
            } else {
                notifyExchangeImmediately(index, info, listener, metrics, true);
            }
        } else if (index == -1L) {
            listener.onExchangeCancelled(index);
        } else {
            AsyncTask task = info.task;
            if (!(task instanceof AsyncExchangeEvaluator) || !((AsyncExchangeEvaluator) task).required) {
                cancelExchange(info, true);
                evaluateExchangeResult(index, listener, metrics, true);
            }
        }
    }

    /**
     * Writes the entry as the saved-state row (slot 2) that readSavedExpr and restoreMain read
     * back; unevaluated expressions are only logged.
     */
    public void saveMain(long index) {
        ExprInfo ei = exprs.get(index);
        String cache = ei.resultString;
        if (cache == null || cache == "ERR") {
            VLog.e(TAG, "saveData Preserving unevaluated expression");
        }
        saveToDB(ei);
    }

    /**
     * Stores memory + entry as a new row (flags 2) and makes it the memory once it evaluates;
     * memoryIndex is zeroed first because MemorySetter keeps a nonzero index.
     */
    public void memoryPlus(long index) {
        ExprInfo ei = buildPlusExpr(memoryIndex, index);
        if (ei != null) {
            long resultIndex = addToDB(false, ei, 2);
            memoryIndex = 0L;
            storeMain(resultIndex, true);
        }
    }

    /**
     * Local counterpart of saveMain, writing slot 3.
     */
    public void saveLocal(long index) {
        ExprExInfo ei = exprsEx.get(index);
        VLog.d(TAG, "saveDataLoc mExResultString:" + ei.resultString);
        VLog.d(TAG, "saveDataLoc mExVal:" + ei.exprValue);
        if (ei.resultString == null || ei.resultString == "ERR") {
            VLog.e(TAG, "saveDataLoc Preserving unevaluated expression");
        }
        saveToDBLoc(ei);
    }

    /**
     * Exchange counterpart of saveMain, writing slot 4.
     */
    public void saveExchange(long index) {
        ExprExchangeInfo ei = exprsExchange.get(index);
        VLog.d(TAG, "saveDataOth mExchangeResultString" + ei.resultString);
        VLog.d(TAG, "saveDataOth mExchangeVal" + ei.exprValue);
        if (ei.resultString == null || ei.resultString == "ERR") {
            VLog.e(TAG, "saveDataOth Preserving unevaluated expression");
        }
        saveToDBExchange(ei);
    }

    /**
     * Updates the slot 2 saved row for ei.dbIndex, inserting it when updateSaved reports that
     * nothing was updated. Slots 3 and 4 belong to saveToDBLoc and saveToDBExchange.
     */
    public void saveToDB(ExprInfo ei) {
        byte[] expr = ei.expr.toBytes();
        VLog.d(TAG, "saveToDB:  serializedExpr == " + expr);
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, ei.degreeMode, ei.changed, 2, ei.dbIndex);
        boolean updated = database.updateSaved(rd, 2);
        VLog.d(TAG, "saveToDB:  resultIndex == " + updated);
        if (!updated) {
            database.insertSaved(rd);
        }
    }

    /**
     * Adds a key to the live main expression at start and returns whether it was accepted. Eight
     * function keys are expanded by helpers into several tokens and report true. Other keys go
     * through addKey, and op_pwr also gets "(" right after it, at start + 1 outside an exponent.
     */
    public boolean append(int id, int start, CalculatorFormula input) {
        VLog.d(TAG, "append:  in ");
        if (id == R.id.op_ten_pow) {
            appendUnaryFunction(id, start);
            return true;
        }
        if (id == R.id.op_reciprocal) {
            appendParen(id, start);
            return true;
        }
        if (id == R.id.op_cbrt) {
            appendDivide(id, start);
            return true;
        }
        if (id == R.id.op_sqr) {
            appendSquare(id, start);
            return true;
        }
        if (id == R.id.op_cube) {
            appendSquares(id, start);
            return true;
        }
        if (id == R.id.op_pow_xy) {
            appendSquaresAlt(id, start);
            return true;
        }
        if (id == R.id.op_two_pow) {
            add2x(id, start);
            return true;
        }
        if (id == R.id.op_negate) {
            appendFormula(id, start, input);
            return true;
        }
        // An operator key leaves mainChanged as it was; any other key, or a cursor inside an
        // existing token, marks the live expression changed.
        mainChanged = mainChanged || !KeyClassifier.isOperatorKey(id);
        if (mainExpr.expr.isCursorInToken(context, id, start)) {
            mainChanged = true;
        }
        VLog.d(TAG, "append: calculator default ");
        boolean added = mainExpr.expr.addKey(context, id, start);
        VLog.d(TAG, "append: calculator addResult ==  " + added);
        if (id == R.id.op_pwr) {
            CalculatorExpr expr = mainExpr.expr;
            int position = !expr.isInsideExponent(context, start) ? start + 1 : start;
            expr.addKey(context, R.id.lparen, position);
        }
        // hasCalcResult latches true on the first accepted math key and is not cleared here.
        if (added) {
            if (!hasCalcResult) {
                hasCalcResult = KeyClassifier.isMathKey(id);
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 3 counterpart of saveToDB.
     */
    public void saveToDBLoc(ExprExInfo ei) {
        byte[] expr = ei.expr.toBytesEx();
        VLog.d(TAG, "saveToDBLoc: serializedExpr == " + expr);
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, ei.degreeMode, ei.changed, 3, ei.dbIndex);
        boolean updated = database.updateSaved(rd, 3);
        VLog.d(TAG, "saveToDBLoc: resultIndex == " + updated);
        if (!updated) {
            database.insertSaved(rd);
        }
    }

    /**
     * Local counterpart of append without the special keys; when usePosition is false the key goes
     * at position 0. It passes true to the shared CalculatorExpr methods where appendExchange
     * passes false.
     */
    public boolean appendLocal(int id, int start, boolean usePosition) {
        if (!usePosition) {
            start = 0;
        }
        exChanged = exChanged || !KeyClassifier.isOperatorKey(id);
        if (mainExprEx.expr.isCursorInTokenSide(context, id, start, true)) {
            exChanged = true;
        }
        boolean added = mainExprEx.expr.addKeyEx(context, id, start, true);
        VLog.d(TAG, "append: addResult == local " + added);
        if (added) {
            if (!hasCalcResult) {
                hasCalcResult = KeyClassifier.isMathKey(id);
            }
            return true;
        }
        return false;
    }

    /**
     * Slot 4 counterpart of saveToDB.
     */
    public void saveToDBExchange(ExprExchangeInfo ei) {
        byte[] expr = ei.expr.toBytesExchange();
        VLog.d(TAG, "saveToDBOth: serializedExpr == " + expr);
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, ei.degreeMode, ei.changed, 4, ei.dbIndex);
        boolean updated = database.updateSaved(rd, 4);
        VLog.d(TAG, "saveToDBOth: resultIndex == " + updated);
        if (!updated) {
            database.insertSaved(rd);
        }
    }

    /**
     * Exchange counterpart of appendLocal.
     */
    public boolean appendExchange(int id, int start, boolean usePosition) {
        if (!usePosition) {
            start = 0;
        }
        exExChanged = exExChanged || !KeyClassifier.isOperatorKey(id);
        if (mainExprExchange.expr.isCursorInTokenSide(context, id, start, false)) {
            exExChanged = true;
        }
        boolean added = mainExprExchange.expr.addKeyExchange(context, id, start, false);
        VLog.d(TAG, "append: addResult ==  " + added);
        if (added) {
            if (!hasCalcResult) {
                hasCalcResult = KeyClassifier.isMathKey(id);
            }
            return true;
        }
        return false;
    }

    /**
     * Shortens a result for the local family via getShortString with isEx set, then tidies the
     * text.
     */
    public String getExShortStringResult(Context context, String cache, int msdIndex, int lsdOffset) {
        VLog.d(TAG, "getExShortStringResult:   cache == " + cache);
        String result = getShortString(context, cache, msdIndex, lsdOffset, true);
        VLog.d(TAG, "getExShortStringResult:  result = " + result);
        int eIndex = result.indexOf("E");
        if (eIndex > 0 && !TextUtils.isEmpty(result.substring(eIndex - 1, eIndex))
                && StringUtil.isNumeric(result.substring(eIndex, eIndex + 1))) {
            VLog.d(TAG, "getExShortStringResult: result == " + result);
            return result;
        }
        if (eIndex > 0) {
            String mantissa = result.substring(0, eIndex);
            String end = result.substring(eIndex, result.length());
            int exponent;
            try {
                exponent = Integer.parseInt(end);
            } catch (Exception e) {
                VLog.e(TAG, "getExShortStringResult,Integer.parseInt : " + e.getMessage() + ", end : " + end);
                return result;
            }
            int defaultLen;
            if (CalculatorUtils.isLargeDensity(context)) {
                if (exponent > 0) {
                    defaultLen = context.getResources().getInteger(R.integer.short_length_large);
                } else {
                    defaultLen = context.getResources().getInteger(R.integer.sci_mantissa_length);
                }
            } else if (exponent > 0) {
                defaultLen = context.getResources().getInteger(R.integer.short_length);
            } else {
                defaultLen = context.getResources().getInteger(R.integer.sci_mantissa_length);
            }
            defaultLen -= 2;
            int dotIndex = mantissa.indexOf(".");
            int length = mantissa.length();
            if (dotIndex > 0 && length - dotIndex >= defaultLen + 2) {
                try {
                    mantissa = CalculatorUtils.formatDecimal(Double.parseDouble(mantissa.replaceAll(",", "")), defaultLen);
                } catch (Exception e) {
                    VLog.e(TAG, "getExShortStringResult,Exception 1 " + e);
                    mantissa = mantissa.substring(0, dotIndex + defaultLen - 1);
                }
            }
            if (mantissa.indexOf(".") > 0 && mantissa.endsWith("0")) {
                int len = mantissa.length();
                for (; len >= 0 && mantissa.endsWith("0"); mantissa = mantissa.substring(0, len), len--) {
                }
            }
            return (mantissa.endsWith(".") ? mantissa.substring(0, mantissa.length() - 1) : mantissa) + end;
        }
        // Without an exponent, a long fraction is rounded with formatDecimal to
        // sci_mantissa_length - 2 places, falling back to cutting the string; trailing zeros and a
        // bare trailing point are then removed, so "3.14000" becomes "3.14".
        int dotIndex = result.indexOf(".");
        int length = result.length();
        if (dotIndex > 0 && length - dotIndex >= this.context.getResources().getInteger(R.integer.sci_mantissa_length)) {
            try {
                result = CalculatorUtils.formatDecimal(Double.parseDouble(result.replaceAll(",", "")),
                        this.context.getResources().getInteger(R.integer.sci_mantissa_length) - 2);
            } catch (Exception e) {
                VLog.e(TAG, "getExShortStringResult,Exception 2 " + e);
                result = result.substring(0, dotIndex + this.context.getResources().getInteger(R.integer.sci_mantissa_length) - 1);
            }
        }
        if (result.indexOf(".") > 0 && result.endsWith("0")) {
            int len = result.length();
            for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {
            }
        }
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Registers the receiver for memory-cleared and error notifications; with none set those
     * notifications are skipped.
     */
    public void setUiCallback(MemoryListener callback) {
        uiCallback = callback;
    }

    /**
     * Marks the live main expression changed, carries the entry's changed flag over, and returns
     * the entry's collapsed text with a signed value, or null when it has no usable result.
     */
    public String getMemoryDisplayString(int pos, long index) {
        ExprInfo info = exprs.get(index);
        mainChanged = true;
        mainExpr.changed = info.changed | mainExpr.changed;
        CalculatorExpr expr = getCollapsedExprMr(index);
        if (expr != null) {
            return expr.toSpannable(context).toString();
        }
        return null;
    }

    /**
     * Returns the cached local digits cut to the requested precision and updates the out-arrays:
     * precOffset[0] to the clamped offset, negative[0] and truncated[0]. Unlike getString it never
     * asks for more digits; with no result it returns a single space.
     */
    public String getExString(long index, int[] precOffset, int maxPrecOffset, int maxDigits,
                              boolean[] truncated, boolean[] negative, ResultListener listener) {
        ExprExInfo ei = exprsEx.get(index);
        VLog.d(TAG, "getExString: index " + index);
        VLog.d(TAG, "getExString: ei " + ei);
        String cache = ei.resultString;
        if (cache == null) {
            VLog.d(TAG, "ei.mExResultString == null, return ");
            return " ";
        }
        int currentPrecOffset = precOffset[0];
        int length = cache.length();
        boolean isNegative;
        if (ei.resultString.charAt(0) == '-') {
            isNegative = true;
        } else {
            isNegative = false;
        }
        negative[0] = isNegative;
        int integralDigits = length - ei.resultOffset;
        // The offset is clamped to maxPrecOffset and from below to min(-1, 5 - integral
        // characters). With "123.45678" (resultOffset 5) and a requested offset 2, three digits
        // are cut, giving "123.45"; with 8, three spaces are appended to "123.45678".
        int offset = Math.min(Math.max(currentPrecOffset,
                Math.min(5 - (isNegative ? integralDigits - 1 : integralDigits), -1)), maxPrecOffset);
        precOffset[0] = offset;
        VLog.d(TAG, "getExString: currentPrecOffset == " + offset);
        int resultOffset = ei.resultOffset;
        int truncatedDigits = resultOffset - offset;
        int extraSpaces;
        if (truncatedDigits < 0) {
            extraSpaces = Math.min(offset - resultOffset, maxDigits);
            truncatedDigits = 0;
        } else {
            extraSpaces = 0;
        }
        int subLen = length - truncatedDigits;
        if (subLen < 1) {
            return " ";
        }
        // truncated is true when the characters that do not fit in maxDigits reach past the most
        // significant digit, so leading digits are hidden.
        truncated[0] = Math.max(subLen + extraSpaces - maxDigits, 0) > getExMsdIndex(index);
        String result = ei.resultString.substring(0, subLen);
        if (extraSpaces > 0) {
            result = result + CalcStringUtils.repeatChar(' ', extraSpaces);
        }
        VLog.d(TAG, " getExString: result " + result);
        return result;
    }

    /**
     * Marks the live expression changed and stores the inverted value through saveRadFlag; the
     * constructor likewise inverts the radflag preference.
     */
    public void setDegreeMode(boolean degreeMode) {
        mainChanged = true;
        mainExpr.degreeMode = degreeMode;
        CalculatorUtils.saveRadFlag(context, !degreeMode);
    }

    /**
     * Resolver callback used during evaluation; it may load the entry from the database.
     */
    @Override
    public boolean isDegreeModeEx(long index) {
        return loadEntryExLocal(index).degreeMode;
    }

    @Override
    public boolean isDegreeMode(long index) {
        VLog.d(TAG, "getDegreeMode: ");
        return loadExprEntry(index).degreeMode;
    }

    /**
     * Exchange counterpart of getExString.
     */
    public String getExchangeString(long index, int[] precOffset, int maxPrecOffset, int maxDigits,
                                    boolean[] truncated, boolean[] negative, InputListener listener) {
        VLog.d(TAG, "getExchangeString: index  === " + index);
        ExprExchangeInfo ei = exprsExchange.get(index);
        VLog.d(TAG, "getExchangeString:  ei === " + ei);
        int currentPrecOffset = precOffset[0];
        VLog.d(TAG, "getExchangeString: mExchangeResultString " + ei.resultString);
        String cache = ei.resultString;
        if (cache == null) {
            return " ";
        }
        int length = cache.length();
        boolean isNegative;
        if (ei.resultString.charAt(0) == '-') {
            isNegative = true;
        } else {
            isNegative = false;
        }
        negative[0] = isNegative;
        int integralDigits = length - ei.resultOffset;
        int offset = Math.min(Math.max(currentPrecOffset,
                Math.min(5 - (isNegative ? integralDigits - 1 : integralDigits), -1)), maxPrecOffset);
        precOffset[0] = offset;
        VLog.d(TAG, "getString: currentPrecOffset == " + offset);
        int resultOffset = ei.resultOffset;
        int truncatedDigits = resultOffset - offset;
        int extraSpaces;
        if (truncatedDigits < 0) {
            extraSpaces = Math.min(offset - resultOffset, maxDigits);
            truncatedDigits = 0;
        } else {
            extraSpaces = 0;
        }
        int subLen = length - truncatedDigits;
        if (subLen < 1) {
            return " ";
        }
        truncated[0] = Math.max(subLen + extraSpaces - maxDigits, 0) > getExchangeMsdIndex(index);
        String result = ei.resultString.substring(0, subLen);
        if (extraSpaces > 0) {
            result = result + CalcStringUtils.repeatChar(' ', extraSpaces);
        }
        VLog.d(TAG, " getString:  result " + result);
        return result;
    }

    /**
     * Resolver accessors like this one load the entry if needed and return its current value, null
     * until an evaluation stores one.
     */
    @Override
    public CalcResult getExchangeResult(long index) {
        VLog.d(TAG, "getExchangeResult: ");
        return loadExchangeEntry(index).exprValue.get();
    }

    /**
     * Returns the entry's live CalculatorExpr object, not a copy.
     */
    @Override
    public CalculatorExpr getExpr(long index) {
        VLog.d(TAG, "getExpr:  ensureExprIsCached == " + loadExprEntry(index).expr);
        return loadExprEntry(index).expr;
    }

    @Override
    public CalcResult getExResult(long index) {
        VLog.d(TAG, "getExResult: ");
        return loadEntryExLocal(index).exprValue.get();
    }

    /**
     * Accepts anything Double.parseDouble accepts, such as "1e5" or "NaN", and otherwise falls
     * back to isNumberOfLength for locale-formatted numbers. Null gives false.
     */
    public boolean isParsable(String string) {
        if (string == null) {
            return false;
        }
        int length = string.length();
        try {
            Double.parseDouble(string);
            return true;
        } catch (NumberFormatException e) {
            if (isNumberOfLength(string, length)) {
                return true;
            }
            VLog.e("Evaluator", "Error turning string to float. Ignoring paste.", e);
            return false;
        }
    }

    /**
     * Evaluates index with DefaultMetrics; MemorySetter applies it only when onEvaluated arrives,
     * so a failed or cancelled evaluation leaves memory as it was.
     */
    void storeMain(long index, boolean isMemory) {
        requireMainResult(index, new MemorySetter(index, isMemory), metrics);
    }

    @Override
    public CalcResult getResult(long index) {
        VLog.d(TAG, "getResult: ");
        return loadExprEntry(index).exprValue.get();
    }

    /**
     * Returns false when no entry is cached for index, else cancelMain's result.
     */
    public boolean cancelMainForIndex(long index, boolean notify) {
        ExprInfo expr = exprs.get(index);
        if (expr == null) {
            return false;
        }
        return cancelMain(expr, notify);
    }

    /**
     * Delegates to startOffsetAt on the live expression.
     */
    public int getMainFormat(int pos) {
        return mainExpr.expr.startOffsetAt(context, pos);
    }

    /**
     * Evaluates index and records it as savedIndex on success.
     */
    void restoreMainMemory(long index) {
        requireMainResult(index, new SavedIndexSetter(index), metrics);
    }

    @Override
    public boolean isDegreeExchange(long index) {
        return loadExchangeEntry(index).degreeMode;
    }

    public int getLocalFormat(int pos) {
        return mainExprEx.expr.startOffsetAtSide(context, pos, true);
    }

    void restoreLocalMemory(long index) {
        requireLocalResult(index, new SavedIndexSetter(index), metrics);
    }

    /**
     * Stores result only when no value is there yet and returns whichever value ends up stored, so
     * racing evaluations agree on one CalcResult object.
     */
    @Override
    public CalcResult setResultEx(long index, CalcResult result) {
        ExprExInfo info = exprsEx.get(index);
        if (info.exprValue.compareAndSet(null, result)) {
            return result;
        }
        return info.exprValue.get();
    }

    public boolean cancelLocalForIndex(long index, boolean notify) {
        ExprExInfo expr = exprsEx.get(index);
        if (expr == null) {
            return false;
        }
        return cancelLocal(expr, notify);
    }

    public int getExchangeFormat(int pos) {
        return mainExprExchange.expr.startOffsetAtSide(context, pos, false);
    }

    void restoreExchangeMemory(long index) {
        requireExchangeResult(index, new SavedIndexSetter(index), metrics);
    }

    @Override
    public CalculatorExpr getExprEx(long index) {
        VLog.d(TAG, "getExprEx:  ");
        return loadEntryExLocal(index).expr;
    }

    /**
     * "memory - entry" counterpart of memoryPlus.
     */
    public void memoryMinus(long index) {
        ExprInfo ei = buildMinusExpr(memoryIndex, index);
        if (ei != null) {
            long resultIndex = addToDB(false, ei, 2);
            memoryIndex = 0L;
            storeMain(resultIndex, true);
        }
    }

    @Override
    public CalcResult setResultExchange(long index, CalcResult result) {
        ExprExchangeInfo info = exprsExchange.get(index);
        if (info.exprValue.compareAndSet(null, result)) {
            return result;
        }
        return info.exprValue.get();
    }

    public boolean cancelExchangeForIndex(long index, boolean notify) {
        ExprExchangeInfo expr = exprsExchange.get(index);
        if (expr == null) {
            return false;
        }
        return cancelExchange(expr, notify);
    }

    /**
     * Highest row id in the database.
     */
    public long getLastDbIndex() {
        return database.getMaxRowId();
    }

    @Override
    public CalculatorExpr getExprExchange(long index) {
        VLog.d(TAG, "getExprExchagne:  ");
        return loadExchangeEntry(index).expr;
    }

    /**
     * Forces the next request for index 0 to evaluate again.
     */
    public void markMainChanged() {
        mainChanged = true;
    }

    @Override
    public CalcResult setResult(long index, CalcResult result) {
        ExprInfo info = exprs.get(index);
        if (info.exprValue.compareAndSet(null, result)) {
            return result;
        }
        return info.exprValue.get();
    }

    /**
     * Clears tokens and the changed flag but, unlike clearMainExpr, keeps the cached result and
     * hasCalcResult. ResourceBundle.clearCache drops resource bundles cached for this class's
     * loader.
     */
    public void clearMainTokens() {
        mainExpr.expr.clearTokens();
        ResourceBundle.clearCache();
        mainExpr.changed = false;
    }

    public long getMemoryIndex() {
        return memoryIndex;
    }

    public void markExChanged() {
        exChanged = true;
        VLog.d(TAG, "touchEx:  mExChangedValue " + exChanged);
    }

    public void markExchangeChanged() {
        exExChanged = true;
        VLog.d(TAG, "touchExchange:  mExExChangedValue " + exExChanged);
    }

    /**
     * Empties the live main expression and its cached result and resets hasCalcResult and changed.
     */
    public void clearMainExpr() {
        if (mainExpr != null) {
            if (mainExpr.expr != null) {
                mainExpr.expr.clearTokens();
            }
            hasCalcResult = false;
            clearMain();
            mainExpr.changed = false;
        }
    }

    /**
     * Writes ei as a row through appendRow without caching it or returning an index;
     * memoryClearRange uses it.
     */
    public void updateToDB(boolean saved, ExprInfo ei, int flags) {
        VLog.d(TAG, "updateToDB: ");
        byte[] expr = ei.expr.toBytes();
        ExpressionDatabase.Expression rd = new ExpressionDatabase.Expression(expr, ei.degreeMode, ei.changed, flags, 0L);
        database.appendRow(saved, rd);
    }

    /**
     * Blocks until database.awaitWrites returns.
     */
    public void flushDB() {
        database.awaitWrites();
    }

    /**
     * Local counterpart of clearMainExpr; hasCalcResult is left as it is.
     */
    public void clearLocal() {
        VLog.d(TAG, "clearMainEx: ");
        if (mainExprEx != null) {
            if (mainExprEx.expr != null) {
                mainExprEx.expr.clearTokensEx();
            }
            clearLocalMain();
            mainExprEx.changed = false;
        }
    }

    /**
     * Reads saved slot 2 into a new detached entry, or null when there is none; a row that fails
     * to parse is logged and also gives null.
     */
    public ExprInfo readSavedExpr() {
        ExpressionDatabase.Expression rd = database.getSavedRow("2");
        ExprInfo ei = null;
        if (rd == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
        try {
            ei = new ExprInfo(new CalculatorExpr(is), rd.isFlagSet());
            ei.dbIndex = rd.timeStamp;
            ei.dbSlot = rd.historyFlags;
            ei.changed = rd.isHistoryFlagSet();
        } catch (Exception e) {
            VLog.e(TAG, "getSaveData e == " + e);
        }
        return ei;
    }

    /**
     * Exchange counterpart of clearLocal.
     */
    public void clearExchange() {
        VLog.d(TAG, "clearMainExchagne: mMainExprExchange " + mainExprExchange);
        if (mainExprExchange != null) {
            if (mainExprExchange.expr != null) {
                mainExprExchange.expr.clearExchange();
            }
            clearExchangeMain();
            mainExprExchange.changed = false;
        }
    }

    /**
     * Local counterpart of readSavedExpr, reading slot 3.
     */
    public ExprExInfo readSavedLocal() {
        VLog.d(TAG, "getSaveDataLoc e == ");
        ExpressionDatabase.Expression rd = database.getSavedRow("3");
        VLog.e(TAG, "getSaveDataLoc row == " + rd);
        ExprExInfo ei = null;
        if (rd == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
        try {
            ei = new ExprExInfo(new CalculatorExpr(is, true), rd.isFlagSet());
            ei.dbIndex = rd.timeStamp;
            ei.dbSlot = rd.historyFlags;
            ei.changed = rd.isHistoryFlagSet();
        } catch (Exception e) {
            VLog.e(TAG, "getSaveDataLoc e == " + e);
        }
        return ei;
    }

    /**
     * Writes "memory minus value" as a row through appendRow, then clears the
     * memory index and persists 0.
     */
    public void memoryClearRange(long index) {
        ExprInfo ei = buildMinusExpr(memoryIndex, index);
        if (ei != null) {
            updateToDB(false, ei, 2);
            // setMemoryIndex also persists the value and tells the UI to clear its text views.
            memoryIndex = 0L;
            setMemoryIndex(0L);
        }
    }

    /**
     * Exchange counterpart of readSavedExpr, reading slot 4.
     */
    public ExprExchangeInfo readSavedExchange() {
        VLog.e(TAG, "getSaveDataOth  == ");
        ExpressionDatabase.Expression rd = database.getSavedRow("4");
        VLog.e(TAG, "getSaveDataOth row == " + rd);
        ExprExchangeInfo ei = null;
        if (rd == null) {
            return null;
        }
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(rd.expression));
        try {
            ei = new ExprExchangeInfo(new CalculatorExpr(is, false), rd.isFlagSet());
            ei.dbIndex = rd.timeStamp;
            ei.dbSlot = rd.historyFlags;
            ei.changed = rd.isHistoryFlagSet();
        } catch (Exception e) {
            VLog.e(TAG, "getSaveDataOth e == " + e);
        }
        return ei;
    }

    /**
     * Replaces the live main expression with the pre-evaluated value of index. The source's
     * changed flag and collapsed form are read before clearMainExpr, which wipes the live cached
     * result that getCollapsedExpr needs when index is 0. With no usable result the live
     * expression is left empty.
     */
    public void collapseMain(long index) {
        if (exprs == null || exprs.get(index) == null || mainExpr == null || mainExpr.expr == null) {
            VLog.i(TAG, "collapse , object null , return.");
            return;
        }
        boolean changed = exprs.get(index).changed;
        CalculatorExpr res = getCollapsedExpr(index);
        clearMainExpr();
        if (res != null) {
            mainExpr.expr.appendExpr(res);
            mainExpr.changed = changed;
        }
        mainChanged = true;
        hasCalcResult = false;
    }

    /**
     * Local counterpart of collapseMain; hasCalcResult is not touched here.
     */
    public void collapseLocal(long index) {
        if (exprsEx == null || exprsEx.get(index) == null || mainExprEx == null || mainExprEx.expr == null) {
            VLog.i(TAG, "collapseEx , object null , return.");
            return;
        }
        boolean changed = exprsEx.get(index).changed;
        CalculatorExpr res = getCollapsedExprEx(index);
        clearLocal();
        if (res != null) {
            mainExprEx.expr.appendExprEx(res);
            mainExprEx.changed = changed;
        }
        exChanged = true;
        VLog.d(TAG, "collapseEx:  mExChangedValue " + exChanged);
    }

    /**
     * Main-family short text: getShortString without isEx, then trailing zeros are dropped from
     * the mantissa or plain number along with a bare point, so "1.2300E5" becomes "1.23E5" and
     * "2.000" becomes "2".
     */
    public String getShortStringResult(Context context, String cache, int msdIndex, int lsdOffset) {
        VLog.d(TAG, "getShortStringResult:   cache = " + cache + ", msdIndex = " + msdIndex + ", lsdOffset = " + lsdOffset);
        String result = getShortString(context, cache, msdIndex, lsdOffset, false);
        VLog.d(TAG, "getShortStringResult:   result = " + result);
        int eIndex = result.indexOf("E");
        if (eIndex > 0) {
            String mantissa = result.substring(0, eIndex);
            String end = result.substring(eIndex, result.length());
            if (mantissa.indexOf(".") > 0 && mantissa.endsWith("0")) {
                int len = mantissa.length();
                for (; len >= 0 && mantissa.endsWith("0"); mantissa = mantissa.substring(0, len), len--) {
                }
            }
            return (mantissa.endsWith(".") ? mantissa.substring(0, mantissa.length() - 1) : mantissa) + end;
        }
        if (result.indexOf(".") > 0 && result.endsWith("0")) {
            int len = result.length();
            for (; len >= 0 && result.endsWith("0"); result = result.substring(0, len), len--) {
            }
        }
        return result.endsWith(".") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Exchange counterpart of collapseLocal.
     */
    public void collapseExchange(long index) {
        if (exprsExchange == null || exprsExchange.get(index) == null || mainExprExchange == null
                || mainExprExchange.expr == null) {
            VLog.i(TAG, "collapseExchange , object null , return.");
            return;
        }
        boolean changed = exprsExchange.get(index).changed;
        CalculatorExpr res = getCollapsedExprExchange(index);
        clearExchange();
        if (res != null) {
            mainExprExchange.expr.appendExprExchange(res);
            mainExprExchange.changed = changed;
        }
        exExChanged = true;
        VLog.d(TAG, "collapseExchange: mExExChangedValue " + exExChanged);
    }

    /**
     * Main-family version of getExString that also tops up the cache: with no result it requests
     * the current offset + 20 digits and returns a space; otherwise it requests current + 20 +
     * length / 5, e.g. 10 + 20 + 12 = 42 for a 60-character string. ensureCachePrecision returns
     * early when enough digits are present or pending.
     */
    public String getString(long index, int[] precOffset, int maxPrecOffset, int maxDigits,
                            boolean[] truncated, boolean[] negative, ResultListener listener) {
        ExprInfo ei = exprs.get(index);
        VLog.d(TAG, "getString:  index ==" + index);
        int currentPrecOffset = precOffset[0];
        VLog.d(TAG, "getString:  ei ==" + ei);
        String cache = ei.resultString;
        if (cache == null) {
            currentPrecOffset += 20;
            ensureCachePrecision(index, currentPrecOffset, listener);
            return " ";
        }
        ensureCachePrecision(index, currentPrecOffset + 20 + cache.length() / 5, listener);
        int length = ei.resultString.length();
        boolean isNegative;
        if (ei.resultString.charAt(0) == '-') {
            isNegative = true;
        } else {
            isNegative = false;
        }
        negative[0] = isNegative;
        int integralDigits = length - ei.resultOffset;
        int offset = Math.min(Math.max(currentPrecOffset,
                Math.min(5 - (isNegative ? integralDigits - 1 : integralDigits), -1)), maxPrecOffset);
        precOffset[0] = offset;
        VLog.d(TAG, "getString: currentPrecOffset == " + offset);
        int resultOffset = ei.resultOffset;
        int truncatedDigits = resultOffset - offset;
        int extraSpaces;
        if (truncatedDigits < 0) {
            extraSpaces = Math.min(offset - resultOffset, maxDigits);
            truncatedDigits = 0;
        } else {
            extraSpaces = 0;
        }
        int subLen = length - truncatedDigits;
        if (subLen < 1) {
            return " ";
        }
        truncated[0] = Math.max(subLen + extraSpaces - maxDigits, 0) > getMsdIndex(index);
        String result = ei.resultString.substring(0, subLen);
        if (extraSpaces > 0) {
            result = result + CalcStringUtils.repeatChar(' ', extraSpaces);
        }
        VLog.d(TAG, " getString: result " + result);
        return result;
    }

    public boolean hasResult() {
        return hasCalcResult;
    }

    /**
     * Index 0 or -1 is first saved as a new row so memory refers to a stored entry; the index is
     * then persisted and the UI told to clear.
     */
    public void storeToMemory(long index) {
        setMemoryIndex(isInvalidIndex(index) ? saveMainPreserve(index, false) : index);
    }

    /**
     * Main counterpart of restoreLocal, reading saved slot 2 and setting mainChanged.
     */
    public void restoreMain() {
        mainChanged = true;
        try {
            ExprInfo newSave = readSavedExpr();
            if (newSave != null) {
                mainExpr.degreeMode = newSave.degreeMode;
                mainExpr.changed = newSave.changed;
                mainExpr.expr = newSave.expr;
            }
            hasCalcResult = hasResult();
        } catch (Exception e) {
            VLog.v(TAG, "Exception while restoring:\n" + e);
        }
    }

    /**
     * Per-entry cache for the exchange family; ExprExInfo and ExprInfo hold the same data. task is
     * the running evaluator or reevaluator, resultString the digits with a decimal point ("ERR"
     * after a failed required evaluation), resultOffset the digit count after the point,
     * pendingOffset the count a pending reevaluation aims at, and msdIndex the first significant
     * digit or Integer.MAX_VALUE.
     */
    private class ExprExchangeInfo {
        public AsyncTask task;
        public String resultString;
        public long dbIndex;
        public int dbSlot;
        public int resultOffset = 0;
        public int pendingOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public boolean changed = false;
        public CalculatorExpr expr;
        public boolean degreeMode;
        public AtomicReference<CalcResult> exprValue;

        ExprExchangeInfo(CalculatorExpr expr, boolean degreeMode) {
            this.expr = expr;
            VLog.d(TAG, "ExprExchangeInfo:  mExprExchange == " + this.expr);
            this.degreeMode = degreeMode;
            exprValue = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + expr + ",mDegreeMode:" + degreeMode;
        }
    }

    // Also used if evaluation failed or was cancelled.
    private static class EvalResult {
        public final int errorId;
        public final CalcResult value;
        public final String resultString;
        public final int digits;
        public final int offset;

        EvalResult(CalcResult value, String resultString, int digits, int offset) {
            errorId = -1;
            this.value = value;
            this.resultString = resultString;
            this.digits = digits;
            this.offset = offset;
        }

        EvalResult(int errorId) {
            switch (errorId) {
                case R.string.cancelled:
                    VLog.d(TAG, "cancelled.");
                    break;
                case R.string.error_aborted:
                    VLog.d(TAG, "error_aborted.");
                    break;
                case R.string.error_nan:
                    VLog.d(TAG, "error_nan.");
                    break;
                case R.string.error_syntax:
                    VLog.d(TAG, "error_syntax.");
                    break;
                case R.string.error_zero_divide:
                    VLog.d(TAG, "error_zero_divide.");
                    break;
                case R.string.timeout:
                    VLog.d(TAG, "timeout.");
                    break;
                default:
                    VLog.d(TAG, "errorId:" + errorId);
                    break;
            }
            this.errorId = errorId;
            value = CalcResult.INVALID;
            resultString = "BAD";
            digits = 0;
            offset = 0;
        }

        boolean isError() {
            return errorId != -1;
        }
    }

    public interface InputListener {
        void onExchangeFailed(long index, int errorId);

        void onExchangeCancelled(long index);

        void onExchangeEvaluated(long index, int initPrecOffset, int msdIndex, int lsdOffset, String truncatedWholePart);
    }

    /**
     * Supplied by the result view: measureWidth and the credits are widths that
     * computeFormatOffset turns into characters, and getMaxChars 0 means not measured yet, which
     * makes the evaluate and require methods return at once.
     */
    public interface ResultMetrics {
        float measureWidth(String s, int decIndex);

        float getDecimalCredit();

        int getMaxChars();

        float getNoEllipsisCredit();
    }

    private class ExprExInfo {
        public AsyncTask task;
        public String resultString;
        public long dbIndex;
        public int dbSlot;
        public int resultOffset = 0;
        public int pendingOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public int lsdIndex = Integer.MAX_VALUE;
        public boolean changed = false;
        public CalculatorExpr expr;
        public boolean degreeMode;
        public AtomicReference<CalcResult> exprValue;

        ExprExInfo(CalculatorExpr expr, boolean degreeMode) {
            this.expr = expr;
            VLog.d(TAG, "ExprExInfo:  mExprEx == " + this.expr);
            this.degreeMode = degreeMode;
            exprValue = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + expr + ",mDegreeMode:" + degreeMode;
        }
    }

    /**
     * onUnexpected is sent by AsyncReevaluator after more digits are merged into the cache.
     */
    public interface ResultListener {
        void onFailed(long index, int errorId);

        void onCancelled(long index);

        void onUnexpected(long index);

        void onEvaluated(long index, int initPrecOffset, int msdIndex, int lsdOffset, String truncatedWholePart);
    }

    private class ExprInfo {
        public AsyncTask task;
        public String resultString;
        public long dbIndex;
        public int dbSlot;
        public int resultOffset = 0;
        public int pendingOffset = 0;
        public int msdIndex = Integer.MAX_VALUE;
        public boolean changed = false;
        public CalculatorExpr expr;
        public boolean degreeMode;
        public AtomicReference<CalcResult> exprValue;

        ExprInfo(CalculatorExpr expr, boolean degreeMode) {
            this.expr = expr;
            this.degreeMode = degreeMode;
            exprValue = new AtomicReference<>();
        }

        @Override
        public String toString() {
            return "mExpr:" + expr + ",mDegreeMode:" + degreeMode;
        }
    }

    /**
     * 18 characters and no width credits.
     */
    private class DefaultMetrics implements ResultMetrics {
        @Override
        public float measureWidth(String s, int decIndex) {
            return 0.0F;
        }

        @Override
        public float getDecimalCredit() {
            return 0.0F;
        }

        @Override
        public int getMaxChars() {
            return 18;
        }

        @Override
        public float getNoEllipsisCredit() {
            return 0.0F;
        }
    }

    /**
     * onError gets a title id, a message id, an optional button id (0 for none) and a key such as
     * TIMEOUT_KEY.
     */
    public interface MemoryListener {
        void onClearAllTextView();

        void onError(int titleId, int messageId, int buttonId, String key);
    }

    /**
     * Extends the digit string of a main entry whose value is already known. It is started only by
     * ensureCachePrecision, which getString drives, so its listener is a display listener; the
     * BaseCallback listeners throw on onUnexpected.
     */
    private class AsyncReevaluator extends AsyncTask<Integer, Void, ReevalResult> {
        private long index;
        private ResultListener listener;
        private ExprInfo info;

        AsyncReevaluator(long index, ResultListener listener) {
            this.index = index;
            this.listener = listener;
            info = exprs.get(this.index);
        }

        /**
         * Renders the stored value to the requested number of digits; a missing value or an
         * arithmetic, precision or abort failure yields null.
         */
        protected ReevalResult reevaluate(Integer... precisionOffset) {
            try {
                int currentPrecOffset = precisionOffset[0];
                VLog.d(TAG, "doInBackground: ");
                AtomicReference<CalcResult> value = info.exprValue;
                if (value != null && value.get() != null) {
                    return new ReevalResult(info.exprValue.get().toStringTruncated(currentPrecOffset), currentPrecOffset);
                }
            } catch (ArithmeticException | I0.CalcExceptions.PrecisionOverflowException | I0.CalcExceptions.AbortedException e) {
                // The result stays unavailable.
            }
            return null;
        }

        /**
         * null marks the entry "ERR" and reports error_nan. A result with fewer digits than
         * already cached is not applied; it is logged and reported through onFailed and
         * FfpmReporter. Otherwise the new digits are merged through unflipZeroes, the offset
         * updated and the listener gets onUnexpected.
         */
        protected void onReevaluated(ReevalResult result) {
            if (result == null) {
                info.resultString = "ERR";
                listener.onFailed(index, R.string.error_nan);
            } else {
                LogUtils.logDebug(TAG, "AsyncReevaluator onPostExecute: result.newResultStringOffset= " + result.offset
                        + ", mExprInfo.mResultStringOffset=" + info.resultOffset);
                int newOffset = result.offset;
                ExprInfo ei = info;
                int oldOffset = ei.resultOffset;
                if (newOffset < oldOffset) {
                    LogUtils.logError(TAG, "AsyncReevaluator onPostExecute: Unexpected onPostExecute timing");
                    if (listener != null) {
                        listener.onFailed(index, -2147483647);
                    }
                    String msg = "result.newResultStringOffset= " + result.offset
                            + ", mExprInfo.mResultStringOffset=" + info.resultOffset;
                    FfpmReporter.getInstance().reportCalculatorResultError("10091_5_1", msg, info.resultString);
                } else {
                    ei.resultString = unflipZeroes(ei.resultString, oldOffset, result.resultString, newOffset);
                    info.resultOffset = result.offset;
                    listener.onUnexpected(index);
                }
            }
            // Cleared on every path so ensureCachePrecision does not cancel a finished task.
            info.task = null;
        }

        @Override
        protected ReevalResult doInBackground(Integer... precisionOffset) {
            return reevaluate(precisionOffset);
        }

        @Override
        protected void onPostExecute(ReevalResult result) {
            onReevaluated(result);
        }
    }

    /**
     * Computes a main entry's value off the UI thread. onPreExecute posts the timeout,
     * doInBackground evaluates and renders the digits, and onPostExecute or onCancelled reports
     * through the listener. notified starts false only for a required evaluation of index 0, the
     * one case where a cancellation shows a message.
     */
    class AsyncEvaluator extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeoutTask = null;
        private long index;
        private ResultListener listener;
        private ResultMetrics metrics;
        private boolean degreeMode;
        public boolean required;
        private boolean notified;
        private ExprInfo info;

        AsyncEvaluator(long index, ResultListener listener, ResultMetrics metrics, boolean degreeMode, boolean required) {
            VLog.d(TAG, "AsyncEvaluator: Asynchronous calculation ");
            this.index = index;
            this.listener = listener;
            this.metrics = metrics;
            this.degreeMode = degreeMode;
            this.required = required;
            notified = !required || index != 0L;
            info = exprs.get(this.index);
            if (info.task != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Runs on mainHandler when the delay expires. If the task is still running and cancel
         * succeeds, the entry drops its task; for a required live evaluation the expression is
         * cloned so further edits do not touch the object being evaluated, the cancelled message
         * is suppressed and the timeout dialog shown.
         */
        private void handleTimeout() {
            VLog.d(TAG, "handleTimeout.");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                exprs.get(index).task = null;
                if (required && index == 0L) {
                    mainExpr.expr = (CalculatorExpr) mainExpr.expr.clone();
                    markNotified();
                    showTimeoutError(info.changed);
                }
            }
        }

        /**
         * A value too large by wholeNumberBitsExceed is reported as a timeout: the limit is 150000
         * for non-required runs, else timeoutFor(changed).
         */
        private boolean exceedsLimit(CalcResult result) {
            return result.wholeNumberBitsExceed(required ? timeoutFor(info.changed) : 150000);
        }

        private void markNotified() {
            notified = true;
        }

        /**
         * Steps: reuse or compute and store the value, check its size, render 50 digits after the
         * point and, if no significant digit shows, render enough more to reach one. Then the
         * initial display offset is computed and the string extended to that offset plus 20. On
         * foldable devices the result is applied here and null returned, so onPostExecute does
         * nothing.
         */
        protected EvalResult evaluate(Void... voids) {
            VLog.d(TAG, "AsyncEvaluator doInBackground: ");
            EvalResult evalResult = null;
            try {
                CalcResult res = info.exprValue.get();
                VLog.d(TAG, "AsyncEvaluator doInBackground: res " + res);
                if (res == null) {
                    try {
                        CalcResult newRes = info.expr.evaluate(degreeMode, CalculatorEngine.this);
                        VLog.d(TAG, "AsyncEvaluator doInBackground: res2 == " + newRes);
                        // A task cancelled while evaluating returns null before storing anything;
                        // AsyncTask then calls onCancelled instead of onPostExecute.
                        if (isCancelled()) {
                            new EvalResult(R.string.error_aborted);
                            return null;
                        }
                        // Replace invalidated short-lived result with more permanent one.
                        res = setResult(index, newRes);
                        VLog.d(TAG, "AsyncEvaluator doInBackground: res3  == " + res);
                    } catch (StackOverflowError e) {
                        // Nesting deep enough to overflow the stack is reported as a timeout.
                        return new EvalResult(R.string.timeout);
                    }
                }
                if (exceedsLimit(res)) {
                    return new EvalResult(R.string.timeout);
                }
                int currentPrecOffset = 50;
                String resString = res.toStringTruncated(50);
                VLog.d(TAG, "AsyncEvaluator doInBackground,initResult:" + resString);
                int msdIndex = indexOfFirstSignificant(resString);
                if (msdIndex == Integer.MAX_VALUE) {
                    int leadingZeroBits = res.leadingZeroBits();
                    VLog.d(TAG, "AsyncEvaluator doInBackground,leadingZeroBits:" + leadingZeroBits);
                    if (leadingZeroBits < 150000) {
                        // Each leading zero bit is about log10(2), roughly 0.301 decimal digits:
                        // 200 bits gives ceil(60.2) + 30 = 91 digits.
                        currentPrecOffset = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                        resString = res.toStringTruncated(currentPrecOffset);
                        msdIndex = indexOfFirstSignificant(resString);
                        if (msdIndex == Integer.MAX_VALUE) {
                            throw new AssertionError("Impossible zero result");
                        }
                    } else {
                        // Unrepresentably large result; displaying 0 is at least semi-plausible.
                        currentPrecOffset = 1100;
                        resString = res.toStringTruncated(1100);
                        msdIndex = indexOfFirstSignificant(resString);
                    }
                }
                int initPrecOffset = computeFormatOffset(resString, msdIndex,
                        computeLsdOffset(res, resString, resString.indexOf('.')), metrics);
                // 20 digits beyond the initial display offset are rendered; digits becomes the
                // larger of this and the count already rendered.
                int neededPrecOffset = initPrecOffset + 20;
                if (neededPrecOffset > currentPrecOffset) {
                    resString = res.toStringTruncated(neededPrecOffset);
                    currentPrecOffset = neededPrecOffset;
                }
                VLog.d(TAG, "AsyncEvaluator doInBackground,initResult2:" + resString);
                evalResult = new EvalResult(res, resString, currentPrecOffset, initPrecOffset);
                if (CalculatorUtils.isFoldableDevice()) {
                    onMainEvaluated(info, timeoutTask, evalResult, required, index, listener, metrics);
                    return null;
                }
                return evalResult;
            } catch (CalculatorExpr.ExpressionException e) {
                return new EvalResult(R.string.error_syntax);
            } catch (CalcResult.CalcException e) {
                return new EvalResult(R.string.error_zero_divide);
            } catch (ArithmeticException e) {
                return new EvalResult(R.string.error_nan);
            } catch (I0.CalcExceptions.PrecisionOverflowException e) {
                return new EvalResult(R.string.error_overflow);
            } catch (I0.CalcExceptions.AbortedException e) {
                return new EvalResult(R.string.error_aborted);
            } catch (Throwable e) {
                // Any other Throwable returns evalResult as it stands: null if it happened before
                // the result was built.
                return evalResult;
            }
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            return evaluate(voids);
        }

        /**
         * Called instead of onPostExecute after cancellation; removes the timeout, shows the
         * cancelled message unless notified, and reports onFailed with error_overflow.
         */
        protected void onCancelledResult(EvalResult result) {
            VLog.d(TAG, "AsyncEvaluator onCancelled: ");
            mainHandler.removeCallbacks(timeoutTask);
            if (!notified) {
                showCancelled();
            }
            listener.onFailed(index, R.string.error_overflow);
        }

        protected void onResultReady(EvalResult result) {
            if (result == null) {
                return;
            }
            onMainEvaluated(info, timeoutTask, result, required, index, listener, metrics);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            onCancelledResult(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            onResultReady(evalResult);
        }

        /**
         * Timeout for index 0: 15 s or 1 s by changed flag when required, 1 s otherwise; any other
         * index gets 100 s.
         */
        @Override
        protected void onPreExecute() {
            VLog.d(TAG, "AsyncEvaluator onPreExecute, mRequired :" + required);
            long timeout;
            if (required) {
                timeout = evaluationTimeout(info.changed);
            } else {
                timeout = 1000L;
            }
            if (index != 0L) {
                timeout = 100000L;
            }
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    handleTimeout();
                }
            };
            VLog.d(TAG, "AsyncEvaluator onPreExecute\uff0ctimeout: " + timeout);
            mainHandler.removeCallbacks(timeoutTask);
            mainHandler.postDelayed(timeoutTask, timeout);
        }
    }

    /**
     * Local-family counterpart of AsyncEvaluator, evaluating with evaluateEx and storing through
     * setResultEx; a cancelled run reports onCancelled and tolerates a null listener.
     */
    class AsyncExEvaluator extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeoutTask = null;
        private long index;
        private ResultListener listener;
        private ResultMetrics metrics;
        private boolean degreeMode;
        public boolean required;
        private boolean notified;
        private ExprExInfo info;

        AsyncExEvaluator(long index, ResultListener listener, ResultMetrics metrics, boolean degreeMode, boolean required) {
            VLog.d(TAG, "AsyncExEvaluator: Asynchronous calculation ");
            this.index = index;
            this.listener = listener;
            this.metrics = metrics;
            this.degreeMode = degreeMode;
            this.required = required;
            notified = !required || index != 0L;
            info = exprsEx.get(this.index);
            if (info.task != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Same as AsyncEvaluator.handleTimeout, cloning the live local expression and clearing the
         * task in exprsEx.
         */
        private void handleTimeout() {
            VLog.d(TAG, "handleTimeout:AsyncExEvaluator");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                exprsEx.get(index).task = null;
                if (required && index == 0L) {
                    mainExprEx.expr = (CalculatorExpr) mainExprEx.expr.clone();
                    markNotified();
                    showTimeoutError(info.changed);
                }
            }
        }

        private boolean exceedsLimit(CalcResult result) {
            return result.wholeNumberBitsExceed(required ? timeoutFor(info.changed) : 150000);
        }

        private void markNotified() {
            notified = true;
        }

        protected EvalResult evaluate(Void... voids) {
            VLog.d(TAG, "AsyncExEvaluator doInBackground: local");
            EvalResult evalResult = null;
            try {
                CalcResult res = info.exprValue.get();
                VLog.d(TAG, "AsyncExEvaluator doInBackground: local  res " + res);
                if (res == null) {
                    try {
                        CalcResult newRes = info.expr.evaluateEx(degreeMode, CalculatorEngine.this);
                        VLog.d(TAG, "AsyncExEvaluator doInBackground: local res start == " + newRes);
                        if (isCancelled()) {
                            new EvalResult(R.string.error_aborted);
                            return null;
                        }
                        // Replace invalidated short-lived result with more permanent one.
                        res = setResultEx(index, newRes);
                        VLog.d(TAG, "AsyncExEvaluator doInBackground: res end  == " + res);
                    } catch (StackOverflowError e) {
                        return new EvalResult(R.string.timeout);
                    }
                }
                if (exceedsLimit(res)) {
                    return new EvalResult(R.string.timeout);
                }
                int currentPrecOffset = 50;
                String resString = res.toStringTruncated(50);
                int msdIndex = indexOfFirstSignificant(resString);
                if (msdIndex == Integer.MAX_VALUE) {
                    int leadingZeroBits = res.leadingZeroBits();
                    if (leadingZeroBits < 150000) {
                        currentPrecOffset = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                        resString = res.toStringTruncated(currentPrecOffset);
                        msdIndex = indexOfFirstSignificant(resString);
                        if (msdIndex == Integer.MAX_VALUE) {
                            throw new AssertionError("Impossible zero result");
                        }
                    } else {
                        // Unrepresentably large result; displaying 0 is at least semi-plausible.
                        currentPrecOffset = 1100;
                        resString = res.toStringTruncated(1100);
                        msdIndex = indexOfFirstSignificant(resString);
                    }
                }
                int initPrecOffset = computeFormatOffset(resString, msdIndex,
                        computeLsdOffset(res, resString, resString.indexOf('.')), metrics);
                int neededPrecOffset = initPrecOffset + 20;
                if (neededPrecOffset > currentPrecOffset) {
                    resString = res.toStringTruncated(neededPrecOffset);
                    currentPrecOffset = neededPrecOffset;
                }
                VLog.d(TAG, "AsyncExEvaluator doInBackground,initResult2:" + resString);
                evalResult = new EvalResult(res, resString, currentPrecOffset, initPrecOffset);
                if (CalculatorUtils.isFoldableDevice()) {
                    onExEvaluated(info, timeoutTask, evalResult, required, index, listener, metrics);
                    return null;
                }
                return evalResult;
            } catch (CalculatorExpr.ExpressionException e) {
                return new EvalResult(R.string.error_syntax);
            } catch (CalcResult.CalcException e) {
                return new EvalResult(R.string.error_zero_divide);
            } catch (ArithmeticException e) {
                return new EvalResult(R.string.error_nan);
            } catch (I0.CalcExceptions.PrecisionOverflowException e) {
                return new EvalResult(R.string.error_overflow);
            } catch (I0.CalcExceptions.AbortedException e) {
                return new EvalResult(R.string.error_aborted);
            } catch (Throwable e) {
                return evalResult;
            }
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            return evaluate(voids);
        }

        protected void onCancelledResult(EvalResult result) {
            VLog.d(TAG, "AsyncExEvaluator onCancelled: ");
            exHandler.removeCallbacks(timeoutTask);
            if (!notified) {
                showCancelled();
            }
            if (listener == null) {
                return;
            }
            listener.onCancelled(index);
        }

        protected void onResultReady(EvalResult result) {
            if (result == null) {
                return;
            }
            onExEvaluated(info, timeoutTask, result, required, index, listener, metrics);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            onCancelledResult(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            onResultReady(evalResult);
        }

        @Override
        protected void onPreExecute() {
            VLog.d(TAG, "AsyncExEvaluator onPreExecute: local");
            // Same timeout choice as AsyncEvaluator: 100 s for any index but 0.
            long timeout = required ? evaluationTimeout(info.changed) : 1000L;
            long delay = index != 0L ? 100000L : timeout;
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    handleTimeout();
                }
            };
            exHandler.removeCallbacks(timeoutTask);
            exHandler.postDelayed(timeoutTask, delay);
        }
    }

    /**
     * Exchange-family counterpart of AsyncEvaluator, using evaluateExchange, setResultExchange and
     * InputListener callbacks.
     */
    class AsyncExchangeEvaluator extends AsyncTask<Void, Void, EvalResult> {
        private Runnable timeoutTask = null;
        private long index;
        private InputListener listener;
        private ResultMetrics metrics;
        private boolean degreeMode;
        public boolean required;
        private boolean notified;
        private ExprExchangeInfo info;

        AsyncExchangeEvaluator(long index, InputListener listener, ResultMetrics metrics, boolean degreeMode,
                               boolean required) {
            VLog.d(TAG, "AsyncExchangeEvaluator: Asynchronous calculation ");
            this.index = index;
            this.listener = listener;
            this.metrics = metrics;
            this.degreeMode = degreeMode;
            this.required = required;
            notified = !required || index != 0L;
            info = exprsExchange.get(this.index);
            if (info.task != null) {
                throw new AssertionError("Evaluation already in progress!");
            }
        }

        /**
         * Same as AsyncEvaluator.handleTimeout, copying the live exchange expression with
         * copyExchange.
         */
        private void handleTimeout() {
            VLog.d(TAG, "AsyncExchangeEvaluator handleTimeout: AsyncExchangeReevaluator  AsyncExchangeEvaluator ");
            if (getStatus() != AsyncTask.Status.FINISHED && cancel(true)) {
                exprsExchange.get(index).task = null;
                VLog.d(TAG, "AsyncExchangeEvaluator handleTimeout: AsyncExchangeEvaluator AsyncExchangeReevaluator  mExprsExchange.get(mIndex).mExchangeEvaluator  == "
                        + exprsExchange.get(index).task);
                if (required && index == 0L) {
                    mainExprExchange.expr = (CalculatorExpr) mainExprExchange.expr.copyExchange();
                    markNotified();
                    showTimeoutError(info.changed);
                }
            }
        }

        private boolean exceedsLimit(CalcResult result) {
            return result.wholeNumberBitsExceed(required ? timeoutFor(info.changed) : 150000);
        }

        private void markNotified() {
            notified = true;
        }

        protected EvalResult evaluate(Void... voids) {
            VLog.d(TAG, "AsyncExchangeEvaluator doInBackground: ");
            EvalResult evalResult = null;
            try {
                CalcResult res = info.exprValue.get();
                VLog.d(TAG, "AsyncExchangeEvaluator doInBackground: res " + res);
                if (res == null) {
                    try {
                        CalcResult newRes = info.expr.evaluateExchange(degreeMode, CalculatorEngine.this);
                        VLog.d(TAG, "AsyncExchangeEvaluator doInBackground: res 2 == " + newRes);
                        if (isCancelled()) {
                            new EvalResult(R.string.error_aborted);
                            return null;
                        }
                        // Replace invalidated short-lived result with more permanent one.
                        res = setResultExchange(index, newRes);
                        VLog.d(TAG, "AsyncExchangeEvaluator doInBackground: res2  == " + res);
                    } catch (StackOverflowError e) {
                        return new EvalResult(R.string.timeout);
                    }
                }
                if (exceedsLimit(res)) {
                    return new EvalResult(R.string.timeout);
                }
                int currentPrecOffset = 50;
                String resString = res.toStringTruncated(50);
                int msdIndex = indexOfFirstSignificant(resString);
                if (msdIndex == Integer.MAX_VALUE) {
                    int leadingZeroBits = res.leadingZeroBits();
                    if (leadingZeroBits < 150000) {
                        currentPrecOffset = (int) Math.ceil(Math.log(2.0) / Math.log(10.0) * leadingZeroBits) + 30;
                        resString = res.toStringTruncated(currentPrecOffset);
                        msdIndex = indexOfFirstSignificant(resString);
                        if (msdIndex == Integer.MAX_VALUE) {
                            throw new AssertionError("Impossible zero result");
                        }
                    } else {
                        // Unrepresentably large result; displaying 0 is at least semi-plausible.
                        currentPrecOffset = 1100;
                        resString = res.toStringTruncated(1100);
                        msdIndex = indexOfFirstSignificant(resString);
                    }
                }
                int initPrecOffset = computeFormatOffset(resString, msdIndex,
                        computeLsdOffset(res, resString, resString.indexOf('.')), metrics);
                int neededPrecOffset = initPrecOffset + 20;
                if (neededPrecOffset > currentPrecOffset) {
                    resString = res.toStringTruncated(neededPrecOffset);
                    currentPrecOffset = neededPrecOffset;
                }
                VLog.d(TAG, "AsyncExchangeEvaluator doInBackground,initResult2: other " + resString);
                evalResult = new EvalResult(res, resString, currentPrecOffset, initPrecOffset);
                if (CalculatorUtils.isFoldableDevice()) {
                    onExchangeEvaluated(info, timeoutTask, evalResult, required, index, listener, metrics);
                    return null;
                }
                return evalResult;
            } catch (CalculatorExpr.ExpressionException e) {
                return new EvalResult(R.string.error_syntax);
            } catch (CalcResult.CalcException e) {
                return new EvalResult(R.string.error_zero_divide);
            } catch (ArithmeticException e) {
                return new EvalResult(R.string.error_nan);
            } catch (I0.CalcExceptions.PrecisionOverflowException e) {
                return new EvalResult(R.string.error_overflow);
            } catch (I0.CalcExceptions.AbortedException e) {
                return new EvalResult(R.string.error_aborted);
            } catch (Throwable e) {
                return evalResult;
            }
        }

        @Override
        protected EvalResult doInBackground(Void... voids) {
            return evaluate(voids);
        }

        /**
         * Cancelled runs report onExchangeCancelled after removing the timeout and, unless
         * notified, showing the cancelled message.
         */
        protected void onCancelledResult(EvalResult result) {
            VLog.e(TAG, "AsyncExchangeEvaluator onCancelled: other ");
            exchangeHandler.removeCallbacks(timeoutTask);
            if (!notified) {
                showCancelled();
            }
            listener.onExchangeCancelled(index);
        }

        protected void onResultReady(EvalResult result) {
            if (result == null) {
                return;
            }
            onExchangeEvaluated(info, timeoutTask, result, required, index, listener, metrics);
        }

        @Override
        protected void onCancelled(EvalResult evalResult) {
            onCancelledResult(evalResult);
        }

        @Override
        protected void onPostExecute(EvalResult evalResult) {
            onResultReady(evalResult);
        }

        @Override
        protected void onPreExecute() {
            VLog.d(TAG, "AsyncExchangeEvaluator onPreExecute: 2");
            long timeout = required ? evaluationTimeout(info.changed) : 1000L;
            long delay = index != 0L ? 100000L : timeout;
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    handleTimeout();
                }
            };
            exchangeHandler.removeCallbacks(timeoutTask);
            exchangeHandler.postDelayed(timeoutTask, delay);
        }
    }

    /**
     * Applied when the evaluated entry succeeds. It refuses to replace a nonzero memoryIndex; with
     * asMemory it persists through setMemoryIndex, otherwise it only sets the field.
     */
    private class MemorySetter extends BaseCallback {
        final long value;
        final boolean asMemory;

        MemorySetter(long value, boolean asMemory) {
            super();
            this.value = value;
            this.asMemory = asMemory;
        }

        @Override
        void apply() {
            if (memoryIndex != 0L) {
                VLog.e(TAG, "setNow,Overwriting nonzero memory index:" + memoryIndex);
                return;
            }
            if (asMemory) {
                setMemoryIndex(value);
            } else {
                memoryIndex = value;
            }
        }
    }

    /**
     * Records the restored index once its evaluation succeeds, for the main and the side
     * expressions alike; a failure leaves savedIndex unchanged.
     */
    private class SavedIndexSetter extends BaseCallback implements InputListener {
        final long value;

        SavedIndexSetter(long value) {
            super();
            this.value = value;
        }

        @Override
        void apply() {
            savedIndex = value;
        }

        @Override
        public void onExchangeFailed(long index, int errorId) {
        }

        @Override
        public void onExchangeCancelled(long index) {
        }

        /**
         * Exchange success also calls apply, so one setter serves requireExchangeResult as well as
         * the ResultListener paths.
         */
        @Override
        public void onExchangeEvaluated(long index, int initPrecOffset, int msdIndex, int lsdOffset,
                                        String truncatedWholePart) {
            apply();
        }
    }

    /**
     * Listener base for internal evaluations: failures and cancellations are ignored, success
     * calls apply, and onUnexpected raises AssertionError.
     */
    private abstract class BaseCallback implements ResultListener {
        private void assertUnexpected() {
            throw new AssertionError("unexpected callback");
        }

        abstract void apply();

        @Override
        public void onFailed(long index, int errorId) {
        }

        @Override
        public void onCancelled(long index) {
        }

        @Override
        public void onUnexpected(long index) {
            assertUnexpected();
        }

        @Override
        public void onEvaluated(long index, int initPrecOffset, int msdIndex, int lsdOffset, String truncatedWholePart) {
            VLog.d(TAG, "onEvaluate: ");
            apply();
        }
    }

    /**
     * Digits rendered by AsyncReevaluator and the count of digits after the point they were
     * rendered to.
     */
    private static class ReevalResult {
        public final String resultString;
        public final int offset;

        ReevalResult(String resultString, int offset) {
            this.resultString = resultString;
            this.offset = offset;
        }
    }
}
