/*
 * Builds a plain vertical list of TextViews in code. One query over tblOrders counts this month's
 * orders and sums their totals, adding FactorType 1 and subtracting every other type. The
 * configured target is then compared with that sum. A failing query is printed and leaves the
 * count at 0 and the sales at zero.
 */
package ptc.sfa.new1;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.math.BigDecimal;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ConfigTable;

/**
 * The visitor's sales this month against the target the company set (config "visitorTarget",
 * an amount; none set shows the sales alone): order count, net sales (sales minus returns) and
 * the share of the target reached.
 */
public class TargetReportFragment extends Fragment {

    public static TargetReportFragment newInstance() {
        return new TargetReportFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        // Only the first seven characters are kept, and orders match when StartTime begins with
        // the same text. Both values must share one date format for any row to match.
        String month = AppHelper.imageLoader.getToday().substring(0, 7);
        int count = 0;
        BigDecimal sales = BigDecimal.ZERO;
        Cursor c = null;
        try {
            c = AppHelper.getReturnStore().getReadableDatabase().rawQuery(
                    "SELECT count(*), ifnull(sum(CASE WHEN FactorType = 1 THEN OrderTotalPrice ELSE -1 * OrderTotalPrice END), 0)"
                            + " FROM tblOrders WHERE substr(StartTime, 1, 7) = ?", new String[]{month});
            if (c.moveToFirst()) {
                count = c.getInt(0);
                // The sum is read as text into a BigDecimal so decimals survive; ifnull already
                // gives 0 when no order matches.
                sales = new BigDecimal(c.getString(1) == null ? "0" : c.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed even after a failure; it stays null if rawQuery itself threw.
            if (c != null)
                c.close();
        }
        // A missing key gives 0, which skips the target and percentage lines below.
        BigDecimal target = new BigDecimal(ConfigTable.getLong("visitorTarget", 0));
        // The month label comes from currentDate(), while the query used getToday(); both keep the
        // first seven characters.
        add(root, getString(R.string.target_month) + " " + AppHelper.imageLoader.currentDate().substring(0, 7));
        add(root, getString(R.string.target_orders) + " " + count);
        add(root, getString(R.string.target_sales) + " " + AppUtils.formatDecimal(sales));
        // Only a positive target gets here, so the division below never divides by zero.
        if (target.signum() > 0) {
            add(root, getString(R.string.target_amount) + " " + AppUtils.formatDecimal(target));
            // Sales times 100 divided by the target, rounded half up to a whole number. For
            // example, 4500 against 6000 gives 75%; returns larger than sales give a negative
            // share.
            add(root, getString(R.string.target_reached) + " "
                    + sales.multiply(new BigDecimal(100)).divide(target, 0, BigDecimal.ROUND_HALF_UP) + "%");
        }
        return root;
    }

    private void add(LinearLayout root, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(18);
        view.setPadding(0, 8, 0, 8);
        root.addView(view);
    }
}
