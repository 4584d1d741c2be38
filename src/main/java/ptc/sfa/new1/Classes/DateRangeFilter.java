/*
 * Describes a list filter made of ids, paging, sort and search values plus a date range. With
 * dateRange set to CustomDate, the range is whatever setStartDate and setEndDate stored. For any
 * other preset, updateDates recomputes the range from the current time. Every date and calendar
 * getter calls updateDates first, so preset ranges follow the clock on each read. The two
 * DateHelper fields serve as scratch calendars for updateDates and are also what getStartCalendar
 * and getEndCalendar hand out.
 */
package ptc.sfa.new1.Classes;

import welriDex.DatePreset;

import jalali.calendar.util.DateHelper;

import java.io.Serializable;
import java.util.Calendar;

public class DateRangeFilter implements Serializable{

    public int customerId;
    public int orderId;
    public int productId;
    public int pageSize;
    public int pageNumber;
    public int sortOrder;
    public int filterMode;
    public int rowCount;
    public int statusCode;
    public String searchText = "";

    public int limit = 0;
    public String startDate = "";
    public String endDate = "";
    public String keyword = "";
    public GroupBy ownerType = GroupBy.ByCustomer;
    DateHelper startCalendar = new DateHelper();
    DateHelper endCalendar = new DateHelper();
    public DatePreset dateRange = DatePreset.Today;

    private static final long serialVersionUID = 1L;

    /**
     * Both bounds start as the current time text, taken from endCalendar.
     */
    public DateRangeFilter() {
        startDate = endCalendar.getNowText();
        endDate = endCalendar.getNowText();
    }

    public void setStartDate(String date){
        startDate = date;
    }
    public void setEndDate(String date){
        endDate = date;
    }

    /**
     * For a preset, any value stored through setStartDate is overwritten here.
     */
    public String getStartDate(){
        updateDates();
        return startDate;
    }

    public String getEndDate(){
        updateDates();
        return endDate;
    }

    /**
     * Leaves CustomDate ranges untouched. The day-based presets keep the first 11 characters of
     * the date text and append 00:00:00 for the start or 23:59:59 for the end, so each bound
     * covers a whole day. Last3Month, Last6Month and Last12Month skip that trimming, so both of
     * their ends keep the current time of day.
     */
    public void updateDates(){
        String today;
        if(dateRange != DatePreset.CustomDate) {
            // Both bounds come from the same now text, giving the start and the end of today.
            if (dateRange == DatePreset.Today) {
                startDate = startCalendar.getNowText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = startDate.substring(0,11) + "23:59:59";
            } else if(dateRange == DatePreset.Yesterday) {
                today = startCalendar.getNowText();
                startCalendar.setDateText(today);
                endCalendar.setDateText(today);
                startCalendar.moveToPreviousDay();
                endCalendar.moveToPreviousDay();
                startDate = startCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = endCalendar.getDateText();
                endDate = endDate.substring(0, 11) + "23:59:59";
            } else if(dateRange == DatePreset.ThisWeek){
                today = startCalendar.getNowText();
                startCalendar.setDateText(today);
                endCalendar.setDateText(today);
                startCalendar.moveToWeekStart();
                startDate = startCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = endCalendar.getNowText();
                endDate = endDate.substring(0, 11) + "23:59:59";

            } else if(dateRange == DatePreset.LastWeek){
                today = startCalendar.getNowText();
                startCalendar.setDateText(today);
                endCalendar.setDateText(today);
                startCalendar.moveToPreviousWeekStart();
                endCalendar.moveToPreviousWeekStart();
                endCalendar.addToField(Calendar.DATE, 6);
                startDate = startCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = endCalendar.getDateText();
                endDate = endDate.substring(0,11) + "23:59:59";
            } else if(dateRange == DatePreset.ThisMonth){
                today = startCalendar.getNowText();
                startCalendar.setDateText(today);
                endCalendar.setDateText(today);
                startCalendar.moveToMonthStart();
                startDate = startCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = endCalendar.getNowText();
                endDate = endDate.substring(0,11) + "23:59:59";
            } else if(dateRange == DatePreset.LastMonth){
                today = startCalendar.getNowText();
                startCalendar.setDateText(today);
                endCalendar.setDateText(today);
                startCalendar.moveToPreviousMonthStart();
                endCalendar.moveToMonthStart();
                endCalendar.moveToPreviousDay();
                startDate = startCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endDate = endCalendar.getDateText();
                endDate = endDate.substring(0,11) + "23:59:59";
            } else if(dateRange == DatePreset.LastMonth){
                today = endCalendar.getNowText();
                endCalendar.setDateText(today);
                endCalendar.add(Calendar.DATE, -90);
                startDate = endCalendar.getDateText();
                startDate = startDate.substring(0,11) + "00:00:00";
                endCalendar.setDateText(today);
                endDate = endCalendar.getDateText();
                endDate = endDate.substring(0,11) + "23:59:59";
            } else if(dateRange == DatePreset.Last3Month){
                today = endCalendar.getNowText();
                endCalendar.setDateText(today);
                endCalendar.add(Calendar.DATE, -93);
                startDate = endCalendar.getDateText();
                endCalendar.setDateText(today);
                endDate = endCalendar.getDateText();
            } else if(dateRange == DatePreset.Last6Month){
                today = endCalendar.getNowText();
                endCalendar.setDateText(today);
                endCalendar.add(Calendar.DATE, -186);
                startDate = endCalendar.getDateText();
                endCalendar.setDateText(today);
                endDate = endCalendar.getDateText();
            } else if(dateRange == DatePreset.Last12Month){
                today = endCalendar.getNowText();
                endCalendar.setDateText(today);
                endCalendar.add(Calendar.DATE, -365);
                startDate = endCalendar.getDateText();
                endCalendar.setDateText(today);
                endDate = endCalendar.getDateText();
            }
        }
    }

    /**
     * Returns the internal calendar itself, set to startDate, so changing it also changes the
     * calendar that updateDates reuses.
     */
    public DateHelper getStartCalendar(){
        updateDates();
        startCalendar.setDateText(startDate);
        return startCalendar;
    }
    /**
     * Shares its calendar in the same way as getStartCalendar, here set to endDate.
     */
    public DateHelper getEndCalendar(){
        updateDates();
        endCalendar.setDateText(endDate);
        return endCalendar;
    }
}
