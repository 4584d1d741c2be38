package ptc.sfa.new1.Classes;

import android.content.Context;

/**
 * Planned visits and calendar events (tblCalendarEvent) read by CustomerTable for the day plan.
 */
public class CalendarEventTable extends BaseRepository {

    public CalendarEventTable(Context context) {
        super(context, "tblCalendarEvent", "TimeStamp", "idCalendarEvent");
    }

    /**
     * The CREATE TABLE statement of tblCalendarEvent; with backup set, a localid column is added.
     */
    @Override
    public String buildRequestPayload(boolean backup) {
        return "CREATE TABLE IF NOT EXISTS tblCalendarEvent (" + (backup ? "localid int, " : "") +
                "idCalendarEvent int,\n" +
                "idCustomer int,\n" +
                "idVisitPath int,\n" +
                "type int,\n" +
                "title nvarchar(200),\n" +
                "description text,\n" +
                "startDate nvarchar(50),\n" +
                "endDate nvarchar(50),\n" +
                "isDeleted tinyint(1) default 0,\n" +
                "TimeStamp nvarchar(50),\n" +
                "unique(idCalendarEvent))";
    }
}
