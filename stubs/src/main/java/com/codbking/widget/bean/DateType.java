// Stand-in for the date-pick dialog library com.codbking.widget (not served): which fields its dialog offers.
package com.codbking.widget.bean;

public enum DateType {
    /** date, weekday and time */
    TYPE_ALL,
    /** year, month, day, hour and minute */
    TYPE_YMDHM,
    /** year, month, day and hour */
    TYPE_YMDH,
    /** year, month and day */
    TYPE_YMD,
    /** hour and minute */
    TYPE_HM
}
