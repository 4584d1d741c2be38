/*
 * Builds small AlertDialogs whose forms are LinearLayouts created in code, and reads the fields
 * back by view id when a button is pressed. The GPS dialog writes the GPSPowerOffFrom and
 * GPSPowerOffTo rows of the config table as SQL UPDATE strings and commits. The table dialog
 * deletes every row of a named table, and resetDefaults writes fixed values into other config
 * rows. The ids set in the build methods must match the ones readInputText looks up, or the read
 * falls back to an empty string.
 */
package welriDex;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.ConfigTable;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;

public class DialogHelper {


    public static void setupMenu(Activity activity, Menu menu) {
    }



    /**
     * Finds the field by id and returns its text. A missing view or a view of another type ends in
     * the catch, so the caller gets an empty string it cannot tell apart from an empty field.
     */
    private static String readInputText(View v, int resId) {
        try {
            AppCompatEditText txt = v.findViewById(resId);
            return txt.getText().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Dialog to set or clear the GPSPowerOffFrom and GPSPowerOffTo rows in the config table.
     */
    public static void showGpsSettingsDialog(final Activity activity) {
        // Both button listeners capture this same ConfigTable, so both write to
        // constants.tableName and commit on that object.
        final ConfigTable constants = AppHelper.getSyncService();
        final View inputs = buildGpsInputs(activity, constants);

        new AlertDialog.Builder(activity)
                .setView(inputs)
                .setPositiveButton("Set it!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // quotes are doubled so the typed text stays inside the SQL literal
                        String from = String.format(Locale.US, "UPDATE " + constants.tableName + " SET value = '%s' WHERE `key` = '%s';", readInputText(inputs, R.id.txtfrom).replace("'", "''"), "GPSPowerOffFrom");
                        constants.execute(from);

                        String to = String.format(Locale.US, "UPDATE " + constants.tableName + " SET value = '%s' WHERE `key` = '%s';", readInputText(inputs, R.id.txtto).replace("'", "''"), "GPSPowerOffTo");
                        constants.execute(to);

                        // commit is called only after both UPDATE statements have been executed.
                        constants.commit();

                        Toast.makeText(activity, "Ok!", Toast.LENGTH_SHORT).show();


                    }
                }).setNegativeButton("Clear both", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing writes empty strings instead of deleting the rows, so both keys stay in
                // the table with an empty value.
                String from = String.format(Locale.US, "UPDATE " + constants.tableName + " SET value = '%s' WHERE `key` = '%s';", "", "GPSPowerOffFrom");
                constants.execute(from);

                String to = String.format(Locale.US, "UPDATE " + constants.tableName + " SET value = '%s' WHERE `key` = '%s';", "", "GPSPowerOffTo");
                constants.execute(to);
                constants.commit();
                Toast.makeText(activity, "Cleared!", Toast.LENGTH_SHORT).show();


            }
        }).show();
    }


    /**
     * Builds a vertical layout with 50-pixel padding holding two single-line fields with the ids
     * R.id.txtfrom and R.id.txtto. When AppUtils.isTimeRangeValid() is true, the fields are filled
     * from AppConfig2.gpsFrom and gpsTo. Otherwise they stay empty and show from/to hints, so
     * pressing "Set it!" straight away writes empty values.
     */
    private static View buildGpsInputs(final Activity activity, ConfigTable constants) {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setPadding(50, 50, 50, 50);
        layout.setLayoutParams(vgParams);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText txtFrom = new AppCompatEditText(activity);
        EditText txtTo = new AppCompatEditText(activity);
        txtFrom.setLayoutParams(lparam);
        txtTo.setLayoutParams(lparam);
        txtFrom.setId(R.id.txtfrom);
        txtTo.setId(R.id.txtto);

        txtFrom.setSingleLine();
        txtTo.setSingleLine();
        if (AppUtils.isTimeRangeValid()) {
            txtFrom.setText(AppConfig2.gpsFrom);
            txtTo.setText(AppConfig2.gpsTo);
        } else {
            txtFrom.setHint("from");
            txtTo.setHint("to");
        }
        layout.addView(txtFrom);
        layout.addView(txtTo);
        return layout;
    }


    private static void showClearTableDialog(final Activity activity) {
        final View input = buildTableInput(activity);

        new AlertDialog.Builder(activity)
                .setView(input)
                .setPositiveButton("OK!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {

                            // The typed text goes straight through as the table name, so a blank
                            // field sends an empty string.
                            AppHelper.getWorkOrderStore().deleteAllRows(readInputText(input, R.id.tv));


                            // The field is read a second time for the toast, which repeats
                            // whatever table name was entered.
                            Toast.makeText(activity, readInputText(input, R.id.tv) + "\n\nAll records removed :)", Toast.LENGTH_SHORT).show();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
        ).setNegativeButton("Cancel", null).show();
    }


    private static void resetDefaults() {


        // One template serves every row: %d takes the number and %s the key. Each execute below
        // sets one key to 0 or 1, and commit follows the last of them.
        String defaultForceMerchandiser = "UPDATE " + AppHelper.getSyncService().tableName + " SET value = '%d' where key = '%s'";

        AppHelper.getSyncService().execute(String.format(defaultForceMerchandiser, 0, "CanMakeActivityWithoutGPS"));
        AppHelper.getSyncService().execute(String.format(defaultForceMerchandiser, 1, "CanMakeCustomerActivityWithoutPoint"));
        AppHelper.getSyncService().execute(String.format(defaultForceMerchandiser, 0, "pointSubmitionAccurcay"));
        AppHelper.getSyncService().execute(String.format(defaultForceMerchandiser, 0, "activitySubmitRangeForCustomer"));
        AppHelper.getSyncService().execute(String.format(defaultForceMerchandiser, 1, "CanMakeCustomerActivityWithoutPoint"));

        AppHelper.getSyncService().commit();

    }

    /**
     * Builds one single-line field with the id R.id.tv, the id showClearTableDialog reads back,
     * and a "table" hint.
     */
    private static View buildTableInput(final Activity activity) {
        final LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams vgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setPadding(50, 50, 50, 50);
        layout.setLayoutParams(vgParams);

        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        EditText txtFrom = new AppCompatEditText(activity);

        txtFrom.setLayoutParams(lparam);
        txtFrom.setId(R.id.tv);

        txtFrom.setSingleLine();

        txtFrom.setHint("table");

        layout.addView(txtFrom);

        return layout;
    }
}
