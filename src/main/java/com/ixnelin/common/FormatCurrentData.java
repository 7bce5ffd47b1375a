/*
 * Turns a stored timestamp string into a relative label. It returns the input unchanged when the
 * string cannot be parsed, and only its date part once the time is 30 days old or more.
 */
package com.ixnelin.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把 "yyyy-MM-dd HH:mm:ss" 的时间显示为多久以前
 */
public class FormatCurrentData {

    public static String getTimeRange(String time) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // This is the number of whole seconds since the given time. For example, 7500 s gives
        // 7500/3600 = 2 in the hours branch. A time in the future gives a negative count and lands
        // in the first branch.
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "刚刚";
        } else if (seconds < 60 * 60) {
            return seconds / 60 + "分钟前";
        } else if (seconds < 24 * 60 * 60) {
            return seconds / (60 * 60) + "小时前";
        } else if (seconds < 30 * 24 * 60 * 60) {
            return seconds / (24 * 60 * 60) + "天前";
        } else {
            // The first 10 characters are the yyyy-MM-dd part of the input.
            return time.substring(0, 10);
        }
    }
}
