/*
 * Declares an abstract date contract with getters for year, month, day, time of day, day and month
 * names and leap-year status, plus setters, some of which take a Gregorian flag. The one concrete
 * method, setAll, sets year, then month, then day.
 */
package ptc.sfa.Tools;

public abstract class DateParts {
    abstract public String getDayName();

    abstract public int getDayOfWeek();

    abstract public String getMonthName();

    abstract public String[] getMonthNames();

    abstract public boolean isLeapYear();

    abstract public int getYear();

    abstract public int getHour();

    abstract public int getMinute();

    abstract public int getSecond();

    abstract public int getMonth();

    abstract public int getDay();

    abstract public void setYear(int year);

    abstract public void setMonth(int month);

    abstract public void setDay(int day);

    abstract public void setDay(int day, boolean isGregorian);

    abstract public void setMonth(int month, boolean isGregorian);

    abstract public void setYear(int year, boolean isGregorian);

    /**
     * Each call goes to the one-argument setters, never the Gregorian-flag variants.
     */
    public void setAll(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDay(day);
    }
}
