package ptc.sfa.new1;

import ptc.sfa.new1.Classes.CatalogDetailTable;

/**
 * Runnable that scrolls the product grid to the catalog page
 * corresponding to the selected catalog item.
 */
class DelayedPageSelect implements Runnable {

    final CatalogItemClickListener outer;   // enclosing listener
    final int position;                      // index in the catalog list

    DelayedPageSelect(CatalogItemClickListener listener, int index) {
        this.outer    = listener;
        this.position = index;
    }

    @Override
    public void run() {
        // Scroll grid to the page number (0-based) for this position
        int pageIndex = ((CatalogDetailTable.CatalogItemCount) outer.list.get(position)).count - 1;
        outer.activity.productFragment.isAllowed(pageIndex);
    }
}
