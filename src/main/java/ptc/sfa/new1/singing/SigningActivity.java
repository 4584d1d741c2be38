/*
 * Hosts the signature screen: it reads the reference id, sign type, customer, unique number and
 * final price from its launching intent, attaches a SigningFragment, and builds a
 * SigningPresenterImpl around that fragment and those values. Actions from the save button, the
 * back key and the toolbar menu are all forwarded to the presenter, so the activity itself holds
 * no signing logic. Callers build the launching intent with newIntent or createIntent. Both write
 * their extras under the same private keys that onCreate reads.
 */
package ptc.sfa.new1.singing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import welriDex.ActivityUtils;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;

import app.base.BaseActivity;
import app.form.FormFillingActivity;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.AppUtils;

public class SigningActivity extends BaseActivity {

	@BindView(R.id.fab_save) FloatingActionButton fabSave;

	@BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * These defaults stay in effect when the intent lacks the matching extra: refId becomes 0 and
     * the sign type becomes invoice.
     */
    private int refId = 0;
    private int signType = TYPE_INVOICE;
	private CustomerAddress customer = null;
	private String uniqueNumber = null;
	private boolean isForDelivery = false;

    private SigningContract.SigningPresenter presenter;

	private void setupViews() {
        setSupportActionBar(toolbar);
        // The listener is set before onCreate creates the presenter, so the null check covers a
        // click that arrives in that window.
        fabSave.setOnClickListener(new View.OnClickListener() {
							   @Override
							   public void onClick(View v) {
								   if (presenter != null)
									   presenter.save();
							   }
						   }
        );
        // This is only valid after setSupportActionBar above, which installs the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the activity by itself; the
        // presenter decides what happens.
        presenter.goBack();
    }



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signing);
		// This is set first so that if the activity finishes without the presenter setting another
		// result, the caller receives RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		// Binding must come before setupViews, which uses toolbar and fabSave.
		ButterKnife.bind(this);
		setupViews();

		SigningFragment fragment = (SigningFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragmentContainer);
		// After a configuration change the fragment manager restores the existing fragment, so a
		// new one is added only on first creation and no duplicate is stacked.
		if (fragment == null) {
			fragment = SigningFragment.newInstance();
			ActivityUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fragmentContainer);
		}

		signType = getIntent().getIntExtra(EXTRA_TYPE, signType);
		isForDelivery= getIntent().getBooleanExtra(EXTRA_IS_FOR_DELIVERY,false);

		String finalPrice = null;

		// Only the invoice and order types load the customer, price and unique number; any other
		// type value leaves customer and finalPrice null.
		if(signType==TYPE_INVOICE){
			customer = (CustomerAddress)getIntent().getExtras().getSerializable(EXTRA_ID_CUSTOMER);
			finalPrice = AppUtils.formatNumberText(getIntent().getExtras().getString(EXTRA_FINAL_PRICE));
			uniqueNumber = getIntent().getExtras().getString(EXTRA_UNIQUE_NUMBER, uniqueNumber);
		}
		else if(signType==TYPE_ORDER){
			customer = (CustomerAddress)getIntent().getExtras().getSerializable(EXTRA_ID_CUSTOMER);
			finalPrice = AppUtils.formatNumberText(getIntent().getExtras().getString(EXTRA_FINAL_PRICE));
			uniqueNumber = getIntent().getExtras().getString(EXTRA_UNIQUE_NUMBER, uniqueNumber);
		}

		refId = getIntent().getIntExtra(EXTRA_ID_REF, refId);
		presenter = new SigningPresenterImpl(fragment, refId,signType, customer, uniqueNumber, finalPrice);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.activity_sign_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
			    presenter.goBack();
				break;
			case R.id.action_clear:
                presenter.clear();
				break;
			case R.id.action_redo:
                presenter.redo();
				break;
			case R.id.action_undo:
                presenter.undo();
				break;
			default:
				break;
		}

		// Each handled item still falls through to super, and super's return value is what gets
		// reported.
		return super.onOptionsItemSelected(item);
	}

	private static final String EXTRA_ID_REF = "idRef";
	private static final String EXTRA_TYPE = "type";
	private static final String EXTRA_IS_FOR_DELIVERY = "isForDelivery";
	private static final String EXTRA_ID_CUSTOMER = "idCustomer";
	private static final String EXTRA_UNIQUE_NUMBER = "UniqueNumber";
	private static final String EXTRA_FINAL_PRICE = "FinalPrice";

	public static final int TYPE_INVOICE = 1;
	public static final int TYPE_ORDER = 2;

	public static final int REQUEST_SIGNING = 10;

    /**
     * finalPrice + "" turns the BigDecimal into its string form, so 1250.50 becomes "1250.50",
     * which onCreate reads back with getString and formats; a null price becomes the text "null".
     */
    public static Intent newIntent(Activity activity, int idRef, int type, CustomerAddress customer, String uniqueNumber, BigDecimal finalPrice, Boolean isForDelivery) {

        return new Intent(activity, SigningActivity.class)
                .putExtra(EXTRA_ID_REF, idRef)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_IS_FOR_DELIVERY,isForDelivery)
                .putExtra(EXTRA_ID_CUSTOMER,customer)
                .putExtra(EXTRA_UNIQUE_NUMBER,uniqueNumber)
                .putExtra(EXTRA_FINAL_PRICE,finalPrice+"");
    }


	/**
	 * This writes no final price or unique number, so onCreate finds neither key and uniqueNumber
	 * stays null.
	 */
	public static Intent createIntent(FormFillingActivity activity, int idRef, CustomerAddress customer, int type) {

		return new Intent(activity, SigningActivity.class)
				.putExtra(EXTRA_ID_REF, idRef)
				.putExtra(EXTRA_ID_CUSTOMER, customer)
				.putExtra(EXTRA_TYPE,type);
	}

}
