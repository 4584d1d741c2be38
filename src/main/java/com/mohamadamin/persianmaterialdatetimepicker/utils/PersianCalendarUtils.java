/*
 * Converts between Persian calendar dates and Julian day numbers using 2820-year cycle arithmetic;
 * months are zero-based and days one-based, and floorMod keeps remainders non-negative for years
 * before the epoch.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

public class PersianCalendarUtils {
    public static long toJulianDay(long year, int month, int day) {
        double yearsSinceEpoch = year - 474;
        long daysBeforeYear = (floorMod(yearsSinceEpoch, 2820.0) + 474 - 1) * 365;
        double leapDays = (floorMod(yearsSinceEpoch, 2820.0) + 474) * 682 - 110;
        long julianDay = daysBeforeYear + (long) Math.floor(leapDays / 2816.0) + 1948320;
        // The first six months have 31 days and the rest 30: month 7 adds 7*30+6 = 216 = 6*31+30
        // days.
        return julianDay + (long) Math.floor(yearsSinceEpoch / 2820.0) * 1029983 + (month < 7 ? month * 31 : month * 30 + 6) + day;
    }

    /**
     * Returns the Persian date of a Julian day packed as year << 16 | month << 8 | day.
     */
    public static long toPersian(long julianDay) {
        double daysSinceEpoch = julianDay - toJulianDay(475, 0, 1);
        long dayInCycle = floorMod(daysSinceEpoch, 1029983.0);
        long yearInCycle;
        if (dayInCycle != 1029982) {
            yearInCycle = (long) Math.floor((dayInCycle * 2816.0 + 1031337.0) / 1028522.0);
        } else {
            yearInCycle = 2820;
        }
        long year = (long) Math.floor(daysSinceEpoch / 1029983.0) * 2820 + 474 + yearInCycle;
        long dayOfYear = julianDay + 1 - toJulianDay(year, 0, 1);
        double dividend;
        double monthLength;
        // Past day 186 the six 31-day months are done: day 187 gives ceil(181/30)-1 = 6, the
        // seventh month.
        if (dayOfYear > 186) {
            dividend = dayOfYear - 6;
            monthLength = 30.0;
        } else {
            dividend = dayOfYear;
            monthLength = 31.0;
        }
        int month = (int) (Math.ceil(dividend / monthLength) - 1.0);
        return (int) (julianDay - (toJulianDay(year, month, 1) - 1)) | (year << 16 | month << 8);
    }

    public static long floorMod(double dividend, double divisor) {
        // The result follows the divisor's sign, unlike %: floorMod(-1, 2820) = -1 - 2820*(-1) =
        // 2819.
        return (long) (dividend - (divisor * Math.floor(dividend / divisor)));
    }

    public static boolean isLeapYear(int year) {
        double cycleYear = floorMod(year - 474L, 2820.0) + 474;
        // A year counts as leap when its shifted cycle position times 682, mod 2816, falls below
        // 682.
        return floorMod((cycleYear + 38.0) * 682.0, 2816.0) < 682;
    }
}
