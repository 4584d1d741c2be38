package ptc.sfa.new1;

import android.app.Activity;
import android.widget.TextView;

import java.util.ArrayList;

import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.Checker;
import ptc.sfa.new1.Classes.OrderFilter;

import welriDex.PendingOrder;

/**
 * The bookmarked grid position ("position-productId", also kept in the user pref book_pos), and
 * the product rows adapter of the older grid (ProductGridFragment).
 */
public class BookmarkState extends ProductListAdapter {

    /** Tag of the bookmarked card, "" for none. */
    public static String bookmarkPosition = "";

    public BookmarkState(Activity activity, ArrayList<CartItem> products, int itemHeight,
                         boolean showPrice, OrderFilter filterOrders, PendingOrder filterSettings,
                         TextView itemCountView, TextView priceSumView, boolean loadFullImage,
                         Checker checker, boolean returnMode) {
        super(activity, products, itemHeight, showPrice, filterOrders, filterSettings, itemCountView,
                priceSumView, loadFullImage, checker, returnMode);
    }
}
