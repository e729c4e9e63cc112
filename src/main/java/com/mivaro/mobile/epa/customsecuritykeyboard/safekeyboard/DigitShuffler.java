/*
 * Refills the given list in place with "0" to "9" in SecureRandom order and returns that same
 * list.
 */
package com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Digit Shuffler
 */

public class DigitShuffler {

    public static List<String> shuffleDigits(List<String> digits) {
        // 1、先clear，避免重复
        digits.clear();
        // 2、按顺序添加数字
        for (int i = 0; i < 10; i++) {
            digits.add(String.valueOf(i));
        }
        // 3、随机交换
        int size = digits.size();
        Random random = new SecureRandom();
        for (int i = 0; i < size; i++) {
            // Fisher-Yates: slot i swaps with a random index from i to size-1, which gives every
            // order equal odds.
            Collections.swap(digits, i, i + random.nextInt(size - i));
        }
        return digits;
    }
}
