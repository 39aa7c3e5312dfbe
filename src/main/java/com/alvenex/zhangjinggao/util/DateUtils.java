/*
 * Computes how many days a month has, and checks one numeric field cut from a date string. When
 * that field is out of range, it resets the picker dialog's start date to now.
 */
package com.alvenex.zhangjinggao.util;

import com.codbking.widget.DatePickDialog;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    public static int getMonthDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling from day 1 by -1 wraps to the last day of the same month without changing the
        // month, so February of a leap year gives 29.
        cal.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDate = cal.get(Calendar.DAY_OF_MONTH);
        System.out.println(maxDate);
        return maxDate;
    }

    /**
     * 检查时间字段是否在有效范围内，超出范围时重置为当前时间
     */
    public static void checkDateInRange(DatePickDialog dialog, String date,
                                        int from, int to, int start, int end) {
        int value;
        // A `to` of -1 takes the field from `from` to the end of the string.
        if (to != -1)
            value = Integer.parseInt(date.substring(from, to));
        else
            value = Integer.parseInt(date.substring(from));
        if (value < start || value > end) {
            dialog.setStartDate(new Date());
        }
    }
}
