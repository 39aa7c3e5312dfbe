package app.picker;

/**
 * Which fields the date-pick dialog offers.
 */
public enum PickerType {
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
