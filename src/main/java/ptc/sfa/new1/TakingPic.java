/*
 * Lets the user capture a picture for one customer through CropImageActivity, previews it, and on
 * save records it as a Picture activity tagged with the device location. onCreate reads the
 * customer id from the arguments and loads that customer row. The picture path arrives in
 * onActivityResult under "res" and survives recreation through the saved-state key "url". The save
 * button calls registerPicture with a LocationCallback whose three events each call
 * registerPicture again with that same callback. registerPicture stops early on any missing
 * precondition; otherwise it inserts an ExitRecord, logs the event, shows a toast and asks the
 * host activity to show details.
 */
package ptc.sfa.new1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import welriDex.CropImageActivity;
import welriDex.Toaster;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.location.LocationCallback;

public class TakingPic extends Fragment
{

     /**
      * Shared ImageLoader singleton; readArguments initialises it with the default configuration
      * each time the fragment is created.
      */
     ImageLoader tracker = ImageLoader.getInstance();


    /**
     * readArguments reads the id back from the "idcus" key, so the fragment depends on the
     * arguments this factory sets.
     */
    public static TakingPic newInstance(int customerId)
    {
        TakingPic fragment = new TakingPic();
        Bundle args = new Bundle();
        args.putInt("idcus", customerId);
        fragment.setArguments(args);
        return fragment;
    }
    @BindView(R.id.imageView)
    ImageButton imageView;

    @BindView(R.id.btnSave)
    Button btnSave;

    private final static String IMAGE_PREFIX = "IMG_";
    private final static String JPG_EXTENSION = ".jpg";
    private int customerId;
    private String pendingPath;
    CustomerAddress customer;
    Unbinder unbinder;
    /**
     * Full path of the captured image, set from the capture result or restored from saved state.
     * Null or empty means there is nothing to save.
     */
    private String picturePath;

    /**
     * Save is enabled only from here, so the button becomes usable once a picture exists. The file
     * is decoded at full size with no sampling.
     */
    private void showPicture()
    {

        btnSave.setEnabled(true);
        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
        imageView.setImageBitmap(bitmap);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 matches the launch in the image button's click handler. A result without
        // the "res" extra is ignored and leaves any earlier picture in place.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getExtras().getString("res") != null)
        {
            picturePath = data.getExtras().getString("res");
            showPicture();
        }


    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.taking_pic, container, false);

        unbinder = ButterKnife.bind(this, v);

        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the capture screen with the customer's street as the "name" extra. The
                // result comes back to onActivityResult with request code 1.
                startActivityForResult(new Intent(getActivity(), CropImageActivity.class).putExtra("capture", true).putExtra("name", customer.street).putExtra("isvisitor", false), 1);


            }
        });
        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each event (location found, error, start) calls registerPicture again with this
                // callback. Whether a record is actually written each time is decided by
                // registerPicture's early returns.
                LocationCallback anyCallback = new LocationCallback()
                {
                    @Override
                    public void onLocationFound(Location location)
                    {
                        registerPicture(this);

                    }

                    @Override
                    public void onError(Throwable error)
                    {

                        registerPicture(this);

                    }

                    @Override
                    public void onStart()
                    {

                        registerPicture(this);
                    }

                };
                // First attempt happens at once, before any location event, so the location may
                // still be missing here.
                registerPicture(anyCallback);

            }
        });

        // After recreation picturePath was already restored in onCreate, so the preview is redrawn
        // and Save re-enabled.
        if (!TextUtils.isEmpty(picturePath))
        {
            showPicture();
        }
        return v;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the ButterKnife view references; onCreateView binds them again when the view is
        // rebuilt.
        unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        // Read back under the same "url" key in readArguments.
        outState.putString("url", picturePath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate, before any view exists.
     */
    private void readArguments(Bundle savedInstanceState)
    {
        tracker.init(ImageLoaderConfiguration.createDefault(getActivity()));

        customerId = getArguments().getInt("idcus");
        customer = AppHelper.getCustomerTable().getCustomer(customerId);

        if (savedInstanceState != null)
        {
            picturePath = savedInstanceState.getString("url");
        }
    }


    /**
     * Checks run in order: a path is set, the file exists, a location exists when config requires
     * one, and the work order store allows the activity. Any failure returns without writing
     * anything.
     */
    private void registerPicture(LocationCallback locationCallback)
    {
        if (TextUtils.isEmpty(picturePath))
        {
            return;
        }

        final File pictureFile = new File(picturePath);
        if (!pictureFile.exists())
        {
            return;
        }
        Location location = null;
        try
        {
            // The callback is passed on so the helper can report later events. An exception is
            // printed and leaves location null.
            location = GpsLocationHelper.getLocation(getActivity(), true, customerId, locationCallback);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (location == null && AppConfig2.locationRequired)
            return;
        // The store receives the same callback and can still refuse, for example when location is
        // null.
        if (!AppHelper.getWorkOrderStore().canStartActivity(ActivityType.Picture,location,getActivity(), customer,locationCallback,false))
            return;

        String description = getString(R.string.customer_pic);
        ExitRecord record = new ExitRecord(0, customerId, ActivityType.Picture.getCode(), description);

        // Without a fix the coordinates are stored as "0" and deviceLog stays unset. With a fix,
        // deviceLog holds the address resolved from it.
        if (location!=null) {
            AddressResolver addressResolver=new AddressResolver(location);
            record.longitude = String.valueOf(location.getLongitude());
            record.latitude = String.valueOf(location.getLatitude());
            record.deviceLog = addressResolver.getAddress();
        }else {
            record.longitude = "0";
            record.latitude = "0";
        }
        // The full file path is stored. VisitorDashboard later opens pictureName directly as a
        // file to draw its thumbnail.
        record.pictureName = picturePath;

        AppHelper.getWorkOrderStore().insertActivity(record);
        AppHelper.getCrashReporter().logEvent("Registered pic", TakingPic.class.getSimpleName() + ".btnaddactivity.setOnClickListener()", "ok, idCustomer: " + customerId);

        // The host is cast to CustomerDashboardActivity, so hosting this fragment anywhere else
        // fails at this step.
        Toaster.makeText(getActivity(), getString(R.string.msg_success_customer_pic), 1, 1).show();

        ((CustomerDashboardActivity) getActivity()).showDetailsAndCloseDrawer();

    }

}
