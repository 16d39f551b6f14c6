package unnamed;

import java.util.Date;

public final class DateUtil {

    /** The date less its milliseconds, since JSON timestamps hold whole seconds; null stays null. */
    public static Date normalizeDate(Date date) {
        if (date == null) {
            return null;
        }
        long time = date.getTime();
        return new Date(time - (time % 1000L + 1000L) % 1000L);
    }
}
