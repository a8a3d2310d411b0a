package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as "yyyy-MM-dd HH:mm:ss" text.
 */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date());
    }

    /** True when the "yyyy-MM-dd HH:mm:ss" time is before now; text that does not parse is not past. */
    public static boolean isPast(String time) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(time).before(new Date());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
}
