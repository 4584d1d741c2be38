package ptc.sfa.Tools;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jalali.calendar.util.DateHelper;

/**
 * A Jalali (Persian) calendar day, as the date picker shows it.
 */
public class PersianDate {
    private final int year;
    private final int month;
    private final int day;

    public PersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The Jalali day of a Gregorian date. */
    public static PersianDate fromDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int[] j = DateHelper.gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return new PersianDate(j[0], j[1], j[2]);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** "yyyy/MM/dd" in Jalali digits of the Latin script, e.g. "1402/07/05". */
    public String format() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }

    /** Same as format(). */
    public String getDateText() {
        return format();
    }

    /** The Gregorian date of this day, at midnight. */
    public Date toDate() {
        int[] g = DateHelper.jalaliToGregorian(year, month, day);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(g[0], g[1] - 1, g[2]);
        return c.getTime();
    }

    @Override
    public String toString() {
        return format();
    }
}
