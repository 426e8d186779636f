package be.beldelix;

public class StringHelper {

    /**
     * The text with the last occurrence of target, taken literally, replaced.
     */
    public static String replaceLast(String text, String target, String replacement) {
        int index = text.lastIndexOf(target);
        return index < 0 ? text : text.substring(0, index) + replacement + text.substring(index + target.length());
    }

    /**
     * The text with its first letter in upper case: "users" gives "Users".
     */
    public static String capitalizeString(String text) {
        if (text == null || text.isEmpty()) return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
