/*
 * Click handler that flips a cart item's favourite flag, re-tints its icon to match and saves the
 * new state through the product table. The in-memory flag, the icon colour and the stored value
 * change together on each click.
 */
package ptc.sfa.new1.Classes;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import ptc.sfa.enterprise.R;

public class FavoriteToggleListener implements View.OnClickListener {

    Context context;
    CartItem item;
    ImageView icon;

    public FavoriteToggleListener(Context context, CartItem item, ImageView icon) {
        this.context = context;
        this.item = item;
        this.icon = icon;
    }

    @Override
    public void onClick(View view) {
        if (item.flagged) {
            // unflagged
            item.flagged = false;
            // Colour tcg marks the unflagged state and tce the flagged one.
            icon.setColorFilter(context.getResources().getColor(R.color.tcg));
            AppHelper.getProductTable().setFavorite(item.id, false);

        } else {
            // flagged
            item.flagged = true;
            icon.setColorFilter(context.getResources().getColor(R.color.tce));
            AppHelper.getProductTable().setFavorite(item.id, true);
        }

    }
}
