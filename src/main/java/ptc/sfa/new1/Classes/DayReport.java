package ptc.sfa.new1.Classes;

import java.util.ArrayList;

/**
 * One day of the visitor activity report: the day's figures from tblActivity and its records.
 */
public class DayReport {
    /** The day as "yyyy-MM-dd". */
    public String date = "";
    /** Total visit time of the day in minutes (text). */
    public String visitedMinutes = "";
    /** Average visit time in minutes (text). */
    public String averageMinutes = "0";
    /** Number of visits (type 5 records). */
    public int visitCount;
    /** Number of distinct customers with a record that day. */
    public int visitedCustomers;
    /** Number of orders (type 1 records). */
    public int orderedCount;
    /** The day's records, newest first. */
    public ArrayList<ExitRecord> activities = new ArrayList<>();
}
