/*
 * Builds a compound input widget: an EditText with a done icon and an edit icon that switch it
 * between editable and read-only states. Construction inflates the layout, reads styled
 * attributes, binds the three views and attaches listeners. Tapping done or the keyboard's done
 * action calls submit, which checks for a non-negative integer and prices it against the offer
 * through PricingEngine. submit then toasts the outcome, locks the field unless the result is
 * flagged, and hands the result to the public listener.
 */
package ptc.sfa.Tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import welriDex.Toaster;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.Callbacks;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.ItemInfo;
import ptc.sfa.new1.Classes.LineItem;
import ptc.sfa.new1.Classes.PricingEngine;
import ptc.sfa.new1.Classes.ProductTable;

public class PTCInputer extends LinearLayout {
    /**
     * Kept from initView for resources, toasts and the engine and table objects built later.
     */
    private Context context;

    /**
     * submit only prices and reports when this is non-null, and then calls onSaved whether or not
     * the result is flagged.
     */
    public Callbacks.SaveListener listener;

    /**
     * Passed to PricingEngine.loadInvoice in submit.
     */
    private LineItem offer;
    private CartItem product;

    private ImageView doneIcon, editIcon;
    EditText editText;
    private Typeface typeface;
    private int minValue, maxValue;

    private String text, hint;
    private int inputType;

    public PTCInputer(Context context) {
        this(context, null);
    }
    /**
     * Must run after initView inflates the layout, because the ids are looked up among this view's
     * own children.
     */
    private void bindViews() {

        editText = (EditText) findViewById(R.id.et);
        doneIcon = (ImageView) findViewById(R.id.iv_done);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
    }

    /**
     * Undoes the locked state left by submit: done is enabled and accent-tinted, edit is disabled
     * and grey, and the field is enabled again.
     */
    private void enableEditing() {
        doneIcon.setEnabled(true);
        editIcon.setEnabled(false);
        tintDrawable(doneIcon.getDrawable(), context.getResources().getColor(R.color.colorAccent));
        tintDrawable(editIcon.getDrawable(), Color.LTGRAY);
        editText.setEnabled(true);
        // Selects the whole text so typing replaces it; an empty field is skipped.
        if (editText.getText() != null && editText.getText().toString().length() > 0)
            editText.setSelection(0, editText.getText().toString().length());
    }

    private void setListeners() {
        doneIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        editIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enableEditing();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (AppUtils.isDoneAction(actionId, event)) {
                    submit();
                }
                // Returning false leaves the event unmarked as handled.
                return false;
            }
        });

    }

    /**
     * Accepts text that AppUtils.isInteger approves and that parses to zero or more, so "12"
     * passes while "-3" and "abc" fail. A null Editable is replaced by "0" and accepted.
     */
    private boolean validateInput() {
        if (editText.getText() == null) {
            editText.setText("0");
        } else {
            if (!AppUtils.isInteger(editText.getText().toString())) {
                return false;
            }
            int result = AppUtils.parseIntOrZero(editText.getText().toString());
            if (result < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the typed quantity with the stock count for the product's id, its pack size and the
     * pending order's quantity. For example, with stock 3, typing 5 gives false and typing 3 gives
     * true.
     */
    private boolean checkLimit() {
        ProductTable stockTable = new ProductTable(context);
        int noStk = stockTable.getStockCount(this.product.getId(), product.getPackSizeValue(), AppHelper.createPendingOrder().data.quantity);
        int noOrd = AppUtils.parseIntOrZero(editText.getText().toString());
        if (noOrd > noStk) {
            return false;
        }
        return true;
    }

    public PTCInputer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTCInputer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Like the other constructors this ends in initView, but defStyleRes reaches only
     * LinearLayout, not the attribute lookup.
     */
    @TargetApi(21)
    public PTCInputer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true makes the inflated children part of this layout, which bindViews
        // relies on.
        inflater.inflate(R.layout.ptc_inputer, this, true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ptc_inputter, defStyleAttr, 0);
        // attribute indices within the ptc_inputter styleable
        inputType = array.getInt(2, 0);
        hint = array.getString(1);
        text = array.getString(7);
        minValue = array.getInt(5, 0);
        maxValue = array.getInt(3, 0);
        // A TypedArray must be recycled once read.
        array.recycle();

        // Views must be bound before the setters below, since they all use editText.
        bindViews();
        setInputType(inputType);
        setHint(hint);
        setText(text);
        setRange(minValue, maxValue);
        setListeners();
    }


    private void setHelper(String hint) {
    }

    /**
     * Maps the styled code as 0 to phone, 1 to number, 2 to text with capitalised words, and 3 or
     * anything else to plain text. A missing attribute gives 0 from initView, so the phone keypad
     * is the default.
     */
    private void setInputType(int inputType) {
        switch (inputType) {
            case 0:
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case 1:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                break;
            case 3:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            default:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }

    }



    public void setOffer(LineItem offer) {
        this.offer = offer;
    }

    /**
     * Replaces the listener installed by setListeners, so the keyboard done action then no longer
     * calls submit.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setProduct(CartItem product) {
        this.product = product;
    }

    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setText(String value) {
        // A null value, such as a missing text attribute, clears the field instead.
        if (value != null) {
            editText.setText(value);
        } else {
            editText.setText("");
        }
    }

    public void setHint(String hint) {
    }

    /**
     * Does nothing when validation fails or no listener is set. The quantity (0 if parsing fails)
     * is priced against offer. A result with isSelected true is treated as an error: its label is
     * toasted, set as the field's error, and focus goes back to the field. Otherwise the quantity
     * and sort order are toasted and the field is locked with the icons swapped.
     */
    public void submit() {
        if (validateInput()) {
            if (listener != null) {
                PricingEngine pricingEngine = new PricingEngine(context);
                ItemInfo itemInfo = pricingEngine.loadInvoice(offer, AppUtils.parseIntOrZero(editText.getText().toString()));
                if (itemInfo.isSelected()) {
                    Toaster.makeText(context, itemInfo.getLabel(), 1, -1).show();
                    editText.setError(itemInfo.getLabel());
                    editText.requestFocus();
                } else {
                    Toaster.makeText(context, itemInfo.getQuantity() + "\n" + itemInfo.getSortOrder(), 1, 1).show();
                    doneIcon.setEnabled(false);
                    editIcon.setEnabled(true);
                    editText.setSelection(0);
                    editText.setEnabled(false);
                    tintDrawable(editIcon.getDrawable(), context.getResources().getColor(R.color.colorAccent));
                    tintDrawable(doneIcon.getDrawable(), Color.LTGRAY);
                }
                listener.onSaved(itemInfo);
            }
        }
    }

    private void tintDrawable(Drawable drawable, int color) {

        // Tinting goes through DrawableCompat so it also works on older platform versions.
        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapDrawable, color);
    }
}
