package com.samsung.vsf.shared.utils;

/**
 * Base 62 (0-9, A-Z, a-z) text for numeric ids, as used in the personal data ids such as
 * "con_000000G8" (1000 with a 12-character length).
 */
public class Base62 {

    private static final String DIGITS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private static final int BASE = 62;

    /**
     * Prefix followed by the base 62 digits of id, padded with '0' so the whole text is maxLength
     * long. A number with more digits than fit is written whole.
     */
    public static String encodeWithPading(long id, int maxLength, String prefix) {
        String digits = encode(id);
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = prefix.length() + digits.length(); i < maxLength; i++) {
            sb.append('0');
        }
        return sb.append(digits).toString();
    }

    private static String encode(long id) {
        if (id == 0) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        long value = id;
        while (value > 0) {
            sb.append(DIGITS.charAt((int) (value % BASE)));
            value /= BASE;
        }
        return sb.reverse().toString();
    }

    /**
     * Throws IllegalArgumentException for a character outside the alphabet.
     */
    public static Long decode(String text) {
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            int digit = DIGITS.indexOf(text.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("Not a base 62 digit: " + text.charAt(i));
            }
            value = value * BASE + digit;
        }
        return value;
    }
}
