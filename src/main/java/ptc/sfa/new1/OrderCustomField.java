/*
 * Shows the custom fields of an order, or of each changed line of a delivery, as editable table
 * rows, and saves them. onCreate reads the intent extras and builds three lists with the same
 * shape, indexed by partition and field: values, required flags and enabled flags. These come from
 * the field definitions, the stored values, the defaults and an optional JSON of overrides. Form
 * types 1 and 3 use a single partition for the whole order. Other form types give each changed
 * item its own partition, headed by a summary row. Each widget writes user changes straight into
 * fieldValues, which accept validates against fieldRequired and saves through the custom field
 * store before closing with RESULT_OK.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import welriDex.Toaster;
import ptc.sfa.Tools.PersianDatePicker;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.CartLineChange;
import ptc.sfa.new1.Classes.CustomField;

/**
 * Back and the toolbar's up button both go through confirmExit. The accept item is added only when
 * the screen is editable, so a read-only screen can only be left.
 */
public class OrderCustomField extends app.base.BaseActivity
{
    /**
     * Copied into every fieldEnabled entry, and also decides whether the accept item and the exit
     * confirmation appear.
     */
    private boolean isEditable;
    /**
     * Owner id for order-form values. Zero or below makes saveAllFields store the values as
     * temporary.
     */
    private int orderId;
    private int orderType;
    /**
     * Values 1 and 3 mean the whole-order form and set isSingleOrder; 2 builds partitions from
     * delivery changes. createDivider compares it with REQUEST_EDIT_ORDER_CODE.
     */
    private int formType;
    private boolean isSingleOrder;
    private TextView toolbarTitleView;
    /**
     * The outer index is the partition: 0 for the order form, or the position in deliveryItems.
     * The inner index is the field. fieldValues, fieldRequired and fieldEnabled use the same two
     * indexes, so all four must keep the same shape.
     */
    private ArrayList<ArrayList<CustomField>> fieldDefinitions;
    private ArrayList<ArrayList < String >> fieldValues;
    /**
     * Copy of each definition's required flag, taken before onCreate clears that flag on fields
     * that already have a stored value. Validation and the edit listeners read this copy.
     */
    private ArrayList<ArrayList < Boolean >> fieldRequired;
    private ArrayList<ArrayList < Boolean >> fieldEnabled;
    /**
     * JSON object keyed by field id; its entries override stored and default values.
     */
    private String extraFieldJson=null;
    public static final int REQUEST_NEW_ORDER_CODE  = 1;
    public static final int REQUEST_EDIT_ORDER_CODE  = 2;
    public static final int REQUEST_COPY_ORDER_CODE  = 3;
    /**
     * Set only when formType is 2, and item i is partition i. The two label lists below are
     * fetched for the same items and read by position in createDeliveryRow, which checks their
     * sizes first.
     */
    ArrayList<CartLineChange> deliveryItems;
    ArrayList<String> oldDeliveryLabels, deliveryChangeLabels;

    /**
     * Full-width layout whose height is the image_thumbnail_spacing dimension; used for divider
     * rows.
     */
    private TableRow.LayoutParams createSpacerParams()
    {
        return new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, (int)getResources().getDimension(R.dimen.image_thumbnail_spacing));
    }

    /**
     * Must run before setTitle or setTitleText, which write only to toolbarTitleView and do
     * nothing while it is null.
     */
    private void initToolbar()
    {
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);

        toolbarTitleView = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarTitleView.setText(R.string.cfs);
        setSupportActionBar(toolbar);
    }

    /**
     * Spinner adapter that builds a fresh TextView on every call and ignores convertView. getItem
     * returns null, so callers work from positions and their own list. When highlightFirst is set,
     * the placeholder at position 0 gets the red background that marks a required field.
     */
    private class OptionAdapter extends BaseAdapter
    {
        ArrayList< String > items;
        Context context;
        boolean highlightFirst;
        public OptionAdapter(Context context, ArrayList< String > items, boolean highlightFirst)
        {
            this.context = context;
            this.items = items;
            this.highlightFirst = highlightFirst;
        }

        @Override
        public View getDropDownView(int position, View convertview, ViewGroup parent)
        {
            View view;
            TextView txtView = new TextView(context);
            int aaa = AppUtils.dpToPx(10, context);
            txtView.setPadding(aaa,aaa,aaa,aaa);
            txtView.setTextColor(context.getResources().getColor(R.color.tct));
            txtView.setText(items.get(position));

            // Drop-down entries sit on white, while the closed spinner view uses a transparent
            // background.
            if(highlightFirst && position == 0) txtView.setBackgroundResource(R.drawable.back_red_light);
            else txtView.setBackgroundColor(Color.parseColor("#ffffff"));

            AppHelper.applyFont(txtView);
            view = txtView;
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater.from(context).inflate(R.layout.default_spiner, parent, false);
            TextView txtView = new TextView(context);
            // The closed view takes its padding from the m10dp dimension, while drop-down entries
            // use dpToPx(10).
            int aaa = (int)context.getResources().getDimension(R.dimen.m10dp);
            txtView.setPadding(aaa,aaa,aaa,aaa);
            txtView.setTextColor(context.getResources().getColor(R.color.tct));
            txtView.setText(items.get(position));
            AppHelper.applyFont(txtView);
            if(highlightFirst && position == 0) txtView.setBackgroundResource(R.drawable.back_red_light);
            else txtView.setBackgroundColor(Color.TRANSPARENT);
            return txtView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Goes through confirmExit so that an editable screen asks before values that were never saved
     * are dropped.
     */
    @Override
    public void onBackPressed()
    {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_custom_field);
        initToolbar();

        // getExtras() must not be null here; createIntent supplies all four keys. "type" and
        // "orderType" fall back to 1 when absent.
        orderId = getIntent().getExtras().getInt("idOrder");
        isEditable = getIntent().getExtras().getBoolean("isEditable");
        formType = getIntent().getIntExtra("type", 1);
        orderType = getIntent().getIntExtra("orderType", 1);

        // Form type 2 works on the differences between order items. Each CartLineChange later
        // becomes one partition.
        if(formType == 2)
        {
            deliveryItems = AppUtils.compareOrderItems();
            Gson itemMapper = new Gson();
            // The TypeToken keeps CartLineChange as the element type when Gson serialises the
            // list. The JSON copy is stored through AppHelper.putUserString.
            Type typeArrayList = new TypeToken<ArrayList<CartLineChange>>() {}.getType();
            String orderJson = itemMapper.toJson(deliveryItems, typeArrayList);
            AppHelper.putUserString("order_diff_between_temp_and_od", orderJson);

            oldDeliveryLabels = AppHelper.getLocalDb().getProductNames(deliveryItems);
            deliveryChangeLabels = AppHelper.getSyncQueueHelper().findUnitNames(deliveryItems);
        }
        // Every other form type, including 2, takes the per-item branch below, which reads
        // deliveryItems.
        isSingleOrder = (formType == 1 || formType == 3);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TableLayout t1 = (TableLayout) findViewById(R.id.tl);

        // Optional overrides, applied after stored values and defaults are loaded.
        if (getIntent().hasExtra("extrafield")) extraFieldJson = getIntent().getExtras().getString("extrafield");

        fieldValues = new ArrayList<>();
        fieldRequired = new ArrayList<>();
        fieldEnabled = new ArrayList<>();

        if(isSingleOrder) // fields of the whole order
        {
            ArrayList<ArrayList<CustomField>> fields = new ArrayList<>();
            // pages 1 and 3 both show the order form (structure formType 4), as the values are saved under 4
            fields.add(AppHelper.getSmsStore().getFieldsByType(ptc.sfa.new1.Classes.CustomFieldStructureTable.FORM_ORDER));

            // One partition, index 0; its three lists start empty and grow in step in the loop
            // below.
            fieldRequired.add(new ArrayList<Boolean>()); fieldValues.add(new ArrayList<String>()); fieldEnabled.add(new ArrayList<Boolean>());
            fieldDefinitions = fields;

            // For each field, this stores the required flag, the stored value for (field id,
            // orderId) and the enabled flag. A missing stored value falls back to the definition's
            // default, if there is one. A present value clears field.required, so the widget
            // starts without the red marker, while fieldRequired keeps the original flag for
            // validation.
            for (int occ = 0; occ < fieldDefinitions.get(0).size(); occ++) {
                fieldRequired.get(0).add(fieldDefinitions.get(0).get(occ).required);
                fieldValues.get(0).add(AppHelper.getCustomerFieldStore().getValue(fieldDefinitions.get(0).get(occ).id, orderId));
                fieldEnabled.get(0).add(isEditable);

                if (fieldValues.get(0).get(occ) == null) {
                    if (fieldDefinitions.get(0).get(occ).defaultValue != null) fieldValues.get(0).set(occ, fieldDefinitions.get(0).get(occ).defaultValue);
                } else {
                    fieldDefinitions.get(0).get(occ).required = false;
                }
            }

            // Runs before populateSingleTable because the widgets read fieldValues when they are
            // built. JSON entries win over both stored values and defaults.
            if (extraFieldJson != null && !TextUtils.isEmpty(extraFieldJson)) loadValuesFromJson(extraFieldJson);
            populateSingleTable(t1);
        }
        else // fields of each changed item
        {
            ArrayList<ArrayList<CustomField>> fields = new ArrayList<>();

            // Each delivery item becomes a partition that holds the fields defined for its item
            // id. Values are looked up by (field id, item id) and follow the same default and
            // required rules as the order form.
            for (int occ = 0; occ < deliveryItems.size(); occ++) {
                fields.add(AppHelper.getSmsStore().getFieldsForItem(deliveryItems.get(occ).getIdItem()));
                fieldRequired.add(new ArrayList<Boolean>());
                fieldValues.add(new ArrayList<String>());
                fieldEnabled.add(new ArrayList<Boolean>());
                // fieldDefinitions is assigned only inside this loop. An empty deliveryItems list
                // leaves it null, which the check below turns into an error toast and finish().
                fieldDefinitions = fields;

                for (int occ2 = 0; occ2 < fieldDefinitions.get(occ).size(); occ2++) {
                    fieldRequired.get(occ).add(fieldDefinitions.get(occ).get(occ2).required);
                    fieldValues.get(occ).add(AppHelper.getCustomerFieldStore().getValue(fieldDefinitions.get(occ).get(occ2).id, deliveryItems.get(occ).getIdItem()));
                    fieldEnabled.get(occ).add(isEditable);

                    if (fieldValues.get(occ).get(occ2) == null) {
                        if (fieldDefinitions.get(occ).get(occ2).defaultValue != null)
                            fieldValues.get(occ).set(occ2, fieldDefinitions.get(occ).get(occ2).defaultValue);
                    } else {
                        fieldDefinitions.get(occ).get(occ2).required = false;
                    }
                }
            }
            if (extraFieldJson != null && !TextUtils.isEmpty(extraFieldJson)) loadValuesFromJson(extraFieldJson);

            if (fieldDefinitions == null)
            {
                Toaster.make(this, getString(R.string.t_error), 0, -1).show();
                finish();
            }
            else populateTable(t1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(isEditable)
        {
            // 1111 is the id that onOptionsItemSelected matches to run onAcceptClicked.
            menu.add(Menu.NONE, 1111, Menu.NONE, R.string.accept).setIcon(R.drawable.ic_done_24dp_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                confirmExit();
                break;
            case 1111:
                onAcceptClicked();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Validates first, then saves. The form-type-2 checksum, RESULT_OK and finish() happen only
     * when every value was saved. A failed validation stays open with the toast from
     * validateRequiredFields. A failed save stays open with a generic error.
     */
    private void onAcceptClicked()
    {
        if (validateRequiredFields())
        {
            if (saveAllFields())
            {
                if(formType == 2) logOrderChanges();

                setResult(Activity.RESULT_OK);
                finish();
            } else
            {
                Toaster.make(getBaseContext(), getString(R.string.t_error), 0, -1).show();
            }
        }
    }

    private boolean saveAllFields()
    {
        boolean success = true;

        // Each value is saved under its field id and an owner. For the order form that is orderId
        // with kind 4; for an item it is the matching delivery item's id with kind 5. A failing
        // save is printed and the loop goes on, so the other fields are still saved but the result
        // becomes false.
        for (int ao = 0; ao < fieldDefinitions.size(); ao++) // ao : row
        {
            for (int a = 0; a < fieldDefinitions.get(ao).size(); a++)  // a : column
            {
                try
                {
                    // An order not saved yet (id 0) keeps its values temporary until the basket
                    // moves them onto the saved order.
                    AppHelper.getCustomerFieldStore().saveValue(fieldDefinitions.get(ao).get(a).id,
                            isSingleOrder?orderId:deliveryItems.get(ao).getIdItem(), isSingleOrder?4:5,
                            fieldValues.get(ao).get(a), isSingleOrder && orderId <= 0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Stores the message store's computeChecksum result through putUserString. It is called only
     * after a successful save in form type 2.
     */
    private void logOrderChanges()
    {
        AppHelper.putUserString("order_modification_changes", AppHelper.getMessageStore().computeChecksum());
    }

    /**
     * Editor for a "textbox" field, bound to fieldValues[partition][column]. The starting text is
     * set before the TextWatcher is attached, so setting it does not fire the watcher. A null or
     * empty value is stored back as "", so validation sees an empty string rather than null for
     * this field.
     */
    private EditText createTextBox(final CustomField field, final int partition, final int column)
    {
        final EditText txtBox = new EditText(getBaseContext());
        txtBox.setLayoutParams(createFieldLayoutParams());

        if ( !TextUtils.isEmpty(fieldValues.get(partition).get(column)) )
        {
            txtBox.setText(fieldValues.get(partition).get(column));
        }
        else
        {
            fieldValues.get(partition).set(column, "");
        }

        // The starting marker follows field.required, which onCreate cleared for fields with a
        // stored value. The listeners also check fieldRequired, so emptying such a field still
        // turns it red.
        if (field.required && txtBox.getText().toString().trim().length() == 0)
            txtBox.setBackgroundResource(R.drawable.back_red_light);
        else
            txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);

        txtBox.setGravity(Gravity.CENTER_VERTICAL);
        txtBox.setSingleLine();
        txtBox.setTextColor(getBaseContext().getResources().getColor(R.color.tct));
        txtBox.setPadding(AppUtils.dpToPx(10,getApplicationContext()), AppUtils.dpToPx(10,getApplicationContext()), AppUtils.dpToPx(10,getApplicationContext()), AppUtils.dpToPx(10,getApplicationContext()));
        txtBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable t) {
                // Every edit is written into fieldValues at once; validation and saving read only
                // that list, never the view.
                fieldValues.get(partition).set(column, t.toString());

                if(txtBox.getText().toString().trim().length() == 0 && (field.required || fieldRequired.get(partition).get(column)) )
                {
                    txtBox.setBackgroundResource(R.drawable.back_red_light);
                    txtBox.setError(getString(R.string.err_cfs_required_field));
                }
                else
                {
                    txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    txtBox.setError(null);
                }
            }
        });

        txtBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus the text is written again and the error is set or cleared. In
                // the blank-and-required case the background stays as the watcher last left it.
                if (!hasFocus)
                {
                    if(txtBox.getText().toString().trim().length() == 0 && (field.required || fieldRequired.get(partition).get(column)) )
                    {
                        txtBox.setError(getString(R.string.err_cfs_required_field));
                    }
                    else
                    {
                        txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                        txtBox.setError(null);
                    }
                    fieldValues.get(partition).set(column, txtBox.getText().toString());
                }
            }
        });

        // A disabled box still shows its value, which saveAllFields writes back unchanged.
        if ( fieldEnabled.get(partition).get(column) == false) txtBox.setEnabled(false);
        AppHelper.applyFont(txtBox); // set font

        return txtBox;
    }

    /**
     * Same binding and required handling as createTextBox, but the text is masked by the password
     * input type and transformation. Here the focus listener also resets the background in both
     * cases.
     */
    private EditText createPasswordBox(final CustomField field, final int partition, final int column) {
        final EditText txtBox = new EditText(getBaseContext());
        txtBox.setLayoutParams(createFieldLayoutParams());
        txtBox.setSingleLine();
        txtBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        txtBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
        txtBox.setTextColor(getBaseContext().getResources().getColor(R.color.tct));

        if ( !TextUtils.isEmpty(fieldValues.get(partition).get(column)) )
        {
            txtBox.setText(fieldValues.get(partition).get(column));
        }
        else
        {
            fieldValues.get(partition).set(column, "");
        }

        if ( field.required && txtBox.getText().toString().trim().length() == 0 ) txtBox.setBackgroundResource(R.drawable.back_red_light);
        else txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);

        txtBox.setGravity(Gravity.CENTER_VERTICAL);

        txtBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable t) {
                fieldValues.get(partition).set(column, t.toString());

                if(txtBox.getText().toString().trim().length() == 0 && (field.required || fieldRequired.get(partition).get(column)) )
                {
                    txtBox.setBackgroundResource(R.drawable.back_red_light);
                    txtBox.setError(getString(R.string.err_cfs_required_field));
                }
                else
                {
                    txtBox.setError(null);
                    txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                }
            }
        });

        txtBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(txtBox.getText().toString().trim().length() == 0 && (field.required || fieldRequired.get(partition).get(column)) )
                    {
                        txtBox.setBackgroundResource(R.drawable.back_red_light);
                        txtBox.setError(getString(R.string.err_cfs_required_field));
                    }
                    else
                    {
                        txtBox.setError(null);
                        txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    }
                    fieldValues.get(partition).set(column, txtBox.getText().toString());
                }
            }
        });

        AppHelper.applyFont(txtBox); // set font

        if ( fieldEnabled.get(partition).get(column) == false) txtBox.setEnabled(false);


        return txtBox;
    }

    /**
     * options is a ';'-separated list of code=label pairs. For example, "1=Yes;2=No" gives two
     * buttons tagged "1" and "2" that show Yes and No. Every pair needs an '=', since index 1 is
     * read. The tag code is what gets stored, and the initial check marks are left to
     * updateRadioSelection.
     */
    private RadioGroup createRadioGroup(final CustomField field, final int partition, final int column)
    {
        final RadioGroup rg = new RadioGroup(getBaseContext());
        rg.setOrientation(RadioGroup.VERTICAL);
        rg.setGravity(Gravity.LEFT);
        rg.setLayoutParams(createFieldLayoutParams());

        // Red only while field.required is still set, that is, when no stored value existed; the
        // first click turns it grey.
        if(field.required) rg.setBackgroundResource(R.drawable.back_red_light);
        else rg.setBackgroundResource(R.drawable.back_gray_2dp_radius);

        RadioButton rb;
        final String[] field_eles = field.options.split(";");
        rg.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));
        for (int cs = 0; cs < field_eles.length; cs++)
        {
            final String[] rb_selectedoption = field_eles[cs].split("=");
            rb = new RadioButton(getBaseContext());
            rb.setChecked(false);
            if ( fieldEnabled.get(partition).get(column) == false) rb.setEnabled(false);
            rb.setTag(rb_selectedoption[0]);
            rb.setText(rb_selectedoption[1]);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int)getResources().getDimension(R.dimen.tr_margin), 0, (int)getResources().getDimension(R.dimen.tr_margin), 0);
            rb.setLayoutParams(lp);
            rb.setGravity(Gravity.RIGHT);
            rb.setTextColor(getBaseContext().getResources().getColor(R.color.tct));
            rb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stores the option's code, taken from the tag, then re-syncs every check mark
                    // in the group from fieldValues.
                    fieldValues.get(partition).set(column, v.getTag().toString() + "");
                    rg.setBackgroundResource(R.drawable.back_gray_2dp_radius);
                    updateRadioSelection(rg, partition, column);
                }
            });
            AppHelper.applyFont(rb); // set font
            rg.addView(rb);
        }
        return rg;
    }

    /**
     * Picks the widget by field.type: textbox, password, radio, checkbox, dropdown or date. Any
     * other type gets a row with only the label. The widget goes in at index 0 and the label is
     * appended after it, so the label ends up at the far end of the row.
     */
    private View createFieldRow(final CustomField field, final int partition, final int j)
    {
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        final TableRow tr = new TableRow(getBaseContext());
        tr.setLayoutParams(params);
        tr.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_ver), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_ver));
        tr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (field.type.equals("textbox"))
        {
            tr.addView(createTextBox(field, partition, j), 0);
        }
        else if (field.type.equals("password"))
        {
            tr.addView(createPasswordBox(field, partition, j), 0);
        }
        else if (field.type.equals("radio"))
        {
            final RadioGroup rg = createRadioGroup(field, partition, j);
            // The check state is applied both before and after the group is added to the row; both
            // passes read the same stored value.
            updateRadioSelection(rg, partition, j);
            tr.addView(rg, 0);
            updateRadioSelection(rg, partition, j);
        }
        else if (field.type.equals("checkbox"))
        {
            tr.addView(createCheckBoxGroup(field, partition, j), 0);
        }
        else if (field.type.equals("dropdown"))
        {
            tr.addView(createDropdown(field, partition, j), 0);
        }
        else if (field.type.equals("date"))
        {
            tr.addView(createEditRow(field, partition, j), 0);
        }

        TextView tv = new TextView(getBaseContext());
        tv.setText(field.label);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        tv.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));
        tv.setBackgroundResource(R.drawable.back_btn_transparent);
        tv.setTextColor(getBaseContext().getResources().getColor(R.color.tct));
        // A long press on the label shows the help text if it is not blank. Returning false leaves
        // the long click unconsumed.
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if( field.help != null && field.help.toString().trim().length() > 0 ) Toaster.showMessage(OrderCustomField.this, field.help);
                return false;
            }
        });

        AppHelper.applyFont(tv); // set font
        tr.addView(tv);
        return tr;
    }

    /**
     * Position 0 is a placeholder, and positions 1..n are the labels from the code=label pairs in
     * order. The adapter highlights the placeholder when fieldRequired marks the field.
     */
    private Spinner createDropdown(CustomField field, int partition, int column)
    {
        final Spinner spinner = new Spinner(getBaseContext());
        final String[] field_eles = field.options.split(";");

        final ArrayList< String > options = new ArrayList<String>();
        options.add(getString(R.string.please_choose));

        for (String ele : field_eles)
        {
            String[] __ = ele.split("=");
            options.add(__[1]);
        }

        OptionAdapter spinnerAdapter = new OptionAdapter(getBaseContext(), options, fieldRequired.get(partition).get(column));
        spinner.setAdapter(spinnerAdapter);
        spinner.setLayoutParams(createFieldLayoutParams());

        // Restores the selection by comparing the stored value with the label half (index 1) of
        // each pair, which is what onItemSelected stores. Example: options "a=Red;b=Blue" with
        // stored "Blue" match at o = 1, so position 2 is selected. With no match the spinner stays
        // on the placeholder.
        if ( !TextUtils.isEmpty(fieldValues.get(partition).get(column)) )
        {
            for (int o = 0; o < options.size() - 1; o++)
            {
                String spinnerOptionCode = field_eles[o].split("=")[1];

                if ( spinnerOptionCode.equals(fieldValues.get(partition).get(column).toString()) )
                {
                    spinner.setSelection( o + 1 );
                    break;
                }
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder on a required field stores null, so validateRequiredFields
                // rejects it; on other fields it stores "". Any other position stores the label text at that position.
                if (fieldRequired.get(partition).get(column) && position == 0 ) fieldValues.get(partition).set(column, null);
                else if (position == 0) fieldValues.get(partition).set(column, "");
                else fieldValues.get(partition).set(column, "" + options.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Runs only for a required field still on the placeholder, and stores "".
                // Validation treats that as missing, the same as null.
                if (fieldRequired.get(partition).get(column) && spinner.getSelectedItemPosition() == 0 ) fieldValues.get(partition).set(column, "");
            }
        });

        if ( fieldEnabled.get(partition).get(column) == false) spinner.setEnabled(false);
        AppHelper.applySpinnerFont(spinner); // set font
        return spinner;
    }

    /**
     * Checks against the fieldRequired copy, so a field loaded with a stored value still may not
     * be emptied. Null and "" count as missing; whitespace-only text passes, because
     * TextUtils.isEmpty does not trim. Stops at the first missing field and shows one toast. The
     * order form has only partition 0, while item mode walks every partition.
     */
    private boolean validateRequiredFields()
    {
        if(isSingleOrder)
        {
            for (int a = 0; a < fieldRequired.get(0).size(); a++)
            {
                if (fieldRequired.get(0).get(a))
                {
                    if (fieldValues.get(0).get(a) == null || TextUtils.isEmpty(fieldValues.get(0).get(a)))
                    {
                        Toaster.make(getBaseContext(), getString(R.string.err_fill_order_cfs), 0, -1).show();
                        return false;
                    }
                }
            }
            return true;
        }
        else
        {
            for (int ao = 0; ao < fieldRequired.size(); ao++)
            {
                for (int a = 0; a < fieldRequired.get(ao).size(); a++)
                {
                    if (fieldRequired.get(ao).get(a))
                    {
                        if (fieldValues.get(ao).get(a) == null || TextUtils.isEmpty(fieldValues.get(ao).get(a)))
                        {
                            Toaster.make(getBaseContext(), getString(R.string.err_fill_order_cfs), 0, -1).show();
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    /**
     * Editable screens ask first: yes finishes without saving, and no just closes the dialog.
     * Read-only screens finish at once.
     */
    private void confirmExit()
    {
        if (isEditable)
        {
            Toaster.showDialog(new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.msg_exit_confirm))
                            .setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.btnno, null)
                            .create()
            );
        }
        else
        {
            finish();
        }

    }

    /**
     * Only form type 2, which equals REQUEST_EDIT_ORDER_CODE, shows the coloured line. Other forms
     * get INVISIBLE, which keeps the gap but hides the colour.
     */
    private View createDivider()
    {
        View rv = new View(getBaseContext());
        rv.setLayoutParams(createSpacerParams());
        rv.setBackgroundColor(getResources().getColor(R.color.userpageslidebg));
        rv.setVisibility( (formType == REQUEST_EDIT_ORDER_CODE) ? View.VISIBLE : View.INVISIBLE );
        return rv;
    }

    public AbsListView.LayoutParams createListLayoutParams()
    {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        return params;
    }

    /**
     * The margins here are raw pixels, not dimension resources.
     */
    public LinearLayout.LayoutParams createLinearParams()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
        params.setMargins(10, 0, 10, 0);

        return params;
    }

    /**
     * Returns TableRow.LayoutParams, a subclass of LinearLayout.LayoutParams. Field widgets in a
     * TableRow therefore wrap their content, share the row by weight 1 and get the tr_margin
     * dimension on every side.
     */
    public LinearLayout.LayoutParams createFieldLayoutParams()
    {
        android.widget.TableRow.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F);
        params.setMargins((int)getResources().getDimension(R.dimen.tr_margin), (int)getResources().getDimension(R.dimen.tr_margin), (int)getResources().getDimension(R.dimen.tr_margin), (int)getResources().getDimension(R.dimen.tr_margin));
        return params;
    }

    /**
     * Overrides values by field id, written as a string key. Fields missing from the JSON keep
     * their current value. In item mode the same object applies to every partition, so {"12":"x"}
     * sets every field with id 12 in every item. A parse error is printed and leaves the values
     * untouched; an error partway through keeps the overrides already applied.
     */
    private void loadValuesFromJson(String json)
    {
        try
        {
            JSONObject jsonObject;

            if(isSingleOrder)
            {
                jsonObject = new JSONObject(json);

                for (int a = 0; a < fieldDefinitions.get(0).size(); a++)
                {
                    if ( jsonObject.has(fieldDefinitions.get(0).get(a).id+"") )
                        fieldValues.get(0).set(a, jsonObject.getString(fieldDefinitions.get(0).get(a).id+""));
                }
            }
            else
            {
                for (int ao = 0; ao < deliveryItems.size(); ao++)
                {
                    jsonObject = new JSONObject(json);

                    for (int a = 0; a < fieldDefinitions.get(ao).size(); a++)
                    {
                        if ( jsonObject.has(fieldDefinitions.get(ao).get(a).id+"") )
                            fieldValues.get(ao).set(a, jsonObject.getString(fieldDefinitions.get(ao).get(a).id+""));
                    }
                }
            }
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Sets the four extras that onCreate reads. The "extrafield" overrides are not set here and
     * have to be added to the intent separately.
     */
    public static Intent createIntent(Activity activity, int id, boolean isEditable, int formType, int orderType) {
        return new Intent(activity, OrderCustomField.class)
                .putExtra("idOrder", id)
                .putExtra("isEditable", isEditable)
                .putExtra("type", formType)
                .putExtra("orderType", orderType);
    }

    /**
     * Writes into the toolbar's own title view instead of calling super, and is ignored before
     * initToolbar has run.
     */
    @Override
    public void setTitle(@StringRes int titleId)
    {
        if (toolbarTitleView != null) toolbarTitleView.setText(titleId);
    }

    void setTitleText(String titleText)
    {
        if (toolbarTitleView != null) toolbarTitleView.setText(titleText);
    }

    /**
     * Clears the table, then adds to it for each partition: a divider, the item's header from
     * createDeliveryRow, and its field rows with dividers between them. A transparent weighted
     * view follows the last field. An item with no fields gets only the divider and header.
     * deliveryItems.get(ao) relies on the partitions being in the same order as deliveryItems.
     */
    private void populateTable(TableLayout tl)
    {
        if(fieldDefinitions.size() > 0)
        {
            int a, ao;
            tl.removeAllViews();

            for (ao = 0; ao < fieldDefinitions.size(); ao++)
            {
                tl.addView(createDivider());
                tl.addView(createDeliveryRow(deliveryItems.get(ao), ao));

                for (a = 0; a < fieldDefinitions.get(ao).size(); a++)
                {
                    tl.addView(createFieldRow(fieldDefinitions.get(ao).get(a), ao, a));

                    if (a < fieldDefinitions.get(ao).size() - 1)
                    {
                        tl.addView(createDivider());
                    }
                    else
                    {
                        TableLayout.LayoutParams tParams = new TableLayout.LayoutParams(1, TableLayout.LayoutParams.MATCH_PARENT, 1F);
                        View vi = new View(getBaseContext());
                        vi.setLayoutParams(tParams);
                        vi.setBackgroundColor(Color.TRANSPARENT);
                        tl.addView(vi);
                    }
                }
            }
        }
    }

    /**
     * Same layout as populateTable, for partition 0 only and without header rows.
     */
    private void populateSingleTable(TableLayout tl)
    {
        if(fieldDefinitions.size() > 0)
        {
            tl.removeAllViews();

            for (int a = 0; a < fieldDefinitions.get(0).size(); a++)
            {
                tl.addView(createFieldRow(fieldDefinitions.get(0).get(a), 0, a));

                if (a < fieldDefinitions.get(0).size() - 1) tl.addView(createDivider());
                else
                {
                    TableLayout.LayoutParams tParams = new TableLayout.LayoutParams(1, TableLayout.LayoutParams.MATCH_PARENT, 1F);
                    View vi = new View(getBaseContext());
                    vi.setLayoutParams(tParams);
                    vi.setBackgroundColor(Color.TRANSPARENT);
                    tl.addView(vi);
                }
            }
        }
    }

    private View createDeliveryRow(CartLineChange changes, int ao)
    {
        LayoutInflater li = getLayoutInflater();
        View vi = li.inflate(R.layout.order_customfield_delivery_row, null);

        TextView tvName = (TextView) vi.findViewById(R.id.tvName);
        TextView tvCol = (TextView) vi.findViewById(R.id.tvChange);
        TextView tvOld = (TextView) vi.findViewById(R.id.tvOld);
        TextView tvNew = (TextView) vi.findViewById(R.id.tvNew);
        LinearLayout lay2 = (LinearLayout) vi.findViewById(R.id.llChanges);
        AppHelper.applyFont(vi); // set font

        // The caption defaults to the barcode or name label plus the item name. The product name
        // at the same position replaces it when one exists, and a non-blank unit name is then
        // appended in parentheses.
        String finalCaption = getString(changes.isWithoutPrevious()?R.string.barcode : R.string.name) + ": " + changes.getName();
        if(oldDeliveryLabels != null && oldDeliveryLabels.size() > ao) finalCaption = oldDeliveryLabels.get(ao);
        if(deliveryChangeLabels != null && deliveryChangeLabels.size() > ao && deliveryChangeLabels.get(ao) != null && !deliveryChangeLabels.get(ao).trim().equals(""))
        {
            finalCaption += " (" + deliveryChangeLabels.get(ao) + ")";
        }
        tvName.setText(finalCaption);

        // A line with no previous version shows the new-row label and hides the old/new panel.
        if (changes.isWithoutPrevious()) { // new row
            tvCol.setText(getString(R.string.newRow));
            lay2.setVisibility(View.GONE);
        } else {
            lay2.setVisibility(View.VISIBLE);

            // The count, price and base-price checks run in that order, and each overwrites the
            // same three views, so the last difference wins. Example: a count change from 3 to 5
            // together with a price change shows the price pair. If nothing differs, the views
            // keep whatever the layout defines.
            if (changes.getPreviousProductCount() != changes.getProductCount()) {
                tvCol.setText(R.string.delivery_header_change_count);
                tvOld.setText(changes.getPreviousProductCount() + "");
                tvNew.setText(changes.getProductCount() + "");
            }

            if (changes.getPrice().compareTo(changes.getPreviousPrice()) != 0) {
                tvCol.setText(R.string.delivery_header_change_price);
                tvOld.setText(changes.getPreviousPrice() + "");
                tvNew.setText(changes.getPrice() + "");
            }

            if (changes.getPreviousBasePrice().compareTo(changes.getBasePrice()) != 0) {
                tvCol.setText(R.string.delivery_header_change_discount);
                tvOld.setText(changes.getPreviousBasePrice() + "");
                tvNew.setText(changes.getBasePrice() + "");
            }
        }
        return vi;
    }

    /**
     * Date field. The text box is disabled, so its value changes only through the button's picker.
     * It has no text listener, which is why showDatePicker writes fieldValues itself. The weight
     * sum of 6 is split between the box (weight 1) and the button (weight 5).
     */
    private LinearLayout createEditRow(final CustomField field, final int partition, final int column)
    {
        final LinearLayout hLay = new LinearLayout(getBaseContext());
        hLay.setGravity(Gravity.CENTER);
        final EditText txtBox = new EditText(getBaseContext());
        txtBox.setLayoutParams(createFieldLayoutParams());

        if ( !TextUtils.isEmpty(fieldValues.get(partition).get(column)) )
        {
            txtBox.setText(fieldValues.get(partition).get(column));
        }
        else
        {
            fieldValues.get(partition).set(column, "");
        }

        if (field.required && txtBox.getText().toString().trim().length() == 0)
            txtBox.setBackgroundResource(R.drawable.back_red_light);
        else
            txtBox.setBackgroundResource(R.drawable.back_gray_2dp_radius);

        txtBox.setGravity(Gravity.CENTER_VERTICAL);
        txtBox.setSingleLine();
        txtBox.setTextColor(getBaseContext().getResources().getColor(R.color.tct));
        txtBox.setEnabled(false);

        hLay.setLayoutParams(createFieldLayoutParams());
        hLay.setWeightSum(6);
        hLay.setOrientation(LinearLayout.HORIZONTAL);

        hLay.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));

        Button btnSabtShamsi = new Button(getBaseContext());
        btnSabtShamsi.setText(R.string.btn_sabt);

        final LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 5F);
        btnSabtShamsi.setLayoutParams(btnParam);

        final LinearLayout.LayoutParams tbParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1F);
        txtBox.setLayoutParams(tbParam);

        btnSabtShamsi.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));
        txtBox.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));

        btnSabtShamsi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePicker(txtBox, partition, column);
            }
        });

        btnSabtShamsi.setBackgroundColor(Color.GRAY);

        hLay.addView(txtBox);
        hLay.addView(btnSabtShamsi);
        return hLay;
    }

    /**
     * Checks exactly the buttons whose tag equals the stored value; a null or unmatched value
     * leaves them all unchecked. The font is also reapplied to every child.
     */
    private void updateRadioSelection(RadioGroup rg, int partition, int column)
    {
        for (int a = 0; a < rg.getChildCount(); a++)
        {
            View view = rg.getChildAt(a);
            AppHelper.applyFont(view); // set font

            if (view instanceof RadioButton)
            {
                if (view.getTag().equals(fieldValues.get(partition).get(column)))
                    ((RadioButton) view).setChecked(true);
                else
                    ((RadioButton) view).setChecked(false);
            }
        }
   }

    /**
     * OK copies the picker's date text into both the text box and fieldValues; cancel changes
     * neither.
     */
    private void showDatePicker(final TextView txt, final int partition, final int column)
    {
        final PersianDatePicker pd = new PersianDatePicker(this);
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(pd);
        alertDialogBuilderUserInput.setPositiveButton(
                R.string.btnOk, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogBox, int id)
                    {
                        txt.setText(pd.getDisplayPersianDate().getDateText());
                        fieldValues.get(partition).set(column, pd.getDisplayPersianDate().getDateText());
                    }
                })

                .setNegativeButton(R.string.btncancel, null);

        Toaster.showDialog(alertDialogBuilderUserInput.create());
    }

    /**
     * One checkbox per code=label pair, with its view id parsed from the code (0 when the code is
     * not an integer). All boxes share one value slot, so toggling any box writes "1" or "0" for
     * the whole field and the last toggle decides.
     */
    private LinearLayout createCheckBoxGroup(final CustomField field, final int partition, final int column) {
        final LinearLayout checkBoxLayout = new LinearLayout(getBaseContext());
        checkBoxLayout.setLayoutParams(createFieldLayoutParams());
        checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
        checkBoxLayout.setPadding((int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor), (int)getResources().getDimension(R.dimen.tr_padding_hor));

        CheckBox cb;
        final String[] field_eles = field.options.split(";");

        for (int cs = 0; cs < field_eles.length; cs++) {
            final String[] cb_selectedoption = field_eles[cs].split("=");
            cb = new CheckBox(getBaseContext());
            if ( fieldEnabled.get(partition).get(column) == false) cb.setEnabled(false);
            cb.setId(AppUtils.parseIntOrZero(cb_selectedoption[0]));
            cb.setText(cb_selectedoption[1]);
            cb.setTextColor(getBaseContext().getResources().getColor(R.color.tct));
            cb.setGravity(Gravity.RIGHT);

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                    {
                        fieldValues.get(partition).set(column, "1");
                    }
                    else
                    {
                        fieldValues.get(partition).set(column, "0");
                    }
                }
            });

            // An integer stored value sets every box: zero unchecks them all and any other number
            // checks them all. The listener is already attached, so checking a box writes "1"
            // back; a stored "2", for example, becomes "1". A non-integer or empty value leaves
            // every box unchecked.
            if ( !TextUtils.isEmpty(fieldValues.get(partition).get(column)) && AppUtils.isInteger(fieldValues.get(partition).get(column)) ) {
                if (AppUtils.isInteger(fieldValues.get(partition).get(column))) {
                    if (AppUtils.parseIntOrZero(fieldValues.get(partition).get(column)) == 0)
                        cb.setChecked(false);
                    else
                        cb.setChecked(true);
                } else {
                    Toaster.make(getBaseContext(), "فیلد چک باکس مقدار نامعتبر دارد", 0, -1).show();
                }
            }

            AppHelper.applyFont(cb); // set font
            checkBoxLayout.addView(cb);
        }

        return checkBoxLayout;
    }

}
