package jalali.calendar.util;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendarUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jalali (Persian) calendar dates and times as the app shows and stores them.
 * <p>
 * The database keeps Gregorian text "yyyy-MM-dd HH:mm:ss"; screens show Jalali "yyyy/MM/dd".
 * An instance is a movable point in time (now when made): it is set from Jalali fields
 * ({@link #setDate}) or Gregorian text ({@link #setDateText}), moved by days, weeks and Jalali
 * months, and read back as Gregorian (getDateText, getDateTimeString, format()) or Jalali
 * (toDateString, toDisplayString). The "current" getters (getCurrentDateTime, now, getTimestamp, ...)
 * always read the clock. Parsing accepts '-' or '/' separators and an optional time; a year below
 * 1700 is taken as Jalali, any other as Gregorian.
 */
public class DateHelper implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** Julian day number of 1970-01-01. */
    private static final long EPOCH_JULIAN_DAY = 2440588L;
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");
    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final GregorianCalendar calendar = new GregorianCalendar();

    public DateHelper() {
    }

    /** A helper set to the given time. */
    public DateHelper(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    // ---------------------------------------------------------------- Jalali arithmetic

    /** Jalali {year, month 1-12, day} of a Gregorian date (month 1-12). */
    public static int[] gregorianToJalali(int gy, int gm, int gd) {
        GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        g.clear();
        g.set(gy, gm - 1, gd);
        long jd = Math.floorDiv(g.getTimeInMillis(), DAY_MS) + EPOCH_JULIAN_DAY;
        long packed = PersianCalendarUtils.toPersian(jd);
        return new int[]{(int) (packed >> 16), (int) ((packed >> 8) & 0xff) + 1, (int) (packed & 0xff)};
    }

    /** Gregorian {year, month 1-12, day} of a Jalali date (month 1-12). */
    public static int[] jalaliToGregorian(int jy, int jm, int jd) {
        long julianDay = PersianCalendarUtils.toJulianDay(jy, jm - 1, jd);
        GregorianCalendar g = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        g.setTimeInMillis((julianDay - EPOCH_JULIAN_DAY) * DAY_MS);
        return new int[]{g.get(Calendar.YEAR), g.get(Calendar.MONTH) + 1, g.get(Calendar.DAY_OF_MONTH)};
    }

    /** Days in a Jalali month (1-12). */
    public static int jalaliMonthLength(int jy, int jm) {
        if (jm <= 6)
            return 31;
        if (jm <= 11)
            return 30;
        return PersianCalendarUtils.isLeapYear(jy) ? 30 : 29;
    }

    /** The time of a date text (Jalali when its year is below 1700), or null when it can't be read. */
    public static Calendar parse(String text) {
        if (text == null)
            return null;
        Matcher m = DATE.matcher(text.trim());
        if (!m.find())
            return null;
        int y = Integer.parseInt(m.group(1));
        int mo = Integer.parseInt(m.group(2));
        int d = Integer.parseInt(m.group(3));
        if (y < 1700) {
            int[] g = jalaliToGregorian(y, mo, d);
            y = g[0];
            mo = g[1];
            d = g[2];
        }
        GregorianCalendar c = new GregorianCalendar();
        c.clear();
        c.set(y, mo - 1, d,
                m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        return c;
    }

    private static String gregorian(Calendar c, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(c.getTimeZone());
        return f.format(c.getTime());
    }

    private static String jalali(Calendar c, boolean withTime) {
        int[] j = gregorianToJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        String date = String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
        if (!withTime)
            return date;
        return date + String.format(Locale.US, " %02d:%02d:%02d",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    private static Calendar nowCalendar() {
        return new GregorianCalendar();
    }

    // ---------------------------------------------------------------- static differences

    /** Whole days from date a to date b (b - a), as text; "0" when either can't be read. */
    public static String daysBetween(String a, String b) {
        Calendar ca = parse(a), cb = parse(b);
        if (ca == null || cb == null)
            return "0";
        long da = Math.floorDiv(ca.getTimeInMillis() + ca.get(Calendar.ZONE_OFFSET) + ca.get(Calendar.DST_OFFSET), DAY_MS);
        long db = Math.floorDiv(cb.getTimeInMillis() + cb.get(Calendar.ZONE_OFFSET) + cb.get(Calendar.DST_OFFSET), DAY_MS);
        return String.valueOf(db - da);
    }

    /** Same as {@link #daysBetween(String, String)}. */
    public static String diffDays(String a, String b) {
        return daysBetween(a, b);
    }

    /** Whole hours from time a to time b (b - a), as text; "0" when either can't be read. */
    public static String hoursBetween(String a, String b) {
        Calendar ca = parse(a), cb = parse(b);
        if (ca == null || cb == null)
            return "0";
        return String.valueOf((cb.getTimeInMillis() - ca.getTimeInMillis()) / (60L * 60 * 1000));
    }

    /** The time from start to end as "HH:mm:ss"; "00:00:00" when either can't be read or end is earlier. */
    public static String formatDuration(String start, String end) {
        Calendar cs = parse(start), ce = parse(end);
        long seconds = cs == null || ce == null ? 0 : Math.max(0, (ce.getTimeInMillis() - cs.getTimeInMillis()) / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    // ---------------------------------------------------------------- the clock (Gregorian text)

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public String getCurrentDateTime() {
        return gregorian(nowCalendar(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String currentDateTime() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getCurrentDate() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getTimestamp() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getCurrentTimestamp() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String now() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getCurrentTime() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getDateTime() {
        return getCurrentDateTime();
    }

    /** Same as {@link #getCurrentDateTime()}. */
    public String getDateTimeText() {
        return getCurrentDateTime();
    }

    /** Today as "yyyy-MM-dd". */
    public String getToday() {
        return gregorian(nowCalendar(), "yyyy-MM-dd");
    }

    /** Same as {@link #getToday()}. */
    public String getDate() {
        return getToday();
    }

    /** Now as "yyyy-MM-dd HH:mm:ss" (DateRangeFilter keeps its first 11 characters and puts a time of day after them). */
    public String getNowText() {
        return gregorian(nowCalendar(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Now as a file-name stamp "yyyy-MM-dd_HH-mm-ss". */
    public String formatNow() {
        return gregorian(nowCalendar(), "yyyy-MM-dd_HH-mm-ss");
    }

    /** Today in Jalali, "yyyy/MM/dd". */
    public String currentDate() {
        return jalali(nowCalendar(), false);
    }

    /** Now in Jalali, "yyyy/MM/dd HH:mm:ss". */
    public String getPersianDateTime() {
        return jalali(nowCalendar(), true);
    }

    // ---------------------------------------------------------------- converters

    /** The Jalali date "yyyy/MM/dd" of a date text; the text itself when it can't be read. */
    public String toPersian(String date) {
        Calendar c = parse(date);
        return c == null ? date : jalali(c, false);
    }

    /** Same as {@link #toPersian(String)}. */
    public String convertDate(String date) {
        return toPersian(date);
    }

    /** Same as {@link #toPersian(String)}. */
    public String convert(String date) {
        return toPersian(date);
    }

    /** Same as {@link #toPersian(String)}. */
    public String formatDate(String date) {
        return toPersian(date);
    }

    /** Same as {@link #toPersian(String)}. */
    public String normalizeDate(String date) {
        return toPersian(date);
    }

    /** The Gregorian date "yyyy-MM-dd" of a date text; the text itself when it can't be read. */
    public String toGregorian(String date) {
        Calendar c = parse(date);
        return c == null ? date : gregorian(c, "yyyy-MM-dd");
    }

    /** Same as {@link #toGregorian(String)}. */
    public String format(String date) {
        return toGregorian(date);
    }

    /** The Jalali date "yyyy/MM/dd" of a time. */
    public String format(Date date) {
        return format(date, false);
    }

    /** The Jalali date of a time, "yyyy/MM/dd", with " HH:mm:ss" when withTime. */
    public String format(Date date, boolean withTime) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        return jalali(c, withTime);
    }

    // ---------------------------------------------------------------- this instance's time

    /** Sets the date from Jalali fields (month 1-12); the time becomes 00:00:00. */
    public void setDate(int year, int month, int day) {
        int[] g = jalaliToGregorian(year, month, day);
        calendar.clear();
        calendar.set(g[0], g[1] - 1, g[2], 0, 0, 0);
    }

    /** Sets the time from a date text (see {@link #parse}); unreadable text leaves it as it is. */
    public void setDateText(String text) {
        Calendar c = parse(text);
        if (c != null)
            calendar.setTimeInMillis(c.getTimeInMillis());
    }

    public void setTimeInMillis(long millis) {
        calendar.setTimeInMillis(millis);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /** Adds to a java.util.Calendar field (Calendar.DATE, ...). */
    public void add(int field, int amount) {
        calendar.add(field, amount);
    }

    /** Same as {@link #add(int, int)}. */
    public void addToField(int field, int amount) {
        add(field, amount);
    }

    /** One day back. */
    public void previousDay() {
        calendar.add(Calendar.DATE, -1);
    }

    /** Same as {@link #previousDay()}. */
    public void moveToPreviousDay() {
        previousDay();
    }

    /** Back to the Saturday that starts this Persian week. */
    public void moveToWeekStart() {
        int back = (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7;
        calendar.add(Calendar.DATE, -back);
    }

    /** Back to the Saturday that starts the week before this one. */
    public void moveToPreviousWeekStart() {
        moveToWeekStart();
        calendar.add(Calendar.DATE, -7);
    }

    /** Back to the first day of this Jalali month. */
    public void moveToMonthStart() {
        calendar.add(Calendar.DATE, 1 - getJalali()[2]);
    }

    /** Back to the first day of the Jalali month before this one. */
    public void moveToPreviousMonthStart() {
        moveToMonthStart();
        calendar.add(Calendar.DATE, -1);
        moveToMonthStart();
    }

    /** Jalali {year, month 1-12, day} of this time. */
    public int[] getJalali() {
        return gregorianToJalali(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return getJalali()[0];
    }

    /** The Jalali month, 1-12. */
    public int getMonth() {
        return getJalali()[1];
    }

    public int getDay() {
        return getJalali()[2];
    }

    /** The Jalali month's name. */
    public String getMonthName() {
        return MONTH_NAMES[getMonth() - 1];
    }

    /** This date in Jalali, "yyyy/MM/dd". */
    public String toDateString() {
        return jalali(calendar, false);
    }

    /** This time as "yyyy-MM-dd HH:mm:ss". */
    public String getDateTimeString() {
        return gregorian(calendar, "yyyy-MM-dd HH:mm:ss");
    }

    /** Same as {@link #getDateTimeString()}. */
    public String getFormattedDateTime() {
        return getDateTimeString();
    }

    /** Same as {@link #getDateTimeString()}. */
    public String format() {
        return getDateTimeString();
    }

    /** Same as {@link #getDateTimeString()}. */
    public String getDateString() {
        return getDateTimeString();
    }

    /** This date as "yyyy-MM-dd HH:mm:ss" (see getNowText). */
    public String getDateText() {
        return gregorian(calendar, "yyyy-MM-dd HH:mm:ss");
    }

    /** This date in Jalali, "yyyy/MM/dd". */
    public String toDisplayString() {
        return jalali(calendar, false);
    }

    @Override
    public String toString() {
        return toDisplayString();
    }

    // ---------------------------------------------------------------- names used by settlement (helper E)

    /** Now as "yyyy-MM-dd HH:mm:ss" (Gregorian). */
    public String today() {
        return getCurrentDateTime();
    }

    /** Today in Jalali, "yyyy/MM/dd". */
    public String todayPersian() {
        return currentDate();
    }

    /** The Jalali "yyyy/MM/dd" of a date text (see toPersian). */
    public String toPersianDate(String date) {
        return toPersian(date);
    }

    /** The Gregorian "yyyy-MM-dd" of a (Jalali or Gregorian) date text (see toGregorian). */
    public String toGregorianDate(String date) {
        return toGregorian(date);
    }
}
