/*
 * Inflates product_search_row for each holder and fills it on each bind. The price text is parsed
 * and re-formatted so it takes the app's number format, and the thumbnail falls back to a
 * placeholder drawable. Taps reach the listener only when one was given. The list is kept by
 * reference and never changed here.
 */
package ptc.sfa.new1;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.ItemRecord;

/**
 * Rows of the product search screen: name, price, stock and an offer mark of each product found
 * (ProductTable.searchProductSummaries: firstNumber id, thirdText name, firstText price,
 * secondNumber stock, flag has offer, secondText thumbnail path). A tap reports the product.
 */
public class ProductSearchRVAdapter extends RecyclerView.Adapter<ProductSearchRVAdapter.RowHolder> {

    private final Context context;
    private final ArrayList<ItemRecord> items;
    /**
     * May be null; row taps then do nothing.
     */
    private final ProductSearch.OnProductSelectListener listener;

    public ProductSearchRVAdapter(Context context, ArrayList<ItemRecord> items,
                                  ProductSearch.OnProductSelectListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Looks up the five views once per inflated row, so binds avoid repeated findViewById calls.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView stockText;
        ImageView offerIcon;
        ImageView thumbImage;

        RowHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvSearchName);
            priceText = (TextView) itemView.findViewById(R.id.tvSearchPrice);
            stockText = (TextView) itemView.findViewById(R.id.tvSearchStock);
            offerIcon = (ImageView) itemView.findViewById(R.id.ivSearchOffer);
            thumbImage = (ImageView) itemView.findViewById(R.id.ivSearchThumb);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.product_search_row, parent, false);
        return new RowHolder(view);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        final ItemRecord record = items.get(position);
        holder.nameText.setText(record.thirdText);
        // A null or empty price shows blank instead of a parsed value. Other text goes through
        // parseDecimal and then formatDecimal.
        holder.priceText.setText(TextUtils.isEmpty(record.firstText) ? ""
                : AppUtils.formatDecimal(AppUtils.parseDecimal(record.firstText)));
        holder.stockText.setText(String.valueOf(record.secondNumber));
        holder.offerIcon.setVisibility(record.flag ? View.VISIBLE : View.GONE);
        // The file must exist before it is decoded. It is decoded on the UI thread on each bind.
        // An existing file that cannot be decoded gives a null bitmap, which clears the image.
        if (!TextUtils.isEmpty(record.secondText) && new File(record.secondText).exists()) {
            holder.thumbImage.setImageBitmap(BitmapFactory.decodeFile(record.secondText));
        } else {
            holder.thumbImage.setImageResource(R.drawable.ic_product_placeholder);
        }
        // A new listener is set on every bind and captures this row's record, so a recycled row
        // reports the product it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductSelected(record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
