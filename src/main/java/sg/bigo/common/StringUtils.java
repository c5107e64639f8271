/*
 * String checks that accept null input, whitespace stripping, and tests on the whole string or on
 * its first character.
 */
package sg.bigo.common;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Null, empty and all-whitespace strings give true, since trim strips every character up to
     * U+0020.
     */
    public static boolean isEmptyOrAllSpace(String s) {
        if (s != null) {
            s = s.trim();
        }
        return TextUtils.isEmpty(s);
    }

    public static String replaceBlank(String str){
        String dest = "";
        if (str!=null) {
            //右侧为正则表达式
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 是否为全英文
     */
    public static boolean isAllEN(String s) {
        // Unlike the first-letter checks, null or empty input throws NullPointerException here
        // rather than returning false.
        if (s == null || s.length() == 0) {
            throw new NullPointerException();
        }
        String regex = "^[A-Za-z ]*$";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * 是否以大写字符开头
     */
    public static boolean isFirstLetterUpper(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        return Character.isUpperCase(s.charAt(0));
    }

    /**
     * 是否以小写字符开头
     */
    public static boolean isFirstLetterLower(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        return Character.isLowerCase(s.charAt(0));
    }

    /**
     * 是否以英文字符开头
     */
    public static boolean isFirstLetterAlpha(String s) {
        if (s == null || s.length() <= 0) {
            return false;
        }
        char c = s.charAt(0);
        // Accepts ASCII letters only, so an accented first letter gives false here.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

}
