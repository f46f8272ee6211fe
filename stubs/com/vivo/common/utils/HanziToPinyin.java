/*
 * Stand-in for the ROM's com.vivo.common.utils.HanziToPinyin (Chinese characters to pinyin, not in
 * the Android SDK). The work is handed on to Android's ICU transliterator ("Han-Latin", then
 * "Latin-ASCII" to drop tone marks). Runs of Han characters give one PINYIN token per character
 * with upper-case pinyin as target; other runs give LATIN (ASCII letters/digits) or UNKNOWN tokens
 * whose target is the source text.
 */
package com.vivo.common.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

public class HanziToPinyin {
    private static HanziToPinyin sInstance;
    private Transliterator transliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    private synchronized String toPinyin(String han) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(han).trim().toUpperCase(Locale.ROOT);
    }

    private static boolean isHan(int cp) {
        return Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN;
    }

    private static int typeOf(int cp) {
        if (isHan(cp)) {
            return Token.PINYIN;
        }
        return cp < 128 ? Token.LATIN : Token.UNKNOWN;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null || input.isEmpty()) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            i += Character.charCount(cp);
            int type = typeOf(cp);
            if (type == Token.PINYIN) {
                addRun(tokens, run, runType);
                runType = 0;
                String han = new String(Character.toChars(cp));
                tokens.add(new Token(Token.PINYIN, han, toPinyin(han)));
                continue;
            }
            if (Character.isWhitespace(cp)) {
                addRun(tokens, run, runType);
                runType = 0;
                continue;
            }
            if (runType != 0 && runType != type) {
                addRun(tokens, run, runType);
            }
            runType = type;
            run.appendCodePoint(cp);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String s = run.toString();
            tokens.add(new Token(type, s, s));
            run.setLength(0);
        }
    }
}
