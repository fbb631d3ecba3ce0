/*
 * Stand-in for the EaseMob chat SDK's HanziToPinyin: turns each character of a string into a
 * Token whose target is its Latin spelling (pinyin for Chinese characters, through the platform's
 * ICU "Han-Latin" transliterator when it is there); a character that cannot be spelt keeps itself
 * as target, so the target is never empty.
 */
package com.easemob.util;

import java.util.ArrayList;

import android.icu.text.Transliterator;

public class HanziToPinyin {

	public static class Token {
		public String source;
		public String target;

		public Token(String source, String target) {
			this.source = source;
			this.target = target;
		}
	}

	private static HanziToPinyin instance;

	private Transliterator transliterator;
	private boolean triedTransliterator;

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		for (int i = 0; i < input.length(); ) {
			int cp = input.codePointAt(i);
			String source = new String(Character.toChars(cp));
			i += Character.charCount(cp);
			String target = spell(source);
			tokens.add(new Token(source, target));
		}
		return tokens;
	}

	private String spell(String source) {
		if (!triedTransliterator) {
			triedTransliterator = true;
			try {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			} catch (Throwable e) {
				transliterator = null;
			}
		}
		if (transliterator != null) {
			try {
				String latin = transliterator.transliterate(source).trim();
				if (latin.length() > 0) {
					return latin;
				}
			} catch (Throwable e) {
				// keep the source character
			}
		}
		return source;
	}
}
