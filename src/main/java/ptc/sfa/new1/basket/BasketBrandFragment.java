/*
 * Sums the basket lines by brand with one SQL query over tblTempOrder, joined to products and
 * brands, and shows each group as a two-line text row in a plain ListView. When there are no rows,
 * a separate empty view is shown instead. refresh() can be called by the host at any time, but it
 * does nothing until onCreateView has set up the list. The Parcelable part writes no state, so a
 * parcelled copy is a fresh, empty fragment.
 */
package ptc.sfa.new1.basket;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.TempOrderTable;

/**
 * Third tab of the basket (when the config shows it): the basket lines summed by brand, with the
 * number of lines, the count and the amount of each brand.
 */
public class BasketBrandFragment extends Fragment implements Parcelable {

    private ListView listView;
    private TextView emptyView;

    public static BasketBrandFragment newInstance() {
        return new BasketBrandFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.d2_basket_brands, container, false);
        listView = view.findViewById(R.id.lvBasketBrands);
        emptyView = view.findViewById(R.id.tvBasketBrandsEmpty);
        refresh();
        return view;
    }

    /** Re-reads the basket and shows its sums by brand. */
    public void refresh() {
        // Protects calls made before the view exists or after the fragment is detached.
        if (listView == null || getActivity() == null) {
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        TempOrderTable basket = AppHelper.getBasket();
        // The amount is price × count / pack size × (100 − discount) / 100. For example, 1000 × 24
        // / 12 × 90 / 100 gives 1800. max(…,1) prevents a division by zero when the pack size is
        // null or 0. Deleted lines are excluded, and lines whose product has no brand are grouped
        // under '-'.
        Cursor cursor = basket.getReadableDatabase().rawQuery(
                "select ifnull(b.BrandsName, '-') as brand, count(*) as lines, sum(t.PNo) as cnt, "
                        + "sum(t.ProductPrice * t.PNo / max(ifnull(t.CountInPackage, 1), 1) * (100 - ifnull(t.Discount, 0)) / 100) as amount "
                        + "from tblTempOrder t left join tblProducts p on p.idProduct = t.PID "
                        + "left join tblBrands b on b.idBrand = p.idBrand "
                        + "where ifnull(t.isDeleted, 0) = 0 group by p.idBrand order by brand", null);
        try {
            while (cursor.moveToNext()) {
                // The amount is cut to a whole number toward zero, so 1800.7 is shown as 1800.
                rows.add(cursor.getString(0) + "\n"
                        + getString(R.string.d2_brand_row, cursor.getInt(1), cursor.getInt(2),
                        AppUtils.formatDecimal(new BigDecimal(cursor.getDouble(3)).setScale(0, BigDecimal.ROUND_DOWN))));
            }
        } finally {
            // Closed in finally so that a failure while reading does not leave the cursor open.
            cursor.close();
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written; CREATOR builds a new instance with no state.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BasketBrandFragment> CREATOR = new Creator<BasketBrandFragment>() {
        @Override
        public BasketBrandFragment createFromParcel(Parcel source) {
            return new BasketBrandFragment();
        }

        @Override
        public BasketBrandFragment[] newArray(int size) {
            return new BasketBrandFragment[size];
        }
    };
}
