/*
 * Upper-cases only the first character; null and empty text come back unchanged, so "sales" gives
 * "Sales".
 */
package be.branovex.core.utils;

public class StringUtils {

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
