/*
 * Checks whether a "yyyy-MM-dd HH:mm:ss" timestamp falls on the current calendar day, in the
 * device's default time zone.
 */
package ptc.sfa.new1.Classes;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    public static boolean isSameDay(@NonNull String date1String)  {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date nowDate = new Date();

            Date date1 = sdf.parse(date1String);

            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(date1);
            // Compares the parsed time's year and day-of-year with those of a fresh Calendar,
            // which holds the current time.
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        }
        catch (Exception ex){
            ex.printStackTrace();
            // Any parse failure, including a string in another format, counts as the same day.
            return true;
        }
    }
}
