package ptc.sfa.new1;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Handles tap on a catalog page in the catalog pages dialog.
 * Scrolls the product grid to the selected catalog page.
 */
class CatalogItemClickListener implements AdapterView.OnItemClickListener {

    final ProductActivity2 activity;
    /**
     * Must hold CatalogPages.CatalogItemCount entries, because DelayedPageSelect casts them.
     */
    final ArrayList        list;
    final Dialog           dialog;

    CatalogItemClickListener(final ProductActivity2 activity,
                             ArrayList pages,
                             Dialog catalogDialog) {
        this.activity = activity;
        this.list     = pages;
        this.dialog   = catalogDialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {

        // Only while filterEnabled. The grid is then narrowed to categoryId as a catalog with
        // search cleared, and catalogEnabled is set so the menu offers catalog_pages.
        if (activity.filterEnabled) {
            // Reset the filter to the current catalog
            activity.filter.checkCustomerOrder = false;
            activity.filter.justTopOffer = false;
            activity.filter.catalogId = activity.categoryId;
            activity.filter.brandId = 0;
            activity.filter.tagId = 0;
            activity.filter.productId = 0L;

            if (activity.searchView != null) {
                activity.searchView.setQuery("", false);
            }

            activity.searchQuery   = "";
            ProductActivity2.catalogEnabled = true;
            activity.invalidateOptionsMenu();
            activity.replaceProductFragment();
        }

        // Delay scrolling to allow fragment transaction to complete
        Handler handler = new Handler();
        // Posted before dismissing; 250 ms lets the replaced grid fragment attach before
        // DelayedPageSelect uses it.
        handler.postDelayed(new DelayedPageSelect(this, index), 250L);

        dialog.dismiss();
    }
}
