/*
 * Masks password text by wrapping it in a character sequence that reports the source's length but
 * answers '*' for every index. The field therefore shows as many stars as there are typed
 * characters. getInstance hands out one shared transformation.
 */
package com.lanvaria.normalwifi.ui.widget;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import java.util.Arrays;

/**
 * Shows every character of a password as '*'.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {
    /**
     * Created on the first getInstance call, then returned to every later caller.
     */
    private static AsteriskPasswordTransformationMethod instance;

    public static AsteriskPasswordTransformationMethod getInstance() {
        if (instance == null) {
            instance = new AsteriskPasswordTransformationMethod();
        }
        return instance;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskSequence(source);
    }

    /**
     * Follows the source text as it is edited.
     */
    private static class AsteriskSequence implements CharSequence {
        private final CharSequence source;

        AsteriskSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            // The index is ignored, so "abc" reads as "***".
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Wraps the source's slice, so the result's length keeps matching the chosen range.
            return new AsteriskSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            char[] chars = new char[length()];
            Arrays.fill(chars, '*');
            return new String(chars);
        }
    }
}
