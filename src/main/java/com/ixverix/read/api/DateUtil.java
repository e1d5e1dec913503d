/*
 * Formats and compares calendar dates as yyyyMMdd strings in the device's time zone, and turns a
 * millisecond time into a short relative label.
 */
package com.ixverix.read.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as yyyyMMdd strings.
 */
public class DateUtil {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String formatDate(long time) {
        // A new SimpleDateFormat is made on each call, since one instance must not be shared
        // across threads.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
    }

    public static String today() {
        return formatDate(System.currentTimeMillis());
    }

    /**
     * Whole days from the first yyyyMMdd date to the second; 0 if either cannot be read.
     */
    public static int daysBetween(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            // Rounded, so a daylight-saving hour does not lose a day.
            return (int) Math.round((format.parse(to).getTime() - format.parse(from).getTime()) / (double) DAY);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 0 when the yyyyMMdd date is exactly days before today; otherwise how many days it is off.
     */
    public static int isDaysAgo(String date, int days) {
        // E.g. a date two days back gives 0 with days 2, and -1 with days 3.
        return daysBetween(date, today()) - days;
    }

    /**
     * "刚刚", "5分钟前", "3小时前", "2天前", or the date for a month or more, for a time in ms.
     */
    public static String timeAgo(String time) {
        // A text that is not a number throws NumberFormatException.
        long then = Long.parseLong(time);
        long diff = System.currentTimeMillis() - then;
        // A future time gives a negative diff, so it also shows 刚刚.
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < DAY) {
            // Integer division rounds down: 150 minutes is 9,000,000 ms and shows 2小时前.
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(then));
    }
}
