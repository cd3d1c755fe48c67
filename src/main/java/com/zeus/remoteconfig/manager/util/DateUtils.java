/*
 * Reads each field from a new Calendar in the default time zone. Two calls can therefore land on
 * opposite sides of a minute or day boundary.
 */
package com.zeus.remoteconfig.manager.util;

import java.util.Calendar;

/**
 * Fields of the current local time; month counts from 1, week day from 1 (Monday) to 7 (Sunday).
 */
public class DateUtils {

    private static int field(int field) {
        return Calendar.getInstance().get(field);
    }

    public static int getYear() {
        return field(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar months run from 0 to 11, so January's 0 becomes 1.
        return field(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return field(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return field(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return field(Calendar.MINUTE);
    }

    public static int getWeek() {
        int day = field(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days from Sunday as 1 to Saturday as 7. Subtracting 1 gives Monday
        // 2→1 and Saturday 7→6, and Sunday is mapped to 7 on its own.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }
}
