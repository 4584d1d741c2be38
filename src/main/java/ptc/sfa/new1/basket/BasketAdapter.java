/*
 * Shows the lines of a basket order in a RecyclerView and lets the user edit each line's count,
 * unit price, discount and comment. The constructor looks up a CartItem for every OrderLine and
 * keeps it at the same index in a parallel list; a null there makes the row a disabled "not found"
 * row. onBindViewHolder fills a row and attaches listeners that write edits straight into the
 * OrderLine, persist some of them through the message store, and then ask the hosting activity,
 * cast to NewBasket, to recompute totals or reload. Deletions and count-driven reloads are
 * reported by adapter position through the IntMapper field.
 */
package ptc.sfa.new1.basket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import welriDex.PendingOrder;
import welriDex.Toaster;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.OfferListClickListener;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.SearchEditListener;
import ptc.sfa.new1.Classes.VatDisplayController;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.BasketViewHolder>
{
    /**
     * Receives an adapter position, either from a confirmed delete or from the count editor's
     * completion callback. Both callers skip the call when this is null.
     */
    Callbacks.IntMapper listener;
    private ArrayList<OrderLine> items;
    /**
     * Parallel to items, index for index. Holds null where the local lookup found no product, so
     * positions stay aligned.
     */
    private ArrayList<CartItem> products;
    private Activity activity;
    /**
     * Set once in the constructor if any lookup failed. Binding then resets found rows, because a
     * recycled view may come from a not-found row.
     */
    private boolean hasMissingProducts = false;
    /**
     * When true, applyReadOnly disables every row and the count and price editors are never
     * attached.
     */
    private boolean readOnly;
    /**
     * May be null during construction, where the stock lookup is then given -1 instead of the
     * session quantity.
     */
    private PendingOrder session;

    public BasketAdapter(Activity activity, ArrayList<OrderLine> orderLines, PendingOrder session, boolean readOnly)
    {
       super();

        this.activity = activity;
        this.items = orderLines;
        this.readOnly = readOnly;

        this.products = new ArrayList();
        this.session = session;

        int nulls=0;
        for (int i = 0; i < orderLines.size(); i++)
        {
            // The line's sortOrder is the id used for the lookup.
            CartItem cItem = AppHelper.getLocalDb().findByIdWithStock(orderLines.get(i).sortOrder, session!=null?session.data.quantity:-1);
            if (cItem != null)
            {
                // Copies per-line values onto the freshly looked-up item, so later binding reads
                // the order line's values rather than catalogue defaults.
                cItem.unitFactor = orderLines.get(i).countInPackage;
                cItem.setPackSize(orderLines.get(i).getDiscount());
                products.add(cItem);
            }
            else
            {
                // A placeholder instead of skipping the line, so products.get(position) keeps
                // matching items.get(position).
                products.add(null);
                nulls++;
                hasMissingProducts = true;
            }
        }

        // Shows at most one alert. For example, 3 lines with 3 misses shows the "all" message and
        // 3 lines with 1 miss shows the "some" message. An empty order gives nulls = 0, so no
        // alert appears.
        if (nulls > 0)
        {
            if (nulls == orderLines.size())
                Toaster.showAlert(
                    activity,
                    activity.getString(R.string.msg_err_order_products_not_found_all),
                    (DialogInterface.OnClickListener) null
                );
            else
                Toaster.showAlert(
                    activity,
                    activity.getString(R.string.msg_err_order_products_not_found_some),
                    (DialogInterface.OnClickListener) null
                );
        }
    }

    /**
     * Asks the hosting NewBasket to recompute totals and then brands. Each call has its own try,
     * so a failure in the first one (including a failed cast) does not stop the second.
     */
    private void refreshBasket()
    {
        try
        {
            ( (NewBasket) activity).updateTotals();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }

        try
        {
            ( (NewBasket) activity).refreshBrands();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final BasketAdapter.BasketViewHolder holder,
                                 int position)
    {
        // item and product come from the same index, because the constructor kept the two lists
        // aligned.
        final OrderLine item = items.get(position);
        final CartItem product = products.get(position);
        if (product != null)
        {
            // showProductFound undoes what showProductNotFound hides. It is only needed when some
            // row in this basket can be a not-found row.
            if(hasMissingProducts) // if any product of the order is missing
            {
                showProductFound(holder.views);
            }

            // intValue truncates the limit, so a limit of 0.5 counts as no limit and leaves the
            // discount input disabled.
            if(product.creditLimit.intValue() > 0) // if limit exists
            {
                holder.views.discountInput.setEnabled(true);
                holder.views.discountInput.setFocusable(true);
                holder.views.discountInput.setOnEditorActionListener(new PriceEditListener(position, holder.views.discountInput, holder.views.sumPriceWithDiscount));
                holder.views.discountInput.setOnFocusChangeListener(new PriceEditListener(position, holder.views.discountInput, holder.views.sumPriceWithDiscount));
                holder.views.discountInput.setVisibility(View.VISIBLE);
                holder.views.discountInput.setFocusable(true);
                holder.views.discountInput.setFocusableInTouchMode(true);

            }
            else // if limit not exists
            {
                holder.views.discountInput.setEnabled(false);
                holder.views.discountInput.setFocusable(false);
            }

            holder.views.productName.setText(product.description + item.barcodeLine(product.description));
            String productInfo = activity.getString(R.string.product_name_) + product.description + "\n" + activity.getString(R.string.barcode_name_) + item.barcode;
            holder.views.productName.setOnClickListener(new ProductInfoClickListener(productInfo));

            // These first values are partly overwritten below: sumPrice and sumTax are rewritten
            // by the watcher once sumPriceWithDiscount is set.
            holder.views.itemCount.setText(String.valueOf(item.getQuantity()));
            holder.views.salePrice.setText(AppUtils.formatDecimal(item.getUnitPrice()));
            holder.views.description.setText(item.getComment());
            holder.views.discountInput.setText(item.getDiscountRate().toString());
            holder.views.sumPrice.setText(AppUtils.formatDecimal(item.calcGross()));
            if (AppHelper.getPrefBoolean("pref_show_tax", false))
            {
                // quantityDecimals is used as a percent. For example, a gross of 1234.56 at 9
                // gives 1234.56 × 0.0900 = 111.1104, shown as "111". If the formatted text has no
                // '.', substring throws and the full formatted text is kept.
                if(product.quantityDecimals > 0)
                {
                    String data = "";
                    try
                    {
                        data = AppUtils.formatDecimal(item.calcGross().multiply
                                (new BigDecimal(product.quantityDecimals).divide(new BigDecimal(100), 4, AppConstants.roundingMode)) );
                        data = data.substring(0, data.indexOf("."));
                    }
                    catch (Exception e)
                    {
                    }
                    holder.views.sumTax.setText(data);
                }
                else
                {
                    holder.views.sumTax.setText("0");
                }
            }
            else
            {
                holder.views.taxLayout.setVisibility(View.GONE);
            }

            // Both branches set visibility and background, because a recycled row may still carry
            // the other state.
            if(item.getUnitCount()>0)
            {
                holder.views.oldItemLayout.setVisibility(View.VISIBLE);
                holder.views.oldCount.setText("" + item.getUnitCount());
                holder.views.rootView.setBackgroundColor(0x706E97B9);
            }
            else
            {
                holder.views.oldItemLayout.setVisibility(View.GONE);
                holder.views.rootView.setBackgroundColor(Color.WHITE);
            }


            // Computes gross including the percentage. For example, a gross of 100 at 9 gives 100
            // × 1.09 = 109.0000, cut to "109". On any failure data is "", substring on "" throws,
            // and the text stays empty.
            String data = "";
            try
            {
                BigDecimal taxInt = BigDecimal.ZERO;
                if (product.quantityDecimals > 0)
                        //1% to .01
                        taxInt = new BigDecimal(product.quantityDecimals).divide(new BigDecimal(100), 4, AppConstants.roundingMode);

                data = AppUtils.formatDecimal(item.calcGross().multiply
                (new BigDecimal(1).add(taxInt)));
            }
            catch (Exception e)
            {
                data = "";
            }
            try
            {
                data = data.substring(0, data.indexOf("."));
            }
            catch (Exception e)
            {
            }

            // This watcher is added before sumPriceWithDiscount is set further down. That setText
            // fires it, so sumPrice and sumTax end up showing calcNet and calcTax, replacing the
            // values written above.
            // A recycled row drops the watcher of the line it showed before.
            if (holder.sumWatcher != null)
                holder.views.sumPriceWithDiscount.removeTextChangedListener(holder.sumWatcher);
            holder.sumWatcher = new TextWatcher() {
                // Reads the line's current values on every call. A later setText on
                // sumPriceWithDiscount from PriceEditListener, TaxUpdateTask or DiscountUpdateTask
                // therefore also refreshes sumPrice and sumTax.
                public void afterTextChanged(Editable s) {
                    holder.views.sumPrice.setText(AppUtils.formatDecimal(item.calcBaseAmount()));
                    holder.views.sumTax.setText(AppUtils.formatDecimal(item.calcLineAmount()));
                }
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }
            };
            holder.views.sumPriceWithDiscount.addTextChangedListener(holder.sumWatcher);

            // A line whose bonus is locked in the offer table gets no delete handler or offer
            // editing here, and applyReadOnly later hides its remove button.
            final boolean readOnlyForItem = AppHelper.getOfferTable().isBonusLocked((item.bonusCount));
            holder.views.sumPriceWithDiscount.setText(data);
            // The line's count is passed where the listener expects a product id, and that value
            // is what the delete log records.
            if (!readOnlyForItem)
            holder.views.removeButton.setOnClickListener(new DeleteItemClickListener(activity, item.getCount(),
                    product.getPackSizeValue(), item.getBonusCount(), position));

            OnFocusChangeListener priceFocusListener = null;
            // Bonus (offer) lines cannot have their count or discount typed in; changes go through
            // the offer button instead.
            if (item.bonusCount > 0)
            {
                // compareTo ignores scale, so a discount rate of 100.00 also shows the sub-offer
                // icon.
                if(item.discountRate.compareTo(new BigDecimal(100)) == 0)
                    holder.views.subOfferIcon.setVisibility(View.VISIBLE);
                else
                    holder.views.subOfferIcon.setVisibility(View.GONE);
                holder.views.offerButton.setVisibility(View.VISIBLE);
                holder.views.discountInput.setEnabled(false);
                holder.views.discountInput.setFocusable(false);

                if (readOnlyForItem)
                    holder.views.offerButton.setBackgroundResource(R.drawable.back_tce_rounded);
                else
                    holder.views.offerButton.setBackgroundResource(R.drawable.back_tc_rounded);

                OnClickListener listener = null;
                final Activity act = activity;
                // The label is read as "id,size". For example, "12,3" sets product.id 12 and
                // packSize 3 and looks up barcode 3. A label without a comma throws on index 1;
                // the exception is caught and listener stays null. This changes the shared
                // CartItem held in products.
                if(!TextUtils.isEmpty(item.label) && !item.label.equals("0") && !item.label.trim().equals("null"))
                {
                    try
                    {
                        product.id = AppUtils.parseIntOrZero(item.label.split(",")[0]);
                        product.packSize = Integer.parseInt(item.label.split(",")[1]);
                        if (!readOnlyForItem)
                        listener = new OfferListClickListener(act, product,
                                AppHelper.getBarcodeTable().getBarcodeById(AppUtils.parseIntOrZero(item.label.split(",")[1]), 1), 1, 0);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Without a usable label, the line's discount value is the id passed to the
                    // barcode lookup.
                    if (!readOnlyForItem)
                    listener = new OfferListClickListener(act, product,
                            AppHelper.getBarcodeTable().getBarcodeById(item.getDiscount(), 1), 1, 0);
                }

                // Locked offers still answer taps, with a toast, so the button does not look dead.
                if (!readOnlyForItem)
                {
                    holder.views.offerButton.setOnClickListener(listener);
                holder.views.itemCount.setOnClickListener(listener);
                }
                else
                {
                    OnClickListener oListener = new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Toast.makeText(activity,
                                    activity.getString(R.string.order_is_for_all), Toast.LENGTH_SHORT).show();
                        }
                    };
                    holder.views.offerButton.setOnClickListener(oListener);
                    holder.views.itemCount.setOnClickListener(oListener);
                }
                // Clears editor actions left from a recycled non-offer row, so typing into count
                // or price on an offer line runs no update.
                holder.views.itemCount.setFocusable(false);
                holder.views.itemCount.setOnEditorActionListener(null);
                holder.views.salePrice.setOnEditorActionListener(null);
            }
            else
            {
                holder.views.subOfferIcon.setVisibility(View.GONE);
                holder.views.offerButton.setVisibility(View.INVISIBLE);
                // Restores editability that an offer row may have removed from this recycled view.
                holder.views.itemCount.setFocusable(true);
                holder.views.itemCount.setFocusableInTouchMode(true);
                holder.views.itemCount.setOnClickListener(null);

                if(!readOnly)
                {
                    try
                    {
                        // Keeps the count text shown at bind time on the view's tag.
                        holder.views.itemCount.setTag( "" + holder.views.itemCount.getText());
                        VatDisplayController txtCountLtrListener = new VatDisplayController(activity,
                                holder.views.itemCount, product, null, session.getOrderType(),
                                session.data.visible, session.checked, item, new TaxUpdateTask(holder.views.itemCount,
                                holder.views.sumPriceWithDiscount, item, position, product), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Uses the holder's position at run time rather than the bound
                                // position, so the callback follows the row if the list has
                                // shifted.
                                if (listener != null)
                                    listener.mapValue(holder.getAdapterPosition());
                                ( (NewBasket) activity).reloadBasket();
                            }
                        }, true, false);

                        holder.views.itemCount.setOnEditorActionListener(txtCountLtrListener);
                        holder.views.itemCount.setOnFocusChangeListener(txtCountLtrListener);

                        SearchEditListener searchEditListener = new SearchEditListener(
                                activity, holder.views.salePrice, product, session.getOrderType(), session.data.visible, item,
                                new DiscountUpdateTask(holder.views.itemCount, holder.views.salePrice,
                                        holder.views.sumPriceWithDiscount, item, position, product)
                        );

                        holder.views.salePrice.setOnEditorActionListener(searchEditListener);
                        holder.views.salePrice.setOnFocusChangeListener(searchEditListener);
                        // Kept so the price-editable wrapper below can chain to it. That wrapper
                        // replaces the focus listener set just above.
                        priceFocusListener = searchEditListener;

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        if(!readOnly)
                            Toaster.makeToast(activity,
                                activity.getString(R.string.t_error_con_not_edit_order), Toast.LENGTH_LONG, -1).show();
                    }
                }
            }

            // Installed for every found row, replacing any set in the credit-limit branch. Each
            // new listener fixes the bound position and that position's product.
            holder.views.discountInput.setOnEditorActionListener(new PriceEditListener(position, holder.views.discountInput, holder.views.sumPriceWithDiscount));
            holder.views.discountInput.setOnFocusChangeListener(new PriceEditListener(position, holder.views.discountInput, holder.views.sumPriceWithDiscount));

            // On focus, strips grouping commas (for example "1,250" becomes "1250") and selects
            // all before delegating. On blur, delegates first so the search listener sees the
            // unformatted text, then reformats.
            if(AppConfig2.priceEditable)
            {
                holder.views.salePrice.setEnabled(true);
                holder.views.salePrice.setFocusable(true);
                holder.views.salePrice.setFocusableInTouchMode(true);
                final OnFocusChangeListener searchFocus = priceFocusListener;
                holder.views.salePrice.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        if(hasFocus)
                        {
                            EditText editText = (EditText) v;
                            editText.setText(editText.getText().toString().replaceAll(",", ""));
                            try
                            {
                                ((EditText) v).setSelection(0, ((EditText) v).getText().toString().length());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (searchFocus != null)
                                searchFocus.onFocusChange(v, hasFocus);
                        }
                        else
                        {
                            EditText editText = (EditText) v;
                            if (searchFocus != null)
                                searchFocus.onFocusChange(v, hasFocus);
                            editText.setText(AppUtils.formatNumberText(editText.getText().toString()));
                        }
                    }
                });
            }
            else
            {
                // The background is removed so a disabled price reads as plain text.
                holder.views.salePrice.setEnabled(false);
                holder.views.salePrice.setBackgroundDrawable(null);
            }

            holder.views.description.setText(item.buildDisplayText(activity));
            // The list entry is updated at the holder's current position, while the message store
            // is keyed by the count of the line captured at bind time.
            holder.views.description.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toaster.showInputDialog(
                        activity,
                        holder.views.description.getText().toString(),
                        new Toaster.TextCallback()
                        {
                            @Override
                            public void onTextEntered(String text)
                            {
                                holder.views.description.setText(text);
                                items.get(holder.getAdapterPosition()).setComment(text);
                                AppHelper.getMessageStore().updateDesc(text, item.getCount());
                            }
                        }
                    );
                }
            });

            // Runs last so read-only state overrides any enabling done above.
            applyReadOnly(holder.views.rootLayout, holder, readOnlyForItem);
        }
        else
        {
            // Rows without a product get no listeners and are fully disabled.
            AppHelper.setEnabledRecursive(holder.views.rootLayout, false);
            showProductNotFound(holder.views, item);
        }
    }

    @Override
    public BasketAdapter.BasketViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType)
    {
        LayoutInflater inflater_ = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only
        // for layout params.
        View itemView_ = inflater_.inflate(R.layout.basket_row, parent, false);

        BasketViewHolder basketViewHolder = new BasketViewHolder(itemView_);
        return basketViewHolder;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches the row's views once per inflated row. sumWatcher is kept so a rebind can remove the
     * previous line's watcher.
     */
    class BasketViewHolder extends RecyclerView.ViewHolder {
        RowViews views;
        TextWatcher sumWatcher;
        BasketViewHolder(View itemView) {
            super(itemView);
            this.views = new RowViews();
            views.productName = (TextView) itemView.findViewById(R.id.txtProductName);
            views.salePrice = (TextInputEditText) itemView.findViewById(R.id.txtSalePrice);
            views.sumPrice = (TextInputEditText) itemView.findViewById(R.id.txtSumPrice);
            views.sumTax = (TextInputEditText) itemView.findViewById(R.id.txtSumTax);
            views.sumPriceWithDiscount = (TextInputEditText) itemView.findViewById(R.id.txtSumPriceWithDiscount);
            views.itemCount = (TextInputEditText)itemView.findViewById(R.id.txtItemCount);
            views.itemCount = (TextInputEditText)itemView.findViewById(R.id.txtItemCount);
            views.oldCount = (TextInputEditText)itemView.findViewById(R.id.txtOldCount);
            views.oldItemLayout = (TextInputLayout)itemView.findViewById(R.id.til_OldItemNo);
            views.description = (TextView) itemView.findViewById(R.id.txtdesc);
            views.discountInput = (TextInputEditText) itemView.findViewById(R.id.txtdiscount);
            views.itemCount.setFocusable(true);
            views.removeButton = (ImageButton) itemView.findViewById(R.id.imageButtonRemove);
            views.offerButton = (Button)itemView.findViewById(R.id.btnoffer);
            views.rootLayout = (LinearLayout) itemView.findViewById(R.id.root_layer);
            views.rootCardView = (CardView) itemView.findViewById(R.id.rootCardView);
            views.rootView = itemView.findViewById(R.id.rootView);

            views.priceLayout = (TextInputLayout)itemView.findViewById(R.id.til_price);
            views.priceWithDiscountLayout = (TextInputLayout)itemView.findViewById(R.id.til_price_with_discount);
            views.discountLayout = (TextInputLayout)itemView.findViewById(R.id.til_discount);
            views.itemNoLayout = (TextInputLayout)itemView.findViewById(R.id.til_ItemNo);
            views.sumPriceLayout = (TextInputLayout)itemView.findViewById(R.id.til_SumPrice);
            views.taxLayout = (TextInputLayout)itemView.findViewById(R.id.til_tax_price);
            views.subOfferIcon = (ImageView) itemView.findViewById(R.id.ivSubOffer);
        }

        /**
         * A holder for view references with no behaviour. Several ids are looked up only for
         * visibility toggling in showProductNotFound and showProductFound.
         */
        private class RowViews
        {
            TextInputEditText salePrice;
            TextInputEditText sumPrice;
            TextInputEditText sumTax;
            TextInputEditText oldCount;
            TextInputLayout oldItemLayout;
            TextInputEditText sumPriceWithDiscount;
            TextInputEditText itemCount;
            TextView description;
            public TextView productName;
            public TextInputEditText discountInput;
            ImageButton removeButton;
            Button offerButton;
            public LinearLayout rootLayout;
            public CardView rootCardView;
            public View rootView;

            TextInputLayout priceLayout;
            TextInputLayout priceWithDiscountLayout;
            TextInputLayout taxLayout;
            TextInputLayout discountLayout;
            TextInputLayout itemNoLayout;
            TextInputLayout sumPriceLayout;
            ImageView subOfferIcon;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Applies a typed discount to the line fixed at bind time. On the done action, or on any focus
     * change (gain or loss), it parses the value, stores it as the line's discountRate, persists
     * it under the line's count, refreshes totals and shows calcTotalNet in the display view.
     */
    private class PriceEditListener implements  OnEditorActionListener,OnFocusChangeListener {
        int position;
        TextView display;
        EditText input;
        CartItem product;

        private PriceEditListener(int position, EditText input, TextView display) {
            this.position = position;
            this.input = input;
            // The product is captured at construction, so caps from parseDiscount use the product
            // bound to this position.
            this.product = products.get(position);
            this.display = display;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Always returns false, so the editor action is not consumed and default handling
            // continues.
            if (AppUtils.isDoneAction(actionId, event))
            {
                BigDecimal value;

                if((value = parseDiscount(product, input)).compareTo(BigDecimal.ZERO) >=0)
                {
                    items.get(position).discountRate = value;
                    AppHelper.getMessageStore().updateDiscount(items.get(position).count, value.toString());
                    refreshBasket();
                    display.setText(AppUtils.formatDecimal(items.get(position).calcTotalNet()));
                }
            }
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            BigDecimal value;
            // Runs when focus is gained as well as when it is lost, so simply entering the field
            // re-applies its current value.
            if((value = parseDiscount(product, input)).compareTo(BigDecimal.ZERO) >=0)
            {
                try
                {
                    items.get(position).discountRate = value;
                    AppHelper.getMessageStore().updateDiscount(items.get(position).count, value.toString());
                    refreshBasket();
                    display.setText(AppUtils.formatDecimal(items.get(position).calcTotalNet()));
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the price and offer sections through their parent views and replaces the name with a
     * message containing the line's sortOrder. Locale.US keeps the number's digits ASCII.
     */
    private void showProductNotFound(BasketViewHolder.RowViews views, OrderLine item)
    {
        views.removeButton.setVisibility(View.GONE);
        ((View)views.priceWithDiscountLayout.getParent()).setVisibility(View.GONE);
        ((View)views.offerButton.getParent()).setVisibility(View.GONE);

        views.productName.setTextColor(activity.getResources().getColor(R.color.tce));
        views.productName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        views.productName.setText(
            String.format(Locale.US, activity.getString(R.string.not_found_product_with_id),  item.getSortOrder())
        );
    }

    /**
     * Restores what showProductNotFound hid. The remove button stays hidden here because
     * applyReadOnly decides its visibility at the end of binding.
     */
    private void showProductFound(BasketViewHolder.RowViews views)
    {
        AppHelper.setEnabledRecursive(views.rootLayout, true);
        views.removeButton.setVisibility(View.GONE);
        ((View)views.priceWithDiscountLayout.getParent()).setVisibility(View.VISIBLE);
        ((View)views.offerButton.getParent()).setVisibility(View.VISIBLE);

        views.productName.setTextColor(activity.getResources().getColor(R.color.tct));
        views.productName.setGravity(Gravity.RIGHT);
    }

    /**
     * Writes the count and price texts into the line, shows its gross and refreshes totals. Commas
     * are stripped, so "1,250.5" becomes a unit price of 1250.5. An unparsable or zero count gives
     * quantity 0, which also reloads the basket.
     */
    private class DiscountUpdateTask implements Runnable
    {
        TextView quantityView;
        EditText discountInput;
        TextView totalView;
        OrderLine item;
        int position;
        CartItem product;

        DiscountUpdateTask(TextView quantityView, EditText discountInput,
                           TextView totalView, OrderLine items, int position, CartItem product)
        {
            this.quantityView = quantityView;
            this.discountInput = discountInput;
            this.totalView = totalView;
            this.item = items;
            this.position = position;
            this.product = product;
        }

        @Override
        public void run()
        {
            int quantity = AppUtils.parseIntOrZero(quantityView.getText().toString());
            item.quantity = quantity;
            item.unitPrice = AppUtils.parseDecimal(discountInput.getText().toString().replaceAll(",", ""));

            totalView.setText(AppUtils.formatDecimal(item.calcGross()));

            refreshBasket();
            if (quantity == 0)
            {
                ((NewBasket) activity).reloadBasket();
            }
        }
    }

    /**
     * Writes the count text into the line and shows gross plus percentage, for example a gross of
     * 200 at 5 gives 200 + 10 = 210. It reloads the basket when isOutRegionFlag is set, and for a
     * zero count it updates totals once more after refreshBasket.
     */
    private class TaxUpdateTask implements Runnable
    {
        TextView quantityView;
        TextView totalView;
        OrderLine item;
        int position;
        CartItem product;

        TaxUpdateTask(TextView quantityView, TextView totalView, OrderLine items, int position, CartItem product)
        {
            this.quantityView = quantityView;
            this.totalView = totalView;
            this.item = items;
            this.position = position;
            this.product = product;
        }

        @Override
        public void run()
        {
            int quantity = AppUtils.parseIntOrZero(quantityView.getText().toString());
            item.quantity = quantity;
            totalView.setText(AppUtils.formatDecimal(item.calcGross()
                    .add(item.calcGross().multiply(
            new BigDecimal(product.quantityDecimals).divide(new BigDecimal(100), 4, AppConstants.roundingMode)))));

            refreshBasket();

            if(AppConstants.isOutRegionFlag)
            {
                ((NewBasket) activity).reloadBasket();
            }

            if (quantity == 0)
            {
                ((NewBasket) activity).updateTotals();
            }
        }
    }

    /**
     * Shows the fixed name-and-barcode text built at bind time.
     */
    private class ProductInfoClickListener implements OnClickListener
    {
        String text;
        ProductInfoClickListener(String text)
        {
            this.text = text;
        }

        @Override
        public void onClick(View v)
        {
            Toaster.showMessage(
            activity,
            text);
        }
    }

    /**
     * Saves the text typed into the dialog's txtinfovalue field as the line's comment, persists it
     * under the line's count and refreshes the shown text. The dialog must contain that view.
     */
    private class EditInfoClickListener implements android.view.View.OnClickListener {

        Dialog dialog;
        OrderLine item;
        int itemId;
        TextView textView;

        EditInfoClickListener(Dialog dialog, TextView textView, OrderLine item) {
            this.dialog = dialog;
            this.textView = textView;
            this.item = item;
            // Captured once, so the store key is the line's count at construction time.
            this.itemId = item.count;
        }

        @Override
        public void onClick(View view) {
            EditText txtInfoValue = dialog.findViewById(R.id.txtinfovalue);
            String text = txtInfoValue.getText().toString();
            item.comment = text;
            AppHelper.getMessageStore().updateDesc(text, itemId);

            textView.setText(
                    item.buildDisplayText(activity)
            );
            // Dismiss is guarded so a dismiss failure cannot undo the saved comment.
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation, then reports the bind-time position through the adapter's listener,
     * reloads the basket and logs the event. Inside onClick, the activity field of this class
     * shadows the adapter's field; the dialog itself is built on the adapter's activity.
     */
    private class DeleteItemClickListener implements android.view.View.OnClickListener
    {
        private int productId;
        private Activity activity;
        int quantity;
        int taxPercent;
        int position;

        DeleteItemClickListener(Activity activity, int productId, int taxPercent, int quantity, int position)
        {
            this.activity = activity;
            this.productId = productId;
            this.taxPercent = taxPercent;
            this.quantity = quantity;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            androidx.appcompat.app.AlertDialog.Builder b = new androidx.appcompat.app.AlertDialog.Builder(
                    BasketAdapter.this.activity);
            b.setMessage(BasketAdapter.this.activity.getString(R.string.alert_delete_basket_item_message))
                    .setNegativeButton(BasketAdapter.this.activity.getString(R.string.NegativeButton), null)
                    .setPositiveButton(BasketAdapter.this.activity.getString(R.string.PositiveButton),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {

                                    if (getOuter().listener != null) {
                                        getOuter().listener.mapValue(position);
                                    }

                                    if(activity != null)
                                        if(((NewBasket) activity)!=null)
                                            ( (NewBasket) activity).reloadBasket();

                                    try {
                                        // Logging is wrapped so a failure there comes after the
                                        // removal and the reload.
                                        AppHelper.getCrashReporterStore().logEvent("Delete basket item", getClass().getSimpleName()
                                                + ".OnImageButtonClickListener()."
                                                + "onClick()", "item PID :" + productId);

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                            }
                    );
            Toaster.showDialog(b.create());

        }

        /**
         * Gives the anonymous dialog callback access to the adapter's listener field.
         */
        final BasketAdapter getOuter() {
            return BasketAdapter.this;
        }
    }

    /**
     * Strips one leading '%' and caps the value. The cap starts at AppConfig2.maxDiscount, becomes
     * creditLimit when that is not larger, and is then raised to product.lineTotal if that is
     * bigger. For example, max 20, limit 10 and lineTotal 15 give a cap of 15, so input 18 returns
     * 15 and rewrites the text to "15". Accepted values are stored in lineTotal, so later caps are
     * never below the last accepted discount.
     */
    private BigDecimal parseDiscount(CartItem product, View input) {
        EditText et = (EditText) input;
        String inputText = et.getText().toString();
        if (inputText.startsWith("%")) {
            inputText = inputText.substring(1);
        }

        if (!TextUtils.isEmpty(inputText)) {
            BigDecimal maxDiscount = AppConfig2.maxDiscount;

            if(product.creditLimit.compareTo(maxDiscount) != 1)
            {
                maxDiscount = product.creditLimit;
            }

            if (maxDiscount.compareTo(product.lineTotal)<0)
                maxDiscount = product.lineTotal;

            // Non-numeric or negative input resets the field to "0" and returns zero rather than
            // throwing.
            if(!AppUtils.isNumeric(inputText)) {
                    Toaster.makeToast(AppHelper.getAppContext(),
                    activity.getString(R.string.must_enter_number), 0, -1).show();
                et.setText("0");
                return BigDecimal.ZERO;
            }

            BigDecimal discount = AppUtils.parseDecimal(inputText);
            if (discount.compareTo(BigDecimal.ZERO) == -1) {
                Toaster.makeToast(
                AppHelper.getAppContext(),
                activity.getString(R.string.t_err_discount_negative),
                Toast.LENGTH_SHORT, -1).show();

                et.setText("0");
                return BigDecimal.ZERO;
            }
            else if (discount.compareTo(maxDiscount) > 0)
            {
                Toaster.showMessage(activity, activity.getString(R.string.max_discount_verify_) + maxDiscount);

                et.setText(maxDiscount + "");

                product.lineTotal = maxDiscount;

                return maxDiscount;
            }

            product.lineTotal = discount;
        }

        return AppUtils.parseDecimal(inputText);
    }

    /**
     * An adapter-wide read-only mode disables every leaf view in the row and hides the remove
     * button. INVISIBLE keeps its space, so the row layout does not shift. Otherwise only lines
     * locked by their offer hide it.
     */
    private void applyReadOnly(ViewGroup group, final BasketViewHolder holder, boolean readOnlyForItem)
    {
        if (readOnly)
        {
            disableChildViews(group);
            holder.views.itemCount.setBackgroundDrawable(null);
            holder.views.discountInput.setBackgroundDrawable(null);
            holder.views.removeButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            if (readOnlyForItem)
            {
                holder.views.removeButton.setVisibility(View.INVISIBLE);
            }
            else
                holder.views.removeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disables only leaf views and leaves containers enabled. A Spinner is a ViewGroup, so it is
     * disabled directly instead of being descended into.
     */
    private void disableChildViews(ViewGroup group)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && !(child instanceof Spinner))
            {
                disableChildViews((ViewGroup) child);
            }
            else
            {
                try
                {
                    child.setEnabled(false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
