package app.obrevik.utils.DateTimeUtils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing of call log times and their "time ago" wording.
 */
public class DateTimeUtils {
    /**
     * Parses "dd/MM/yyyy HH:mm:ss" in the device's time zone; an unparsable text gives null.
     */
    public static Date formatDate(String dateString) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Time from date until now in the largest whole unit; a null date gives "".
     */
    public static String getTimeAgo(Context context, Date date, DateTimeStyle style) {
        if (date == null) return "";
        long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);
        if (seconds < 60) return "just now";
        if (seconds < 3600) return seconds / 60 + "m ago";
        if (seconds < 86400) return seconds / 3600 + "h ago";
        if (seconds < 7 * 86400) return seconds / 86400 + "d ago";
        return seconds / (7 * 86400) + "w ago";
    }
}
