/*
 * Formats and compares date-time text with SimpleDateFormat in the device's default zone.
 * formatRelativeTime parses a DEFAULT_PATTERN string and picks a chat-style form by comparing it
 * with the current calendar day, building the text through formatTime and formatWithPattern.
 * compareDateStrings orders two strings parsed with a pattern the caller supplies. A new formatter
 * is built on every call rather than kept in a field.
 */
package com.ixnevik.tool.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    public static String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * The singleton holds only a context and a fixed offset, and the static formatting methods use
     * neither.
     */
    private static DateTimeUtil INSTANCE = new DateTimeUtil();
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday (1) maps to index 0.
     */
    static String[] WEEKDAYS = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Only getTimeZoneOffset returns this value; parsing and formatting here use the device's
     * default zone.
     */
    private String timeZoneOffset = "+0800";
    private Context context;

    public static DateTimeUtil getInstance() {
        return INSTANCE;
    }

    public void setContext(Context pContext) {
        this.context = pContext;
    }

    public String getTimeZoneOffset() {
        return this.timeZoneOffset;
    }

    /**
     * Input must match DEFAULT_PATTERN; unparsable text gives "". Each form starts with the day
     * period (凌晨, 早上, ...). Today shows only the clock after it and
     * yesterday gets 昨天. Other days of the same week show the weekday, older days the date, and
     * other years include the year.
     */
    public static String formatRelativeTime(String dateTime) {//日期格式：1990-07-07 21:50:00
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_PATTERN);
        String dateFormatStr;
        try {
            Date date = df.parse(dateTime);
            Calendar now = Calendar.getInstance();
            String ampm = "";
            Calendar other = Calendar.getInstance();
            other.setTimeInMillis(date.getTime());
            int hour = other.get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs 0–23, so every parsed time gets one prefix: 0–5, 6–11, 12, 13–17
            // and 18–23 each map to their own period word.
            if (hour >= 0 && hour < 6) {
                ampm = "凌晨";
            } else if (hour >= 6 && hour < 12) {
                ampm = "早上";
            } else if (hour == 12) {
                ampm = "中午";
            } else if (hour > 12 && hour < 18) {
                ampm = "下午";
            } else if (hour >= 18) {
                ampm = "晚上";
            }

            String today_am_pm_patt = "M月d日 HH:mm:ss";
            String variablePattern = "yyyy年M月d日 HH:mm:ss";
            boolean sameYear = now.get(Calendar.YEAR) == other.get(Calendar.YEAR);
            if (sameYear) {
                boolean sameMonth = now.get(Calendar.MONTH) == other.get(Calendar.MONTH);
                if (sameMonth) {
                    // Only same-month dates reach this day difference. A future date gives a
                    // negative value and takes the default date form, while today being the 15th
                    // and the date the 13th gives 2.
                    switch (now.get(Calendar.DAY_OF_MONTH) - other.get(Calendar.DAY_OF_MONTH)) {
                        case 0:
                            dateFormatStr = formatTime(date.getTime());
                            break;
                        case 1:
                            dateFormatStr = "昨天 " + formatTime(date.getTime());
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // Two to six days back, a weekday is shown only within the same
                            // calendar week and not for Sunday; otherwise month and day are used.
                            boolean sameWeek = other.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH);
                            if (sameWeek) {
                                int dayOfWeek = other.get(Calendar.DAY_OF_WEEK);
                                boolean isSunday = dayOfWeek == Calendar.SUNDAY;
                                if (isSunday) {
                                    dateFormatStr = formatWithPattern(date.getTime(), today_am_pm_patt);
                                } else {
                                    // No space separates weekday and time, and the period is
                                    // prefixed later, giving for example "下午 周三15:20:00".
                                    dateFormatStr = WEEKDAYS[dayOfWeek - 1] + formatTime(date.getTime());
                                }
                            } else {
                                dateFormatStr = formatWithPattern(date.getTime(), today_am_pm_patt);
                            }
                            break;
                        default:
                            dateFormatStr = formatWithPattern(date.getTime(), today_am_pm_patt);
                            break;
                    }
                } else {
                    dateFormatStr = formatWithPattern(date.getTime(), today_am_pm_patt);
                }
            } else {
                // Other years add the year; this helper formats exactly like formatWithPattern.
                dateFormatStr = formatWithCustomPattern(date.getTime(), variablePattern);
            }
            if (!TextUtils.isEmpty(ampm)) {
                dateFormatStr = ampm + " " + dateFormatStr;
            }
        } catch (ParseException ex) {
            // Text that fails to parse yields an empty string rather than an exception.
            dateFormatStr = "";
        }
        return dateFormatStr;
    }

    public static String formatTime(long time) {
        return formatWithPattern(time, "HH:mm:ss");
    }

    public static String formatWithPattern(long dateTimeLong, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(dateTimeLong));
    }

    public static String formatWithCustomPattern(long dateTimeLong, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(dateTimeLong));
    }

    /**
     * Returns 1, -1 or 0 as dateStr1 is later than, earlier than or equal to dateStr2, both parsed
     * with pattern sdf. Any parse failure is printed and also gives 0, the same result as equal.
     */
    public static int compareDateStrings(String dateStr1, String dateStr2, String sdf) {
        int i = 0;
        DateFormat df = new SimpleDateFormat(sdf);
        try {
            Date date1 = df.parse(dateStr1);
            Date date2 = df.parse(dateStr2);
            if (date1.getTime() > date2.getTime()) {
                i = 1;
            } else if (date1.getTime() < date2.getTime()) {
                i = -1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }
}
