/*
 * Converts between Date and String for a given pattern in the English locale. Each call creates a
 * new SimpleDateFormat.
 */
package helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormat {

    /**
     * Null when the value is null or does not parse with the pattern.
     */
    public static Date stringToDate(String value, String pattern) {
        // An empty string also returns null, not only a null value.
        if (StringHelper.isNullOrEmpty(value)) {
            return null;
        }

        try {
            return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }
}
