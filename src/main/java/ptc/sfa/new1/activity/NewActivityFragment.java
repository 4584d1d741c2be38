/*
 * Lets the user pick a visit type from a spinner, type a description, optionally capture a picture
 * through CropImageActivity, and save the whole thing as one ExitRecord in the work-order store.
 * onCreate reads the customer id and restores the start time, picture path and selected type.
 * onCreateView builds the spinner list with a placeholder at position 0 and then reapplies the
 * selected type. save() checks the input, writes the record and resets the screen for the next
 * one. The spinner listener, setActivityType and save all share selectedType, and setActivityType
 * only moves the spinner once onCreateView has created it.
 */
package ptc.sfa.new1.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.ListItem;
import welriDex.CropImageActivity;
import welriDex.Toaster;

/**
 * Records an activity, or the reason of a visit without an order: the visit type (from
 * tblvisittype), a description and, when the type needs one, a picture. The record is saved as a
 * Visit activity of the customer (0 = no customer, from the main menu) with the time the screen
 * was opened as start, the save time as end, the last location and the device log.
 */
public class NewActivityFragment extends Fragment {

    /**
     * Request code for the picture capture; onActivityResult only takes a result that carries this
     * code.
     */
    private static final int REQUEST_PICTURE = 31;

    @BindView(R.id.tv_type) TextView tvType;
    @BindView(R.id.tv_customerName) TextView tvCustomerName;
    @BindView(R.id.trCustomer) TableRow trCustomer;
    @BindView(R.id.tv_desc) TextView tvDesc;
    @BindView(R.id.tr_desc) TableRow trDesc;
    @BindView(R.id.tvRegisteredByOthers) TextView tvRegisteredByOthers;
    @BindView(R.id.iv_activity) ImageView ivActivity;
    @BindView(R.id.tv_startTime) TextView tvStartTime;
    @BindView(R.id.tr_startTime) TableRow trStartTime;
    @BindView(R.id.tv_endtTime) TextView tvEndtTime;
    @BindView(R.id.tr_endTime) TableRow trEndTime;
    @BindView(R.id.tv_capturedTime) TextView tvCapturedTime;
    @BindView(R.id.tr_captured_pic) TableRow trCapturedPic;
    @BindView(R.id.root_layer) LinearLayout rootLayer;

    private Unbinder unbinder;
    private int customerId;
    private CustomerAddress customer;
    /**
     * Index 0 is always the placeholder with id -1, so a spinner position maps straight to an
     * index in this list.
     */
    private final ArrayList<ListItem> visitTypes = new ArrayList<>();
    /**
     * -1 means no type is chosen; save() refuses any value of 0 or below.
     */
    private int selectedType = -1;
    /**
     * Kept across recreation under the bundle key "start", so a rotation does not move the start
     * of the activity.
     */
    private String startTime;
    private String picturePath;
    private Spinner typeSpinner;
    private EditText descInput;

    public static NewActivityFragment newInstance(int customerId) {
        NewActivityFragment fragment = new NewActivityFragment();
        Bundle args = new Bundle();
        args.putInt("idcus", customerId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Locale.US keeps ASCII digits whatever the device locale is, so the stored times always share
     * one pattern.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments or no "idcus", the id is 0 and customer stays null. The
        // header then hides the customer row and the picture name falls back to "activity".
        customerId = getArguments() == null ? 0 : getArguments().getInt("idcus", 0);
        if (customerId != 0)
            customer = AppHelper.getCustomerTable().getCustomer(customerId);
        // On first creation the start time is the current time; on recreation it is the saved
        // value, or the current time if none was saved.
        startTime = savedInstanceState != null ? savedInstanceState.getString("start", now()) : now();
        if (savedInstanceState != null) {
            picturePath = savedInstanceState.getString("picture");
            selectedType = savedInstanceState.getInt("type", -1);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("start", startTime);
        outState.putString("picture", picturePath);
        outState.putInt("type", selectedType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.new_activity, container, false);
        unbinder = ButterKnife.bind(this, root);
        typeSpinner = root.findViewById(R.id.sp_activity_type);
        descInput = root.findViewById(R.id.et_activity_desc);

        // onCreateView can run again on the same instance, for example when the fragment comes
        // back from the back stack; without this clear the types would be listed twice.
        visitTypes.clear();
        ListItem none = new ListItem(getString(R.string.act_choose_type));
        none.id = -1;
        visitTypes.add(none);
        visitTypes.addAll(AppHelper.getVisitTypeTable().computeChecksum());
        ArrayList<String> names = new ArrayList<>();
        for (ListItem item : visitTypes)
            names.add(item.name);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // Turns a position into a type id; position 0 gives -1 and a blank type label.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedType = visitTypes.get(position).id;
                tvType.setText(position == 0 ? "" : visitTypes.get(position).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs after the adapter is set, so the search inside can find the restored or preset id
        // among the loaded types.
        setActivityType(selectedType);

        Button pictureButton = root.findViewById(R.id.btn_activity_picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cropped picture's path comes back in the "res" extra, which onActivityResult
                // reads.
                startActivityForResult(new Intent(getActivity(), CropImageActivity.class)
                        .putExtra("capture", true)
                        .putExtra("name", customer != null ? customer.street : "activity")
                        .putExtra("isvisitor", false), REQUEST_PICTURE);
            }
        });
        root.findViewById(R.id.btn_activity_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        showHeader();
        return root;
    }

    /**
     * Called on creation and again after each save, so it must reset every row that save() can
     * change.
     */
    private void showHeader() {
        tvRegisteredByOthers.setVisibility(View.GONE);
        trDesc.setVisibility(View.GONE);
        trEndTime.setVisibility(View.GONE);
        if (customer != null) {
            tvCustomerName.setText(customer.street);
            trCustomer.setVisibility(View.VISIBLE);
        } else {
            trCustomer.setVisibility(View.GONE);
        }
        tvStartTime.setText(startTime);
        showPicture();
    }

    private void showPicture() {
        if (TextUtils.isEmpty(picturePath)) {
            trCapturedPic.setVisibility(View.GONE);
            ivActivity.setVisibility(View.GONE);
            return;
        }
        // inSampleSize 4 decodes a quarter of the width and height, so a 4000x3000 file becomes a
        // 1000x750 bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
        ivActivity.setImageBitmap(bitmap);
        ivActivity.setVisibility(View.VISIBLE);
        trCapturedPic.setVisibility(View.VISIBLE);
        // Shows the time at which the picture is displayed, so it is set again on each redisplay,
        // including after recreation.
        tvCapturedTime.setText(now());
    }

    /** Selects the visit type with this id (-1: none). */
    public void setActivityType(int typeId) {
        // Stored even before the view exists; onCreateView later applies it through this same
        // method.
        selectedType = typeId;
        if (typeSpinner == null)
            return;
        // Linear search by id; an id that is not in the list falls back to the placeholder at
        // position 0.
        for (int i = 0; i < visitTypes.size(); i++) {
            if (visitTypes.get(i).id == typeId) {
                typeSpinner.setSelection(i);
                return;
            }
        }
        typeSpinner.setSelection(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or one with no "res" path, keeps any earlier picture.
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null
                && data.getStringExtra("res") != null) {
            picturePath = data.getStringExtra("res");
            // The view may be gone when the result arrives; the path is still kept and showHeader
            // displays it later.
            if (ivActivity != null)
                showPicture();
        }
    }

    /** Checks the type (and its picture) and saves the record. */
    void save() {
        // Rejects the placeholder (-1), and also 0, before any other check.
        if (selectedType <= 0) {
            Toaster.makeText(getActivity(), getString(R.string.act_choose_type), Toast.LENGTH_SHORT, -1).show();
            return;
        }
        // Whether a picture is required depends on the chosen type, as the visit type table
        // reports it.
        if (AppHelper.getVisitTypeTable().mustHavePicture(selectedType) && TextUtils.isEmpty(picturePath)) {
            Toaster.makeText(getActivity(), getString(R.string.act_picture_required), Toast.LENGTH_SHORT, -1).show();
            return;
        }
        String description = descInput.getText().toString().trim();
        // An empty trimmed description is replaced by the type name shown in tvType.
        ExitRecord record = new ExitRecord(0, customerId, ActivityType.Visit.getCode(),
                description.isEmpty() ? String.valueOf(tvType.getText()) : description);
        record.visitType = selectedType;
        record.startDate = startTime;
        record.endDate = now();
        // A null path is stored as an empty string.
        record.pictureName = picturePath == null ? "" : picturePath;
        Location location = GpsLocationHelper.getLastLocation();
        // Prefers the current fix, then the last saved location. If both are missing, latitude and
        // longitude stay unset and the device log is empty.
        AddressResolver resolver = location != null ? new AddressResolver(location) : GpsLocationHelper.loadLastSavedLocation();
        if (resolver != null && resolver.location != null) {
            record.latitude = String.valueOf(resolver.location.getLatitude());
            record.longitude = String.valueOf(resolver.location.getLongitude());
        }
        record.deviceLog = resolver != null ? resolver.getDeviceLog() : "";
        AppHelper.getWorkOrderStore().insertActivity(record);
        // Stores the chosen type in the user settings under this key.
        AppHelper.putUserInt("activity_type_selected_key", selectedType);
        Toaster.makeText(getActivity(), getString(R.string.act_saved), Toast.LENGTH_SHORT, 1).show();

        // Prepares the next record: the text and picture are cleared and a new start time is
        // taken, but the type stays selected.
        descInput.setText("");
        picturePath = null;
        startTime = now();
        showHeader();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Releases the view references bound in onCreateView, since the fragment can outlive its
        // view.
        if (unbinder != null)
            unbinder.unbind();
        unbinder = null;
        super.onDestroyView();
    }
}
