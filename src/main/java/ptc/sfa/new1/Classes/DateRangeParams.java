/*
 * Holds the settings for one report run: from/to dates as text, sort column and direction,
 * grouping type, filters, row count and a name. Two getters turn the stored dates into end-of-day
 * values, and a third turns the sort direction into a 0/1 flag.
 */
package ptc.sfa.new1.Classes;

import jalali.calendar.util.DateHelper;

public class DateRangeParams {
    public boolean hasCustomDate;
    public String toDateTime;
    public String startTimeText = "";
    public String endTimeText = "";
    public String fromDateTime;
    public boolean isCustomReport;
    public boolean customRange;
    public boolean descending;
    DateHelper dateHelper = new DateHelper();

    public String getFromDateEnd()
    {
        // Formats the first ten characters plus " 23:59:59" with DateHelper, then appends
        // everything after position ten of the original text. fromDateTime must be non-null and at
        // least ten characters long, or substring throws.
        String text = dateHelper.format(fromDateTime.substring(0, 10) + " 23:59:59");
        String d = fromDateTime.substring(10);
        return text + d;
    }

    public String getToDateEnd() {
        // Same construction as getFromDateEnd, applied to toDateTime, with the same length
        // requirement.
        String text = dateHelper.format( toDateTime.substring(0, 10) + " 23:59:59");
        String d = toDateTime.substring(10);
        return text + d;
    }

    public int dateType;
    public String sortColumn;
    public int reportType;
    public int rowCount;
    public String customerFilter;
    public String name;

    public String tagFilter;
    public String brandFilter;
    public String productFilter;

    /**
     * Returns 1 for descending and 0 for ascending.
     */
    public int getDescendingFlag(){
        if(this.descending)
            return 1;
        else
        return 0;
    }
}
