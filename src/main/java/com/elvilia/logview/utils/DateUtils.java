/*
 * Turns yyyy-MM-dd dates and HH:mm:ss.SSS times from requests into UTC Date bounds,
 * comma-separated day lists and shifted timestamp strings. Public methods parse through parseDate
 * and parseDateTime, which turn every parse failure into ParamersException, and toDate reads each
 * local date-time as UTC.
 */
package com.elvilia.logview.utils;

import com.elvilia.logview.exception.ParamersException;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.StringJoiner;

/**
 * 日期工具类，时间均为UTC（与ES存储一致）
 */
public class DateUtils {

    /**
     * Output pattern of getSpanString, which always prints milliseconds, so a shifted time keeps
     * the .SSS form.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * 是否为yyyy-MM-dd格式的日期
     * @param date
     * @return
     */
    public static boolean isFormatDate(String date) {
        if (date == null) {
            return false;
        }
        // ISO parsing is strict: 2018-02-30 or 2018-7-2 fails, so both give false.
        try {
            parseDate(date);
            return true;
        } catch (ParamersException e) {
            return false;
        }
    }

    /**
     * 起始天到截止天的所有日期，以逗号分隔
     * @param fromDate
     * @param endDate
     * @return
     */
    public static String getDatesFromDay(String fromDate, String endDate) {
        if (fromDate == null) {
            return null;
        }
        // A null end returns the start unchanged, without validating it.
        if (endDate == null) {
            return fromDate;
        }
        StringJoiner dates = new StringJoiner(",");
        // Both ends are inclusive: 2018-06-29 to 2018-07-01 yields three days across the month
        // end, and an end before the start yields an empty string.
        for (LocalDate day = parseDate(fromDate); !day.isAfter(parseDate(endDate)); day = day.plusDays(1)) {
            dates.add(day.toString());
        }
        return dates.toString();
    }

    /**
     * 开始时间，time为空时为当天零点
     * @param date
     * @param time HH:mm:ss.SSS
     * @return
     */
    public static Date parseBeginTime(String date, String time) {
        if (date == null) {
            return null;
        }
        if (time == null) {
            return toDate(parseDate(date).atStartOfDay());
        }
        return toDate(parseDateTime(date + "T" + time));
    }

    /**
     * 结束时间，time为空时为当天23:59:59.999
     * @param date
     * @param time HH:mm:ss.SSS
     * @return
     */
    public static Date parseEndTime(String date, String time) {
        if (date == null) {
            return null;
        }
        if (time == null) {
            // 23:59:59.999 is 86,399,999 ms after midnight, so the bound includes the last
            // millisecond of the day.
            return toDate(parseDate(date).atTime(LocalTime.of(23, 59, 59, 999000000)));
        }
        return toDate(parseDateTime(date + "T" + time));
    }

    /**
     * 时间time偏移amount个unit（如MINUTE）
     * @param time yyyy-MM-dd'T'HH:mm:ss.SSS，可带Z
     * @param unit
     * @param amount
     * @return yyyy-MM-dd'T'HH:mm:ss.SSS
     */
    public static String getSpanString(String time, String unit, int amount) {
        // time must be non-null; one trailing Z is dropped because LocalDateTime cannot parse an
        // offset.
        LocalDateTime dateTime = parseDateTime(time.endsWith("Z") ? time.substring(0, time.length() - 1) : time);
        // unit is a singular ChronoUnit name made plural, e.g. MINUTE to MINUTES;
        // 2018-07-01T00:00:30.000Z shifted by -1 gives 2018-06-30T23:59:30.000.
        return dateTime.plus(amount, ChronoUnit.valueOf(unit + "S")).format(DATE_TIME);
    }

    private static LocalDate parseDate(String date) {
        try {
            return LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new ParamersException("日期格式错误：" + date);
        }
    }

    private static LocalDateTime parseDateTime(String dateTime) {
        try {
            return LocalDateTime.parse(dateTime);
        } catch (DateTimeParseException e) {
            throw new ParamersException("时间格式错误：" + dateTime);
        }
    }

    private static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.toInstant(ZoneOffset.UTC));
    }
}
