/*
 * Advances a Matcher and returns its next match, or one group of it, else null.
 */
package com.elrotec.extract.utils;

import java.util.regex.Matcher;

/**
 * 正则表达式常用工具
 */
public class RegexUtil {

    public static String findNext(Matcher m, int group) {
        return m.find() ? m.group(group) : null;
    }

    public static String findNext(Matcher m) {
        return findNext(m,0);
    }
}
