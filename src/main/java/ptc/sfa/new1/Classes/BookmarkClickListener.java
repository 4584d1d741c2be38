/*
 * Toggles one app-wide bookmark on click. The position lives in BookmarkState.bookmarkPosition and
 * is mirrored into user settings through AppHelper. Clicking the row that holds the bookmark
 * clears it. Clicking any other row moves the bookmark there, redraws the list through the adapter
 * or refresh callback given at construction, and saves the current filter as JSON. Either way the
 * options menu of a hosting ProductActivity2 is invalidated so it is rebuilt.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.BookmarkState;
import ptc.sfa.new1.ProductActivity2;
import ptc.sfa.new1.ProductActivity2;

public class BookmarkClickListener implements View.OnClickListener {
    Object target;
    ImageView bookmarkIcon;
    Context context;
    BaseAdapter adapter;
    ProductCallback refresher;
    OrderFilter filter;
    Checker callback;

    /**
     * For list adapters; refresher stays null, so a click invalidates the adapter.
     */
    public BookmarkClickListener(Context context, ImageView bookmarkIcon, Object tag, String source, BaseAdapter adapter, OrderFilter filter, Checker checkListener) {
        this.context =context;
        this.target =tag;
        this.adapter=adapter;
        this.bookmarkIcon=bookmarkIcon;
        this.filter=filter;
        this.callback=checkListener;
    }

    /**
     * For screens redrawn through a ProductCallback; adapter stays null, so a click calls
     * onRefresh.
     */
    public BookmarkClickListener(Context context, ImageView bookmarkIcon, Object tag, String source, ProductCallback refresher, OrderFilter filter, Checker checkListener) {
        this.context =context;
        this.target =tag;
        this.refresher=refresher;
        this.bookmarkIcon=bookmarkIcon;
        this.filter=filter;
        this.callback=checkListener;
    }

    @Override
    public void onClick(View v) {
        // The row counts as bookmarked when target equals the stored position string. That string
        // is taken from String.valueOf(bookmarkIcon.getTag()), so the icon's tag and target have
        // to agree for a second click to clear the bookmark.
        if (target!=null && target.equals(BookmarkState.bookmarkPosition)) {

            BookmarkState.bookmarkPosition ="";
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_outline_24dp);
            bookmarkIcon.setColorFilter(context.getResources().getColor(R.color.tcg));
            AppHelper.putUserBoolean("bookmarked",false);
            AppHelper.putUserString("book_pos","");

            try {
                if (context instanceof ProductActivity2) {
                    ((ProductActivity2) context).invalidateOptionsMenu();
                }
                if (context instanceof ProductActivity2) {
                    ((ProductActivity2) context).invalidateOptionsMenu();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {

            BookmarkState.bookmarkPosition = String.valueOf(bookmarkIcon.getTag());
            bookmarkIcon.setImageResource(R.drawable.ic_bookmark_24dp_w);
            bookmarkIcon.setColorFilter(context.getResources().getColor(R.color.tc));

            if (adapter!=null) {

                adapter.notifyDataSetInvalidated();
            } else {

                if (refresher != null) {
                    try {
                        refresher.onRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            AppHelper.putUserBoolean("bookmarked", true);
            // filter has to be non-null here, since toJson is called without a check; the filter
            // is saved only when a bookmark is set, not when one is cleared.
            AppHelper.putUserString("fillter",filter.toJson());
            AppHelper.putUserString("book_pos",BookmarkState.bookmarkPosition);

            try {
                if (context instanceof ProductActivity2) {
                    ((ProductActivity2) context).invalidateOptionsMenu();
                } else if (context instanceof ProductActivity2) {
                    ((ProductActivity2) context).invalidateOptionsMenu();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }
}
