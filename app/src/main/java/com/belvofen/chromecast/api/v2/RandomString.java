package com.belvofen.chromecast.api.v2;

import java.util.Random;

/**
 * This class represents a Random String Generator
 */
class RandomString {

    private static char[] symbols;
    private final Random random = new Random();
    private final char[] buf;

    static {
        StringBuilder tmp = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ++ch)
            tmp.append(ch);
        for (char ch = 'a'; ch <= 'z'; ++ch)
            tmp.append(ch);
        // The alphabet is the ten digits and then the 26 lowercase letters, 36 symbols in all.
        symbols = tmp.toString().toCharArray();
    }

    /**
     * Constructor for RandomString
     *
     * @param length the required length
     */
    RandomString(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    /**
     * Returns a random value of type String
     *
     * @return a string value
     */
    final String nextString() {
        // The buffer is reused on every call. Each result is copied into a new String, so earlier
        // results stay unchanged.
        for (int idx = 0; idx < buf.length; ++idx)
            buf[idx] = symbols[random.nextInt(symbols.length)];
        return new String(buf);
    }
}
