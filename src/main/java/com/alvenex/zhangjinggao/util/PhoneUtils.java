/*
 * Checks that a string is exactly eleven digits starting with 1; matches() requires the whole
 * input to fit the pattern.
 */
package com.alvenex.zhangjinggao.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {
    public static boolean isValidPhone(final String mobiles) {
        String pattern = "^1[0-9]{10}";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
