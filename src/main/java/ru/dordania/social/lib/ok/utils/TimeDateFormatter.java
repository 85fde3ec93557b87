/*
 * Converts a DateTime to and from text of the form four-digit year, dot, two-digit month, dot,
 * two-digit day, space, hour:minute. Printing uses the DateTime's own zone.
 */
package ru.dordania.social.lib.ok.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class TimeDateFormatter {

    private final static DateTimeFormatter formatter = new DateTimeFormatterBuilder()
            .appendYear(4, 4).appendLiteral('.')
            .appendMonthOfYear(2).appendLiteral('.')
            .appendDayOfMonth(2).appendLiteral(' ')
            .appendHourOfDay(2).appendLiteral(':')
            .appendMinuteOfHour(2)
            .toFormatter();

    public static String print(DateTime dateTime) {
        return formatter.print(dateTime);
    }

    public static DateTime parse(String stringValue) {
        return formatter.parseDateTime(stringValue);
    }

    /**
     * Round-trips through text to drop seconds and milliseconds. Parsing uses the default zone, so
     * the result is in that zone.
     */
    public static DateTime format(DateTime dateTime) {
        return parse(print(dateTime));
    }
}
