/*
 * Turns Unix timestamps in seconds into display strings using the device's default time zone: a
 * short date, the current time in any pattern, relative "ago" text, and day-labelled text such as
 * "今天 HH:mm". Each method creates its own SimpleDateFormat, and none of them keep state between
 * calls.
 */
package com.ixmeto.xixiaoqu.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
    
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 根据时间戳得到标准时间
     */
    public static String getDateStringFromTime(String time) {
        // The input is in seconds and is scaled to milliseconds. A non-numeric string makes
        // Long.valueOf throw NumberFormatException.
        SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");
        String formatDate = format.format(new Date(Long.valueOf(time) * 1000));
        return formatDate;
    }
    
    public static String getCurrentDateTime(String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        // SimpleDateFormat.format accepts the boxed millisecond Long as a Number.
        String formatDate = format.format(System.currentTimeMillis());
        return formatDate;
    }
    
    public static String convertTimeToFormat(long timeStamp) {
        String text = "";
        long curTime = System.currentTimeMillis() / 1000;
        // Elapsed seconds are sorted into buckets, using 30-day months and 360-day years. Example:
        // 7200 gives "2小时前" and 90000 gives "1天前". A future timestamp has a negative value and
        // falls to the final "刚刚".
        long time = curTime - timeStamp;
        if (time < 60 && time >= 0) {
            text = "刚刚";
        } else if (time >= 60 && time < 3600) {
            text = time / 60 + "分钟前";
        } else if (time >= 3600 && time < 3600 * 24) {
            text = time / 3600 + "小时前";
        } else if (time >= 3600 * 24 && time < 3600 * 24 * 30) {
            text = time / 3600 / 24 + "天前";
        } else if(time >= 3600 * 24 * 30 && time < 3600 * 24 * 30 * 12){
            text = time / 3600 / 24 / 30 + "个月前";
        } else if (time >= 3600 * 24 * 30 * 12) {
            text = time / 3600 / 24 / 30 / 12 + "年前";
        } else {
            text = "刚刚";
        }
        return text;
    }
    
    public static String convertTimeToCustomizedFormat(long timeStamp) {
        String text = "";
        long curTime = System.currentTimeMillis() / 1000;
        long time = curTime - timeStamp;
        long dayTime = 0;
        SimpleDateFormat currentDayFormat = new SimpleDateFormat(TIME_FORMAT);
        try {
            // Builds local midnight of today. MONTH is zero-based, hence the +1. If parsing fails,
            // time keeps its value of now minus timeStamp.
            Date d = currentDayFormat.parse(Calendar.getInstance().get(Calendar.YEAR) + "-" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + " 00:00:00");
            dayTime = d.getTime();
            dayTime = dayTime / 1000;
            // time is the number of seconds from the timestamp back to today's midnight, so zero
            // or less means today. Example: 3 hours before midnight gives 10800, shown as "昨天",
            // and 30 hours before gives 108000, shown as "前天".
            time = dayTime - timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (time <= 0) { // today
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "今天 " + formatDate;
        } else if (time > 0 && time <= 86400) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "昨天 " + formatDate;
        } else if (time > 86400 && time <= 2 * 86400){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "前天 " + formatDate;
        } else if (time > 2 * 86400) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            text = format.format(new Date(Long.valueOf(timeStamp) * 1000));
        } else {
            text = "刚刚";
        }
        return text;
    }
    
public static String convertTimeToCustomizedFormatTemp(long timeStamp) {
    String text = "";
    long curTime = System.currentTimeMillis() / 1000;
    // These buckets are rolling 24-hour windows counted back from now, not calendar days. Example:
    // 25 hours ago gives 90000, which shows "昨天" whatever the clock time. From 30 days on, the
    // year is included, and future timestamps show "刚刚".
    long time = curTime - timeStamp;
    if (time >= 0 && time < 86400) { // today
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "今天 " + formatDate;
        } else if (time >= 86400 && time < 2 * 86400) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "昨天 " + formatDate;
        } else if (time >= 2 * 86400 && time < 3 * 86400){
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            String formatDate = format.format(new Date(Long.valueOf(timeStamp) * 1000));
            text = "前天 " + formatDate;
        } else if (time >= 3 * 86400 && time < 3600 * 24 * 30){
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            text = format.format(new Date(Long.valueOf(timeStamp) * 1000));
        } else if (time >= 3600 * 24 * 30) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            text = format.format(new Date(Long.valueOf(timeStamp) * 1000));
        } else {
            text = "刚刚";
        }
        return text;
    }
}
