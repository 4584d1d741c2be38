/*
 * An Android screen that shows a sales order basket in tabs, works out its totals, tax and
 * discount, and takes the user from validation through saving to printing and sending. init()
 * reads the launch extras and picks one of three modes: a read-only view of a stored order,
 * editing a stored order, or building a new order from the shared basket. Confirming runs
 * confirmOrder, checkLocationAndConfirm, showConfirmDialog, signOrRegister, checkGiftsAndRegister,
 * registerOrder/saveOrder and then afterRegister, which leads to a print prompt or a
 * SendOrderTask. Totals, discount, tax, the current order and the mode flags live in fields. These
 * fields are shared with the pager fragments, which call back into the public methods, and with
 * preferences kept through AppHelper.
 */
package ptc.sfa.new1.basket;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import welriDex.OrderSetDialog;
import welriDex.PendingOrder;
import welriDex.SpanBuilder;
import welriDex.Toaster;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import app.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import printer.OrderPrinter;
import printer.OrderScreenShotActivity;

import ptc.sfa.Tools.LoginSender;
import ptc.sfa.enterprise.R;
import ptc.sfa.new1.Classes.ActivityStore;
import ptc.sfa.new1.Classes.ActivityType;
import ptc.sfa.new1.Classes.AddressResolver;
import ptc.sfa.new1.Classes.AppConfig;
import ptc.sfa.new1.Classes.AppConfig2;
import ptc.sfa.new1.Classes.AppConstants;
import ptc.sfa.new1.Classes.AppHelper;
import ptc.sfa.new1.Classes.AppUtils;
import ptc.sfa.new1.Classes.PaymentLine;
import ptc.sfa.new1.Classes.CartItem;
import ptc.sfa.new1.Classes.NamedId;
import ptc.sfa.new1.Classes.CustomerAddress;
import ptc.sfa.new1.Classes.OrderRepository;
import ptc.sfa.new1.Classes.ExitRecord;
import ptc.sfa.new1.Classes.GpsLocationHelper;
import ptc.sfa.new1.Classes.ItemFinder;
import ptc.sfa.new1.Classes.ListItem2;
import ptc.sfa.new1.Classes.OfferGift;
import ptc.sfa.new1.Classes.OrderLine;
import ptc.sfa.new1.Classes.ProductUnit;
import ptc.sfa.new1.Classes.RequestType;
import ptc.sfa.new1.Classes.SalesDocument;
import ptc.sfa.new1.Classes.TempOrderTable;
import ptc.sfa.new1.OrderCustomField;
import ptc.sfa.new1.PaymentDialog;
import ptc.sfa.new1.ProductActivity2;
import ptc.sfa.new1.ProductGiftActivity;
import ptc.sfa.new1.location.LocationCallback;
import ptc.sfa.new1.orders.OrdersRefreshEvent;
import ptc.sfa.new1.singing.SigningActivity;

public class NewBasket extends BaseActivity
{
	/**
	 * Request code used when opening OrderCustomField; onActivityResult has no branch for it, so
	 * its result goes only to the base class.
	 */
	private static final int customFieldRequestCode = 685;
	/**
	 * Request code for SigningActivity; only a RESULT_OK coming back under it goes on to the gift
	 * check and registration.
	 */
	private static final int signingRequestCode = 852;
	/**
	 * Set from the "isForDeliveryForce" extra; it changes how lines are deleted and saved, which
	 * location rules apply and which custom fields are required.
	 */
	public boolean isForDelivery = false;
	/**
	 * A result under this code ends the basket with RESULT_FIRST_USER.
	 */
	final int exitRequestCode = 3;
	/**
	 * Result of ProductGiftActivity; whatever its result code, checkGiftsAndRegister runs again
	 * and recounts the gifts already in the basket.
	 */
	final int giftRequestCode = 9852;
	/**
	 * Sum of the basket's discounted line totals, or the stored unitPrice in read-only mode; the
	 * order discount and tax are not in it.
	 */
	BigDecimal totalPrice;
	/**
	 * Lines shown in the basket; reloadBasket replaces the list and removeLine/removeRelatedItems
	 * shrink it in place.
	 */
	public ArrayList<OrderLine> basketLines;
	/**
	 * Filled by loadPayTypes with the pay types for this customer; paymentIndex points into it.
	 */
	ArrayList<ListItem2> productLines;
	/**
	 * Parsed from the "lastprice" extra and passed on to the editor and to the customer balance
	 * and credit updates.
	 */
	BigDecimal lastPrice = BigDecimal.ZERO;
	private CustomerAddress customer;
	/**
	 * Written into the order's lineCount on save and passed to the screenshot screen.
	 */
	int payType;
	/**
	 * Basket quantity total, or the stored siteId in read-only mode.
	 */
	int itemCount;
	/**
	 * Taken from the "set" extra; data.typeCode selects which basket lines belong to this order.
	 * When checked is true, the order is stored with itemCount 2 and skips the credit,
	 * minimum-amount, required-product and gift checks and the balance updates.
	 */
	PendingOrder orderSet;
	/**
	 * Last GPS fix read during confirmation; saveOrder stores its latitude, longitude and resolved
	 * address on a new order.
	 */
	Location lastLocation;
	/**
	 * Result that exitBasket returns: 220 from the confirm dialog's neutral button and RESULT_OK
	 * from its positive button.
	 */
	private int resultCode = Activity.RESULT_FIRST_USER;
	/**
	 * Order tax, taken from the basket's allocateDiscount, or the stored grandTotal in read-only
	 * mode.
	 */
	private BigDecimal tax = BigDecimal.ZERO;
	/**
	 * Snackbar shown for a delivery basket that has for-all offers; an OrdersRefreshEvent
	 * dismisses it.
	 */
	private Snackbar snackbar;
	/**
	 * Order-level discount amount, capped by getMaxDiscount and stored in the order's taxAmount
	 * when saved.
	 */
	BigDecimal discount = BigDecimal.ZERO;
	private boolean instantOrder = false;
	private BasketPropertiesFragment propertiesFragment;
	private BasketBrandFragment brandFragment;

	@BindView(R.id.ivSumPriceInfo)
	ImageView ivSumPriceInfo;
	@BindView(R.id.container)
	ViewPager mViewPager;
	@BindView(R.id.tabLayout)
	TabLayout tabLayout;
	@BindView(R.id.tvSumNo)
	TextView tvTotalCount;
	@BindView(R.id.tvSumPrice)
	TextView tvTotalPrice;
	/**
	 * True while no SendOrderTask is running; it is cleared before a send starts and set again in
	 * onPostExecute, and exitBasket checks it.
	 */
	boolean isSending = true;
	private BasketOrderListFragment orderListFragment;
	/**
	 * Changed only through setShowModified. It decides whether the stock-error dialog reopens the
	 * editor or finishes, and whether it cancels the order.
	 */
	private boolean showModified = false;
	public EventBus eventBus = EventBus.getDefault();
	/**
	 * The order being viewed or built. A new one has documentId 0 until insertOrder in saveOrder
	 * gives it a real id.
	 */
	SalesDocument currentOrder;
	int customerId = 0;
	boolean editMode = false;
	boolean onlineEdit = false;
	boolean orderRegistered = false;
	private BigDecimal prepaid = BigDecimal.ZERO;
	/**
	 * Read by the pager adapter's getCount; it must be set before init() creates the adapter.
	 */
	boolean threePagesMode;
	/**
	 * Maximum discount percent parsed from config; null or zero turns the discount cap off, so the
	 * cap becomes zero.
	 */
	BigDecimal discountPercent;
	private boolean readOnly;
	/**
	 * sendStatusCode of a read-only order, or 0 when editing; onCreateOptionsMenu uses it to pick
	 * the menu items.
	 */
	private int sentState = 0;
	private boolean orderByPhone;
	private int editRequestCode = 5202;
	/**
	 * Makes afterRegister show the print prompt only once per registration, which stops
	 * afterRegister from calling itself over and over.
	 */
	boolean firstPrint = true;
	/**
	 * Index of the selected pay type in productLines, set by findPaymentIndex and read by the
	 * credit check.
	 */
	int paymentIndex;

	/**
	 * Saves through saveOrder and turns its empty-string result into a silent stop; on success it
	 * shows the request type label with the new unique number.
	 */
	private String registerOrder()
	{
		String uniqueNumber = saveOrder();
		if (uniqueNumber.equals(""))
			return "";
		AppHelper.getLogger().log(
				"ORDER REGISTERED", NewBasket.class.getSimpleName() + ".----alert(pos btn)", "");
		String msg = RequestType.fromCode(orderSet.data.typeCode).getLabel() + " " + getString(R.string.saved) + " : " + uniqueNumber;
		Toaster.make(AppHelper.getContext(), msg, 1, 1).show();
		return uniqueNumber;

	}

	/**
	 * For an unchecked set, it gets the gift offers that fit the current pay type (0 when no pay
	 * types are loaded), customer price kind and delivery mode. It takes off the gifts already in
	 * the basket for each offer, drops offers that are used up, and splits the rest into
	 * free-product gifts and tag gifts for handleGifts. It always returns an empty string.
	 */
	private String checkGiftsAndRegister()
	{
		if (orderSet.checked)
		{
			afterRegister(registerOrder());
			return "";
		}
		ArrayList<ListItem2> list = productLines;
		int selectedPayment;
		if (list != null && list.size() > 0)
			selectedPayment = payType;
		else
			selectedPayment = 0;
		ArrayList<OfferGift> alOffer_Gift = AppHelper.getOffers().findApplicableGifts(currentOrder.documentId, selectedPayment, customer.kind, isForDelivery);
		ArrayList<Integer> position_must_remove = new ArrayList<Integer>();
		if (alOffer_Gift != null && alOffer_Gift.size() > 0)
		{
			for (int i = 0; i < alOffer_Gift.size(); i++)
			{
				// Gifts of this offer already chosen in the basket
				int count_OrderSelected = AppHelper.getBasket().sumPnoByOffer(
						alOffer_Gift
								.get(i).offerId
				);
				// Remaining gift count: an offer granting 3 with 2 already in the basket keeps 1;
				// with 3 already in the basket it reaches 0 and is marked for removal.
				alOffer_Gift.get(i).count -= count_OrderSelected;
				if (alOffer_Gift.get(i).count <= 0)
				{
					position_must_remove.add(i);
				}
			}
			if (position_must_remove.size() > 0)
			{
				// Removes from the highest marked index down, so the indices that are still
				// waiting stay valid; for marks [1,3], removing 1 first would move the old index 3
				// to 2.
				for (int i = position_must_remove.size() - 1; i >= 0; i--)
				{
					try
					{

						alOffer_Gift.remove(((Integer) position_must_remove.get(i)).intValue());
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			ArrayList<OfferGift> must_PayGift = new ArrayList<OfferGift>();
			ArrayList<OfferGift> must_FreeGift = new ArrayList<OfferGift>();
			for (int i = 0; i < alOffer_Gift.size(); i++)
			{
				OfferGift offerGift = alOffer_Gift.get(i);
				// A gift with tagId 0 and no product goes into neither list, so it is dropped.
				if (offerGift.tagId == 0
						&& offerGift.productId > 0
						)
				{
					must_FreeGift.add(offerGift);
				}
				else if (offerGift.tagId > 0
						)
				{
					must_PayGift.add(offerGift);
				}
			}
			handleGifts(must_FreeGift, must_PayGift);
		}
		else
		{
			afterRegister(registerOrder());

		}
		return "";
	}

	/**
	 * Signing is needed only when both signing config flags are on and the KEY_SIGNING_DISABLED
	 * preference is not "1"; the signer's RESULT_OK comes back through onActivityResult and
	 * continues into checkGiftsAndRegister.
	 */
	private void signOrRegister()
	{
		if (AppConfig2.hasSigning && AppConfig2.signOrders && !AppHelper.getPref(AppConstants.KEY_SIGNING_DISABLED, "0").equals("1"))
		{
			SalesDocument t = currentOrder;
			Intent intent = SigningActivity.newIntent(
					this, t.documentId, 1, customer, t.getDisplayText(), getFinalPrice(), Boolean.valueOf(isForDelivery));
			startActivityForResult(intent, signingRequestCode);
		}
		else
		{
			checkGiftsAndRegister();
		}
	}

	/**
	 * Called from onPostResume, so the for-all offers snackbar comes back each time the screen
	 * resumes while those offers remain.
	 */
	private void showOrderForAllSnackbar()
	{
		if (isForDelivery && currentOrder != null && AppHelper.getBasket().hasForAllOffers())
		{
			snackbar = Toaster.makeSnackbar(this, mViewPager);
			if (snackbar != null) snackbar.show();

		}
	}

	/**
	 * Lowers the discount to the current cap when it is above it, redraws the total and writes the
	 * capped value into the properties field. Example: total 1000 with a 5% cap gives 50, so a
	 * discount of 80 becomes 50. It then refreshes the field's hint; if the discount is still
	 * above the cap in an editable basket, the discount is reset to zero.
	 */
	private void checkMaxDiscount()
	{
		if (discount.compareTo(getMaxDiscount()) == 1)
		{
			discount = getMaxDiscount();
			showTotalPrice();
			if (propertiesFragment != null)
			{
				propertiesFragment.etDiscount.setText(AppUtils.formatDecimal(discount));
			}
		}
		if (propertiesFragment != null)
		{
			propertiesFragment.tilDiscount.setHint(getMaxDiscountHint());
			if (discount.compareTo(getMaxDiscount()) == 1 && !isReadOnly())
			{
				discount = BigDecimal.ZERO;
				propertiesFragment.resetDiscount();
			}
		}
	}

	/**
	 * Java precedence reads this as !orderRegistered || (isSending && code != 475). An order that
	 * is not registered always exits; a registered one exits only when no send is running and the
	 * last server response was not 475.
	 */
	private void exitBasket()
	{
		if (!orderRegistered || isSending && AppConfig.getLastResponseCode() != 475)
		{
			setResult(resultCode);
			AppHelper.resetBasket();
			finish();
		}
	}

	/**
	 * Precedence groups this as !isForDelivery || !isOrderHashChanged() || (!isOrderModified() &&
	 * complete). Outside delivery mode, or when the stored hash still matches, it passes;
	 * otherwise the basket must also be unmodified and have its deliveryOrder fields complete.
	 */
	private boolean isDeliveryCustomFieldsValid()
	{
		return !isForDelivery
				|| !isOrderHashChanged() || !isOrderModified() &&
				AppHelper.getCustomFields()
						.isCompleteForDelivery(AppHelper.getCustomFieldSettings().getGroup("deliveryOrder"),
								orderSet.getOrderType().getCode());
	}

	/**
	 * Pay types are limited to the customer's type only when that type is set and
	 * payTypesByCustomerType is on; otherwise the full list is used.
	 */
	private void loadPayTypes()
	{
		if (customer.typeId != 0 && AppConfig2.payTypesByCustomerType)
			productLines = AppHelper.getPayTypes().getForCustomerType(customer.typeId);
		else
			productLines = AppHelper.getPayTypes().getAll();
	}

	/**
	 * The total shown is totalPrice - discount + tax. Both the neutral and the positive buttons
	 * set resultCode and go to signOrRegister, while the negative button only closes the dialog.
	 */
	private void showConfirmDialog()
	{

		String title = (getString(R.string.update_customer) + ": " + customer.street);
		String total = getString(R.string.total_price) + ": " + AppUtils.formatDecimal(totalPrice.subtract(discount).add(tax));
		String desc = getString(R.string.description) + ": " + getComment();

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(
				Html.fromHtml(
						title + "<br/><br/>"
								+ total + "<br/><br/>"
								+ desc + "<br/><br/>"
				)
		);
		ab.setNeutralButton(getString(isForDelivery ? R.string.btn_deliver_and_exit : R.string.btn_ok_and_exit), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				resultCode = 220;
				signOrRegister();

			}
		});

		ab.setNegativeButton(R.string.btnno, null);

		ab.setPositiveButton(R.string.btnyes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{
				resultCode = Activity.RESULT_OK;
				signOrRegister();
			}

		});
		AlertDialog alert = ab.create();
		Toaster.show(alert);

	}

	/**
	 * Adds every payment recorded under the order's unique number to prepaid, which starts at
	 * zero; init calls it once.
	 */
	private void loadPrepaid()
	{
		if (currentOrder != null)
		{
			ArrayList<PaymentLine> items
					= AppHelper.getPayments()
					.getPaymentsByUnique(currentOrder.getText());
			BigDecimal sum = prepaid;
			for (int i = 0; i < items.size(); i++)
			{
				sum = sum.add(items.get(i).amount);
			}
			prepaid = sum;
		}
	}

	/**
	 * Runs the checks in order and stops at the first one that fails: discount input, credit
	 * limit, order custom fields, then delivery custom fields. Only after all of them does the
	 * location-gated confirm dialog open. Switching to page 0 first shows the properties tab where
	 * discount errors appear.
	 */
	private void confirmOrder()
	{
		mViewPager.setCurrentItem(0, true);

		// Validating Discount
		if (!validateDiscount())
			return;

		// Checking Credit increase should or not
		if (!orderSet.checked
				&& AppConfig2.checkCredit
				&& totalPrice.compareTo(customer.creditLimit) == 1)
		{
			// Going over the credit limit blocks only when the selected pay type's type is not 0.
			// Example: limit 500 and total 700 show an excess of 200.
			if (productLines != null && productLines.size() > 0 && productLines.get(paymentIndex).type != 0)
			{
				Toaster.alert(
						this,
						String.format(
								getString(R.string.msg_err_more_than_credit),
								AppUtils.formatDecimal(totalPrice.subtract(customer.creditLimit))
						)
				);

				return;
			}
		}
		// Checking the order's custom fields are filled.
		if (!isCustomFieldsValid())
		{
			openCustomFields(1, true);

			Toaster.make(AppHelper.getContext(),
					getString(R.string.t_err_basket_order_cfs_required),
					Toast.LENGTH_SHORT,
					-1
			).show();

			return;
		}
		// Checking the order's custom fields are filled in delivery mode.
		if (!isDeliveryCustomFieldsValid())
		{
			openCustomFields(2, true);

			Toaster.make(AppHelper.getContext(),
					getString(R.string.t_err_basket_order_cfs_required_for_delivery),
					Toast.LENGTH_SHORT,
					-1
			).show();

			return;
		}
		// Resets the stored pay type to 5000, the same default findPaymentIndex uses when none is
		// stored.
		AppHelper.putInt("basketPayType_def", 5000);
		// onStart calls back with null, which skips the location branch and shows the confirm
		// dialog; a found fix or an error runs the check again with the same callback.
		checkLocationAndConfirm(new LocationCallback()
		{
			@Override
			public void onLocationFound(Location location)
			{
				checkLocationAndConfirm(this);
			}

			@Override
			public void onError(Throwable e)
			{
				checkLocationAndConfirm(this);
			}

			@Override
			public void onStart()
			{
				checkLocationAndConfirm(null);
			}
		});
	}

	/**
	 * The order of steps matters. orderSet has to be read before any branch uses its typeCode, and
	 * the customer has to be known before loadPayTypes. currentOrder must exist before the pager
	 * adapter reads getDisplayText and before updateTotals reads it.
	 */
	private void init()
	{
		if (getIntent().hasExtra("set"))
			orderSet = (PendingOrder) getIntent().getExtras().get("set");
		if (getIntent().hasExtra("fromshowmod"))
		{
			setShowModified(
					getIntent().
							getBooleanExtra("fromshowmod", false)
					, "init() getIntent().getBooleanExtra( fromshowmod , false)");
		}
		customerId = getIntent().getIntExtra("idcus", 0);
		editMode = getIntent().getBooleanExtra("editmode", false);
		onlineEdit = getIntent().getBooleanExtra("isOnlineEdit", false);
		isForDelivery = getIntent().getBooleanExtra("isForDeliveryForce", false);
		readOnly = getIntent().getBooleanExtra("readonly", false);
		orderByPhone = getIntent().getBooleanExtra("orderByByPhone", false);
		AppHelper.putBoolean("IS_FOR_DELIVERY_FORCE", isForDelivery);
		// A read-only view starts from an empty shared basket, so leftover lines do not mix with
		// the stored order.
		if (readOnly)
			AppHelper.resetBasket();
		if (getIntent().hasExtra("CurrentCustomer"))
		{
			customer = (CustomerAddress) getIntent().getExtras().getSerializable("CurrentCustomer");
			if (customer != null)
				customerId = customer.counter;
		}
		else
		{
			customer = AppHelper.getCustomers()
					.getCustomer(customerId);
		}
		// A missing customer only gets a toast here; init still goes on.
		if (customer == null)
			Toaster.make(this, getString(R.string.customer_not_found), Toast.LENGTH_SHORT, -1).show();
		else
			loadPayTypes();

		if (getIntent().hasExtra("instantmode"))
		{
			showOrderSetDialog();
		}
		lastPrice = AppUtils.parseDecimal(getIntent().getStringExtra("lastprice"));
		discountPercent = AppUtils.parseDecimal(AppConfig2.maxDiscountPercent);
		// Read-only view: loads the stored order and its lines and keeps its send status. Edit or
		// online edit: the lines come from the shared basket for this type and sentState is 0.
		// Anything else builds a new order.
		if (readOnly && !editMode && !onlineEdit)
		{
			currentOrder = AppHelper.getOrders()
					.getOrderByUniqueNumberAndSource(
							getIntent().
									getStringExtra("uniquenum")
							, Boolean.valueOf(isForDelivery));
			if (currentOrder != null)
			{
				sentState = currentOrder.sendStatusCode;
				basketLines = AppHelper.getOrderLines()
						.getLinesForOrder(
								currentOrder.documentId
								, isForDelivery);
			}
		}
		else
		{
			if ((editMode || onlineEdit) && !readOnly)
			{
				currentOrder = AppHelper.getOrders()
						.getOrderByUniqueNumberAndSource(
								getIntent().getExtras().getString("uniquenum")
								, Boolean.valueOf(isForDelivery));
				basketLines = AppHelper.getBasket()
						.getItemsWithUnits(
								orderSet.data.typeCode, Boolean.valueOf(isForDelivery));
				sentState = 0;


			}
			else
			{
				// A new order gets a fresh unique number and alternate text, itemCount 1 (or 2 for
				// a checked set), and documentId 0, which tells saveOrder it still needs an
				// insert.
				currentOrder = new SalesDocument();
				currentOrder.setText(AppHelper.getOrders()
						.buildUniqueNumber());
				currentOrder.setAlternateText(AppHelper.getOrders()
						.computeChecksum());
				currentOrder.itemCount = 1;
				currentOrder.documentId = 0;

				if (orderSet.checked)
					currentOrder.itemCount = 2;
				basketLines = AppHelper.getBasket()
						.getItemsByOrderType(orderSet.data.typeCode);
				updateItemsDiscount();
			}

		}
		// With no order, the screen closes before the pager is built, because the adapter and the
		// totals both dereference currentOrder.
		if (currentOrder == null)
		{
			Toaster.make(getApplicationContext(), getString(R.string.t_error)
							+ " - 12\n\u0633\u0641\u0627\u0631\u0634 \u0631\u0627 \u0628\u0633\u062a\u0647 \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0642\u062f\u0627\u0645 \u06a9\u0646\u06cc\u062f!"
					, Toast.LENGTH_SHORT, -1).show();

			finish();
			return;
		}
		loadPrepaid();
		// Set up the ViewPager with the sections adapter.
		BasketPagerAdapter mSectionsPagerAdapter = new BasketPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 3 keeps every tab's fragment created while switching pages, so the fragment
		// references held by this activity stay live.
		mViewPager.setOffscreenPageLimit(3);

		tabLayout.setupWithViewPager(mViewPager);
		// Turns a 5dp indicator height into pixels for the current screen density.
		tabLayout.setSelectedTabIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
		AppHelper.styleTabs(tabLayout);

		// Runs after the pager is set, so a properties fragment that already exists gets the tax
		// and the discount hint.
		updateTotals();

		View.OnClickListener onClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPriceInfo();
			}
		};
		ivSumPriceInfo.setOnClickListener(onClickListener);
		tvTotalPrice.setOnClickListener(onClickListener);

	}

	private void setupToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		titleView = toolbar.findViewById(R.id.tvToolbarTitle);
		titleView.setText(R.string.basket);
		setSupportActionBar(toolbar);
	}

	/**
	 * True only when a stored modification checksum exists and differs from the basket's current
	 * checksum; an empty or null preference gives false.
	 */
	private boolean isOrderModified()
	{
		String orderModData = AppHelper.getPref("order_modification_changes", "");
		return (orderModData != null && !orderModData.equals("")) && !orderModData.equals(AppHelper.getBasket()
				.computeChecksum());
	}

	/**
	 * Compares, ignoring case, the hash stored under "orderHash_" plus documentId with the
	 * basket's current checksum; with no stored hash, or a negative id, it reports no change.
	 */
	private boolean isOrderHashChanged()
	{
		boolean result = false;
		String orderModData = AppHelper.getPref("orderHash_" + currentOrder.documentId, "");
		if ((orderModData != null && !orderModData.equals("")) && currentOrder.documentId >= 0)
		{
			String latestModData = AppHelper.getBasket()
					.computeChecksum();
			if (latestModData != null && !latestModData.equalsIgnoreCase(orderModData))
			{
				result = true;
			}
		}
		return result;
	}

	/**
	 * Passes when the set is checked, when the customer has no required products, or when none of
	 * the required products for the customer's tags are missing.
	 */
	private boolean hasRequiredProducts()
	{
		if (orderSet.checked)
			return true;
		if (!AppHelper.getCustomers().hasRequiredProducts(customerId) ||
				AppHelper.getRequiredProducts().getMissing(
						customer.idTagsInfo,
						orderSet.data.active
				).size() <= 0
				)
			return true;

		return false;
	}

	/**
	 * Gets the shared state ready and opens ProductActivity2 to edit this order. Nothing happens
	 * unless the order's sequence maps to a request type and getAnbarById finds data. The editor's
	 * result under editRequestCode then finishes this screen with RESULT_OK.
	 */
	private void openEditor()
	{
		AppHelper.putPref("Enterstore-StartTime", AppHelper.imageLoader.now());
		CustomerAddress orderCustomer = AppHelper.getCustomers().getCustomer(currentOrder.customerId);
		AppHelper.putPref("Enterstore-StartTime_Customer", String.valueOf(orderCustomer.counter));
		AppHelper.putPref("Enterstore-StartTime_CusName", orderCustomer.street);

		RequestType type = AppHelper.getSession().getTypeByAnbar(currentOrder.sequence);
		boolean f = type != RequestType.none;
		if (f)
		{

			PendingOrder currSet = new PendingOrder();
			currSet.data = AppHelper.getSession().getAnbarById(currentOrder.sequence);
			if (currSet.data != null)
			{
				// Rebuilds the checked flag from itemCount, the way saveOrder stored it (2 means
				// checked).
				currSet.checked = currentOrder.itemCount == 2;

				if (!isForDelivery)
				{
					// Delivery mode keeps the basket's content; resetBasket runs in both modes.
					AppHelper.getBasket().clear();
				}
				AppHelper.resetBasket();
				Intent intent = null;
				// The older product screen (view-type preference false) is ProductActivity2 as well.
				if (!AppHelper.getBoolean("pref_product_view_type", true) && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)

					intent = new Intent(this, ProductActivity2.class);
				else
					intent = new Intent(this, ProductActivity2.class);
				AppHelper.putBoolean(AppConstants.orderEditKey, true);
				AppHelper.putInt(AppConstants.orderEditIdKey, currentOrder.documentId);
				intent.putExtra("editmode-idorder", currentOrder.documentId);
				intent.putExtra("editmode", true);
				intent.putExtra("fromshowmode", true);
				intent.putExtra("set", currSet);
				intent.putExtra("uniquenum", currentOrder.getText());
				intent.putExtra("CurrentIdCustomer", currentOrder.customerId);
				intent.putExtra("lastprice", "" + lastPrice.toString());
				// A customer without a price kind gets the price list table's checksum as
				// priceListId, and that value is saved back onto the customer record.
				if (customer.kind == 0)
				{
					AppHelper.getProducts().priceListId = AppHelper.getPriceListTable().computeChecksum();
					customer.kind = AppHelper.getProducts().priceListId;
					AppHelper.getCustomers().setPriceKind(AppHelper.getProducts().priceListId);
				}
				else
					AppHelper.getProducts().priceListId = customer.kind;
				AppHelper.getOrders().setCurrentCustomer(customer.counter);
				AppHelper.getOfferTable().updateProductOffers(customer.kind);
				TempOrderTable.currentOffer = customer;
				AppHelper.getSession().selectAnbar(type);
				setResult(RESULT_FIRST_USER);
				startActivityForResult(intent, editRequestCode);
			}
		}
	}

	/**
	 * True when the "orderinfo" custom-field group is complete for the current order id.
	 */
	private boolean isCustomFieldsValid()
	{
		return AppHelper.getCustomFields()
				.isComplete(
						AppHelper.getCustomFieldSettings().getGroup("orderinfo")
						, currentOrder.documentId);
	}

	/**
	 * Moves the temporary custom fields and payments onto the order id and clears activity 0 for
	 * it; the order needs its final documentId first, so saveOrder calls this only after the
	 * insert or update.
	 */
	private void attachOrderData()
	{
		AppHelper.getOrders().setCurrentCustomer(customer.counter);
		AppHelper.getCustomFields().moveToOrder(currentOrder.documentId);
		AppHelper.getPayments().attachToOrder(currentOrder.documentId);
		AppHelper.getActivities().clearActivity(0, currentOrder.documentId);
	}

	/**
	 * Each value is saved in its own try block, so if one fails (for example with no properties
	 * fragment) the rest are still saved; onPause saves the same keys.
	 */
	private void saveProperties()
	{
		try
		{
			AppHelper.putPref("basketOrdersDesc_", (propertiesFragment.getDescription() == null ? "" : propertiesFragment.getDescription()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			AppHelper.putBoolean("basketIsOrderInstantOrNot", propertiesFragment.isInstantOrder());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			AppHelper.putInt("basketPayType_def", propertiesFragment.getPayType());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws "count: N" with the number in localized digits and tinted.
	 */
	private void showTotalCount()
	{
		SpanBuilder b = new SpanBuilder(getString(R.string.count) + ": ");
		b.appendWithSpans(
				AppUtils.localizeDigits("" + itemCount)
				, new Object[]{new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tcw))});
		tvTotalCount.setText(b);
	}

	/**
	 * Shows totalPrice rounded to decimalPlaces, minus discount, plus tax. Example: 100.00 with a
	 * discount of 10 and tax of 9 shows 99.00. The line-discount subtotal is refreshed afterwards.
	 */
	private void showTotalPrice()
	{
		SpanBuilder b = new SpanBuilder(getString(R.string.total_price) + ": ");
		b.appendWithSpans(
				AppUtils.formatDecimal(totalPrice.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode)
						.subtract(discount)
						.add(tax))
				, new Object[]{new ForegroundColorSpan(ContextCompat.getColor(this, R.color.tcw))});
		tvTotalPrice.setText(b);
		updateItemsDiscount();
	}
	/**
	 * currentOrder.subtotal holds the line discounts, so the gross price is totalPrice + subtotal.
	 * Example: total 900, line discounts 100, order discount 50 and tax 45 give gross 1000, final
	 * 895, gross plus tax 1045 and total discount 150.
	 */
	private void showPriceInfo()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.order_price_info, null);
		((TextView)view.findViewById(R.id.tvWholePriceWithoutTaxAndDiscount)).setText(AppUtils.formatDecimal(totalPrice.add(currentOrder.subtotal)));
		((TextView)view.findViewById(R.id.tvTax)).setText(AppUtils.formatDecimal(tax));
		((TextView)view.findViewById(R.id.tvProductsDiscount)).setText(AppUtils.formatDecimal(currentOrder.subtotal));
		((TextView)view.findViewById(R.id.tvOrderDiscount)).setText(AppUtils.formatDecimal(discount));
		((TextView)view.findViewById(R.id.tvWholePriceWithTaxAndDiscount)).setText(AppUtils.formatDecimal(totalPrice.subtract(discount).add(tax)));
		// Errors while filling or showing the two combined rows are logged, and the dialog opens
		// without them.
		try
		{
			((TextView)view.findViewById(R.id.tvTaxAndTotalPrice)).setText(AppUtils.formatDecimal(totalPrice.add(currentOrder.subtotal).add(tax)));
			((TextView)view.findViewById(R.id.tvTotalDiscount)).setText(AppUtils.formatDecimal(currentOrder.subtotal.add(discount)));
			((View)((TextView)view.findViewById(R.id.tvTaxAndTotalPrice)).getParent()).setVisibility(View.VISIBLE);
			((View)((TextView)view.findViewById(R.id.tvTotalDiscount)).getParent()).setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AlertDialog alert = ab.create();
		alert.setView(view);
		alert.setButton(DialogInterface.BUTTON_POSITIVE,
				AppHelper.getContext().getString(R.string.btnOk),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
		Toaster.show(alert);
	}
	private void showEditNotAllowed()
	{
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(getString(R.string.msg_unable_edit_delete_order_server_setting));
		ab.setPositiveButton(R.string.btnOk, null);
		AlertDialog alert = ab.create();
		Toaster.show(alert);
	}

	/**
	 * Adds up each line's calcDiscountAmount into currentOrder.subtotal; when there are no lines,
	 * the subtotal stays as it is.
	 */
	private void updateItemsDiscount()
	{
		if (basketLines != null)
		{
			BigDecimal sum = new BigDecimal(0);
			for (OrderLine line : basketLines)
			{
				sum = sum.add(line.calcDiscountAmount());
			}
			if (currentOrder != null)
				currentOrder.subtotal = sum;
		}
	}

	/**
	 * Returns false when there is no discount field, when the text is not numeric (the text is
	 * selected for retyping), or when the value is above the cap. A negative value is reset to 0
	 * and accepted. Any other value is stored and the totals are recomputed. If the isNumeric
	 * check throws, the error is logged and parsing goes ahead.
	 */
	private boolean validateDiscount()
	{
		if (propertiesFragment != null && propertiesFragment.etDiscount != null)
		{
			try
			{
				if (!AppUtils.isNumeric(propertiesFragment.etDiscount.getText().
						toString()))
				{
					Toaster.make(AppHelper.getContext(), getString(R.string.t_err_must_enter_number_for_discount),
							Toast.LENGTH_SHORT, -1).show();
					propertiesFragment.etDiscount.setSelection(0, propertiesFragment.etDiscount.getText()
							.toString().length());
					return false;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			{
				BigDecimal discountSet = AppUtils.parseDecimal(propertiesFragment.etDiscount.getText().
						toString());

				// Check discount input value overflow
				if (discountSet.compareTo(getMaxDiscount()) == 1)
				{
					propertiesFragment.showDiscountError();

					return false;
				}
				// Check discount is negative
				else if (discountSet.compareTo(BigDecimal.ZERO) == -1)
				{
					// If negative discount exists, must be zero
					propertiesFragment.etDiscount.setText("0");

					discount = BigDecimal.ZERO;
					updateTotals();

					return true;
				}

				// If discount is not equal with last set
				if (this.discount.compareTo(AppUtils.parseDecimal(propertiesFragment.etDiscount.getText().toString())) != 0)
				{
					// A changed, non-empty, non-zero discount has its text recolored.
					if (propertiesFragment.etDiscount.getText().toString().trim().length() > 0
							&& !propertiesFragment.etDiscount.getText().toString().equals("0"))
					{
						propertiesFragment.etDiscount.setTextColor(getResources().getColor(R.color.tc));
					}
				}


				this.discount = AppUtils.parseDecimal(propertiesFragment.etDiscount.getText().toString());
				updateTotals();
				return true;
			}
		}

		return false;
	}

	/**
	 * ItemFinder picks the pay type from the customer type, the loaded list and the stored default
	 * (5000 when none is set), then caches the index in paymentIndex.
	 */
	int findPaymentIndex()
	{
		paymentIndex = new ItemFinder(customer.typeId, productLines,
				AppHelper.getInt("basketPayType_def", 5000), currentOrder).findIndex();
		return paymentIndex;
	}

	/**
	 * saveOrder stores the order discount in taxAmount, so it is read back from there. As a side
	 * effect the discount field becomes that value, or zero when it is missing or zero.
	 */
	public String getDiscountText()
	{
		if (currentOrder != null && currentOrder.taxAmount != null
				&& currentOrder.taxAmount.compareTo(BigDecimal.ZERO) != 0
				)
		{
			discount = currentOrder.taxAmount;


			return (discount.toString());
		}
		else
		{
			discount = BigDecimal.ZERO;


			return ("0");
		}
	}

	/**
	 * Recomputes the totals first, so the result matches the basket as it is now: totalPrice + tax
	 * - discount.
	 */
	public BigDecimal getFinalPrice()
	{
		updateTotals();
		return totalPrice.add(
				tax
		).subtract(
				discount
		);
	}

	/**
	 * The cap is totalPrice × (percent / 100 to 4 places), rounded to decimalPlaces; for example
	 * 1250 at 7.5% gives 0.0750 and then 93.75. It is zero when there is no percent, or when the
	 * total label is still empty before the first showTotalPrice.
	 */
	BigDecimal getMaxDiscount()
	{

		if (discountPercent != null && discountPercent.compareTo(BigDecimal.ZERO) != 0)
		{
			if (tvTotalPrice != null && tvTotalPrice.getText()
					.toString()
					.length() != 0)
				return (totalPrice.multiply(
						discountPercent
								.divide(
										new BigDecimal(100), 4, AppConstants.roundingMode)
				).setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode));
			else
				return BigDecimal.ZERO;
		}
		else
			return BigDecimal.ZERO;
	}

	/**
	 * Read-only baskets get an empty hint because their discount cannot be edited.
	 */
	public String getMaxDiscountHint()
	{
		if (!isReadOnly())
			return String.format(getString(R.string.hint_max_discount),
					AppUtils.localizeDigits(getMaxDiscount().toString()));
		else
			return "";
	}

	public boolean isShowModified()
	{
		return showModified;
	}

	public boolean isInstantOrder()
	{
		return instantOrder;
	}

	/**
	 * The order's tax as last computed by updateTax.
	 */
	BigDecimal currentTax()
	{
		return tax;
	}

	boolean isReadOnly()
	{
		return readOnly;
	}
	/**
	 * Reads the lines back with units for this type, recomputes the totals, and redraws the order
	 * type and both lists; each fragment refresh is wrapped, so a fragment that was never created
	 * does not stop the rest.
	 */
	public void reloadBasket()
	{
		basketLines = AppHelper.getBasket()
				.getItemsWithUnits(
						orderSet.data.typeCode,
						Boolean.valueOf(isForDelivery)
				);
		updateTotals();
		if (propertiesFragment != null)
			propertiesFragment.showOrderType(orderSet);
		try
		{
			orderListFragment.refreshOrders();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			brandFragment.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshBrands()
	{
		try
		{
			brandFragment.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void refreshOrderList()
	{
		try
		{
			orderListFragment.refreshOrders();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Read-only mode uses the fields saveOrder filled (siteId as count, unitPrice as total); other
	 * modes add up the shared basket. Tax is worked out before the display, because showTotalPrice
	 * subtracts the discount and adds tax. The discount cap check comes last.
	 */
	public void updateTotals()
	{
		if (isReadOnly())
		{
			itemCount = currentOrder.siteId;
			totalPrice = currentOrder.unitPrice;
		}
		else
		{
			itemCount = AppHelper.getBasket()
					.sumQuantityByOrderType(orderSet.data.typeCode);
			totalPrice = AppHelper.getBasket()
					.sumDiscountedTotal(orderSet.data.typeCode);
		}

		updateTax();
		showTotalCount();
		showTotalPrice();
		try
		{
			checkMaxDiscount();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * In read-only mode the tax is the stored grandTotal; otherwise the basket's allocateDiscount
	 * spreads the current discount over the lines and its rounded result becomes the tax.
	 */
	void updateTax()
	{
		if (isReadOnly())
			tax = currentOrder.grandTotal;
		else
			tax = AppHelper.getBasket()
					.allocateDiscount(
							discount,
							orderSet.data.typeCode,
							isForDelivery
					)
					.setScale(AppConfig2.decimalPlaces, AppConstants.roundingMode);
		if (propertiesFragment != null)
			try
			{
				propertiesFragment.setTax(tax);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
	}

	/**
	 * Posts to the UI thread, so it can be called from background work. The dialog cannot be
	 * cancelled. Its OK button reloads the lines, cancels the order unless this is an online edit
	 * or a modified order, rolls back a delivery order, then reopens the editor or closes.
	 */
	public void showStockError()
	{
		runOnUiThread(
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							AlertDialog.Builder ab = new AlertDialog.Builder(NewBasket.this);
							ab.setMessage(getString(R.string.stock_error_count_reduced))
									.setPositiveButton(R.string.btnOk
											, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog,
														int which)
												{
													basketLines = AppHelper.getBasket()
															.getItemsByOrderType(orderSet.data.typeCode);
													if (
															!onlineEdit && !showModified
															)
														AppHelper.getOrders()
																.cancelOrder(currentOrder.documentId, false);
													if (isForDelivery)
														AppHelper.getOrders()
																.rollbackOrder(
																		currentOrder.getText()
																		, currentOrder.documentId);
													if (showModified)
														openEditor();
													else
														finish();
												}
											}
									)
									.setCancelable(false);
							AlertDialog alert = ab.create();
							Toaster.show(alert);
						}
						catch (Exception e)
						{
							Toast.makeText(
									NewBasket.this
									, "NewBasket Line236 " + e.getMessage()
									, Toast.LENGTH_SHORT
							)
									.show();
						}
					}
				}
		);
	}

	/**
	 * The checks are separate ifs, so one code is tested against every branch. Signing goes on
	 * only with RESULT_OK, while a gift result goes on with any result. Request 2 reloads the
	 * basket, and an edit result closes with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == signingRequestCode && resultCode == RESULT_OK)
		{
			checkGiftsAndRegister();
		}
		if (requestCode == giftRequestCode)
		{
			checkGiftsAndRegister();
		}
		if (requestCode == exitRequestCode)
		{
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		}
		else if (requestCode == 2)
		{
			reloadBasket();
		}
		if (requestCode == editRequestCode)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps the editable properties for the next visit, then closes as cancelled.
	 */
	@Override
	public void onBackPressed()
	{
		if (!isReadOnly())
			saveProperties();
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * The layout has to be set before ButterKnife binds the views, and threePagesMode has to be
	 * read before init builds the pager adapter that uses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setContentView(R.layout.activity_new_basket);

		setupToolbar();
		ButterKnife.bind(this);
		threePagesMode = AppConfig2.showBrandsTab;
		// Current Activity settings
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Initiate basket data
		init();
	}

	/**
	 * An editable basket gets add (0), register (1), screenshot (2) and, when enabled, custom
	 * fields (1124). A read-only order gets send (1120), delete (1110) and edit (1114) depending
	 * on sentState and sendStatusCode. Print (1121) appears when printing is enabled, and payment
	 * (1122) when payments are enabled and the order is not itemCount 2. This method also sets
	 * editMode and showModified.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!isReadOnly())
		{
			if (!getIntent().hasExtra("fromshowmod"))
			{
				setShowModified(false, "onCreateOptionsMenu");
			}
			menu.add(0, 0, 0, "").setIcon(R.drawable.ic_add_24dp_w).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(1, 1, 2000, getString(R.string.buybasket))
					.setIcon(R.drawable.ic_shopping_cart_24dp_w)
					.setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(1, 2, 2, R.string.menu_order_screen_shot).setIcon(
					R.drawable.ic_camera_24dp_w).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			if (AppHelper.getCustomFieldSettings().isEnabled())
			{
				menu.add(1, 1124, 1, R.string.cfs).setIcon(R.drawable.ic_assignment_24dp_w).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		else
		{
			// An order that was sent offers send again only when its status is not 1, and a status
			// of 2 marks it as modified; an unsent order can be sent, deleted and edited.
			if (sentState != 0)
			{
				if (currentOrder.sendStatusCode != 1)
					menu.add(0, 1120, 0, getString(R.string.btn_send)).setIcon(R.drawable.ic_send_24dp_w).setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
				editMode = false;
				if (sentState == 2)
				{
					setShowModified(true, "ISSENT == 2");
				}
			}
			else
			{
				editMode = true;
				menu.add(0, 1120, 0, getString(R.string.btn_send)).setIcon(R.drawable.ic_send_24dp_w).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				setShowModified(true, "ISSENT == 2 else {");
				menu.add(0, 1110, 1, getString(R.string.delete))
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
				menu.add(0, 1114, 2, getString(R.string._edit)).setIcon(R.drawable.ic_edit_24dp_w).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);

			}
			if (AppConfig2.printEnabled)
			{
				menu.add(0, 1121, 3, getString(R.string.print)).setIcon(R.drawable.ic_printer_w).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			if (AppConfig2.paymentEnabled && currentOrder.itemCount != 2)
			{
				menu.add(0, 1122, 4, getString(R.string.btn_payment)).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			}
			if (AppHelper.getCustomFieldSettings().isEnabled() && AppHelper.getCustomFields().hasFields(currentOrder.documentId))
				menu.add(0, 1124, 5, R.string.cfs).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_NEVER);
		}

		return true;
	}

	/**
	 * Called through EventBus; it removes the for-all snackbar, with a toast, only while that
	 * snackbar is on screen.
	 */
	@Subscribe
	public void onDeleteIsForAllOrder(OrdersRefreshEvent event)
	{
		if (snackbar != null && snackbar.isShown())
		{
			try
			{
				Toast.makeText(this, getString(R.string.order_is_for_all_removed), Toast.LENGTH_SHORT).show();
				snackbar.dismiss();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The ids match the items added in onCreateOptionsMenu; id 1124 is handled after both
	 * branches, so custom fields open in either mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (!isReadOnly())
		{
			if (id == 0)
			{
				AppHelper.getLogger().log("Opening InstantOrderWithUnit",
						NewBasket.class.getSimpleName(),
						"idCustomer" + " : " + customerId);
				showOrderSetDialog();
			}
			// User wants to register the basket
			else if (id == 1)
			{
				// Registering an empty basket stops here with an error toast.
				if (basketLines == null || basketLines.size() == 0)
				{
					Toaster.make(this,
							getString(R.string.t_err_empty_order),
							Toast.LENGTH_SHORT,
							-1).show();

					return false;
				}
				// When the customer's required-products mode equals AppConstants.minRetries, the
				// negative button lets the user go ahead with confirmOrder; otherwise that button
				// only closes the dialog.
				int idRequiredBtn = AppConstants.minRetries;
				int idRegisterBtn = AppConstants.maxRetries;
				String posText = getString(R.string.btnOk);
				DialogInterface.OnClickListener onPositive = null;
				if (!hasRequiredProducts())
				{
					if (AppHelper.getCustomers().getRequiredProductsMode(customerId) == idRequiredBtn)
					{
						posText = getString(R.string.btnOkAndGetOrder);
						onPositive = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								confirmOrder();
							}
						};
					}
					else
					{
						AppHelper.getCustomers().getRequiredProductsMode(customerId);
					}
					String msg = getString(R.string.msg_err_required_products_are_not_at_order) + "\n" +
							AppHelper.getRequiredProducts()
									.getMissingNames(customer
											.idTagsInfo
											, orderSet.data
											.active
									);
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// The positive button leaves the basket with a "req_products" extra so the
					// caller can filter products to the missing ones.
					builder.setMessage(msg)
							.setNegativeButton(
									posText
									, onPositive
							)
							.setPositiveButton(
									R.string.required_products_filter, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											Intent i = new Intent();

											i.putExtra("req_products", true);
											setResult(RESULT_FIRST_USER, i);
											finish();
										}
									}
							);
					AlertDialog alert = builder.create();
					Toaster.show(alert);

				}
				else
				{
					confirmOrder();
				}
			}

			else if (id == 2)
			{
				if (!(basketLines == null || basketLines.size() == 0))
				{
					openScreenShot(true);
				}
				else
				{
					Toaster.make(this, getString(R.string.t_err_empty_order), Toast.LENGTH_SHORT, -1).show();
				}
			}
			else if (id == android.R.id.home)
			{

				// When leaving an edit, the customer's balance is updated with lastPrice and
				// prepaid before the usual back handling.
				if (editMode || onlineEdit)
				{

					AppHelper.getCustomers().updateBalance(customerId
							, BigDecimal.ZERO
							, BigDecimal.ZERO
							, lastPrice
							, prepaid);
				}
				onBackPressed();
			}
		}
		else
		{
			if (id == 1110)
			{
				// Deleting needs editEnabled and an order that has not been settled; a confirmed
				// delete cancels the order and closes with RESULT_OK.
				if (AppConfig2.editEnabled)
					if (AppHelper.getSettlements()
							.isSettled(currentOrder.documentId))
						Toaster.make(AppHelper.getContext(),
								getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
								Toast.LENGTH_LONG,
								-1).show();
					else
					{
						AlertDialog.Builder ab = new AlertDialog.Builder(this);

						ab.setMessage(getString(R.string.msg_delete_order));

						ab.setNegativeButton(getString(R.string.btnno), null)
								.setPositiveButton(
										getString(R.string.btnyes)
										, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												AppHelper.getOrders()
														.cancelOrder(currentOrder.documentId, false);
												setResult(Activity.RESULT_OK);
												finish();
											}
										}

								);
						AlertDialog alert = ab.create();
						Toaster.show(alert);
					}
				else
				{
					showEditNotAllowed();
				}
			}
			else if (id == 1114)
			{
				if (AppConfig2.editEnabled)
					if (AppHelper.getSettlements()
							.isSettled(currentOrder.documentId))
						Toaster.make(AppHelper.getContext(),
								getString(R.string.t_err_settlemented_order_cannot_edit_or_delete),
								Toast.LENGTH_LONG,
								-1).show();
					else
					{
						// Gets ready the same way openEditor does, but saves the order with its
						// mode first and passes orderByByPhone from priority 1.
						RequestType type = AppHelper.getSession().getTypeByAnbar(
								currentOrder.sequence
						);
						if (type != RequestType.none)
						{

							PendingOrder currSet = new PendingOrder();
							currSet.data = AppHelper.getSession().getAnbarById(
									currentOrder.sequence
							);
							if (currSet.data != null)
							{
								currSet.checked = currentOrder.itemCount == 2;
								AppHelper.getOrders()
										.saveOrderWithMode(currentOrder.documentId, type, currSet.checked, isForDelivery);
								if (!isForDelivery)
								{
									AppHelper.getBasket().clear();
								}
								AppHelper.resetBasket();
								Intent intent = null;
								if (
										!AppHelper.getBoolean("pref_product_view_type", true)
												&& Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
										)
									intent = new Intent(this, ProductActivity2.class);
								else
									intent = new Intent(this, ProductActivity2.class);
								AppHelper.putBoolean(AppConstants.orderEditKey, true);
								AppHelper.putInt(AppConstants.orderEditIdKey, currentOrder.documentId);
								intent.putExtra("editmode-idorder", currentOrder.documentId);
								intent.putExtra("editmode", true);
								intent.putExtra("set", currSet);
								intent.putExtra("uniquenum",
										currentOrder.getText());
								intent.putExtra("CurrentIdCustomer", currentOrder.customerId);
								intent.putExtra("lastprice", "" + lastPrice.toString());
								if (customer.kind == 0)
								{
									AppHelper.getProducts().priceListId = AppHelper.getPriceListTable().computeChecksum();
									customer.kind = AppHelper.getProducts().priceListId;
									AppHelper.getCustomers().setPriceKind(AppHelper.getProducts().priceListId);
								}
								else
									AppHelper.getProducts().priceListId = customer.kind;
								AppHelper.getOrders().setCurrentCustomer(customer.counter);
								AppHelper.getOfferTable().updateProductOffers(customer.kind);
								TempOrderTable.currentOffer = customer;

								AppHelper.getSession().selectAnbar(type);
								setResult(Activity.RESULT_FIRST_USER);
								intent.putExtra("orderByByPhone", currentOrder.priority == 1);
								startActivityForResult(intent, editRequestCode);
							}
						}
					}
				else
				{
					showEditNotAllowed();
				}
			}
			else if (id == android.R.id.home)
			{
				finish();
			}
			else if (id == 1120)
			{
				// An order whose customerId is negative cannot be sent until the customers are
				// updated.
				if (currentOrder.customerId < 0)
				{
					Toaster.make(
							AppHelper.getContext(),
							AppHelper.getString(
									R.string.err_toast_must_update_customers),
							Toast.LENGTH_LONG,
							-1).show();
				}
				else
				{
					sendOrder(currentOrder.getText());
					setResult(Activity.RESULT_OK);
				}
			}
			else if (id == 1121)
			{
				askPrint(false, "");
			}
			// User wants to pay via pos
			else if (id == 1122)
			{
				// The payment screen gets the stored total plus tax (unitPrice + grandTotal) as
				// both the order price and the last price.
				Intent intent = new Intent(this, PaymentDialog.class)
						.putExtra("idorder", currentOrder.documentId)
						.putExtra("unique", currentOrder.getText())
						.putExtra("editmode", editMode)
						.putExtra(
								"orderprice",
								currentOrder.unitPrice
										.add(currentOrder.grandTotal)
										.toString()
						)
						.putExtra("lastprice", "" +
								currentOrder.unitPrice
										.add(currentOrder.grandTotal).toString())
						.putExtra("update", true);

				startActivity(intent);

			}
		}
		if (id == 1124)
		{

			openCustomFields(1, !readOnly);

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the same three properties as saveProperties, but only for an editable basket that has
	 * a properties fragment.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (!(propertiesFragment == null || readOnly))
		{
			try
			{
				AppHelper.putPref("basketOrdersDesc_", (this.propertiesFragment
						.getDescription() == null ? "" : this.propertiesFragment
						.getDescription()));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				AppHelper.putBoolean("basketIsOrderInstantOrNot", this.propertiesFragment
						.isInstantOrder());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			try
			{
				AppHelper.putInt("basketPayType_def", this.propertiesFragment
						.getPayType());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * isRegistered stops a second registration when the screen resumes again before onStop.
	 */
	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		AppHelper.setBasketOpen(true);
		if (!eventBus.isRegistered(this))
			eventBus.register(this);
		showOrderForAllSnackbar();
	}

	/**
	 * Each fragment is read back under the key onSaveInstanceState used, in its own try block, so
	 * one that fails does not skip the others.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		try
		{
			propertiesFragment = savedInstanceState.getParcelable("basketPropertiesFragment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			orderListFragment = savedInstanceState.getParcelable("basketOrderListFragment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			brandFragment = savedInstanceState.getParcelable("basketBrandFragment");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes each fragment reference under its own key, wrapped separately like the restore.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		try
		{
			outState.putParcelable("basketPropertiesFragment", propertiesFragment);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			outState.putParcelable("basketOrderListFragment", orderListFragment);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			outState.putParcelable("basketBrandFragment", brandFragment);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (eventBus.isRegistered(this))
			eventBus.unregister(this);
	}
	/**
	 * Assigned in setupToolbar; both setTitle and setToolbarTitle skip writing while it is null.
	 */
	TextView titleView;

	/**
	 * Sends title changes to the custom toolbar label without calling the base setTitle.
	 */
	@Override
	public void setTitle(@StringRes int titleId)
	{
		if (titleView != null)
			titleView.setText(titleId);
	}

	/**
	 * Writes the basket out as an order and returns its unique number, or "" when an unchecked
	 * order is below the minimum amount, or when there are no lines and auto-send is off. Several
	 * order fields hold values under other names: siteId is the count, unitPrice the total,
	 * taxAmount the discount, grandTotal the tax and reference the comment. updateTotals,
	 * loadDiscount, getDiscountText and getDescription read them back the same way.
	 */
	public String saveOrder()
	{
		String uniqueNumber = "";


		updateTotals();
		if (!orderSet.checked && !AppHelper.getOrders().checkMinOrderAmount(totalPrice, this))
		{
			return uniqueNumber;
		}
		// Reads the lines again from the shared basket into a local list that hides the field, so
		// the saved lines match the basket as it is now.
		ArrayList<OrderLine> basketLines = AppHelper.getBasket().getItemsWithUnits(orderSet.data.typeCode, Boolean.valueOf(isForDelivery));
		int totalItems = AppHelper.getBasket().sumQuantityByOrderType(orderSet.data.typeCode);
		if (basketLines.size() == 0 && !AppHelper.isAutoSend())
		{
			Toaster.alert(this, getString(R.string.err_no_product_selected));

			return uniqueNumber;
		}
		// In instant or auto-send mode the order counts as registered only when the customer has a
		// positive id; otherwise it gets a toast.
		if (isInstantOrder() || AppHelper.isAutoSend())
		{
			if (customer.counter > 0)
			{
				orderRegistered = true;
			}
			else
				Toaster.make(getApplicationContext(),
						getString(R.string.err_toast_must_update_customers),
						Toast.LENGTH_LONG,
						-1).show();
			AppHelper.getLogger().log(
					" toggleButton Fory/Addy ---> Fory "
					, NewBasket.class.getSimpleName()
					, "fory");
		}

		String createDate = AppHelper.getPref("StartTime", AppHelper.imageLoader.now());

		currentOrder.customerId = customer.counter;
		currentOrder.siteId = totalItems;
		currentOrder.customerCode = createDate;
		currentOrder.customerName = AppHelper.imageLoader.now();
		currentOrder.lineCount = payType;
		currentOrder.unitPrice = totalPrice;
		currentOrder.taxAmount = discount;
		currentOrder.priority = isInstantOrder() ? 1 : 0;
		currentOrder.urgent = orderByPhone;
		currentOrder.sequence = orderSet.data.quantity;
		currentOrder.reference = this.getComment();

		currentOrder.itemCount = orderSet.checked ? 2 : 1;
		currentOrder.grandTotal = tax;
		if (isForDelivery && (editMode || onlineEdit))
		{
			AppHelper.getOrders().finishDeliveryForce(currentOrder.getText(), currentOrder.documentId, AppHelper.imageLoader.now(), false, isForDelivery);
		}
		// For a new order the location is stored as text ("0" when there is no fix), insertOrder
		// supplies the documentId, and only lines with a positive quantity become details. Lines
		// discounted 100% (gifts) are left out of the discount subtotal. Example: line discounts
		// of 20 and 30 plus one gift give 50.
		if (!(editMode || onlineEdit))
		{
			if (lastLocation != null)
			{
				AddressResolver addressResolver = new AddressResolver(lastLocation);
				currentOrder.remarks = String.valueOf(lastLocation.getLatitude());
				currentOrder.address = String.valueOf(lastLocation.getLongitude());
				currentOrder.deliveryAddress = addressResolver.getAddress();
			}
			else
			{
				currentOrder.remarks = "0";
				currentOrder.address = "0";
			}
			currentOrder.subtotal = BigDecimal.ZERO;
			currentOrder.documentId = AppHelper.getOrders()
					.insertOrder(currentOrder, basketLines);
			for (OrderLine line : basketLines)
			{
				if (line.quantity > 0)
				{
					AppHelper.getOrders()
							.addOrderDetail(line, currentOrder.documentId, currentOrder.sequence, currentOrder.getText(), orderSet.checked);
					if (line.discountRate.compareTo(new BigDecimal(100))
							== -1)
					{
						currentOrder.subtotal = currentOrder.subtotal
								.add(line.calcDiscountAmount());
					}
				}
			}
			AppHelper.getOrders()
					.updateTotalDiscount(currentOrder.documentId, currentOrder.subtotal);
		}
		else
		{
			// Editing rewrites the order: totals updated, old details and payments deleted, then
			// details added again; delivery mode saves every basket item, deleted ones included.
			AppHelper.getOrders().updateOrderTotals(currentOrder, basketLines);
			AppHelper.getOrders().deleteOrderDetails(currentOrder.documentId);
			AppHelper.getPayments().deleteForOrder(currentOrder.documentId);
			ArrayList<OrderLine> addedForDeliveryLines = AppHelper.getBasket().getAllItemsIncludingDeleted();
			// The loop bound comes from the same list each branch indexes, so delivery mode runs
			// over the items including deleted ones.
			for (int i = 0; i < (isForDelivery ? addedForDeliveryLines.size() : basketLines.size()); i++)
			{
				if (isForDelivery)
				{
					AppHelper.getOrders()
							.saveOrderDetail(
									addedForDeliveryLines.get(i),
									currentOrder.documentId,
									currentOrder.sequence,
									currentOrder.getText(),
									orderSet.checked
							);
				}
				else
				{

					AppHelper.getOrders()
							.addOrderDetail(
									basketLines.get(i),
									currentOrder.documentId,
									currentOrder.sequence,
									currentOrder.getText(),
									orderSet.checked
							);
				}
			}
		}

		// Runs after the id is known, so custom fields and payments land on the saved order.
		attachOrderData();
		ArrayList<PaymentLine> list
				= AppHelper.getPayments()
				.getPaymentsByUnique(currentOrder.getText());
		// Adds up the payments already made under this order. With total 1000, tax 90, discount 40
		// and payments 300, the balance and credit updates get an order amount of 1050 and a paid
		// amount of 300.
		BigDecimal sum = new BigDecimal(0);
		for (int i = 0; i < list.size(); i++)
		{
			sum = sum.add(list.get(i).amount);
		}
		if (currentOrder.itemCount != 2)
		{
			AppHelper.getCustomers()
					.updateBalance(customer.counter,
							BigDecimal.ZERO,
							BigDecimal.ZERO,
							totalPrice.add(currentOrder.grandTotal).subtract(discount),
							sum);

		}

		if (currentOrder.itemCount != 2)
		{
			AppHelper.getCustomers()
					.updateRemainCredit(customer.counter,
							lastPrice,
							prepaid,
							totalPrice.add(currentOrder.grandTotal).subtract(discount),
							sum);
		}
		// Only a new order adds an exit record for the customer visit.
		if (!(editMode || onlineEdit))
		{

			ExitRecord exitRecord = new ExitRecord(
					currentOrder.documentId
					, customer.counter
					, 1
					, " " + getString(R.string.order) + " " + customer.street
			);
			AppHelper.getActivities().addExitRecord(exitRecord);
		}

		// Clearing the modification preferences makes isOrderModified report false for the next
		// basket.
		AppHelper.getCustomFields().clearTemp();
		AppHelper.getBasket().clear();

		AppHelper.putPref("order_diff_between_temp_and_od", "");
		AppHelper.putPref("order_modification_changes", "");
		AppHelper.getCustomers().setLastActivity(customer.counter, ActivityType.Order);
		AppHelper.putPref("Enterstore-StartTime_OrderID", currentOrder.getText());
		// The screenshot screen opens while the order fields are still filled, before the basket
		// is reset.
		if (AppHelper.getBoolean("pref_capture_factor", false))
		{
			openScreenShot(false);
		}

		uniqueNumber = currentOrder.getText();

		AppHelper.resetBasket();


		return uniqueNumber;

	}

	/**
	 * The basket is reloaded both when the dialog's callback runs and when it is dismissed, so a
	 * changed order type shows up either way; the keyboard is hidden on dismiss.
	 */
	public void showOrderSetDialog()
	{
		Dialog dialog = new OrderSetDialog(this,
				new Runnable()
				{
					@Override
					public void run()
					{
						reloadBasket();
					}
				}
				, null
				, null
				, null
				, orderSet);
		dialog.show();
		dialog.setOnDismissListener(
				new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

						// Check if a new order type has been stored then update # lines and etc info
						reloadBasket();
					}
				}
		);
	}

	/**
	 * Returns "" when the properties fragment or its comment field cannot be read.
	 */
	public String getComment()
	{
		try
		{
			return (propertiesFragment.etComment.getText() != null ? propertiesFragment.etComment.getText().toString() : "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A new basket takes its description from preferences; a stored order uses its saved
	 * reference.
	 */
	String getDescription()
	{
		if (!editMode && !onlineEdit && !isReadOnly())
		{
			return AppHelper.getPref("basketOrdersDesc_", "");
		}
		else
		{
			return currentOrder.reference;
		}
	}

	/**
	 * Stored orders take the instant flag from priority 1; a new basket takes it from the
	 * preference onPause saved.
	 */
	boolean loadInstantOrder()
	{
		if (editMode || onlineEdit || isReadOnly())
			instantOrder = currentOrder.priority == 1;
		else
			instantOrder = AppHelper.getBoolean("basketIsOrderInstantOrNot", false);
		return instantOrder;
	}

	/**
	 * Only stored orders load the saved discount; for a new basket the current value is kept.
	 */
	BigDecimal loadDiscount()
	{
		if (editMode || onlineEdit || isReadOnly())
			discount = currentOrder.taxAmount;
		return discount;
	}

	/**
	 * Picks the single or plural message, then lists each gift as "name  count" on its own line.
	 */
	private void showInsertedGifts(ArrayList<OfferGift> gifts)
	{
		String messageFmt;
		if (gifts != null && gifts.size() > 0)
		{
			if (gifts.size() == 1)
				messageFmt = getString(
						R.string.t_gift_inserted_alert_single);
			else
				messageFmt = getString(
						R.string.t_gift_inserted_alert_polural);
			String nameMessage = "";
			for (int i = 0; i < gifts.size(); i++)
			{
				OfferGift g = gifts.get(i);
				if (i > 0)
					nameMessage += "\n";
				String nameCount =
						AppHelper.getProducts().getProductName(
								g.productId
						) + "  " + g.count;
				nameMessage += nameCount;
			}
			String giftMessage =
					String.format("%s:\n%s", messageFmt, nameMessage);
			Toast w = Toaster.make(
					AppHelper.getContext(), giftMessage, Toast.LENGTH_LONG,
					1);
			w.show();
		}
	}

	/**
	 * fromOrderActivity becomes the "showpic" extra, which is true from the menu and false when
	 * saveOrder opens it.
	 */
	private void openScreenShot(boolean fromOrderActivity)
	{
		startActivity(
				new Intent(
						AppHelper.getContext(),
						OrderScreenShotActivity.class
				)
						.putExtra("returnmode", orderSet.checked)
						.putExtra("cusname", customer.street)
						.putExtra("paytype", payType)
						.putExtra("uniquename", currentOrder.getDisplayText())
						.putExtra("idcus", customer.counter)
						.putExtra("desc", getComment())
						.putExtra("totalDiscount",
								AppUtils.formatDecimal(discount))
						.putExtra("ordertype", orderSet.data.typeCode)
						.putExtra("idanbar", orderSet.data.quantity)
						.putExtra("idorder",
								currentOrder.documentId)
						.putExtra("isForDeliveryForce", isForDelivery)
						.putExtra("showpic", fromOrderActivity)
		);
	}

	void setToolbarTitle(String caption)
	{
		if (titleView != null)
		{
			titleView.setText(caption);
		}
	}

	public void setInstantOrder(boolean instantOrder)
	{
		this.instantOrder = instantOrder;
	}

	/**
	 * The OK button completes the pending order held in OrderRepository's static fields, saves it
	 * again when this is an online edit, then tries to exit. When showSend is true, a retry button
	 * starts a new send and an error toast is shown.
	 */
	public void showOnlineEditLost(final boolean showSend)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{

				AlertDialog.Builder ab = new AlertDialog.Builder(NewBasket.this)
						.setMessage(getString(R.string.msg_online_edit_will_lost))
						.setCancelable(false)
						.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.getOrders().finalizePendingOrder(

										OrderRepository.pendingOrder
										, OrderRepository.pendingDetails
										, OrderRepository.pendingCallback);
								if (onlineEdit)
								{
									AppHelper.getOrders().saveOrder(
											currentOrder.documentId, orderSet.getOrderType(), orderSet.checked);
								}

								exitBasket();
							}
						});
				if (showSend)
				{

					ab
							.setNeutralButton(R.string.btn_retry_again, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									isSending = false;
									new SendOrderTask().execute(new String[]{currentOrder.getText()});
								}
							});
					Toaster.make(
							AppHelper.getContext(),
							getString(R.string.update_err_connecting),
							Toast.LENGTH_LONG,
							-1).show();
				}

				Toaster.showDialog(ab.create());
			}
		});

	}

	/**
	 * The related line ids have to be read before the line is removed, since they are looked up
	 * from that line. The totals are adjusted directly instead of being recomputed, and the
	 * discount cap is checked again against the smaller total.
	 */
	public void removeLine(int position)
	{
		OrderLine orderLine = basketLines.get(position);
		ArrayList<Integer> relatedItemsIds = AppHelper.getBasket().getRelatedLineIds(orderLine);
		removeLineAt(position, orderLine);
		removeRelatedItems(relatedItemsIds);
		try
		{
			brandFragment.refresh();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		checkMaxDiscount();
	}

	/**
	 * Every change is logged with the dev tag, which names the caller.
	 */
	private void setShowModified(boolean showMode, String dev)
	{
		Log.d("setShowMod", "to " + showMode + "  " + dev);

		showModified = showMode;

	}

	/**
	 * For each related id, removes the first basket line whose count matches, taking its quantity
	 * and base amount off the totals. The break is needed: basketLines is changed inside its own
	 * for-each, and going on would throw ConcurrentModificationException.
	 */
	private void removeRelatedItems(ArrayList<Integer> relatedIds)
	{
		if (relatedIds == null || relatedIds.size() <= 0)
			return;
		for (Integer pID : relatedIds)
		{
			int productId = pID.intValue();
			for (OrderLine o : basketLines)
			{
				if (productId == o.count)
				{

					if (!isForDelivery)
					{
						AppHelper.getBasket()
								.deleteItemById(
										productId);
					}
					else
					{
						OrderLine tempItem = AppHelper.getBasket()
								.findItemById(productId);
						AppHelper.getBasket()
								.deleteItem(
										tempItem.count,
										tempItem.discount,
										tempItem.divisible);
					}

					itemCount -= o.getQuantity();
					totalPrice = totalPrice
							.subtract(o.calcBaseAmount());
					basketLines.remove(o);
					break;
				}
			}
		}
	}

	/**
	 * Page 1 opens the order info fields and page 2 the delivery fields, matching the two checks
	 * in confirmOrder.
	 */
	private void openCustomFields(int page, boolean editable)
	{
		startActivityForResult(
				OrderCustomField.createIntent(
						this, currentOrder.documentId, editable, page,
						orderSet.data.typeCode), customFieldRequestCode);
	}

	/**
	 * The "dontshoworderprompt" preference, true by default, sends straight away; false asks for
	 * the send method first.
	 */
	private void sendOrder(String sentOrderUniqueNumber)
	{
		if (!AppHelper.getBoolean("dontshoworderprompt", true))
		{
			showSendOptions(sentOrderUniqueNumber);
		}
		else
		{
			isSending = false;
			new SendOrderTask().execute(new String[]{sentOrderUniqueNumber});
		}
	}

	/**
	 * Saved option "1" selects internet (row 0) and "2" selects SMS (row 1); anything else selects
	 * row 0. With internetOnly, only the internet row is shown and the dialog has no cancel button
	 * and cannot be dismissed.
	 */
	private void showSendOptions(final String sentOrderUniqueNumber)
	{
		String curSendLabel = AppHelper.getPref("sendOrderOption", "1");
		int checkedSendOption;
		if (curSendLabel.equals("1"))
			checkedSendOption = 0;
		else if (curSendLabel.equals("2"))
			checkedSendOption = 1;
		else
			checkedSendOption = 0;
		String[] sendLabels = new String[]
				{
						getString(R.string.sending_order_method_internet),
						getString(R.string.sending_order_method_SMS)
				};
		if (AppConfig2.internetOnly)
			sendLabels = new String[]
					{
							getString(R.string.sending_order_method_internet)
					};
		AlertDialog.Builder ab = new AlertDialog.Builder(NewBasket.this)
				.setSingleChoiceItems(sendLabels,
						checkedSendOption,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{

							}
						}
				)
				.setPositiveButton(R.string.btn_send, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The choice is read from the list when Send is pressed and saved as "1"
						// or "2" before SendOrderTask reads it.
						int selectedOption = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
						if (selectedOption == 0)
						{
							AppHelper.putPref("sendOrderOption", "1");
						}
						else if (selectedOption == 1)
						{
							AppHelper.putPref("sendOrderOption", "2");
						}
						isSending = false;
						new SendOrderTask().execute(new String[]{sentOrderUniqueNumber});
					}
				});
		if (!AppConfig2.internetOnly)
			ab
					.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								exitBasket();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					});

		AlertDialog alert = ab.create();
		alert.setCancelable(!AppConfig2.internetOnly);
		alert.setOnShowListener(new DialogInterface.OnShowListener()
		{

			@Override
			public void onShow(DialogInterface arg0)
			{
			}
		});

		Toaster.show(alert);
	}

	/**
	 * The quantity is the gift count times the gift unit's factor; for example 2 gifts in a unit
	 * of 12 add 24. With mustotal, tryUpdateLine decides the result. Otherwise the offer price is
	 * looked up and the line is added with type 2, and the method returns true whatever
	 * addLineWithSpecial returns.
	 */
	private boolean addGift(OfferGift gift, boolean mustotal)
	{
		CartItem autoGiftItem = AppHelper.getProducts()
				.getProductById(
						gift.productId
				);
		BigDecimal affect = new BigDecimal(1);
		// A gift without a barcode takes the product's pack size.
		if (gift.barcodeId == 0)
			gift.barcodeId = autoGiftItem.packSize;
		String unitDescription = "";
		int idUnitGift = gift.unitId;
		ArrayList<ProductUnit> alSeldUnit =
				AppHelper.getUnits()
						.getUnitsForProduct(
								gift.productId,
								gift.barcodeId
						);
		// Factor of the gift's unit; 1 when not found or zero
		for (int i_unit = 0; alSeldUnit != null && i_unit < alSeldUnit
				.size(); i_unit++)
		{
			{
				// A gift with unit 0 matches the product's selectedIndex unit; any other gift
				// matches its own unit id. A factor of 0 is treated as 1 so the quantity does not
				// drop to zero.
				if (
						idUnitGift == 0 &&
								alSeldUnit.get(i_unit)
										.idUnit == autoGiftItem.selectedIndex
								)
				{
					unitDescription = " , "
							+ getString(R.string.unit)
							+ ": " + alSeldUnit.get(i_unit)
							.unitName
							+ "(" + alSeldUnit.get(i_unit)
							.factor + ")";
					affect = new BigDecimal(alSeldUnit.get(i_unit)
							.factor);
					if (affect.compareTo(BigDecimal.ZERO) == 0)
						affect = BigDecimal.ONE;
					break;
				}
				else if (
						idUnitGift != 0 && alSeldUnit.get(
								i_unit)
								.idUnit == idUnitGift
								)
				{
					unitDescription = " , "
							+ getString(R.string.unit)
							+ ": " + alSeldUnit.get(i_unit)
							.unitName
							+ "(" + alSeldUnit.get(i_unit)
							.factor + ")";
					affect = new BigDecimal(alSeldUnit.get(i_unit)
							.factor);
					if (affect.compareTo(BigDecimal.ZERO) == 0)
						affect = BigDecimal.ONE;
					break;
				}

			}
		}
		// If the session lookups throw, over-sale is off and the order type stays 2.
		boolean allowOverSale = false;
		try
		{
			allowOverSale = AppHelper.getSession().computeChecksum().active;
		}
		catch (Exception ex)
		{

		}
		int orderType = 2;
		try
		{

			orderType = AppHelper.getSession().computeChecksum().typeCode;
		}
		catch (Exception ex)
		{

		}
		try
		{
			String.valueOf(gift.timeStamp);
		}
		catch (Exception ex)
		{
		}
		boolean giftResult = true;
		if (mustotal)
		{
			// Gift lines carry a 100% discount rate, and their price is giftCount times the
			// product price.
			giftResult = AppHelper.getBasket().tryUpdateLine(autoGiftItem, gift.count * affect.intValue(), orderType, allowOverSale, gift.unitId, affect.intValue(), autoGiftItem.packSize,

					autoGiftItem
							.name,
					gift.offerId,
					0,
					new BigDecimal(100),
					new BigDecimal(gift.giftCount).multiply(autoGiftItem
							.price
					),
					getString(R.string.gift),
					"");
			Log.d("gift result", String.valueOf(giftResult));
			return giftResult;
		}
		else
		{
			try
			{
				autoGiftItem.price = AppHelper.getPriceTable().getPriceForOffer(
								autoGiftItem.id,
								gift.unitId,
								customer.kind
						);
			}
			catch (Exception ex)
			{

			}

			giftResult = 0 < AppHelper.getBasket()

					.addLineWithSpecial(
							autoGiftItem
							, gift.count * affect.intValue()
							, 2
							, allowOverSale
							, gift.unitId
							, affect.intValue()
							, autoGiftItem.packSize
							, autoGiftItem
									.name
							, gift.offerId
							, 0
							, new BigDecimal(100)
							, new BigDecimal(1)
									.multiply(autoGiftItem
											.price
									)
							, getString(R.string.gift)
							, ""
							, orderSet.checked);
			Log.d("gift result", String.valueOf(giftResult));
			return true;
		}

	}

	/**
	 * Each free gift is first tried with addGift(true), and the ones that fail are listed in a
	 * dialog; its Yes adds every free gift with addGift(false) and then moves on to the pay gifts.
	 * When nothing fails, each gift is added directly and the ones that were added are announced
	 * before the pay gifts.
	 */
	private void handleGifts(final ArrayList<OfferGift> alOffer_Gift, final ArrayList<OfferGift> must_PayGift)
	{

		ArrayList<String> gitfStrings = new ArrayList<String>();
		// Fill array of string for adapter.
		for (int i = 0; i < alOffer_Gift.size(); i++)
		{
			OfferGift gift = alOffer_Gift.get(i);
			boolean couldAddFreeGift = addGift(gift, true);
			CartItem freeGift = AppHelper.getProducts()
					.getProductById(
							gift.productId
					);

			if (gift.tagId == 0
					&& gift.productId > 0
					&& !couldAddFreeGift
					)
			{
				gitfStrings.add(
						String.format(
								Locale.US,
								getString(R.string.available_gift_dialog_row)
								, freeGift.name
								, Integer.valueOf(gift.giftCount)
						)
				);
			}
		}
		if (gitfStrings.size() > 0)
		{
			String[] gift_Strings = new String[gitfStrings.size()];
			for (int i = 0; i < gitfStrings.size(); i++)
			{
				gift_Strings[i] = gitfStrings
						.get(i);
			}

			AlertDialog.Builder alertDialog =

					new AlertDialog.Builder(this);
			alertDialog
					.setItems(
							gift_Strings
							, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}

							}
					)
					.setTitle(getString(R.string.giftIsNotExist))
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
						}
					})
					.setPositiveButton(getString(R.string.btnyes),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									for (int i = 0; i < alOffer_Gift.size(); i++)
									{
										OfferGift gift = alOffer_Gift.get(i);
										addGift(gift, false);

									}
									showPayGifts(must_PayGift);
								}
							})
					.setCancelable(true);
			Toaster.show(alertDialog.create());

		}
		else
		{
			for (int i = 0; i < alOffer_Gift.size(); i++)
			{
				OfferGift gift = alOffer_Gift.get(i);
				if (!addGift(gift, false))
				{
					alOffer_Gift.remove(gift);
				}
			}
			showInsertedGifts(alOffer_Gift);
			showPayGifts(must_PayGift);


		}
	}
	/**
	 * Builds one row per tag gift and shows the dialog only when the first row has text. Picking a
	 * row opens ProductGiftActivity under giftRequestCode, which runs checkGiftsAndRegister again
	 * afterwards. The cancel button registers the order with no gift chosen.
	 */
	private void showPayGifts(final ArrayList<OfferGift> must_PayGift)
	{
		String[] gift_Strings = new String[must_PayGift.size()];
		// Fill array of string for adapter.
		for (int i = 0; i < must_PayGift.size(); i++)
		{
			OfferGift gift = must_PayGift.get(i);
			NamedId category = AppHelper.getTags()
					.getTag(gift.tagId
					);
			if (category != null)
			{
				gift_Strings[i] =
						String.format(
								Locale.US,
								getString(R.string.available_gift_dialog_row)
								, category.name
								, Integer.valueOf(gift.count)
						);
			}
		}
		if (must_PayGift.size() > 0 && gift_Strings.length > 0
				&& gift_Strings[0] != null
				)
		{
			AlertDialog.Builder alertDialog =
					new AlertDialog.Builder(this);
			alertDialog
					.setItems(
							gift_Strings
							, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
                                    Intent intent = new Intent(NewBasket.this, ProductGiftActivity
                                            .class)
                                            .putExtra("isforall", true)
                                            .putExtra("idproductparent", "isforall")
                                            .putExtra("giftcount", must_PayGift.get(which).count)
                                            .putExtra("idtag", must_PayGift.get(which).tagId)
                                            .putExtra("idgift", must_PayGift.get(which).id)
                                            .putExtra("idoffer", must_PayGift.get(which).offerId)
                                            .putExtra("idUnit",
                                                    must_PayGift.get(which).unitId
                                            )
											.putExtra("isenableoversale", orderSet.data.active);
                                    startActivityForResult(intent, giftRequestCode);

								}

							}
					)
					.setTitle(getString(R.string.msg_gift_title))
					.setPositiveButton(getString(R.string.msg_gift_cancel_btn), new DialogInterface
							.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							afterRegister(registerOrder());
						}
					})


					.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event)
						{
							// Back is passed on (false) after verifyChecksum, but the dialog
							// cannot be cancelled, so it stays open.
							if (keyCode == KeyEvent.KEYCODE_BACK)
							{
								AppHelper.getOffers().verifyChecksum();
							}
							return false;
						}
					})
					.setCancelable(false);
			Toaster.show(alertDialog.create());
		}
		else
		{
			afterRegister(registerOrder());
		}
	}

	/**
	 * An empty number means saving stopped, so nothing follows. A Factor order outside auto-send
	 * gets one print prompt (or skips straight on when printing is off), and clearing firstPrint
	 * before calling again keeps that from repeating. Otherwise it exits or sends, depending on
	 * registration and the prompt preference.
	 */
	protected void afterRegister(String sentOrderUniqueNumber)
	{
		if (TextUtils.isEmpty(sentOrderUniqueNumber))
		{

			return;
		}
		if (
				RequestType.fromCode(orderSet.data
						.typeCode) == RequestType.Factor
						&& firstPrint && !AppHelper
						.isAutoSend()
				)
		{
			if (AppConfig2.printEnabled)
			{
				firstPrint = false;
				askPrint(true, sentOrderUniqueNumber);
			}

			else
			{
				firstPrint = false;
				afterRegister(sentOrderUniqueNumber);
			}
		}
		else if (!orderRegistered && !AppHelper.isAutoSend() && !AppHelper.getBoolean("dontshoworderprompt", true))
		{
			AppHelper.getLogger().log(
					"Exit shop"
					, NewBasket.class.getSimpleName()
					, "idcus:" + customer.counter + " ---- Exit after registering order");
			exitBasket();
		}
		else
		{
			sendOrder(sentOrderUniqueNumber);

			AppHelper.getLogger().log(
					"MustSendNow"
					, NewBasket.class.getSimpleName() + "--alert"
					, "CurobjOrder.Uniqenum : " + sentOrderUniqueNumber
							+ " , CurobjOrder.idOrder : " + currentOrder.documentId
			);
		}

	}

	/**
	 * Yes only prints the order. No with ForAutoSend_setting goes on to afterRegister in auto-send
	 * mode, unless the number is "00000", which finishAfterSend passes after a send; in every
	 * other case it exits.
	 */
	private void askPrint(final boolean ForAutoSend_setting, final String sentOrderUniqueNumber)
	{
		AppHelper.getLogger().log(
				"Show Alert for Print"
				, NewBasket.class.getSimpleName() + "---alert"
				, "Show");


		Toaster.show(new AlertDialog.Builder(this)
				.setMessage(getString(
						R.string.msg_print_order))
				.setCancelable(false)
				.setPositiveButton(R.string.btnyes,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.getLogger().log(
										"Clicked Alert for Print"
										, NewBasket.class.getSimpleName() + "---alert"
										, "YES");
								OrderPrinter.print(NewBasket.this,
										currentOrder, 3);
							}
						})
				.setNegativeButton(R.string.btnno,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								AppHelper.getLogger().log(
										"Clicked Alert for Print"
										, NewBasket.class.getSimpleName() + "---alert"
										, "NO");
								if (ForAutoSend_setting)
								{
									if (AppHelper.isAutoSend()
											&& !sentOrderUniqueNumber.equals("00000")
											)
									{
										afterRegister(sentOrderUniqueNumber);
									}
									else
									{
										exitBasket();
									}
								}
							}
						})
				.create());
	}


	/**
	 * Delivery baskets delete by count, discount and divisible, the others by id. The totals are
	 * reduced before the list removal, because both reads use basketLines.get(pos).
	 */
	private void removeLineAt(int pos, OrderLine item)
	{
		if (isForDelivery)
		{
			AppHelper.getBasket()
					.deleteItem(
							basketLines.get(pos)
									.getCount(),
							basketLines.get(pos).discount,

							basketLines.get(pos).divisible);
		}
		else
		{
			AppHelper.getBasket()
					.deleteItemById(item.count);

		}
		itemCount -= basketLines.get(pos).getQuantity();
		totalPrice = totalPrice
				.subtract(basketLines.get(pos)
						.calcBaseAmount());
		basketLines.remove(pos);
	}

	/**
	 * Stores the edited line in the shared basket, then reloads everything so totals and lists
	 * agree.
	 */
	public void updateLine(BasketLine basketLine)
	{
		AppHelper.getBasket()
				.applyLine(
						basketLine,
						isForDelivery
				);
		reloadBasket();
	}

	/**
	 * Does nothing, so a rejected location just leaves the confirm dialog unshown.
	 */
	private void onLocationRejected()
	{

	}

	private void retryLogin(final LocationCallback callback)
	{
		AppUtils.showLoginAgainDialog(this);
		checkExit(callback);
	}

	/**
	 * The visit is finished only when canRegister allows a Visit at the last location.
	 */
	private void checkExit(final LocationCallback callback)
	{
		if (!AppHelper.getActivities()
				.canRegister(ActivityType.Visit, lastLocation, this, customer, callback, false))
		{
			return;
		}
		AppHelper.finishVisit();
	}

	/**
	 * With a listener and location checking on, it reads a fix and then checks whether an order
	 * may be registered there. Delivery orders are always checked, while phone orders and edits
	 * skip the check. A null listener, or checking off, shows the confirm dialog straight away.
	 */
	public void checkLocationAndConfirm(LocationCallback locationListener)
	{
		if (locationListener != null && AppConfig2.checkLocation)

		{
			lastLocation = GpsLocationHelper.getLocation(this, true, customerId, locationListener);
			if (isForDelivery)
			{
				if (AppHelper.getActivities().canRegister(ActivityType.Order, lastLocation, this, customer, locationListener, isForDelivery))
				{
					showConfirmDialog();
				}
				else
				{
					onLocationRejected();
				}
			}
			else
			{
				if (orderByPhone || onlineEdit || editMode)
				{
					showConfirmDialog();
				}
				else
				{
					if (AppHelper.getActivities().canRegister(ActivityType.Order, lastLocation, this, customer, locationListener, isForDelivery))
					{
						showConfirmDialog();
					}
					else
					{
						onLocationRejected();
					}
				}
			}
			return;
		}
		showConfirmDialog();
	}

	/**
	 * Background thread to handle task of send order request for current customer
	 */
	private class SendOrderTask extends AsyncTask<String, Void, Integer>
	{
		/**
		 * Read when the task is created, so it picks up the option showSendOptions saved just
		 * before execute.
		 */
		String sendOption = AppHelper.getPref("sendOrderOption", "1");

		@Override
		protected Integer doInBackground(String... params)
		{
			// Get credentials
			boolean ValidCredentials = LoginSender.validate(getApplicationContext(), null);

			// If credentials valid, sync data.
			if (ValidCredentials)
			{
				orderRegistered = true;

				return sendToServer(params[0]);
			}
			else
				return 5;
		}

		@Override
		protected void onPreExecute()
		{

			// Shows a progress dialog for the length of the send; onPostExecute hides it.
			isSending = false;
			Toaster.showProgress(NewBasket.this, false);

			super.onPreExecute();
		}

		/**
		 * SMS options "2" and "3" need a configured SMS number; without one the user is alerted
		 * and 6 is returned, which onPostExecute treats like its default case.
		 */
		private int sendToServer(String uniqueNumber)
		{
			boolean OnlyBySMS = sendOption.equals("3");
			boolean bySMS = sendOption.equals("2");
			if ((OnlyBySMS || bySMS) && AppConfig2.smsNumber.equals(""))
			{
				try
				{
					Toaster.alert(NewBasket.this, getString(R.string.err_unavailable_SMS_service));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				exitBasket();

				return 6;
			}
			int result;

			result = AppHelper.getOrders().submitOrder(uniqueNumber, customerId,
					NewBasket.this, onlineEdit);


			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			isSending = true;
			try
			{
				Toaster.hideProgress();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// 1 means sent, 2 not sent, 3 activity not sent, 4 custom fields not sent and 5 not
			// logged in; any other value is handled as a login failure and then the send is
			// finished.
			switch (result)
			{
				case 5:
					onNotLoggedIn();
					break;
				case 2:
					showNotSentMessage();
					if (onlineEdit || isForDelivery)
					{
						if (isForDelivery)
						{
							AppHelper.getOrders().setDeliveryStatusInProgress(currentOrder.documentId);
						}
						exitBasket();
					}
					else
					{
						finishAfterSend();
					}
					break;
				case 3:
					Toaster.make(AppHelper.getContext(), getString(R.string.order_activity_not_sent), Toast.LENGTH_SHORT, -1).show();
					if (!onlineEdit)
					{
						finishAfterSend();
					}
					break;
				case 4:
					Toaster.make(AppHelper.getContext(), getString(R.string.order_custom_field_not_sent), Toast.LENGTH_SHORT, -1).show();
					if (!onlineEdit)
					{
						finishAfterSend();
					}
					break;
				case 1:
					Toaster.make(AppHelper.getContext(), getString(R.string.order_sent), Toast.LENGTH_SHORT, 1).show();
					// Single quotes in the unique number are doubled so the SQL string literal
					// stays intact.
					AppHelper.getOrders().execSql("update tblOrders set issent = 1 where uniqeNumber = '" + currentOrder.getText().replace("'", "''") + "'");
					finishAfterSend();
					break;
				default:
					onNotLoggedIn();
					finishAfterSend();
					break;
			}

			super.onPostExecute(result);
			ActivityStore.setCurrent(null);
		}

		/**
		 * A server message, when there is one, is shown instead of the generic text; option "3"
		 * also sends the order by SMS.
		 */
		private void showNotSentMessage()
		{
			if (AppConfig.lastMessage.equals(""))
			{
				Toaster.make(AppHelper.getContext(), getString(R.string.order_not_sent), Toast.LENGTH_SHORT, -1).show();
			}
			else
			{
				Toaster.make(AppHelper.getContext(), AppConfig.lastMessage, Toast.LENGTH_LONG, -1).show();
				Toaster.make(AppHelper.getContext(), AppConfig.lastMessage, Toast.LENGTH_LONG, -1).show();
			}

			if (sendOption.equals("3"))
			{
				AppHelper.getSms()
						.sendOrder(currentOrder.documentId);
			}
		}

		/**
		 * Response 905 asks the user to log in again, and 401 retries login through a callback
		 * that calls it again. Other codes close a normal basket with resultCode, or show the
		 * online-edit loss dialog with retry.
		 */
		private void onNotLoggedIn()
		{
			if (AppConfig.getLastResponseCode() == 905)
			{
				AppUtils.showLoginAgainDialog(NewBasket.this);
			}
			else if (AppConfig.getLastResponseCode() == 401)
			{
				retryLogin(new LocationCallback()
				{
					@Override
					public void onLocationFound(Location location)
					{
						retryLogin(this);
					}

					@Override
					public void onError(Throwable e)
					{
						retryLogin(this);
					}

					@Override
					public void onStart()
					{
						retryLogin(null);
					}
				});
			}
			else if (!onlineEdit)
			{
				Toaster.make(AppHelper.getContext(), getString(R.string.order_login_failed), Toast.LENGTH_SHORT, -1).show();
				setResult(resultCode);
				AppHelper.resetBasket();
				finish();
			}
			else
			{
				showOnlineEditLost(true);
			}
		}

		/**
		 * After a send, a Factor order gets the print prompt with the "00000" marker so
		 * afterRegister does not send again; every other case exits.
		 */
		private void finishAfterSend()
		{
			if (orderSet.getOrderType() == RequestType.Factor)
			{
				if (AppConfig2.printEnabled)
				{
					askPrint(true, "00000");
				}
				else
				{
					exitBasket();
				}
			}
			else
				exitBasket();
		}
	}

	/**
	 * Creates fragments only when needed and caches them in the activity's fields, so references
	 * restored from the saved state are reused rather than rebuilt. The page count follows
	 * threePagesMode.
	 */
	public class BasketPagerAdapter extends FragmentPagerAdapter
	{
		public BasketPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public androidx.fragment.app.Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					if (propertiesFragment == null)
						propertiesFragment = BasketPropertiesFragment.newInstance(AppHelper.getCustomers().getCustomer(customerId), productLines, orderSet, currentOrder.getDisplayText());
					return propertiesFragment;
				case 1:
					if (orderListFragment == null)
						orderListFragment = BasketOrderListFragment.newInstance(orderSet, true);
					return orderListFragment;

				case 2:
					if (brandFragment == null)
						brandFragment = BasketBrandFragment.newInstance();
					return brandFragment;

			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					return getString(R.string.basket_orderInformation);
				case 1:
					return getString(R.string.basket_orderItems);
				case 2:
					return getString(R.string.by_brands);
			}
			return null;
		}

		@Override
		public int getCount()
		{
			if (threePagesMode)
				return 3;
			else
				return 2;
		}
	}
}
