/*
 * Formats the current time, down to milliseconds, as a 17-digit string in the default time zone.
 */
package cn.m4399.operate;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStamps {
    public static String formatNowTimestamp() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleDateFormat.format(date);
    }
}
