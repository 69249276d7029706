/*
 * Only null or a zero-length string counts as empty. Whitespace does not.
 */
package helper;

public class StringHelper {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
